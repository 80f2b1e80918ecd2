/*
 * Holds an area given by its upper-left and lower-right corners, both marked @Expose for Gson, and
 * sends it between Android components as a Parcelable by passing each corner to
 * OfflineCacheCorner's own parcel code.
 */
package com.mobile.basemap

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

class BoundingBox(
    @Expose
    val upperLeft: OfflineCacheCorner,
    @Expose
    val lowerRight: OfflineCacheCorner
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes upperLeft before lowerRight, and Creator reads them back in that order, so changing
     * either side would swap the corners.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        upperLeft.writeToParcel(dest, flags)
        lowerRight.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<BoundingBox> {
        override fun createFromParcel(parcel: Parcel): BoundingBox {

            // Kotlin evaluates arguments left to right, so the first corner read becomes
            // upperLeft.
            return BoundingBox(
                OfflineCacheCorner.CREATOR.createFromParcel(parcel),
                OfflineCacheCorner.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<BoundingBox?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoundingBox> = Creator()
    }
}
