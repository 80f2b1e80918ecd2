/*
 * Holds up to three optional CacheResolution values (low, medium and high) and carries them across
 * an Android Parcel. writeToParcel writes each slot in low, medium, high order as an int flag (0
 * if absent, 1 if present). When the flag is 1, the nested CacheResolution's own parcel data
 * follows. CREATOR.createFromParcel reads that same sequence back in the same order.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

public class OfflineCacheResolution: Parcelable {
    @field:Expose
    public var low: CacheResolution? = null

    @field:Expose
    public var medium: CacheResolution? = null

    @field:Expose
    public var high: CacheResolution? = null

    public constructor(low: CacheResolution? = null, medium: CacheResolution? = null, high: CacheResolution? = null) {
        this.low = low
        this.medium = medium
        this.high = high
    }

    public constructor() : this(null, null, null)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // A null slot writes only the 0 flag. For example, if only medium is set, the output is 0,
        // then 1 and medium's data, then 0.
        if (this.low == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            this.low!!.writeToParcel(parcel, flags)
        }

        if (this.medium == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            this.medium!!.writeToParcel(parcel, flags)
        }

        if (this.high == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            this.high!!.writeToParcel(parcel, flags)
        }
    }

    public companion object CREATOR : Parcelable.Creator<OfflineCacheResolution> {
        override fun createFromParcel(parcel: Parcel): OfflineCacheResolution {
            // Kotlin evaluates the arguments left to right, so each flag is read just before its
            // own optional CacheResolution, in low, medium, high order.
            return OfflineCacheResolution(if (parcel.readInt() == 0) null else CacheResolution.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null else CacheResolution.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null else CacheResolution.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<OfflineCacheResolution?> {
            return arrayOfNulls(size)
        }
    }
}
