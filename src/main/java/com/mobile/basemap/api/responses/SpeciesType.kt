/*
 * Carries one species entry from an API response and lets Android pass it between components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must handle the five fields in the same
 * order, because a parcel holds only raw values and no field names.
 */
package com.mobile.basemap.api.responses

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class SpeciesType constructor(
    @Expose val huntTypeId: Int,
    @Expose val name: String,
    @Expose val enabled: Boolean,
    @Expose val iconUrl: String,
    @Expose val id: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(huntTypeId)
        out.writeString(name)
        // The boolean is stored as an int: true becomes 1, and on reading any non-zero value
        // becomes true.
        out.writeInt(if (enabled) 1 else 0)
        out.writeString(iconUrl)
        out.writeInt(id)
    }

    class Creator : Parcelable.Creator<SpeciesType> {
        override fun createFromParcel(parcel: Parcel): SpeciesType {
            // Reads back in exactly the write order; the !! makes a null name or iconUrl throw
            // instead of building an object.
            return SpeciesType(parcel.readInt(), parcel.readString()!!, parcel.readInt() != 0, parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SpeciesType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SpeciesType> = SpeciesType.Creator()
    }
}
