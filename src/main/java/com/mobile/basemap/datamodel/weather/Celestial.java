/*
 * Holds a celestial-data response: a success flag, a message, the location and a list of entries,
 * with fields marked for Gson via @Expose. It can be passed between Android components as a
 * Parcelable, with writeToParcel and the Parcel constructor handling the fields in the same order.
 * The getter for the entry list never returns null.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Celestial implements Serializable, Parcelable {

    @Expose
    private boolean success;
    @Expose
    private String message;
    @Expose
    private WeatherLocation location;
    @Expose
    private List<CelestialData> celestialData;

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
     * When no list is set, an empty list is created and kept, so later additions through the
     * returned reference persist on this object.
     */
    public List<CelestialData> getCelestialData() {
        if (celestialData == null) {
            celestialData = new ArrayList<>();
        }
        return celestialData;
    }

    public void setCelestialData(List<CelestialData> celestialData) {
        this.celestialData = celestialData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is written as one byte, 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeParcelable(this.location, flags);
        // The list is written with its length first, so a null list is stored as a negative
        // length.
        dest.writeList(this.celestialData);
    }

    /**
     * The field order here must match writeToParcel exactly; a mismatch would read the message
     * into the location slot or worse.
     */
    protected Celestial(Parcel in) {
        this.success = in.readByte() != 0;
        this.message = in.readString();
        this.location = in.readParcelable(WeatherLocation.class.getClassLoader());
        // The target list is created before readList because readList fills an existing list; a
        // list written as null reads back as an empty list.
        this.celestialData = new ArrayList<CelestialData>();
        in.readList(this.celestialData, CelestialData.class.getClassLoader());
    }

    public static final Parcelable.Creator<Celestial> CREATOR = new Parcelable.Creator<Celestial>() {
        @Override
        public Celestial createFromParcel(Parcel source) {
            return new Celestial(source);
        }

        @Override
        public Celestial[] newArray(int size) {
            return new Celestial[size];
        }
    };
}
