/*
 * First step of map capture, run when the flash animation ends. It hides the flash overlay, shows
 * a busy indicator and requests a screenshot. It passes itself along so later steps can reach the
 * activity, map name and saved camera position.
 */
package com.mobile.basemap

import android.view.animation.Animation
import android.widget.FrameLayout

import com.google.android.gms.maps.model.CameraPosition
import com.mobile.basemap.map.MapController

class MapCaptureAnimationListener(
    val activity: MainActivity,
    val mapName: String,
    val savedCameraPosition: CameraPosition
) : Animation.AnimationListener {
    /**
     * Repeat and start events need no handling.
     */
    override fun onAnimationRepeat(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        val animationView = activity.findViewById<FrameLayout>(R.id.flFlash)
        animationView.gone()
        activity.showBusyProgress("Saving Location...")
        MapController.screenShot(MapCaptureSnapShotListener(this))
    }

    override fun onAnimationStart(animation: Animation) {
    }
}
