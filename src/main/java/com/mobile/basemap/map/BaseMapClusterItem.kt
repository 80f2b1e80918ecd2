/*
 * Defines the contract for map items that the clustering library can group, adding coordinates,
 * local and remote identifiers, creation dates and show, hide and remove operations on a
 * GoogleMapWrapper.
 */
package com.mobile.basemap.map

import com.google.maps.android.clustering.ClusterItem
import java.util.Date

interface BaseMapClusterItem : ClusterItem {

    fun getLatitude(): Double

    fun getLongitude(): Double

    fun getName(): String?

    val created: Date?

    fun getCreatedLocal(): Date?

    val localId: Long

    val remoteId: Long

    fun isVendorItem(): Boolean?

    fun show(map: GoogleMapWrapper?)

    fun hide(map: GoogleMapWrapper?)

    fun remove(map: GoogleMapWrapper?)

    /**
     * Nullable, so an item may leave this unset.
     */
    var shouldCluster: Boolean?

    var vendorId: Int?

    /**
     * No z-index of its own: the cluster renderer's default applies.
     */
    override fun getZIndex(): Float? = null

}
