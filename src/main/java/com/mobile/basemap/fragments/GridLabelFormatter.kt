/*
 * Labels the location-viewing elevation graph: GraphView's default number text followed by the
 * current distance unit on x and the elevation unit on y, read from UomManager on every call.
 */
package com.mobile.basemap.fragments

import com.jjoe64.graphview.DefaultLabelFormatter
import com.mobile.basemap.UomManager

class GridLabelFormatter : DefaultLabelFormatter() {
    override fun formatLabel(value: Double, isValueX: Boolean): String {
        return if (isValueX) {
            super.formatLabel(value, isValueX) + " " + UomManager.getInstance().distanceUnitText
        } else {
            super.formatLabel(value, isValueX) + " " + UomManager.getInstance().elevationUnit
        }
    }
}
