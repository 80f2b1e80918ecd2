/*
 * Describes one landowner record that Gson can fill and that can pass through a Parcel: an id,
 * owner name and postal fields, a center, and a selection flag. Fields are written in constructor
 * order. createFromParcel reads them back as positional constructor arguments in that same order,
 * so the two lists must change together.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

class BasemapLandowner(
    @Expose val gid: Int,
    @Expose val ownerName: String?,
    @Expose val ownerAddress: String?,
    @Expose val ownerCity: String?,
    @Expose val ownerState: String?,
    @Expose val ownerZipCode: String?,
    @Expose val center: LandownerCenter,
    @Expose var isSelected: Boolean = false
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(gid)
        out.writeString(ownerName)
        out.writeString(ownerAddress)
        out.writeString(ownerCity)
        out.writeString(ownerState)
        out.writeString(ownerZipCode)
        // center is non-null and written without a presence flag, so the reader always calls
        // LandownerCenter.CREATOR at this spot.
        center.writeToParcel(out, flags)
        // This is written as 1 or 0, and any non-zero int reads back as true.
        out.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BasemapLandowner> {
        override fun createFromParcel(parcel: Parcel): BasemapLandowner {
            // Kotlin evaluates these arguments left to right, which is what makes the read order
            // match the write order.
            return BasemapLandowner(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                LandownerCenter.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<BasemapLandowner?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasemapLandowner> = Creator()
    }
}
