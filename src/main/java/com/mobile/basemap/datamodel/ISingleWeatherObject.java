package com.mobile.basemap.datamodel;

import com.mobile.basemap.IServerObject;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;

/**
 * A server object located at one coordinate pair. It carries the weather observation for that same
 * point.
 */
public interface ISingleWeatherObject extends IServerObject
{

	/**
	 *  Get the latitude where the object is located.
	 */
	double getLatitude();

	/**
	 *  Get the longitude where the object is located.
	 */
	double getLongitude();

	/**
	 *  Get the weather observation for the same coordinates.
	 */
	WeatherFullInfo getWeatherObservation();

	/**
	 *  Set the weather observation.
	 */
	void setWeatherObservation(WeatherFullInfo weatherFullInfo);

}
