/*
 * Camera callback for gear drop mode. When a move finishes, it sets the map's minimum zoom to the
 * zoom the camera reached, so the user cannot zoom out past that view. A cancelled move changes
 * nothing.
 */
package com.mobile.basemap.map

import com.google.android.gms.maps.GoogleMap

/**
 * Callback that sets the map's minimum zoom to the zoom the camera ended at
 * once a camera move in gear drop mode finishes.
 */
class ContinueToSetGearDropModeCallback(private val mapWrapper: GoogleMapWrapper) : GoogleMap.CancelableCallback {

    override fun onFinish() {
        // Lock the minimum zoom to the current camera zoom, falling back to 9.
        val googleMap = mapWrapper.map

        // With no map there is no camera zoom to lock, so nothing is set.
        if (googleMap == null) {
            return
        }

        val currentMap = mapWrapper.map
        val cameraPosition = currentMap?.cameraPosition
        val zoom = if (currentMap != null && cameraPosition != null) cameraPosition.zoom else 9.0f

        googleMap.setMinZoomPreference(zoom)
    }

    override fun onCancel() {
        // Do nothing
    }
}
