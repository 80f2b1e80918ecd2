/*
 * Builds GeoJSON feature collections that carry one map shape or recorded track, and turns them
 * back into map objects. The static from methods each create a collection with a single feature
 * whose geometry and style come from a Track, circle, polygon or line. The to methods read back
 * only the first feature and return null when there is none. With Gson limited to Expose-annotated
 * fields, only type and features are serialized. zoomLevel and circleLeftPoint travel only through
 * the Parcelable path, which writes type, features, zoom and left point in a fixed order.
 */
package com.mobile.basemap.GeoJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.mobile.basemap.Track;
import com.mobile.basemap.libs.shapes.BaseMapCircle;
import com.mobile.basemap.libs.shapes.BaseMapPolygon;
import com.mobile.basemap.libs.shapes.BasemapLine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BasemapGeoJson implements Parcelable {
    @com.google.gson.annotations.Expose
    private String type;

    @Expose
    public static final String FEATURE = "Feature";
    @Expose
    public static final String FEATURE_COLLECTION = "FeatureCollection";

    @com.google.gson.annotations.Expose
    private java.util.ArrayList<GeoJsonFeature> features;

    /**
     * Boxed so null can mean unset; the to methods replace null with 0 before passing it on.
     */
    private  Float zoomLevel;

    /**
     * Set only from outside; read back only by toBasemapCircle and carried through the parcel.
     */
    private LatLng circleLeftPoint;

    public String getType()
    {
        return type;
    }

    /**
     * A new instance is a FeatureCollection with an empty, mutable list, so the from methods can
     * add their feature directly.
     */
    public BasemapGeoJson(){
        type = FEATURE_COLLECTION;
        features = new ArrayList<GeoJsonFeature>();
    }

    /**
     * Reads the type first, then the list, the zoom and the left point. This order must match writeToParcel.
     */
    protected BasemapGeoJson(Parcel in) {
        type = in.readString();
        features = new ArrayList();
        in.readList(features, GeoJsonFeature.class.getClassLoader());
        // readValue gives back null when a null zoom was written, so an unset zoom stays unset
        // after the round trip.
        zoomLevel = (Float) in.readValue(Float.class.getClassLoader());
        circleLeftPoint = in.readParcelable(LatLng.class.getClassLoader());
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public ArrayList<GeoJsonFeature> getFeatures()
    {
        return features;
    }

    public void setZoomLevel(Float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setCircleLeftPoint(LatLng circleLeftPoint) {
        this.circleLeftPoint = circleLeftPoint;
    }

    /**
     * Track form: coordinates are the track's location arrays as they are. Properties carry stats,
     * center, per-point times and elevations. The style uses the stroke color for both color and
     * fill, width 2 and opacity 102.0. No zoom is set here, so it stays null.
     */
    public static BasemapGeoJson from(Track track)
    {
        BasemapGeoJson geojson = new BasemapGeoJson();

        GeoJsonFeature feature = new GeoJsonFeature();
        feature.getGeometry().setTrackCoordinates(track.getLocations());
        feature.getGeometry().setType(Geometry.LINESTRING);
        feature.setType(GeoJsonFeature.FEATURE);
        feature.setProperties(new Properties(Stats.fromTrack(track), track.getCenterLocation(), track.getCoordTimes(), track.getElevations()));
        feature.getProperties().setLine(new Line(track.getStrokeColor(), track.getStrokeColor(), 2, 102.0));
        geojson.getFeatures().add(feature);
        return geojson;
    }

    public static BasemapGeoJson from(BaseMapCircle circle, float zoomLevel)
    {
        BasemapGeoJson geojson = new BasemapGeoJson();

        GeoJsonFeature feature = new GeoJsonFeature();
        // GeoJSON puts longitude first: a center at lat 48.1, lng 11.5 is stored as [11.5, 48.1],
        // and GeoJsonFeature.toBasemapCircle swaps it back.
        feature.getGeometry().setCoordinates(new double[]{circle.getCenterPoint().longitude, circle.getCenterPoint().latitude});
        feature.getGeometry().setType(Geometry.POINT);
        feature.setType(GeoJsonFeature.FEATURE);
        feature.setProperties(new Properties(new Line(circle.getStrokeColor(), circle.getStrokeColor(), circle.getStrokeWidth(),circle.getFillOpacity()), circle.getRadius()));
        geojson.getFeatures().add(feature);
        geojson.setZoomLevel(zoomLevel);
        return  geojson;
    }
    public static BasemapGeoJson from(BaseMapPolygon mapPolygon, float zoomLevel)
    {
        BasemapGeoJson geojson = new BasemapGeoJson();

        GeoJsonFeature feature = new GeoJsonFeature();
        // Stored as one ring shaped double[1][n][2]; see Geometry.setCoordinatesLatLng.
        feature.getGeometry().setCoordinatesLatLng(mapPolygon.getPoints());
        feature.getGeometry().setType(Geometry.POLYGON);
        feature.setType(GeoJsonFeature.FEATURE);
        feature.setProperties(new Properties(new Line(mapPolygon.getStrokeColor(), mapPolygon.getStrokeColor(), mapPolygon.getStrokeWidth(),mapPolygon.getFillOpacity())));
        geojson.getFeatures().add(feature);
        geojson.setZoomLevel(zoomLevel);
        return  geojson;
    }
    public static BasemapGeoJson from(BasemapLine line, float zoomLevel)
    {
        BasemapGeoJson geojson = new BasemapGeoJson();
        GeoJsonFeature feature = new GeoJsonFeature();
        // The line's points become a flat list of [lng, lat] pairs.
        feature.getGeometry().setTrackCoordinatesFromLatlng(line.getPoints());
        feature.getGeometry().setType(Geometry.LINESTRING);
        feature.setType(GeoJsonFeature.FEATURE);
        feature.setProperties(new Properties(new Line(line.getStrokeColor(), line.getStrokeColor(), line.getStrokeWidth(),line.getFillOpacity())));
        geojson.getFeatures().add(feature);
        geojson.setZoomLevel(zoomLevel);
        return geojson;
    }



    public Track toTrack(long remoteId)
    {
        if(features.size() > 0)
        {
            Track track = features.get(0).toTrack();
            // The remote id is not part of the GeoJSON; the caller supplies it.
            track.setRemoteId(remoteId);
            return track;
        }
        return null;
    }

    public BasemapLine toBasemapLine()
    {
        if(features.size() > 0)
        {
            BasemapLine line = features.get(0).toBaseMapline();
            // The default is written back into the field, so after this call the parcel carries 0
            // rather than null.
            if(zoomLevel == null)
                zoomLevel = 0.0f;
            line.setZoomLevel(zoomLevel);
            return line;
        }
        return null;
    }

    public BaseMapCircle toBasemapCircle()
    {
        if(features.size() > 0)
        {
            BaseMapCircle circle = features.get(0).toBasemapCircle();
            if(zoomLevel == null)
                zoomLevel = 0.0f;
            circle.setZoomLevel(zoomLevel);
            // Passes null when no left point was ever set.
            circle.setLeftPoint(circleLeftPoint);
            return circle;
        }
        return null;
    }

    public BaseMapPolygon toPolygon()
    {
        if(features.size() > 0)
        {
            BaseMapPolygon polygon = features.get(0).toBasemapPolygon();
            if(zoomLevel == null)
                zoomLevel = 0.0f;
            polygon.setZoomLevel(zoomLevel);
            return polygon;
        }
        return null;
    }


    /**
     * Has no empty check, unlike the to methods: an empty feature list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public Geometry getGeometry()
    {
        return features.get(0).getGeometry();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeList(features);
        dest.writeValue(zoomLevel);
        dest.writeParcelable(circleLeftPoint, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Source-only annotation with no members; nothing of it is kept in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Types
    {

    }
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<BasemapGeoJson> CREATOR = new Creator<BasemapGeoJson>() {
        @Override
        public BasemapGeoJson createFromParcel(Parcel in) {
            return new BasemapGeoJson(in);
        }

        @Override
        public BasemapGeoJson[] newArray(int size) {
            return new BasemapGeoJson[size];
        }
    };

}
