package com.mobile.basemap.libs.gpx;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple object class used to poulate and retrive a list of GPS coordinates <br/>
 * that compose a gpx file.
 */
public class Gpx {

    public static final String TAG = "Gpx.object";

    public List<PolylineOptions> gMapsegments;
    public List<GpxSegment> gpxSegments ;
    public List<WayPoint> wayPoints;

    public Gpx(){
        this.gMapsegments = new ArrayList<>();
        this.gpxSegments = new ArrayList<>();
        this.wayPoints = new ArrayList<>();
    }

    public void addSegment(GpxSegment segment){
        gMapsegments.add(segment.mapSegOptions);
        gpxSegments.add(segment);
    }

    public void addWayPoint(WayPoint wayPoint){wayPoints.add(wayPoint);}

    public List<GpxSegment> getSegments() {
        return gpxSegments;
    }
    public List<WayPoint> getWayPoints() {return wayPoints; }
}
