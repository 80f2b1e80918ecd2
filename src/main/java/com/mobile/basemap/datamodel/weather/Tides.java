/*
 * Wraps a tide response: a success flag, a message, a location and a list of TideData entries.
 * Parcelling writes the flag as a byte, then the message, the location as a nested Parcelable and
 * the list, and the Parcel constructor restores them in that order.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tides implements Serializable, Parcelable {

  @Expose
  private boolean success;
  @Expose
  private String message;
  @Expose
  private WeatherLocation location;
  @Expose
  private List<TideData> tideData;

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public WeatherLocation getLocation() {
    return location;
  }

  public void setLocation(WeatherLocation location) {
    this.location = location;
  }

  /**
   * Creates and stores an empty list on first call when none is set, so callers can add to the
   * returned list and the additions stay on this object; a setTideData(null) is replaced by a
   * fresh list on the next call here.
   */
  public List<TideData> getTideData() {
    if (this.tideData == null) {
      this.tideData = new ArrayList<>();
    }

    return tideData;
  }

  public void setTideData(List<TideData> tideData) {
    this.tideData = tideData;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flag is stored as the byte 1 or 0, and the constructor treats any non-zero byte as true.
    dest.writeByte((byte) (success ? 1 : 0));
    dest.writeString(message);
    dest.writeParcelable(location, flags);
    // writeList writes each TideData through its own Parcelable support; the reader passes
    // TideData's class loader so those entries can be rebuilt.
    dest.writeList(tideData);
  }

  public static final Parcelable.Creator<Tides> CREATOR = new Parcelable.Creator<Tides>() {
    @Override
    public Tides createFromParcel(Parcel source) {
      return new Tides(source);
    }

    @Override
    public Tides[] newArray(int size) {
      return new Tides[size];
    }
  };

  protected Tides(Parcel source) {
    this.success = source.readByte() != 0;
    this.message = source.readString();
    this.location = source.readParcelable(WeatherLocation.class.getClassLoader());
    // readList fills an existing list instead of returning one, so an empty list is created first
    // and then receives the TideData items.
    this.tideData = new ArrayList();
    source.readList(this.tideData, TideData.class.getClassLoader());
  }
}
