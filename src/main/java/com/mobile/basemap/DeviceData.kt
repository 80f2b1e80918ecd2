/*
 * Carries one set of device readings (range, angles, holds, remaining velocity and energy, wind,
 * model) and sends it between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must visit the fields in exactly the same order, because the parcel
 * stores no field names.
 */
package com.mobile.basemap

import android.os.Parcel
import android.os.Parcelable

data class DeviceData(
    var range: Double?,
    var azimuth: Double?,
    var inclination: Double?,
    var elevationHold: Double?,
    var windageHold: Double?,
    var holdType: String?,
    var remainingVelocity: Double?,
    var remainingEnergy: Double?,
    var windSpeed: Double?,
    var windDirection: Double?,
    var model: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable Double is written as an int flag, 1 when set and 0 when null, and the value
     * follows only when it is set. For range = null and azimuth = 2.5 the parcel starts 0, 1, 2.5.
     * The strings go through writeString, which stores null as well.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {range?.let { writeInt(1); writeDouble(it) } ?: writeInt(0)}
        dest.run { azimuth?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.run { inclination?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.run { elevationHold?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.run { windageHold?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.writeString(holdType)
        dest.run { remainingVelocity?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.run { remainingEnergy?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.run { windSpeed?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.run { windDirection?.let { writeInt(1); writeDouble(it) } ?: writeInt(0) }
        dest.run { writeString(model) }

    }

    class Creator : Parcelable.Creator<DeviceData> {
        override fun createFromParcel(parcel: Parcel): DeviceData {
            // Arguments are evaluated in order, so each readInt takes a flag and any nonzero flag
            // makes the next readDouble take the value. A zero flag gives null without reading a
            // double, which keeps the later fields aligned.
            return DeviceData(
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DeviceData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceData> = Creator()
    }
}
