package com.mobile.basemap.libs.gpx;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stores a coordinate as x and y, plus optional id, date and description text. getLatitude returns
 * y and getLongitude returns x, while getLatLng passes x as latitude and y as longitude.
 */
public class WayPoint {
    private Location location;
    public String createDate, description;
    public String id;
    public double x, y;
    public WayPoint(double x, double y){
        this.x = x;
        this.y = y;
    }

    public WayPoint() {
    }

    public double getLatitude(){ return y;}
    public double getLongitude(){ return x;}
    public LatLng getLatLng(){ return new LatLng(x,y);}
    public Location getLocation(){ return this.location;}
}
