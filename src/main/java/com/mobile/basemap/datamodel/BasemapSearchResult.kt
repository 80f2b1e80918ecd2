/*
 * Carries one person's search-result record (name, picture address, email, account flags and
 * numeric id) and flattens it into an Android Parcel and back. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order and with the same types,
 * because a Parcel holds no field names. Gson's Expose marks every field for JSON.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class BasemapSearchResult(
    @Expose
    val fullName: String,
    @Expose
    val thumbnailUrl: String,
    @Expose
    val email: String,
    @Expose
    val pro: Boolean,
    @Expose
    val followingMe: Boolean,
    @Expose
    val followingThem: Boolean,
    @Expose
    val blocked: Boolean,
    @Expose
    val id: Long,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fullName)
        dest.writeString(thumbnailUrl)
        dest.writeString(email)
        // Booleans travel as Ints, 1 for true and 0 for false, and the reader treats any non-zero
        // value as true.
        dest.writeInt(if (pro) 1 else 0)
        dest.writeInt(if (followingMe) 1 else 0)
        dest.writeInt(if (followingThem) 1 else 0)
        dest.writeInt(if (blocked) 1 else 0)
        dest.writeLong(id)
    }

    class Creator : Parcelable.Creator<BasemapSearchResult> {
        override fun createFromParcel(parcel: Parcel): BasemapSearchResult =
            BasemapSearchResult(
                fullName = parcel.readString()!!,
                thumbnailUrl = parcel.readString()!!,
                email = parcel.readString()!!,
                pro = parcel.readInt() != 0,
                followingMe = parcel.readInt() != 0,
                followingThem = parcel.readInt() != 0,
                blocked = parcel.readInt() != 0,
                id = parcel.readLong(),
            )

        override fun newArray(size: Int): Array<BasemapSearchResult?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasemapSearchResult> = Creator()
    }
}
