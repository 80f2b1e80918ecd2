/*
 * Bundles the inputs of a nearby-features query: a map position, the visible bounds as southWest
 * and northEast corners, the window width and height, and a screen point. All fields are set in
 * newInstance and there are no setters.
 */
package com.mobile.basemap.libs.api;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class FeaturesNearbyRequest {

    private LatLng latLng;
    private LatLng northEast;
    private LatLng southWest;

    private int mWindowWidth;
    private int mWindowHeight;

    private Point screenLocation;

    public LatLng getLatLng() {
        return latLng;
    }

    public LatLng getNorthEast() {
        return northEast;
    }

    public int getmWindowWidth() {
        return mWindowWidth;
    }

    public int getmWindowHeight() {
        return mWindowHeight;
    }

    /**
     * The Point is stored as passed, so later changes to the caller's Point show through here.
     */
    public Point getScreenLocation() {
        return screenLocation;
    }

    public LatLng getSouthWest() {
        return southWest;
    }

    /**
     * Takes southWest before northEast, the reverse of the getter order, so swapped arguments
     * still compile but invert the bounds.
     */
    public static FeaturesNearbyRequest newInstance(
            LatLng latLng,
            LatLng southWest,
            LatLng northEast,
            final int mWindowWidth,
            final int mWindowHeight,
            Point screenLocation
    ) {
        FeaturesNearbyRequest featuresNearbyRequest = new FeaturesNearbyRequest();
        featuresNearbyRequest.latLng = latLng;
        featuresNearbyRequest.southWest = southWest;
        featuresNearbyRequest.northEast = northEast;

        featuresNearbyRequest.mWindowWidth = mWindowWidth;
        featuresNearbyRequest.mWindowHeight = mWindowHeight;

        featuresNearbyRequest.screenLocation = screenLocation;

        return featuresNearbyRequest;
    }
}
