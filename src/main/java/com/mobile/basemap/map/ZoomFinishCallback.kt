package com.mobile.basemap.map

import com.google.android.gms.maps.GoogleMap

/**
 * Callback to apply the min zoom to the wrapped [GoogleMap] of a [GoogleMapWrapper]
 */
class ZoomFinishCallback(// reference to the parent class
        private val parent: ContinueGearDropModeRunnable) : GoogleMap.CancelableCallback {

    /**
     * After the zoom animation ends, the zoom it reached becomes the minimum zoom; 9 is used only
     * when cameraPosition is null.
     */
    override fun onFinish() {

        if (parent.wrapper.map != null) {

            // default value of 9 for the zoom
            var zoom = 9f

            val finalCameraPosition = parent.wrapper.map?.cameraPosition
            if (finalCameraPosition != null) {
                zoom = finalCameraPosition.zoom
            }

            // set the min zoom on the map that way the user does not zoom out farther than the
            // desired level
            parent.wrapper.map?.setMinZoomPreference(zoom)
        }

    }

    /**
     * A cancelled zoom leaves the minimum zoom unchanged.
     */
    override fun onCancel() {

    }
}
