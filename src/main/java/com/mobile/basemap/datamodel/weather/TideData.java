/*
 * Holds one tide event, its time, a type label and a height, and carries it through an Android
 * Parcel, writing the time as text, the type as a nullable string and the height as a boxed
 * Double; the Parcel constructor reads the same three values back in the same order.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.WeatherDateTime;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TideData implements Parcelable, Serializable {

  @Expose
  private WeatherDateTime timestamp;
  @Expose
  private String type;
  @Expose
  private Double height;

  public WeatherDateTime getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(WeatherDateTime timestamp) {
    this.timestamp = timestamp;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Double getHeight() {
    return height;
  }

  public void setHeight(Double height) {
    this.height = height;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null timestamp, or one whose inner date-time is null, is written as an empty string, which
    // the constructor turns back into null.
    dest.writeString(timestamp != null && timestamp.getDateTime() != null ? timestamp.getDateTime().toString() : "");
    dest.writeString(type);
    dest.writeValue(height);
  }

  public static final Parcelable.Creator<TideData> CREATOR = new Parcelable.Creator<TideData>() {
    @Override
    public TideData createFromParcel(Parcel source) {
      return new TideData(source);
    }

    @Override
    public TideData[] newArray(int size) {
      return new TideData[size];
    }
  };

  /**
   * Must read timestamp, type and height in the order writeToParcel wrote them; a non-empty
   * timestamp string that DateTime.parse cannot read throws IllegalArgumentException.
   */
  protected TideData(Parcel source) {
    String dateTimeStringInit = source.readString();
    this.timestamp = dateTimeStringInit != null && !dateTimeStringInit.isEmpty() ? new WeatherDateTime(DateTime.parse(dateTimeStringInit)) : null;
    this.type = source.readString();
    this.height = (Double) source.readValue(Double.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
