/*
 * When the map camera comes to rest, takes its target, tilt, bearing and zoom plus the visible
 * region and hands them to the offline cache manager; if no manager was given, nothing happens.
 */
package com.mobile.basemap

import com.google.android.gms.maps.GoogleMap
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager

class CameraIdleListener(
        private val map: GoogleMap,
        private val activity: MainActivity,
        private val offlineCacheManager: OfflineCacheManager?) : GoogleMap.OnCameraIdleListener {

    override fun onCameraIdle() {
        val tilt = map.cameraPosition.tilt
        val bearing = map.cameraPosition.bearing
        val zoom = map.cameraPosition.zoom
        val visibleRegion = map.projection.visibleRegion

        offlineCacheManager?.onCameraIdle(BasemapCameraPosition.newInstance(map.cameraPosition.target, tilt, bearing, zoom), visibleRegion)
    }
}
