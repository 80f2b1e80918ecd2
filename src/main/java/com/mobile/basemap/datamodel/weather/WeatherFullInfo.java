/*
 * Bundles the observation, tides, air-quality and celestial sections of one weather result so they
 * can move together between Android components. Each section is written as a nested Parcelable, so
 * a null section is carried as null and read back as null. The Parcel constructor reads them back
 * in the same order: observation, tides, air quality, celestial.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WeatherFullInfo implements Serializable, Parcelable {

  @Expose
  private WeatherObservation weatherObservation;
  @Expose
  private Tides tides;
  @Expose
  private AirQuality airQuality;
  @Expose
  private Celestial celestial;

  public WeatherObservation getWeatherObservation() {
    return weatherObservation;
  }

  public void setWeatherObservation(WeatherObservation weatherObservation) {
    this.weatherObservation = weatherObservation;
  }

  public Tides getTides() {
    return tides;
  }

  public void setTides(Tides tides) {
    this.tides = tides;
  }

  public AirQuality getAirQuality() {
    return airQuality;
  }

  public void setAirQuality(AirQuality airQuality) {
    this.airQuality = airQuality;
  }

  public Celestial getCelestial() {
    return celestial;
  }

  public void setCelestial(Celestial celestial) {
    this.celestial = celestial;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order of these four writes is the format the Parcel constructor depends on; a new
    // section has to go in at the same position in both methods.
    dest.writeParcelable(weatherObservation, flags);
    dest.writeParcelable(tides, flags);
    dest.writeParcelable(airQuality, flags);
    dest.writeParcelable(celestial, flags);
  }

  public static final Parcelable.Creator<WeatherFullInfo> CREATOR = new Parcelable.Creator<WeatherFullInfo>() {
    @Override
    public WeatherFullInfo createFromParcel(Parcel source) {
      return new WeatherFullInfo(source);
    }

    @Override
    public WeatherFullInfo[] newArray(int size) {
      return new WeatherFullInfo[size];
    }
  };

  /**
   * readParcelable reads the class name stored by writeParcelable and loads that class through the
   * loader passed in, here WeatherObservation's loader for all four sections.
   */
  protected WeatherFullInfo(Parcel source) {
    this.weatherObservation = source.readParcelable(WeatherObservation.class.getClassLoader());
    this.tides = source.readParcelable(WeatherObservation.class.getClassLoader());
    this.airQuality = source.readParcelable(WeatherObservation.class.getClassLoader());
    this.celestial = source.readParcelable(WeatherObservation.class.getClassLoader());
  }

  /**
   * Empty instance for Gson or callers to fill through the setters.
   */
  public WeatherFullInfo() {
  }
}
