/*
 * Carries one map deep link: a required key plus an optional name, zoom, coordinates, distance,
 * layer, action and raw parameter string, filled by Gson from its @Expose fields. It travels
 * between Android components as a Parcelable. writeToParcel and createFromParcel must walk the
 * fields in exactly the same order, because a Parcel stores no field names.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose

@Keep
data class BaseMapDeepLink(
    @Expose val key: String,
    @Expose val name: String?,
    @Expose val zoomLevel: Int?,
    @Expose val latitude: Double?,
    @Expose val longitude: Double?,
    @Expose val distance: Int?,
    @Expose val layerId: Int?,
    @Expose val actionId: Int?,
    @Expose val paramData: String?
) : Parcelable {

    // Parcelable
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(name)
        // Each nullable number is written as a presence int, 0 for null or 1 followed by the
        // value. A zoomLevel of 12 gives 1 then 12, while null gives only 0, so the reader may
        // read a value only after a nonzero marker.
        if (zoomLevel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(zoomLevel)
        }
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        if (distance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(distance)
        }
        if (layerId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(layerId)
        }
        if (actionId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(actionId)
        }
        // writeString accepts null directly, so the strings need no marker.
        parcel.writeString(paramData)
    }

    companion object CREATOR : Parcelable.Creator<BaseMapDeepLink> {
        override fun createFromParcel(parcel: Parcel): BaseMapDeepLink {
            // Named arguments are evaluated in the order written here, which mirrors
            // writeToParcel; key must have been written non-null or the !! throws.
            return BaseMapDeepLink(
                key = parcel.readString()!!,
                name = parcel.readString(),
                zoomLevel = if (parcel.readInt() == 0) null else parcel.readInt(),
                latitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                longitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                distance = if (parcel.readInt() == 0) null else parcel.readInt(),
                layerId = if (parcel.readInt() == 0) null else parcel.readInt(),
                actionId = if (parcel.readInt() == 0) null else parcel.readInt(),
                paramData = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BaseMapDeepLink?> {
            return arrayOfNulls(size)
        }
    }
}
