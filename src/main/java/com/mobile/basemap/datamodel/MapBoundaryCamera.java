/*
 * Holds a saved map camera view (target latitude and longitude, zoom, bearing and tilt) in a form
 * that Gson and Parcel can carry. The constructor converts from a Maps CameraPosition, and
 * toCameraPosition converts back. The constructors and setters cut zoom, bearing and tilt to whole
 * numbers, so a round trip through them loses the fractions.
 */
package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

public class MapBoundaryCamera implements Parcelable {

    @Expose
    private int id;
    @Expose
    private float zoom;
    @Expose
    private float bearing;
    @Expose
    private float tilt;
    @Expose
    private double targetLatitude;
    @Expose
    private double targetLongitude;

    /**
     * Casting to int drops the fraction before the value is stored as a float, so zoom 15.7
     * becomes 15.0 and bearing 359.9 becomes 359.0; the target coordinates keep full double
     * precision.
     */
    public MapBoundaryCamera(CameraPosition position) {
        this.zoom = (int) position.zoom;
        this.tilt = (int) position.tilt;
        this.bearing = (int) position.bearing;
        this.targetLatitude = position.target.latitude;
        this.targetLongitude = position.target.longitude;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = (int) zoom;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = (int) bearing;
    }

    public float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        this.tilt = (int) tilt;
    }

    public double getTargetLongitude() {
        return targetLongitude;
    }

    public void setTargetLongitude(double targetLongitude) {
        this.targetLongitude = targetLongitude;
    }

    public double getTargetLatitude() {
        return targetLatitude;
    }

    public void setTargetLatitude(double targetLatitude) {
        this.targetLatitude = targetLatitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeFloat(this.zoom);
        dest.writeFloat(this.bearing);
        dest.writeFloat(this.tilt);
        dest.writeDouble(this.targetLatitude);
        dest.writeDouble(this.targetLongitude);
    }

    public MapBoundaryCamera() {
    }

    /**
     * Reads in the same order that writeToParcel writes and truncates the three floats again,
     * which leaves values that are already whole unchanged.
     */
    public MapBoundaryCamera(Parcel in) {
        this.id = in.readInt();
        this.zoom = (int) in.readFloat();
        this.bearing = (int) in.readFloat();
        this.tilt = (int) in.readFloat();
        this.targetLatitude = in.readDouble();
        this.targetLongitude = in.readDouble();
    }

    public static final Creator<MapBoundaryCamera> CREATOR = new Creator<MapBoundaryCamera>() {
        @Override
        public MapBoundaryCamera createFromParcel(Parcel source) {
            return new MapBoundaryCamera(source);
        }

        @Override
        public MapBoundaryCamera[] newArray(int size) {
            return new MapBoundaryCamera[size];
        }
    };

    /**
     * Rebuilds a CameraPosition from the stored values, so a restored view uses the whole-number
     * zoom, bearing and tilt rather than the originals.
     */
    public CameraPosition toCameraPosition() {
        return new CameraPosition.Builder()
                .target(new LatLng(targetLatitude, targetLongitude))
                .zoom(zoom)
                .bearing(bearing)
                .tilt(tilt)
                .build();
    }
}
