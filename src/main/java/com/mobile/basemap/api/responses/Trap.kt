/*
 * Carries one trap entry from an API response and lets Android pass it between components as a
 * Parcelable. Writing and reading must keep the same field order, since the parcel stores only raw
 * values.
 */
package com.mobile.basemap.api.responses

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class Trap constructor(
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
        // The boolean is stored as 1 or 0 and read back as true for any non-zero value.
        out.writeInt(if (enabled) 1 else 0)
        out.writeString(iconUrl)
        out.writeInt(id)
    }

    class Creator : Parcelable.Creator<Trap> {
        override fun createFromParcel(parcel: Parcel): Trap {
            // Arguments follow the write order; a null string throws through !!.
            return Trap(parcel.readInt(), parcel.readString()!!, parcel.readInt() != 0, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<Trap?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Trap> = Trap.Creator()
    }
}
