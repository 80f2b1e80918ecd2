package com.mobile.basemap.libs.maps.tiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One corner of a {@link LayerExtent}, in WGS84 degrees, as the server sends it.
 */
public class LayerExtentCorner implements Parcelable {
    @Expose
    private double latitude;

    @Expose
    private double longitude;

    public LayerExtentCorner() {
    }

    public LayerExtentCorner(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected LayerExtentCorner(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<LayerExtentCorner> CREATOR = new Parcelable.Creator<LayerExtentCorner>() {
        @Override
        public LayerExtentCorner createFromParcel(Parcel source) {
            return new LayerExtentCorner(source);
        }

        @Override
        public LayerExtentCorner[] newArray(int size) {
            return new LayerExtentCorner[size];
        }
    };
}
