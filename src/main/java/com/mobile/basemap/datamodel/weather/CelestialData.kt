/*
 * Holds one day's sun, twilight and moon times plus moon-phase numbers and name, filled by Gson
 * for the fields marked @Expose and handed between Android components as a Parcelable, or as a
 * Serializable. writeToParcel and Creator.createFromParcel must agree on one byte order: thirteen
 * WeatherDateTime parcelables, then phase percent, name, illumination and angle, with an int
 * presence flag before each nullable number. The derived phase properties read only moonPhaseName
 * and classify it by lowercase substring matches.
 */
package com.mobile.basemap.datamodel.weather

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.mobile.basemap.datamodel.WeatherDateTime
import java.io.Serializable
import java.util.Locale

/**
 * Every field is a var with a default, so an instance can be built with no arguments and filled in
 * afterwards.
 */
data class CelestialData(
    /**
     * Timestamp
     */
    @Expose
    var timestamp: WeatherDateTime? = null,

    /**
     * Sunrise Time
     */
    @Expose
    var sunRise: WeatherDateTime? = null,

    /**
     * Sunset Time
     */
    @Expose
    var sunSet: WeatherDateTime? = null,

    /**
     * Sun transit Time
     */
    @Expose
    var sunTransit: WeatherDateTime? = null,

    /**
     * Start of civil twilight
     */
    @Expose
    var twilightCivilBegin: WeatherDateTime? = null,

    /**
     * End of civil twilight
     */
    @Expose
    var twilightCivilEnd: WeatherDateTime? = null,

    /**
     * Start of nautical twilight
     */
    @Expose
    var twilightNauticalBegin: WeatherDateTime? = null,

    /**
     * End of nautical twilight
     */
    @Expose
    var twilightNauticalEnd: WeatherDateTime? = null,

    /**
     * Start of astronomical twilight
     */
    @Expose
    var twilightAstronomicalBegin: WeatherDateTime? = null,

    /**
     * End of astronomical twilight
     */
    @Expose
    var twilightAstronomicalCivilEnd: WeatherDateTime? = null,

    /**
     * Moonrise Time
     */
    @Expose
    var moonRise: WeatherDateTime? = null,

    /**
     * Moonset Time
     */
    @Expose
    var moonSet: WeatherDateTime? = null,

    /**
     * Moon transit Time
     */
    @Expose
    var moonTransit: WeatherDateTime? = null,

    /**
     * Moon Phase Percentage
     */
    @Expose
    var moonPhasePercent: Double? = null,

    /**
     * Moon Phase Name
     */
    @Expose
    var moonPhaseName: String = "",

    /**
     * Moon Phase Illumination
     */
    @Expose
    var moonPhaseIllumination: Int? = null,

    /**
     * Moon Phase Angle
     */
    @Expose
    var moonPhaseAngle: Double? = null) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in Creator, so a new field must be added at the same
     * position in both, or later values will be read from the wrong bytes.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(timestamp, flags)
        out.writeParcelable(sunRise, flags)
        out.writeParcelable(sunSet, flags)
        out.writeParcelable(sunTransit, flags)
        out.writeParcelable(twilightCivilBegin, flags)
        out.writeParcelable(twilightCivilEnd, flags)
        out.writeParcelable(twilightNauticalBegin, flags)
        out.writeParcelable(twilightNauticalEnd, flags)
        out.writeParcelable(twilightAstronomicalBegin, flags)
        out.writeParcelable(twilightAstronomicalCivilEnd, flags)
        out.writeParcelable(moonRise, flags)
        out.writeParcelable(moonSet, flags)
        out.writeParcelable(moonTransit, flags)
        // Nullable values are prefixed with a presence flag (0 = null, 1 = present)
        if (moonPhasePercent == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The !! is needed because a mutable class property cannot be smart-cast after the
            // null check; the check just above guarantees a value here.
            out.writeDouble(moonPhasePercent!!)
        }
        // Written without a presence flag because the property is non-null; Creator reads it back
        // with readString()!!, relying on this.
        out.writeString(moonPhaseName)
        if (moonPhaseIllumination == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(moonPhaseIllumination!!)
        }
        if (moonPhaseAngle == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(moonPhaseAngle!!)
        }
    }

    val moonPhaseNameShort: String
        get() {
            // Returns the text before the first space, so "Waxing Gibbous" gives "Waxing" and
            // "Full Moon" gives "Full"; the name must contain a space, since indexOf returns -1
            // otherwise and substring(0, -1) throws.
            return moonPhaseName.substring(0, moonPhaseName.indexOf(" "))
        }
    /**
     * Matching "first" lets "First Quarter" count as waxing even though the word "waxing" is
     * absent; lowercasing with the default locale makes the match case-insensitive.
     */
    val isWaxing: Boolean
        get() {
            return moonPhaseName.lowercase(Locale.getDefault()).contains("waxing") || moonPhaseName.lowercase(
                Locale.getDefault()
            ).contains("first")
        }
    /**
     * Likewise "last" makes "Last Quarter" count as waning; a name matching neither group, such as
     * "Full Moon", leaves both isWaxing and isWaning false.
     */
    val isWaning: Boolean
        get() {
            return moonPhaseName.lowercase(Locale.getDefault()).contains("waning") || moonPhaseName.lowercase(
                Locale.getDefault()
            ).contains("last")
        }
    val isFullMoon: Boolean
        get() {
            return moonPhaseName.lowercase(Locale.getDefault()).contains("full moon")
        }
    val isNewMoon: Boolean
        get() {
            return moonPhaseName.lowercase(Locale.getDefault()).contains("new moon")
        }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; for each nullable number the
     * leading int selects null when it is 0, and only otherwise is the value itself read.
     */
    class Creator : Parcelable.Creator<CelestialData> {
        override fun createFromParcel(parcel: Parcel): CelestialData {
            return CelestialData(
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                parcel.readParcelable<WeatherDateTime>(CelestialData::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        /**
         * Gives Android an array of the requested size with every slot null, for it to fill.
         */
        override fun newArray(size: Int): Array<CelestialData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CelestialData> = Creator()
    }
}
