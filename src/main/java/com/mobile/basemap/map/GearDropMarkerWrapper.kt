/*
 * Adapts a wrapped GearDropMarkerModel to the BaseMapClusterItem contract and lets it travel
 * through a Parcel. Every getter reads through the nullable model and falls back to a neutral
 * value when no model is set: an empty name, 0.0 coordinates, id 0 or LatLng(0.0, 0.0). The vendor
 * hooks and the map show, hide and remove hooks do nothing, and isVendorItem is always false.
 */
package com.mobile.basemap.map

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.utils.DistanceUtil
import java.util.Date

class GearDropMarkerWrapper : BaseMapClusterItem, Parcelable {
    var gearDropMarker: GearDropMarkerModel? = null
    var isPastMarker : Boolean = false

    override var shouldCluster: Boolean? = true

    /**
     * Reads the fields in the order writeToParcel writes them, model first and then shouldCluster.
     * Changing either side alone would misalign the stream. A null model in the parcel leaves
     * gearDropMarker null.
     */
    private constructor(parcel: Parcel) {
        parcel.readParcelable<GearDropMarkerModel>(GearDropMarkerModel::class.java.classLoader)?.let {
            gearDropMarker = it
        }
        shouldCluster = parcel.readValue(Boolean::class.java.classLoader) as Boolean
    }

    constructor(marker: GearDropMarkerModel) {
        this.gearDropMarker = marker
    }

    override fun getName(): String {
        return gearDropMarker?.name?: ""
    }

    override val created: Date?
        get() = gearDropMarker?.created

    override fun getCreatedLocal(): Date?{
        return gearDropMarker?.createdLocal
    }

    override fun getLatitude(): Double {
        return gearDropMarker?.latitude?: 0.0
    }

    /**
     * Writes into the wrapped model. With no model set, the value is dropped and getLatitude keeps
     * returning 0.0.
     */
    fun setLatitude(latitude: Double) {
        gearDropMarker?.latitude = latitude
    }

    override fun getLongitude(): Double {
        return gearDropMarker?.longitude?: 0.0
    }

    fun setLongitude(longitude: Double) {
        gearDropMarker?.longitude = longitude
    }

    override var vendorId: Int?
        get() = null
        set(vendorId) {
        }

    override fun getPosition(): LatLng {
        return gearDropMarker?.position?: LatLng(0.0, 0.0)
    }

    /**
     * Built from the getters, so it gives (0.0, 0.0) when there is no model. It can differ from
     * getPosition, which reads the model's own position.
     */
    fun getLatLng(): LatLng {
        return LatLng(getLatitude(), getLongitude())
    }

    override fun getTitle(): String? {
        return gearDropMarker?.title
    }

    override fun getSnippet(): String? {
        return gearDropMarker?.description
    }

    override fun isVendorItem(): Boolean {
        return false
    }

    override val localId: Long
        get() = gearDropMarker?.localId?: 0

    override val remoteId: Long
        get() = gearDropMarker?.remoteId?: 0

    override fun remove(map: GoogleMapWrapper?) {
    }

    override fun hide(map: GoogleMapWrapper?) {
    }

    override fun show(map: GoogleMapWrapper?) {
    }

    fun getDistance():Double{
        return gearDropMarker?.distance?: 0.0
    }

    /**
     * Treats the model's distance as miles and converts it. A missing distance gives 0 meters.
     */
    fun getDistanceMeters():Double{
        return DistanceUtil.calculateMilesToMeters(gearDropMarker?.distance?: 0.0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeParcelable(gearDropMarker, flags)
            writeValue(shouldCluster)
        }
    }

    companion object {
        /**
         * Recreation from a Parcel goes through the private constructor, and newArray returns an
         * all-null array of the requested size.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GearDropMarkerWrapper> = object : Parcelable.Creator<GearDropMarkerWrapper> {
            override fun createFromParcel(source: Parcel): GearDropMarkerWrapper {
                return GearDropMarkerWrapper(source)
            }

            override fun newArray(size: Int): Array<GearDropMarkerWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
}
