/*
 * Holds one set of sun, twilight and moon times plus moon-phase values, filled through setters or
 * by Gson for the @Expose fields, and carries it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor are a pair that must walk the fields in the same order:
 * thirteen date-time fields as strings, then phase percent, name, illumination and angle. Absent
 * times travel as empty strings and come back as null. The phase helpers all read moonPhaseName,
 * so it must be set before any of them is called.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.WeatherDateTime;

import java.io.Serializable;

import org.joda.time.DateTime;

public class CelestialData implements Parcelable, Serializable {

  /**
   * Time the record refers to, and the first value in the parcel; its setter is spelled
   * setTimeStamp with a capital S, unlike the getter.
   */
  @Expose
  private WeatherDateTime timestamp;

  @Expose
  private WeatherDateTime sunRise;
  @Expose
  private WeatherDateTime sunSet;
  @Expose
  private WeatherDateTime sunTransit;
  @Expose
  private WeatherDateTime twilightCivilBegin;
  @Expose
  private WeatherDateTime twilightCivilEnd;
  @Expose
  private WeatherDateTime twilightNauticalBegin;
  @Expose
  private WeatherDateTime twilightNauticalEnd;
  @Expose
  private WeatherDateTime twilightAstronomicalBegin;
  @Expose
  private WeatherDateTime twilightAstronomicalCivilEnd;

  @Expose
  private WeatherDateTime moonRise;
  @Expose
  private WeatherDateTime moonSet;
  @Expose
  private WeatherDateTime moonTransit;
  /**
   * Moon-phase values use boxed types so a missing value stays null, and writeValue/readValue
   * carry that null through the parcel.
   */
  @Expose
  private Double moonPhasePercent;
  /**
   * Free-text phase name whose wording decides the results of getMoonPhaseNameShort and the is...
   * checks below.
   */
  @Expose
  private String moonPhaseName;
  @Expose
  private Integer moonPhaseIllumination;

  @Expose
  private Double moonPhaseAngle;

  /**
   * Empty instance that Gson or callers fill through the setters; the protected Parcel constructor
   * is the only other way in.
   */
  public CelestialData() {
  }

  public WeatherDateTime getSunRise() {
    return sunRise;
  }

  public void setSunRise(WeatherDateTime sunRise) {
    this.sunRise = sunRise;
  }

  public WeatherDateTime getSunSet() {
    return sunSet;
  }

  public void setSunSet(WeatherDateTime sunSet) {
    this.sunSet = sunSet;
  }

  public WeatherDateTime getSunTransit() {
    return sunTransit;
  }

  public void setSunTransit(WeatherDateTime sunTransit) {
    this.sunTransit = sunTransit;
  }

  public WeatherDateTime getTwilightCivilBegin() {
    return twilightCivilBegin;
  }

  public void setTwilightCivilBegin(WeatherDateTime twilightCivilBegin) {
    this.twilightCivilBegin = twilightCivilBegin;
  }

  public WeatherDateTime getTwilightCivilEnd() {
    return twilightCivilEnd;
  }

  public void setTwilightCivilEnd(WeatherDateTime twilightCivilEnd) {
    this.twilightCivilEnd = twilightCivilEnd;
  }

  public WeatherDateTime getTwilightNauticalBegin() {
    return twilightNauticalBegin;
  }

  public void setTwilightNauticalBegin(WeatherDateTime twilightNauticalBegin) {
    this.twilightNauticalBegin = twilightNauticalBegin;
  }

  public WeatherDateTime getTwilightNauticalEnd() {
    return twilightNauticalEnd;
  }

  public void setTwilightNauticalEnd(WeatherDateTime twilightNauticalEnd) {
    this.twilightNauticalEnd = twilightNauticalEnd;
  }

  public WeatherDateTime getTwilightAstronomicalBegin() {
    return twilightAstronomicalBegin;
  }

  public void setTwilightAstronomicalBegin(WeatherDateTime twilightAstronomicalBegin) {
    this.twilightAstronomicalBegin = twilightAstronomicalBegin;
  }

  public WeatherDateTime getTwilightAstronomicalCivilEnd() {
    return twilightAstronomicalCivilEnd;
  }

  public void setTwilightAstronomicalCivilEnd(WeatherDateTime twilightAstronomicalCivilEnd) {
    this.twilightAstronomicalCivilEnd = twilightAstronomicalCivilEnd;
  }

  public WeatherDateTime getMoonRise() {
    return moonRise;
  }

  public void setMoonRise(WeatherDateTime moonRise) {
    this.moonRise = moonRise;
  }

  public WeatherDateTime getMoonSet() {
    return moonSet;
  }

  public void setMoonSet(WeatherDateTime moonSet) {
    this.moonSet = moonSet;
  }

  public WeatherDateTime getMoonTransit() {
    return moonTransit;
  }

  public void setMoonTransit(WeatherDateTime moonTransit) {
    this.moonTransit = moonTransit;
  }

  public Double getMoonPhasePercent() {
    return moonPhasePercent;
  }

  public void setMoonPhasePercent(Double moonPhasePercent) {
    this.moonPhasePercent = moonPhasePercent;
  }

  public String getMoonPhaseName() {
    return moonPhaseName;
  }

  /**
   * Returns the text before the first space, e.g. "Waxing Gibbous" gives "Waxing" and "Full Moon"
   * gives "Full". The name must be non-null and contain a space: with none, indexOf returns -1 and
   * substring(0, -1) throws StringIndexOutOfBoundsException.
   */
  public String getMoonPhaseNameShort() {
    return moonPhaseName.substring(0, moonPhaseName.indexOf(" "));
  }

  public void setMoonPhaseName(String moonPhaseName) {
    this.moonPhaseName = moonPhaseName;
  }

  public Integer getMoonPhaseIllumination() {
    return moonPhaseIllumination;
  }

  public void setMoonPhaseIllumination(Integer moonPhaseIllumination) {
    this.moonPhaseIllumination = moonPhaseIllumination;
  }

  public Double getMoonPhaseAngle() {
    return moonPhaseAngle;
  }

  public void setMoonPhaseAngle(Double moonPhaseAngle) {
    this.moonPhaseAngle = moonPhaseAngle;
  }

  public WeatherDateTime getTimestamp() {
    return timestamp;
  }

  public void setTimeStamp(WeatherDateTime timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Case-insensitive substring test, so "Waxing Crescent" and "First Quarter" both count as
   * waxing. A null moonPhaseName throws NullPointerException here and in the three checks below.
   */
  public Boolean isWaxing() {
    return moonPhaseName.toLowerCase().contains("waxing") || moonPhaseName.toLowerCase().contains("first");
  }

  /**
   * Mirrors isWaxing with the words "waning" and "last", so "Last Quarter" counts as waning; the
   * two checks are independent of each other.
   */
  public Boolean isWaning() {
    return moonPhaseName.toLowerCase().contains("waning") || moonPhaseName.toLowerCase().contains("last");
  }

  /**
   * Needs the whole phrase "full moon" in any case, so a name of just "Full" returns false;
   * isNewMoon works the same way with "new moon".
   */
  public Boolean isFullMoon() {
    return moonPhaseName.toLowerCase().contains("full moon");
  }

  public Boolean isNewMoon() {
    return moonPhaseName.toLowerCase().contains("new moon");
  }

  /**
   * 0 means the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Each date-time is written as the toString of its getDateTime value, or as an empty string when
   * the wrapper or its inner value is null, so every slot is a non-null string and the reader
   * detects absence by emptiness. The sequence of writes here is the wire format the Parcel
   * constructor reads back.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(timestamp != null && timestamp.getDateTime() != null ? timestamp.getDateTime().toString() : "");
    dest.writeString(sunRise != null && sunRise.getDateTime() != null ? sunRise.getDateTime().toString() : "");
    dest.writeString(sunSet != null && sunSet.getDateTime() != null ? sunSet.getDateTime().toString() : "");
    dest.writeString(sunTransit != null && sunTransit.getDateTime() != null ? sunTransit.getDateTime().toString() : "");
    dest.writeString(twilightCivilBegin != null && twilightCivilBegin.getDateTime() != null ? twilightCivilBegin.getDateTime().toString() : "");
    dest.writeString(twilightCivilEnd != null && twilightCivilEnd.getDateTime() != null ? twilightCivilEnd.getDateTime().toString() : "");
    dest.writeString(twilightNauticalBegin != null && twilightNauticalBegin.getDateTime() != null ? twilightNauticalBegin.getDateTime().toString() : "");
    dest.writeString(twilightNauticalEnd != null && twilightNauticalEnd.getDateTime() != null ? twilightNauticalEnd.getDateTime().toString() : "");
    dest.writeString(twilightAstronomicalBegin != null && twilightAstronomicalBegin.getDateTime() != null ? twilightAstronomicalBegin.getDateTime().toString() : "");
    dest.writeString(twilightAstronomicalCivilEnd != null && twilightAstronomicalCivilEnd.getDateTime() != null ? twilightAstronomicalCivilEnd.getDateTime().toString() : "");
    dest.writeString(moonRise != null && moonRise.getDateTime() != null ? moonRise.getDateTime().toString() : "");
    dest.writeString(moonSet != null && moonSet.getDateTime() != null ? moonSet.getDateTime().toString() : "");
    dest.writeString(moonTransit != null && moonTransit.getDateTime() != null ? moonTransit.getDateTime().toString() : "");
    // writeValue stores a type tag before the value, so a null Double or Integer is written and
    // read back as null.
    dest.writeValue(moonPhasePercent);
    dest.writeString(moonPhaseName);
    dest.writeValue(moonPhaseIllumination);
    dest.writeValue(moonPhaseAngle);
  }

  /**
   * Android finds this static CREATOR field by name to rebuild single instances and arrays from a
   * Parcel.
   */
  public static final Parcelable.Creator<CelestialData> CREATOR = new Parcelable.Creator<CelestialData>() {
    @Override
    public CelestialData createFromParcel(Parcel source) {
      return new CelestialData(source);
    }

    @Override
    public CelestialData[] newArray(int size) {
      return new CelestialData[size];
    }
  };

  /**
   * Reads back the exact sequence writeToParcel produced; reading one value out of order would
   * shift every later value into the wrong field. Each non-empty string goes through Joda
   * DateTime.parse, which throws IllegalArgumentException on text it cannot parse.
   */
  protected CelestialData(Parcel source) {
    String dateTimeStringInit = source.readString();
    // For example, the empty string written for a missing timestamp yields null here instead of
    // reaching DateTime.parse.
    this.timestamp = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.sunRise = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.sunSet = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.sunTransit = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.twilightCivilBegin = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.twilightCivilEnd = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.twilightNauticalBegin = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.twilightNauticalEnd = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.twilightAstronomicalBegin = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.twilightAstronomicalCivilEnd = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.moonRise = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.moonSet = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    dateTimeStringInit = source.readString();
    this.moonTransit = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    // The class loader argument lets readValue rebuild the boxed value; these last four reads must
    // keep the writer's percent, name, illumination, angle order.
    this.moonPhasePercent = (Double) source.readValue(Double.class.getClassLoader());
    this.moonPhaseName = source.readString();
    this.moonPhaseIllumination = (Integer) source.readValue(Integer.class.getClassLoader());
    this.moonPhaseAngle = (Double) source.readValue(Double.class.getClassLoader());
  }
}
