/*
 * Holds one device entry read by Gson and passes it between Android components as a Parcelable,
 * writing its fields in a fixed order that createFromParcel reads back in the same order.
 */
package com.mobile.basemap.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class DeviceInfoResponse (
    @Expose
    val deviceTypeId: Int,
    @Expose
    val model: String,
    @Expose
    val manufacturer: String,
    @Expose
    val imageUrl: String,
    @Expose
    val markerTypeId: Long,
    @Expose
    val discountPercent: Int,
    @Expose
    val subscriptionPlanDurationId: Int,
    @Expose
    val promoCode: String,
    @Expose
    val id: Long
) : Parcelable {

    /**
     * This write order must match the constructor argument order in createFromParcel exactly;
     * reordering or adding a field on only one side shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(deviceTypeId)
        dest.writeString(model)
        dest.writeString(manufacturer)
        dest.writeString(imageUrl)
        dest.writeLong(markerTypeId)
        dest.writeInt(discountPercent)
        dest.writeInt(subscriptionPlanDurationId)
        dest.writeString(promoCode)
        dest.writeLong(id)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfoResponse> {
        override fun createFromParcel(parcel: Parcel): DeviceInfoResponse {
            // Each readString()!! throws if a null was read at that point, so the four string
            // fields must always be written as non-null.
            return DeviceInfoResponse(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<DeviceInfoResponse?> {
            return arrayOfNulls(size)
        }
    }

}
