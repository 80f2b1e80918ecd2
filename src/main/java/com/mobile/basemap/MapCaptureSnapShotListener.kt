/*
 * Second step of map capture, which clears the busy indicator whatever the outcome. On success it
 * asks MapController to save the map through a MapSaveCallback. On error it passes the
 * map_is_not_initialised text to BaseMapToast.
 */
package com.mobile.basemap

import android.widget.Toast

import com.mobile.basemap.libs.maps.SnapShotListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast

class MapCaptureSnapShotListener(val listener: MapCaptureAnimationListener) : SnapShotListener {

    override fun onSnapShotComplete(result: Pair<String, String>?) {
        listener.activity.hideBusyProgress()
        // The result may be null; it is handed on unchanged, and the boundary then gets no
        // thumbnail name.
        MapController.saveMap(
            MapSaveCallback(
                this,
                result
            )
        )
    }

    override fun onSnapShotError() {
        listener.activity.hideBusyProgress()
        BaseMapToast.makeText(
            listener.activity.applicationContext,
            listener.activity.getString(R.string.map_is_not_initialised),
            Toast.LENGTH_SHORT
        )
    }
}
