package com.mobile.basemap.map

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.datamodel.BaseMapUser

/**
 * Uses the [marker], the [baseMapUser] it belongs to, the new [toPosition] to move it to and the
 * [wrapper] of the map this marker belongs to.
 *
 * Used to update the map whenever the data changes. This animates the markers to give a smooth
 * transition between the new and old location.
 */
class MarkerMoveRunnable(private val wrapper: GoogleMapWrapper,
                         val marker: Marker,
                         val baseMapUser: BaseMapUser, val toPosition: LatLng,
                         val hideMarker: Boolean): Runnable {

    override fun run() {

        // Handler() binds to the calling thread's looper, so run must execute on a thread that has
        // one, such as the main thread.
        val handler = Handler()
        // starting time of the animation
        val start = SystemClock.uptimeMillis()

        // reference to the proj on the map
        val proj = wrapper.map?.projection

        // starting position of the marker
        val startPosition = proj?.toScreenLocation(marker.position)

        // If the map or its projection is null, startLatLng stays null and no animation is posted,
        // so the marker keeps its old position.
        val startLatLng = if (startPosition != null) proj?.fromScreenLocation(startPosition) else null

        // The animation gets a 500 ms duration and a linear interpolator, so it moves at constant
        // speed.
        if (startLatLng != null) {

            // interpolator controls the speed of the animation, we're using linear for this one
            val interpolator = LinearInterpolator()

            // post the runnable so we can trigger the animation logic
            handler.post(
                    MarkerAnimationRunnable(
                            // reference to the parent
                            this,
                            // start time
                            start,
                            // the interpolator to control the speed of the animation
                            interpolator,
                            // animation duration in milliseconds
                            500,
                            // latlng to start the animation from
                            startLatLng,
                            // handler to use
                            handler))
        }


    }
}
