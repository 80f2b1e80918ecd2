/*
 * Runnable that adds the given shared marker to the map through MapController and then focuses the
 * camera on the marker's coordinates; it holds no state beyond the marker.
 */
package com.mobile.basemap

import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.map.MapController

class MarkerShareRunnable(private val marker: MarkerModel) : Runnable {
    override fun run() {
        MapController.addShareMarker(
            marker,
            true
        )
        val latLng = LatLng(marker.latitude, marker.longitude)
        // Turns the location lock off, then centres on the shared marker.
        MapController.lockOnMyLocation(false)
        MapController.centerCameraOnLocationDefaultZoom(latLng, true)
    }
}
