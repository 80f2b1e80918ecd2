package com.mobile.basemap.datamodel;

import android.location.Location;
import android.net.Uri;

import com.mobile.basemap.IServerObject;

/**
 * This is the Interface for object than can relocated. 
 *
 */
public interface IRelocateServerObject  extends IServerObject {
	
	/**
	 * Set the latitude property
	 * @param latitude
	 */
	void setLatitude(double latitude);

	/**
	 * Set the longitude property
	 * @param longitude
	 */
	void setLongitude(double longitude);

	/**
	 * get the the latitude property
	 * @return
	 */
	double getLatitude();

	/**
	 * get the the longitude property
	 * @return
	 */
	double getLongitude();

	/**
	 * Get the location from the object
	 * @return Location of object.
	 */
	Location getLocation();

	/**
	 * Gets the Uri to call to update the object
	 * @param objectId
	 * @return Uri to call to update the object
	 */
	Uri getUpdateUri(long objectId);
}
