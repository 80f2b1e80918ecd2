/*
 * Holds one range finder reading (distance, azimuth, inclination, model, original location and
 * extra data), marked for Gson with @Expose and @SerializedName and passed between Android
 * components as a Parcelable. A parcel carries no field names, so the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. CREATOR rebuilds instances through that
 * constructor.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RangeFinderData(
    @Expose
    @SerializedName("distanceInMeters")
    var distanceInMeters: Double? = null,
    @Expose
    @SerializedName("azimuthInDegrees")
    var azimuthInDegrees: Double? = null,
    @Expose
    @SerializedName("inclinationInDegrees")
    var inclinationInDegrees: Double? = null,
    @Expose
    @SerializedName("model")
    var model: String? = null,
    @Expose
    @SerializedName("originalLocation")
    var originalLocation: LatLng? = null,
    @Expose
    @SerializedName("additionalData")
    val additionalData: RangeFinderAdditionalData? = null

) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        parcel.readParcelable(RangeFinderData::class.java.classLoader),
        if (parcel.readInt() != 0) RangeFinderAdditionalData.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    /**
     * Each var is copied into a local first so the null check and the write see the same value and
     * the Double smart-casts. For example, a distance of 12.5 writes 1 then 12.5, while a null
     * distance writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val distance = distanceInMeters
        if (distance == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(distance)
        }
        val azimuth = azimuthInDegrees
        if (azimuth == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(azimuth)
        }
        val inclination = inclinationInDegrees
        if (inclination == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(inclination)
        }
        // No presence flag is needed here because writeString stores a null String itself and
        // readString returns it.
        parcel.writeString(model)
        // The location is written with its class information, and the constructor reads it back
        // with readParcelable and a class loader.
        parcel.writeParcelable(originalLocation, flags)
        val additional = additionalData
        if (additional == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The extra data is written inline rather than through writeParcelable, so the reader
            // must call RangeFinderAdditionalData.CREATOR.createFromParcel directly after its
            // flag.
            additional.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RangeFinderData> {
        override fun createFromParcel(parcel: Parcel): RangeFinderData {
            return RangeFinderData(parcel)
        }

        override fun newArray(size: Int): Array<RangeFinderData?> {
            return arrayOfNulls(size)
        }
    }
}
