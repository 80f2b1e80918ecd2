/*
 * Holds an optional latitude and longitude pair whose fields Gson serializes via @Expose. It can
 * also travel through an Android Parcel and measure its distance to a device location.
 */
package com.mobile.basemap.datamodel

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class LandownerCenter(

        @Expose
        val latitude: Double?,

        @Expose
        val longitude: Double?

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each coordinate is written as an int flag (1 present, 0 null), followed by its double only
     * when present, so nulls survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } else {
            parcel.writeInt(0)
        }
        if (longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<LandownerCenter> = object : Parcelable.Creator<LandownerCenter> {

            // Reads in the same order writeToParcel wrote: latitude's flag and value first, then
            // longitude's.
            override fun createFromParcel(parcel: Parcel): LandownerCenter {
                return LandownerCenter(
                        if (parcel.readInt() != 0) parcel.readDouble() else null,
                        if (parcel.readInt() != 0) parcel.readDouble() else null
                )
            }

            override fun newArray(size: Int): Array<LandownerCenter?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Returns the distance from a given location, or 0 if latitude or longitude is null.
     */
    fun distanceFrom(userLocation: Location): Double {
        latitude.let {
            longitude.let {
                // The let blocks check nothing, so this explicit test lets both fields smart-cast
                // to Double.
                if (latitude != null && longitude != null) {
                    val remoteLocation = Location("")
                    remoteLocation.latitude = latitude
                    remoteLocation.longitude = longitude
                    // distanceTo yields metres as a Float, widened here to Double.
                    return remoteLocation.distanceTo(userLocation).toDouble()

                } else
                    return 0.0

            }

        }

    }

}
