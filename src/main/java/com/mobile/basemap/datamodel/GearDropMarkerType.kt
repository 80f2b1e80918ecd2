/*
 * Enabled marker type for gear drops that also tracks whether its markers are available.
 */
package com.mobile.basemap.datamodel

/**
 * GearDropMarkerType: Marker type data model class for GearDrop.
 */
class GearDropMarkerType(iconUrl: String) : MarkerType(iconUrl) {
    var isAvailable: Boolean = true

    /**
     * isAvailable stays true unless it is given here.
     */
    constructor(iconUrl: String, isAvailable: Boolean) : this(iconUrl) {
        this.isAvailable = isAvailable
    }

    init {
        isEnabled = true
    }
}
