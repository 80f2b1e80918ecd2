/*
 * Holds one air-quality reading: a timestamp, a category, a color and a numeric index, with fields
 * marked for Gson via @Expose. It is Parcelable, so the timestamp is flattened to a date-time
 * string when written and parsed back with Joda-Time when read. writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.mobile.basemap.datamodel.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.datamodel.WeatherDateTime;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AirQualityData implements Parcelable, Serializable {

    @Expose
    private WeatherDateTime timeStamp;
    @Expose
    private String category;
    @Expose
    private String color;
    @Expose
    private Integer airQualityIndex;

    public WeatherDateTime getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(WeatherDateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getAirQualityIndex() {
        return airQualityIndex;
    }

    public void setAirQualityIndex(Integer airQualityIndex) {
        this.airQualityIndex = airQualityIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The timestamp is sent as its DateTime's string form, or as an empty string when the
        // wrapper or its DateTime is null. For example, 2020-01-01T10:00:00.000Z round-trips
        // through DateTime.parse, and a missing value round-trips to a null timestamp.
        dest.writeString(this.timeStamp != null && this.timeStamp.getDateTime() != null ? this.timeStamp.getDateTime().toString() : "");
        dest.writeString(this.category);
        dest.writeString(this.color);
        // writeValue records the type along with the value, so a null index survives the trip and
        // reads back as null.
        dest.writeValue(this.airQualityIndex);
    }

    protected AirQualityData(Parcel in) {
        String dateTime = in.readString();
        // Both null and empty strings produce a null timestamp, which keeps DateTime.parse from
        // being called on the empty placeholder written for a missing time.
        this.timeStamp = dateTime != null && !dateTime.isEmpty()? new WeatherDateTime(DateTime.parse(dateTime)) : null;
        this.category = in.readString();
        this.color = in.readString();
        // readValue returns an Object, so the cast assumes this slot was written by writeValue
        // with an Integer or null.
        this.airQualityIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<AirQualityData> CREATOR = new Parcelable.Creator<AirQualityData>() {
        @Override
        public AirQualityData createFromParcel(Parcel source) {
            return new AirQualityData(source);
        }

        @Override
        public AirQualityData[] newArray(int size) {
            return new AirQualityData[size];
        }
    };
}
