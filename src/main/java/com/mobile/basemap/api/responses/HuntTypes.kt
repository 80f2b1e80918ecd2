/*
 * Hunt type entry with an activity, name, enabled flag and icon URL, parsed by Gson and passed
 * between Android components as a Parcelable whose write order and read order must match field by
 * field.
 */
package com.mobile.basemap.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class HuntTypes(
    @Expose
    val activityId: Int,
    @Expose

    val name: String,
    @Expose

    val enabled: Boolean,

    @Expose
    val iconUrl: String,

    @Expose
    val id: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<HuntTypes> {
        override fun createFromParcel(parcel: Parcel): HuntTypes {
            // name and iconUrl are read with !!, which holds because writeToParcel writes them
            // from non-null properties. enabled comes back true for any nonzero int.
            return HuntTypes(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<HuntTypes?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(activityId)
        parcel.writeString(name)
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeString(iconUrl)
        parcel.writeInt(id)
    }
}
