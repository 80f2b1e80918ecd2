package com.mobile.basemap.firebase;

import android.location.Location;

import com.google.gson.annotations.Expose;

/**
 * The position sent when the user shares (or starts sharing) a location.
 */
public class BaseMapLocation {
    @Expose
    private double latitude;
    @Expose
    private double longitude;

    public static BaseMapLocation from(Location location) {
        BaseMapLocation baseMapLocation = new BaseMapLocation();
        baseMapLocation.setLatitude(location.getLatitude());
        baseMapLocation.setLongitude(location.getLongitude());
        return baseMapLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
