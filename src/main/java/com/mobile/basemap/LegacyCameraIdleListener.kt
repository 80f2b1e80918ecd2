/*
 * When the map camera comes to rest, builds a camera position from its target, tilt, bearing and
 * zoom and passes it with the visible region to the legacy offline cache manager; if no legacy
 * manager was given, nothing happens.
 */
package com.mobile.basemap

import com.google.android.gms.maps.GoogleMap
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager

class LegacyCameraIdleListener(
        private val map: GoogleMap,
        private val activity: MainActivity,
        private val legacyCacheManager: LegacyOfflineCacheManager?) : GoogleMap.OnCameraIdleListener {

    override fun onCameraIdle() {
        val tilt = map.cameraPosition.tilt
        val bearing = map.cameraPosition.bearing
        val zoom = map.cameraPosition.zoom
        val visibleRegion = map.projection.visibleRegion

        legacyCacheManager?.onCameraIdle(BasemapCameraPosition.newInstance(map.cameraPosition.target, tilt, bearing, zoom), visibleRegion)
    }
}
