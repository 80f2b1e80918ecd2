package com.mobile.basemap.map

import android.os.Handler
import android.os.SystemClock
import android.view.animation.Interpolator
import com.google.android.gms.maps.model.LatLng

/**
 * Animates a marker between the previous position and the next marker position. It moves the marker
 * from the original position to the new position over time.
 */
class MarkerAnimationRunnable(
        // runnable holding the marker to be moved
        private val parent: MarkerMoveRunnable,
        // start time
        private val start: Long,
        // interpolation to apply
        private val interpolator: Interpolator,
        // total amount of animation time
        private val duration: Long,
        private val startLatLng: LatLng,
        // handler for animation callbacks
        private val handler: Handler): Runnable {

    /**
     * Runs once per frame through handler, re-posting itself about every 16 ms until the
     * interpolated fraction reaches 1.
     */
    override fun run() {

        // set the user object again to make sure it's correct
        parent.marker.tag = parent.baseMapUser


        // calculate the elapsed time
        val elapsed = SystemClock.uptimeMillis() - start

        // calculate the amount of the animation to complete
        val progress = (elapsed.toFloat() / duration).coerceAtMost(1f)

        // retrieve the interpolator value for the animation to use
        val t = interpolator.getInterpolation(progress)

        // Linear blend from start to target: with t = 0.25, a start longitude of 10 and a target
        // of 20 give 12.5.
        val lng = t * parent.toPosition.longitude + (1 - t) * startLatLng.longitude

        val lat = t * parent.toPosition.latitude + (1 - t) * startLatLng.latitude

        parent.marker.position = LatLng(lat, lng)

        // Visibility is applied only on the final frame, so hideMarker has no effect while the
        // marker is moving.
        if (t < 1.0) {
            // not done yet, redraw the marker and keep animating
            handler.postDelayed(this, 16)
        } else {
            // animation complete, show the marker if possible
            parent.marker.isVisible = !parent.hideMarker
        }
    }
}
