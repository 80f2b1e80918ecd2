/*
 * Holds one latitude and longitude pair, marked with @Expose for Gson and passed between Android
 * components as a Parcelable. The parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.mobile.basemap

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

class OfflineCacheCorner(
        @Expose
        val latitude: Double,

        @Expose
        val longitude: Double
) : Parcelable {
    /**
     * Reads latitude then longitude, matching the write order; swapping them would exchange the
     * coordinates.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfflineCacheCorner> {
            override fun createFromParcel(parcel: Parcel): OfflineCacheCorner {
                return OfflineCacheCorner(parcel)
            }

            // Slots start null and are filled when an array of corners is read from a parcel.
            override fun newArray(size: Int): Array<OfflineCacheCorner?> {
                return arrayOfNulls(size)
            }
        }
    }
}
