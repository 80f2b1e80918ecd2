package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The point a weather, celestial, tide or air-quality answer was computed for.
 */
public class WeatherLocation implements Parcelable {
    @Expose @SerializedName(value = "latitude", alternate = {"lat"})
    private double latitude;
    @Expose @SerializedName(value = "longitude", alternate = {"long", "lon"})
    private double longitude;
    /** The reporting station: its name and place, and its distance and compass bearing from the point. */
    @Expose private String stationName;
    @Expose private Double stationLatitude;
    @Expose private Double stationLongitude;
    @Expose private Double distanceMiles;
    @Expose private String bearingEng;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStationName() {
        return stationName;
    }

    public Double getStationLatitude() {
        return stationLatitude;
    }

    public Double getStationLongitude() {
        return stationLongitude;
    }

    public Double getDistanceMiles() {
        return distanceMiles;
    }

    public String getBearingEng() {
        return bearingEng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.stationName);
        dest.writeValue(this.stationLatitude);
        dest.writeValue(this.stationLongitude);
        dest.writeValue(this.distanceMiles);
        dest.writeString(this.bearingEng);
    }

    protected WeatherLocation(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.stationName = in.readString();
        this.stationLatitude = (Double) in.readValue(Double.class.getClassLoader());
        this.stationLongitude = (Double) in.readValue(Double.class.getClassLoader());
        this.distanceMiles = (Double) in.readValue(Double.class.getClassLoader());
        this.bearingEng = in.readString();
    }

    public static final Creator<WeatherLocation> CREATOR = new Creator<WeatherLocation>() {
        @Override
        public WeatherLocation createFromParcel(Parcel source) {
            return new WeatherLocation(source);
        }

        @Override
        public WeatherLocation[] newArray(int size) {
            return new WeatherLocation[size];
        }
    };
}
