package com.mobile.basemap.map

import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.utils.ImageUtils

/**
 * Runs after the camera move to a measurement finishes and adds a marker whose info window shows
 * the measurement name.
 */
class MeasurementClickCallback(// reference to the wrapper data
        internal val wrapper: GoogleMapWrapper, //the measurement clicked
        private val measurement: Measurement) : GoogleMap.CancelableCallback {

    override fun onFinish() {

        val map = wrapper.map
        if (map != null) {

            val proj = map.projection

            // The context reference must still hold a context here, or the !! throws.
            val offset = wrapper.mContext.get()!!.resources.getDimension(R.dimen.info_window_offset).toInt()

            // get the center of the measurement
            val center = measurement.shape!!.latLngBounds.center

            // convert the center to a point
            val screenLocationOfCenter = proj.toScreenLocation(center)

            // create a new point and shift the y value
            val pointLocation = Point(screenLocationOfCenter.x, screenLocationOfCenter.y + offset)

            // convert back to get the new location
            val newShiftedLocation = proj.fromScreenLocation(pointLocation)

            // take our drawable
            val shape = wrapper.mContext.get()?.resources?.getDrawable(R.drawable.ic_empty) as? GradientDrawable

            // A 1x1 bitmap keeps the marker itself nearly invisible, so its info window is what
            // the user sees.
            val marker = map.addMarker(
                    MarkerOptions()
                            .title(measurement.name)
                            .snippet("")
                            .position(newShiftedLocation)
                            .anchor(.5f, .5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    ImageUtils.drawableToBitmap(shape, 1, 1))))!!

            marker.tag = measurement

            // attach the marker to the info window
            measurement.shape!!.setInfoWindowMarker(marker)

            val handler = Handler()
            // The info window opens 150 ms after the marker is added, not in the same pass.
            handler.postDelayed(ShowInfoWindowRunnable(marker, this), 150)

        }
    }

    override fun onCancel() {

    }

}
