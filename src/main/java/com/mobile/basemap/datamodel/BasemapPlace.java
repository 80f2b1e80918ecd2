package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.places.api.model.Place;

/**
 * A Google place reduced to what the search result card keeps across its arguments bundle: the
 * place id (to fetch photos), name, address and position.
 */
public class BasemapPlace implements Parcelable {
    private String id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    private BasemapPlace() {
    }

    /**
     * Null in, null out; a place without a position keeps 0, 0.
     */
    public static BasemapPlace from(Place place) {
        if (place == null) {
            return null;
        }
        BasemapPlace basemapPlace = new BasemapPlace();
        basemapPlace.id = place.getId();
        basemapPlace.name = place.getName();
        basemapPlace.address = place.getAddress();
        if (place.getLatLng() != null) {
            basemapPlace.latitude = place.getLatLng().latitude;
            basemapPlace.longitude = place.getLatLng().longitude;
        }
        return basemapPlace;
    }

    protected BasemapPlace(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<BasemapPlace> CREATOR = new Creator<BasemapPlace>() {
        @Override
        public BasemapPlace createFromParcel(Parcel in) {
            return new BasemapPlace(in);
        }

        @Override
        public BasemapPlace[] newArray(int size) {
            return new BasemapPlace[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
