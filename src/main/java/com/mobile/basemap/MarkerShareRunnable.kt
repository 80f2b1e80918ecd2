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
        val lng = LatLng(marker.latitude, marker.longitude)
        // Centres on the shared marker, then turns the location lock off.
        MapController.centerCameraOnLocationDefaultZoom(lng, true)
        MapController.lockOnMyLocation(false)
    }
}
