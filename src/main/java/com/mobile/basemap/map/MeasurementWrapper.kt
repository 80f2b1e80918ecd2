/*
 * Wraps a Measurement as a cluster item whose position is the centre of the bounding box of the
 * measurement's drawn shape. show asks the map wrapper to render the measurement, while hide and
 * remove act on the shape directly, so they do nothing until a shape exists. The clustering flag
 * and vendor id are stored in the wrapper. Name, ids, description and vendor-item status are read
 * from the measurement.
 */
package com.mobile.basemap.map

import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.utils.TimeUtil

import java.util.Date

class MeasurementWrapper(val measurement: Measurement) : BaseMapClusterItem {

    override var shouldCluster: Boolean? = true
    override var vendorId: Int? = null

    @JvmName("measurementCall")
    fun getMeasurement(): Measurement {
        return measurement
    }

    /**
     * With a null map the safe call skips rendering entirely.
     */
    override fun show(map: GoogleMapWrapper?) {
        map?.renderMeasurement(measurement)
    }

    override fun remove(map: GoogleMapWrapper?) {
        // Ignores the map argument and acts on the measurement's shape; when there is no shape,
        // nothing happens.
        measurement.shape?.remove()
    }

    override fun hide(map: GoogleMapWrapper?) {
        measurement.shape?.hide()
    }

    override fun getName(): String {
        return measurement.name
    }

    override val created: Date?
        get() = measurement.created

    override fun getCreatedLocal(): Date? {
        // Converts the UTC created date to local time through TimeUtil on every call, since no
        // separate local date is stored.
        return TimeUtil.utcToLocalDate(created);
    }

    /**
     * Uses the centre of the shape's bounding box; when the shape, its bounds or the centre is
     * null it returns -1.0.
     */
    override fun getLatitude(): Double {
        return measurement.shape?.latLngBounds?.center?.latitude ?: -1.0
    }

    fun setName(name: String) {
        measurement.name = name
    }

    override fun getLongitude(): Double {
        return measurement.shape?.latLngBounds?.center?.longitude ?: -1.0
    }

    override val localId: Long
        get() = measurement.localId

    override val remoteId: Long
        get() = measurement.remoteId

    /**
     * Falls back to LatLng(0.0, 0.0) when there is no shape or bounds, so this never returns null.
     * For example, an undrawn measurement reports position (0.0, 0.0) while getLatitude and
     * getLongitude report -1.0.
     */
    override fun getPosition(): LatLng {
        return measurement.shape?.latLngBounds?.center ?: LatLng(0.0, 0.0)
    }

    override fun getTitle(): String? {
        return measurement.name
    }

    override fun getSnippet(): String? {
        return measurement.description
    }

    /**
     * Vendor-item status is read from the measurement, while the vendor id is stored only in this
     * wrapper.
     */
    override fun isVendorItem(): Boolean? {
        return measurement.isVendorItem;
    }

    fun isValidMeasurement():Boolean {
        return measurement.shape?.latLngBounds?.center != null
    }
}
