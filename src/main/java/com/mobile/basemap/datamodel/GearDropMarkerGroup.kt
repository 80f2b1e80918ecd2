/*
 * Marker group for gear drops, always enabled, first in order and named with HTML markup.
 */
package com.mobile.basemap.datamodel

/**
 * GearDropMarkerGroup: class representing a marker group for gear drops.
 */
class GearDropMarkerGroup(val endDate: String) : MarkerGroup() {
    init {
        order = 1
        isEnabled = true
        name = "GearDrop<sup>&reg;</sup>"
    }
}
