/*
 * Appends a unit to graph axis labels, with distance units on the X axis and elevation units on
 * the Y axis. The units are read from UomManager on every call, so a unit change shows on the next
 * redraw.
 */
package com.mobile.basemap.fragments

import com.jjoe64.graphview.DefaultLabelFormatter
import com.mobile.basemap.UomManager

class UnitLabelFormatter : DefaultLabelFormatter() {

    override fun formatLabel(value: Double, isValueX: Boolean): String {
        return if (isValueX) {
            val units = UomManager.getInstance().distanceUnitText
            super.formatLabel(value, isValueX) + " " + units
        } else {
            val units = UomManager.getInstance().elevationUnit
            super.formatLabel(value, isValueX) + " " + units
        }
    }
}
