/*
 * Holds a map camera's target, tilt, bearing and zoom as mutable fields that can be passed through
 * an Android Parcel, built either from raw values or by copying a Google Maps CameraPosition.
 * writeToParcel and the Parcel constructor must keep the same field order: target, tilt, bearing,
 * zoom.
 */
package com.mobile.basemap.libs.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class BasemapCameraPosition implements Parcelable {


    private LatLng target;
    private float tilt, bearing, zoom;

    public BasemapCameraPosition(LatLng target, float tilt, float bearing, float zoom) {
        this.target = target;
        this.tilt = tilt;
        this.bearing = bearing;
        this.zoom = zoom;
    }


    public static BasemapCameraPosition newInstance(LatLng target, float tilt, float bearing, float zoom) {
        return new BasemapCameraPosition(target, tilt, bearing, zoom);
    }


    /**
     * Copies the four public fields of the given CameraPosition; a null argument throws
     * NullPointerException.
     */
    public BasemapCameraPosition(CameraPosition cp) {
        this.target = cp.target;
        this.tilt = cp.tilt;
        this.bearing = cp.bearing;
        this.zoom = cp.zoom;

    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public LatLng getTarget() {
        return target;
    }

    public void setTarget(LatLng target) {
        this.target = target;
    }

    public float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /**
     * True only when zoom, bearing and tilt are all finite; for example zoom = NaN or bearing =
     * +Infinity gives false. The target is not checked, so a null target still counts as valid.
     */
    public boolean isValid() {
        return !(Float.isNaN(zoom) || Float.isInfinite(zoom) ||
                Float.isNaN(bearing) || Float.isInfinite(bearing) ||
                Float.isNaN(tilt) || Float.isInfinite(tilt));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order, so swapping two writeFloat calls would
        // silently exchange tilt, bearing or zoom on the reading side.
        dest.writeParcelable(this.target, flags);
        dest.writeFloat(this.tilt);
        dest.writeFloat(this.bearing);
        dest.writeFloat(this.zoom);
    }

    protected BasemapCameraPosition(Parcel in) {
        // LatLng's class loader is passed so the parcelled target can be rebuilt as a LatLng.
        this.target = in.readParcelable(LatLng.class.getClassLoader());
        this.tilt = in.readFloat();
        this.bearing = in.readFloat();
        this.zoom = in.readFloat();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<BasemapCameraPosition> CREATOR = new Creator<BasemapCameraPosition>() {
        public BasemapCameraPosition createFromParcel(Parcel source) {
            return new BasemapCameraPosition(source);
        }

        public BasemapCameraPosition[] newArray(int size) {
            return new BasemapCameraPosition[size];
        }
    };
}
