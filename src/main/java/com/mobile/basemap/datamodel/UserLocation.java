package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

/**
 * The last location a user shared, with the time the server received it.
 */
public class UserLocation implements Parcelable {
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String updated;

    protected UserLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        updated = in.readString();
    }

    public static final Creator<UserLocation> CREATOR = new Creator<UserLocation>() {
        @Override
        public UserLocation createFromParcel(Parcel in) {
            return new UserLocation(in);
        }

        @Override
        public UserLocation[] newArray(int size) {
            return new UserLocation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(updated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUpdated() {
        return updated;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
