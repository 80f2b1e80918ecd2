/*
 * On every camera move, passes the zoom to the offline cache manager when one exists, then gives
 * the camera target's latitude and longitude to the activity's location info and its camera
 * location listener.
 */
package com.mobile.basemap

import com.google.android.gms.maps.GoogleMap
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager

class CameraMoveListener(private val map: GoogleMap, private val activity: MainActivity, private val offlineCacheManager: OfflineCacheManager?) : GoogleMap.OnCameraMoveListener {

    override fun onCameraMove() {
        val zoom = map.cameraPosition.zoom

        offlineCacheManager?.onCameraMove(zoom)

        activity.updateLocationInfo(map.cameraPosition.target.latitude, map.cameraPosition.target.longitude)
        activity.notifyCameraLocationListener(map.cameraPosition.target.latitude, map.cameraPosition.target.longitude)
    }
}
