/*
 * Carries one server setting as a key/value string pair, exposed to Gson and parcelled as two
 * strings, key first.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * Key/value pair for a server setting
 */
class ServerSettings(
    @Expose
    var key: String = "",
    @Expose
    var value: String = ""
) : Parcelable {
    /**
     * The !! makes reading throw if either string comes back null. writeToParcel writes the two
     * non-null properties, so a round trip through it gives back both strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServerSettings> {
        override fun createFromParcel(parcel: Parcel): ServerSettings {
            return ServerSettings(parcel)
        }

        override fun newArray(size: Int): Array<ServerSettings?> {
            return arrayOfNulls(size)
        }
    }
}
