/*
 * Wraps a list of OfflineCacheResolution entries for Gson and for Parcel transfer. writeToParcel
 * writes the element count first, then each entry's own parcel data in list order.
 * createFromParcel reads the count and rebuilds that many entries through OfflineCacheResolution's
 * creator, so the list keeps its order across a round trip.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

import java.util.ArrayList

public class OfflineCacheSettingsResult: Parcelable {
    @field:Expose
    public var resolutions: ArrayList<OfflineCacheResolution> = ArrayList<OfflineCacheResolution>()

    public constructor(resolutions: ArrayList<OfflineCacheResolution> = ArrayList()) {
        this.resolutions = resolutions
    }

    public constructor() : this(ArrayList())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resolutions.size)
        for (resolution in resolutions) {
            resolution.writeToParcel(parcel, flags)
        }
    }

    public companion object CREATOR : Parcelable.Creator<OfflineCacheSettingsResult> {
        override fun createFromParcel(parcel: Parcel): OfflineCacheSettingsResult {
            val resolutionSize = parcel.readInt()
            val resolutions = ArrayList<OfflineCacheResolution>(resolutionSize)
            // A count of 0 makes the range 1..0 empty, which yields an empty list. A count of 2
            // reads two entries back to back.
            for (x in 1..resolutionSize) {
                resolutions.add(OfflineCacheResolution.createFromParcel(parcel))
            }
            return OfflineCacheSettingsResult(resolutions)
        }

        override fun newArray(size: Int): Array<OfflineCacheSettingsResult?> {
            return arrayOfNulls(size)
        }
    }
}
