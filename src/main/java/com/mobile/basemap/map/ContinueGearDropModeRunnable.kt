package com.mobile.basemap.map

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.mobile.basemap.libs.maps.tiles.Layer

/**
 *  Finishes setting the gear drop mode: moves the camera and restricts it to the layer's extent
 */
class ContinueGearDropModeRunnable(
        // the parent class
        internal val wrapper: GoogleMapWrapper,
        // the layer to zoom to
        private val layer: Layer,
        // boolean if we should zoom to the layer's extent
        private val zoomToExtent: Boolean
): Runnable {

    /**
     * Does nothing when the layer has no extent or bounds, or when the map is null.
     */
    override fun run() {

        val extent = layer.extent

        // verify we have a valid map and the layer we're trying to use has the correct extent
        if (extent != null && extent.latLngBounds != null && wrapper.map != null) {

            // only change the camera when needed
            if (zoomToExtent) {

                val bounds = extent.latLngBounds

                // ZoomFinishCallback then locks the zoom this move reaches as the minimum zoom.
                wrapper.zoomTo(bounds, 10, ZoomFinishCallback(this))

            } else {

                // Keeps target, zoom and bearing but flattens tilt to 0, applied at once without
                // animation.
                val finalCameraPosition = CameraPosition.Builder()
                        .target(wrapper.map!!.cameraPosition.target)
                        .zoom (wrapper.map!!.cameraPosition.zoom)
                        .bearing(wrapper.map!!.cameraPosition.bearing)
                        .tilt(0f)
                        .build()

                wrapper.map!!.moveCamera(CameraUpdateFactory.newCameraPosition(finalCameraPosition))
            }

            // set the max bounds of the map so the user cannot scroll outside this region
            wrapper.map!!.setLatLngBoundsForCameraTarget(extent.latLngBounds)

        }
    }

}
