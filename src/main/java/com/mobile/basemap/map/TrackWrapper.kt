/*
 * Adapts a possibly null Track into a map cluster item that is drawn as a polyline through
 * GoogleMapWrapper. show and addToMap add the polyline and keep it in both polyline fields, and
 * addToMap also registers the item with the cluster manager; remove and hide both just hide the
 * track. When the track is null, the identifier and text getters fall back to -1, an empty string
 * or null. position picks a single point from the track's coordinates, its bounds centre, or its
 * first location, and getLatitude and getLongitude read from it.
 */
package com.mobile.basemap.map

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.mobile.basemap.Track
import com.mobile.basemap.utils.TimeUtil

import java.util.Date

class TrackWrapper(val track: Track?) : BaseMapClusterItem {
    private var mPolyLine: Polyline? = null
    /**
     * Public mirror of mPolyLine, always assigned together with it.
     */
    var polyLine: Polyline? = null
    override var vendorId: Int? = null
    /**
     * Items cluster by default until setShouldCluster changes this.
     */
    override var shouldCluster: Boolean? = true
    private var vendorItem: Boolean = false

    override fun isVendorItem(): Boolean? {
        return vendorItem
    }

    /**
     * A null map leaves both polyline fields null.
     */
    override fun show(map: GoogleMapWrapper?) {
        mPolyLine = map?.addTrack(this)
        polyLine = mPolyLine
    }

    fun addToMap(map: GoogleMapWrapper?) {
        mPolyLine = map?.addTrack(this, true)
        map?.addClusterItem(this, true)
        polyLine = mPolyLine
    }

    override fun remove(map: GoogleMapWrapper?) {
        map?.hideTrack(this)
    }

    override fun hide(map: GoogleMapWrapper?) {
        map?.hideTrack(this)
    }

    /**
     * Falls back to an empty string where getTitle returns null.
     */
    override fun getName(): String? {
        return track?.name ?: ""
    }

    override val created: Date?
        get() = if (track != null) track.created else null

    override fun getCreatedLocal(): Date? {
        // The UTC creation date is converted by TimeUtil, and a missing date stays null.
        return if (created == null) null else TimeUtil.utcToLocalDate(created)
    }

    /**
     * Latitude and longitude come from position, so the cluster location follows the same fallback
     * order.
     */
    override fun getLatitude(): Double {
        return position!!.latitude
    }

    override fun getLongitude(): Double {
        return position!!.longitude
    }

    override val localId: Long
        get() = if (track != null) track.localId else -1

    override val remoteId: Long
        get() = if (track != null) track.remoteId else -1

    fun setVendorItem(isVendorItem: Boolean) {
        this.vendorItem = isVendorItem
    }

    override fun getPosition(): LatLng {
            // A track at (45.5, -122.6) returns directly; a coordinate of exactly 0.0 falls
            // through to the later cases, and a null track makes both tests true and yields (0,
            // 0).
            if (track?.latitude != 0.0 && track?.longitude != 0.0)
                return LatLng(track?.latitude ?: 0.0, track?.longitude ?: 0.0)
            return if (track!!.latLngBounds != null) {
                track.latLngBounds.center
            } else if (track.latLngBounds != null && track.position != null) {
                track.position
            } else if (track.locations != null && track.locations.size > 0) {
                val location = track.locations[0]
                LatLng(location[1], location[0]) // Location is in lon, lat
            } else LatLng(0.0, 0.0)
    }

    /**
     * Title and snippet come from the track's name and description, and are null when there is no
     * track.
     */
    override fun getTitle(): String? {
        return if (track != null) track.name else null
    }

    override fun getSnippet(): String? {
        return if (track != null) track.description else null
    }
}
