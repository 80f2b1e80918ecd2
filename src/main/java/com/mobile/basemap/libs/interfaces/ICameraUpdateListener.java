package com.mobile.basemap.libs.interfaces;

import com.google.android.gms.maps.model.VisibleRegion;
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition;

/**
 * Listener to the camera changes of the Map
 */
public interface ICameraUpdateListener {

    /**
     * Triggers when Map camera has changed.
     *
     * @param zoomLevel Current zoom level of the camera.
     */
    void onCameraUpdate(float zoomLevel);

    /**
     * Called when the camera stops moving and the map displays the final scene.
     *
     * @param visibleRegion The region currently displayed on the map.
     */
    void onCameraIdle(BasemapCameraPosition basemapCameraPosition, VisibleRegion visibleRegion);
}
