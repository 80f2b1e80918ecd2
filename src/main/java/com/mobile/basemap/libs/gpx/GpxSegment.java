/*
 * Holds one track segment as parallel lists of LatLng, elevation and Location, plus a red
 * PolylineOptions for drawing it. addTrkPnt appends to all four together, so index i refers to the
 * same point in each. addPoint and addElevation each append to one list only, so using them lets
 * the lists get out of step. Nothing here sets distance, rise or fall.
 */
package com.mobile.basemap.libs.gpx;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GpxSegment {
    public List<LatLng> points;
    public List<Double> elevation;
    private List<Location> androidLocations;
    PolylineOptions mapSegOptions;
    public double distance;
    public double rise;
    public double fall;

    public GpxSegment() {
        this.points = new ArrayList<>();
        this.elevation = new ArrayList<>();
        this.androidLocations = new ArrayList<>();
        this.mapSegOptions = new PolylineOptions();
        this.mapSegOptions.color(Color.RED);
    }
    public List<Location> getAndroidLocations(){return this.androidLocations;}
    public void addPoint(String lat, String lon){
        this.points.add(new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
    }
    public void addElevation(String elev){
        this.elevation.add(Double.valueOf(elev));
    }
    public void addTrkPnt(TrkPnt point){
        this.points.add(point.latLng);
        this.elevation.add(point.elevation);
        this.mapSegOptions.add(point.latLng);
        // GpxDispatchTAsk replays these Location objects, so each one carries the point's
        // latitude, longitude and altitude.
        Location tmp = new Location(LocationManager.GPS_PROVIDER);
        tmp.setLatitude(point.latLng.latitude);
        tmp.setLongitude(point.latLng.longitude);
        tmp.setAltitude(point.elevation);
        this.androidLocations.add(tmp);
    }
}
