/*
 * Fills the go-to text views with the target's name, its distance from the current fix, and the
 * bearing toward it with a cardinal label. When no location is available nothing is written, so
 * the views keep their previous text.
 */
package com.mobile.basemap

import android.location.Location
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import kotlin.math.roundToInt

object GoToManager{
    fun updateDistanceDisplay(locationUpdate:Location?,marker: IBasemapObject,
                              tvGoToDistance:TextView?,tvGoToMarkerName:TextView?,tvGotoHeading:TextView?) {
        if (locationUpdate != null) {
            tvGoToMarkerName?.text = marker.name
            val heading = SphericalUtil.computeHeading(LatLng(locationUpdate.latitude, locationUpdate.longitude), LatLng(marker.location.latitude, marker.location.longitude))
            val hDescription = LocationUtil.getCardinalValue(heading)
            // Location.distanceTo returns metres as a Float, which is widened to Double for the
            // unit manager.
            val distance = locationUpdate.distanceTo(marker.location).toDouble()
            tvGoToDistance?.text =  UomManager.getInstance().getDistanceWithMultipleUnits(distance) + UomManager.getInstance().getUomText()
            tvGotoHeading?.text = "${heading.roundToInt().normalizeBearing()}\u00b0 " + hDescription
        }
    }
}
