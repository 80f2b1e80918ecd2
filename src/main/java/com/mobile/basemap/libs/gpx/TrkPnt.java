package com.mobile.basemap.libs.gpx;

import com.google.android.gms.maps.model.LatLng;

/**
 * GPS Track points. Contain a LatLng point - (Latitude, Longitude)
 * And an Elevation value.
 */
public class TrkPnt {
    public LatLng latLng;
    public double elevation;
    public TrkPnt(String lat, String lng, String ele){
        if(lat != null && lng != null)
            latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        if(ele != null) this.elevation = Double.valueOf(ele);
    }
}
