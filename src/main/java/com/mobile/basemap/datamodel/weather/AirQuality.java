/*
 * Holds an air-quality response: a success flag, a message, the location and a list of readings,
 * with fields marked for Gson via @Expose. It can be passed between Android components as a
 * Parcelable, and writeToParcel and the Parcel constructor must handle the fields in the same
 * order. The getter for the reading list creates an empty list when none is set, so callers never
 * receive null from it.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AirQuality implements Serializable, Parcelable {


    @Expose
    private boolean success;
    @Expose
    private String message;
    @Expose
    private WeatherLocation location;
    @Expose
    private List<AirQualityData> airQualityData;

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
     * Lazily replaces a missing list with an empty one and stores it, so items added to the
     * returned list stay with this object.
     */
    public List<AirQualityData> getAirQualityData() {
        if (airQualityData == null) {
            airQualityData = new ArrayList<>();
        }
        return airQualityData;
    }

    public void setAirQualityData(List<AirQualityData> airQualityData) {
        this.airQualityData = airQualityData;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is written as one byte, 1 or 0; the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeParcelable(this.location, flags);
        // Each reading is written through its own Parcelable implementation; a null list is
        // written as a negative length.
        dest.writeList(this.airQualityData);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so both methods must change
     * together.
     */
    protected AirQuality(Parcel in) {
        this.success = in.readByte() != 0;
        this.message = in.readString();
        this.location = in.readParcelable(WeatherLocation.class.getClassLoader());
        // readList appends into the list it is given, so the list has to exist first; a list
        // written as null comes back as an empty list.
        this.airQualityData = new ArrayList<AirQualityData>();
        in.readList(this.airQualityData, AirQualityData.class.getClassLoader());
    }

    public static final Parcelable.Creator<AirQuality> CREATOR = new Parcelable.Creator<AirQuality>() {
        @Override
        public AirQuality createFromParcel(Parcel source) {
            return new AirQuality(source);
        }

        @Override
        public AirQuality[] newArray(int size) {
            return new AirQuality[size];
        }
    };
}
