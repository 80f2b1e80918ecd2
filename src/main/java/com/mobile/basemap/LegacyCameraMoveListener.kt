/*
 * On every camera move, sends the zoom to the legacy cache manager when present and also to the
 * static OfflineCacheManager.onCameraMove, then forwards the camera target's coordinates to the
 * activity's location info and camera location listener.
 */
package com.mobile.basemap

import com.google.android.gms.maps.GoogleMap
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager

class LegacyCameraMoveListener : GoogleMap.OnCameraMoveListener {

    private var activity: MainActivity
    private var legacyCacheManager: LegacyOfflineCacheManager?
    private val map: GoogleMap

    constructor(map: GoogleMap, activity: MainActivity, legacyCacheManager: LegacyOfflineCacheManager?) {
        this.legacyCacheManager = legacyCacheManager
        this.activity = activity
        this.map = map
    }

    override fun onCameraMove() {
        val zoom = map.cameraPosition.zoom

        if (legacyCacheManager != null)
            legacyCacheManager!!.onCameraMove(zoom)

        // Called on the class rather than an instance, so this runs even when no legacy manager
        // exists.
        OfflineCacheManager.onCameraMove(zoom)

        activity.updateLocationInfo(map.cameraPosition.target.latitude, map.cameraPosition.target.longitude)
        activity.notifyCameraLocationListener(map.cameraPosition.target.latitude, map.cameraPosition.target.longitude)
    }
}
