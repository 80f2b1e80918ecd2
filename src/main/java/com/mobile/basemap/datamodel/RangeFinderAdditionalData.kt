/*
 * Carries optional range-finder values (holds, remaining velocity and energy, wind speed and
 * direction) as a data class that Gson maps by the listed JSON names and that can pass through an
 * Android Parcel. writeToParcel stores each nullable Double as an int presence flag, followed by
 * the value only when it is present. holdType is stored as a nullable string. createFromParcel
 * reads the fields in the same order as the constructor lists them, so the writer, the reader and
 * the constructor must change together.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public data class RangeFinderAdditionalData(
    @Expose
    @SerializedName("elevationHold")
    public var elevationHold: Double? = null,

    @Expose
    @SerializedName("windageHold")
    public var windageHold: Double? = null,

    @Expose
    @SerializedName("holdType")
    public var holdType: String? = null,

    @Expose
    @SerializedName("remainingVelocityInFps")
    public var remainingVelocityInFps: Double? = null,

    @Expose
    @SerializedName("remainingEnergyInFtLbs")
    public var remainingEnergyInFtLbs: Double? = null,

    @Expose
    @SerializedName("windSpeedInMph")
    public var windSpeedInMph: Double? = null,

    @Expose
    @SerializedName("windDirectionInDegrees")
    public var windDirectionInDegrees: Double? = null): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the parcel layout: elevationHold, windageHold, holdType, then the
     * four remaining Doubles. Reordering or adding a field needs the same change in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, an elevationHold of 1.5 writes 1 and then 1.5, while null writes only 0, so
        // the reader skips readDouble for that field.
        if (elevationHold == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(elevationHold!!)
        }
        if (windageHold == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(windageHold!!)
        }
        // No flag precedes holdType, because Parcel.writeString records a null string itself and
        // readString returns it as null.
        parcel.writeString(holdType)
        if (remainingVelocityInFps == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(remainingVelocityInFps!!)
        }
        if (remainingEnergyInFtLbs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(remainingEnergyInFtLbs!!)
        }
        if (windSpeedInMph == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(windSpeedInMph!!)
        }
        if (windDirectionInDegrees == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(windDirectionInDegrees!!)
        }
    }

    public companion object CREATOR : Parcelable.Creator<RangeFinderAdditionalData> {
        override fun createFromParcel(parcel: Parcel): RangeFinderAdditionalData {
            // The arguments are evaluated left to right, so each readInt flag is consumed just
            // before its own optional readDouble. readString sits third to match the writer.
            return RangeFinderAdditionalData(if (parcel.readInt() == 0) null else parcel.readDouble(), if (parcel.readInt() == 0) null else parcel.readDouble(), parcel.readString(), if (parcel.readInt() == 0) null else parcel.readDouble(), if (parcel.readInt() == 0) null else parcel.readDouble(), if (parcel.readInt() == 0) null else parcel.readDouble(), if (parcel.readInt() == 0) null else parcel.readDouble())
        }

        override fun newArray(size: Int): Array<RangeFinderAdditionalData?> {
            return arrayOfNulls(size)
        }
    }
}
