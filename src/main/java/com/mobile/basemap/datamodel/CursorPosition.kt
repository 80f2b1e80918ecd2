/*
 * Pairs a position string with an Int id and writes both into an Android Parcel in that order, and
 * Creator reads them back in the same order.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class CursorPosition(
    @Expose
    val position: String = "",
    @Expose
    val id: Int,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(position)
        dest.writeInt(id)
    }

    class Creator : Parcelable.Creator<CursorPosition> {
        /**
         * readString()!! throws if a null string sits first in the Parcel; writeToParcel never
         * writes one, because position is non-null.
         */
        override fun createFromParcel(parcel: Parcel): CursorPosition =
            CursorPosition(
                position = parcel.readString()!!,
                id = parcel.readInt(),
            )

        override fun newArray(size: Int): Array<CursorPosition?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CursorPosition> = Creator()
    }
}
