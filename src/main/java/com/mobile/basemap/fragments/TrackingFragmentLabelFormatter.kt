/*
 * Labels graph axes with GraphView's default number text followed by the current unit name,
 * distance on x and elevation on y.
 */
package com.mobile.basemap.fragments

import com.jjoe64.graphview.DefaultLabelFormatter
import com.mobile.basemap.UomManager

class TrackingFragmentLabelFormatter : DefaultLabelFormatter() {
    override fun formatLabel(value: Double, isValueX: Boolean): String {
        return if (isValueX) {
            // Unit names are fetched on every call, so a unit change is picked up on the next
            // redraw.
            val distanceUnitText: String = UomManager.getInstance().getDistanceUnitText()
            super.formatLabel(value, isValueX) + " " + distanceUnitText
        } else {
            val elevationUnit: String = UomManager.getInstance().getElevationUnit()
            super.formatLabel(value, isValueX) + " " + elevationUnit
        }
    }
}
