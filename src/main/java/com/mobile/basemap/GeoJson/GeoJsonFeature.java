/*
 * One GeoJSON feature: a type string, a Geometry that starts as an empty object, and Properties
 * that stay null until set. The to methods rebuild app map objects from it. They read coordinates
 * through Geometry and style or stats through Properties. Each of them needs properties to be set,
 * and the circle and polygon ones also need a line style on it.
 */
package com.mobile.basemap.GeoJson;

import com.google.android.gms.maps.model.LatLng;
import com.mobile.basemap.Track;
import com.mobile.basemap.libs.shapes.BaseMapCircle;
import com.mobile.basemap.libs.shapes.BaseMapPolygon;
import com.mobile.basemap.libs.shapes.BasemapLine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class GeoJsonFeature {

    public static final String FEATURE = "Feature";

    private String type;
    private Geometry geometry = new Geometry();
    private Properties properties;

    public Properties getProperties()
    {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Geometry getGeometry()
    {
        return geometry;
    }

    public void setGeometry(Geometry geometry)
    {
        this.geometry = geometry;
    }


    public Track toTrack()
    {
        ArrayList<double[]> locations = getGeometry().toLocations();
        // toLocations drops any point whose longitude or latitude is null, so the track may hold
        // fewer points than the JSON.
        Track track = new Track(locations,getProperties().getElevations());
        Stats stats = getProperties().getStats();
        // Stats are absent on features built from shapes; the track then keeps its constructor
        // defaults.
        if(stats != null)
        {
            track.setStartTime((long)stats.getStartTime());
            track.setEndTime((long)stats.getStopTime());
            track.setMaxSpeed(stats.getMaxSpeed());
            // The multiply happens before the cast, so the fraction of a second is kept: 12.7
            // becomes 12700 ms.
            track.setElapsedTime((long) (stats.getTripTime() * 1000L));
            track.setElevationGain((int) stats.getElevationGain());
            track.setStopTime(stats.getStopTime());
            track.setTotalDistance((float)stats.getDistance());
            track.setLowestElevation(stats.getMinAltitude());
            track.setHighestElevation(stats.getMaxAltitude());
        }
        return track;
    }

    public BaseMapCircle toBasemapCircle()
    {
        // Both colors come from the fill string, so the circle's stroke matches its fill.
        BaseMapCircle circle = new BaseMapCircle( getProperties().getLine().getFill(),getProperties().getLine().getFill());
        double[] latlng = getGeometry().toPoint();
        // Coordinates are [lng, lat], while LatLng takes latitude first, hence index 1 before
        // index 0.
        circle.setCenterPoint(new LatLng(latlng[1], latlng[0]));
        circle.setRadius(getProperties().getRadius());
        return circle;
    }

    public BaseMapPolygon toBasemapPolygon()
    {
        BaseMapPolygon mapPolygon = new BaseMapPolygon(getProperties().getLine().getFill(),getProperties().getLine().getFill());
        // When the coordinates are nested lists, toLocations takes its nested branch and reads
        // only the first ring.
        mapPolygon.setPoints(getGeometry().getLatLngs());

        return mapPolygon;
    }

    public BasemapLine toBaseMapline()
    {
        // Fallback green when no line style exists; Line.getFill uses the same value for a missing
        // fill.
        String color = "#589500";
        if(getProperties().getLine()!=null)
        {
            color =  getProperties().getLine().getColor();
        }
        // The same string serves as both stroke and fill color.
        BasemapLine line = new BasemapLine(color,color);

        line.setPoints(getGeometry().getLatLngsFromArray());

        return  line;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Types
    {

    }

}
