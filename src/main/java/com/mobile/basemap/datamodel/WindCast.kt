/*
 * Holds one timestamped wind forecast (direction, speed, gust, temperatures, day flag), read from
 * JSON by Gson through the exposed, serialized names, and passed between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must agree exactly on field order and on
 * the flag-then-value encoding of each nullable field. Any field added, removed or reordered has
 * to change both sides in step.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

/**
 * Object to wrap a time-related wind forecast.
 * NOTE: if you are changing the fields of this class, you will need to change some of the
 * Parcelable functions too.
 */
data class WindCast (
    @Expose @SerializedName("timeStamp") val timeStamp : String, @Expose @SerializedName("direction") var direction : Double? = null,
    @Expose @SerializedName("speed") val speedMph : Int? = null, @Expose @SerializedName("gust") val gustMph : Int? = null,
    @Expose @SerializedName("temperature") val temperature : Int? = null, @Expose @SerializedName("feelsLikeTemp") val feelsLikeTemp : Int? = null,
    @Expose @SerializedName("isDay") val isDay : Boolean? = null
) : Parcelable {

    /**
     * DateTime getter to convert timestamp to DateTime object using
     * [DateTime.parse]
     */
    val date: DateTime
        get() {
            // Parsed again on every access rather than stored; Joda's parse expects an ISO-8601
            // string and throws IllegalArgumentException on text it cannot parse.
            return DateTime.parse(timeStamp)
        }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    /**
     * writeToParcel serializes this forecast object into a parcel.
     * Reference [Creator.createFromParcel] for how this object is unwrapped.
     * Each nullable field is written as a presence flag followed by its value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(timeStamp)
        if (direction == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // direction is a var, so Kotlin cannot smart-cast it after the null check; the
            // non-null assertion is needed here.
            dest.writeDouble(direction!!)
        }
        if (speedMph == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(speedMph)
        }
        if (gustMph == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(gustMph)
        }
        if (temperature == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(temperature)
        }
        if (feelsLikeTemp == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(feelsLikeTemp)
        }
        if (isDay == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // A Boolean becomes two ints: null writes 0; true writes 1, 1; false writes 1, 0.
            dest.writeInt(if (isDay) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<WindCast> {

        override fun createFromParcel(source: Parcel): WindCast {
            // Each argument reads its presence flag first, then the value only when the flag is
            // non-zero. For example, a null direction and a speed of 12 are read from the ints 0,
            // then 1, 12.
            return WindCast(source.readString()!!,
                if (source.readInt() == 0) {null} else {source.readDouble()},
                if (source.readInt() == 0) {null} else {source.readInt()},
                if (source.readInt() == 0) {null} else {source.readInt()},
                if (source.readInt() == 0) {null} else {source.readInt()},
                if (source.readInt() == 0) {null} else {source.readInt()},
                if (source.readInt() == 0) {null} else {source.readInt() != 0}
            )
        }
        override fun newArray(size: Int): Array<WindCast?> {
            // Empty slots only; Parcel fills them when reading arrays.
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Android looks up Parcelable creators through a static field named CREATOR, which
         * JvmField exposes on the class itself.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WindCast> = Creator()
    }

}
