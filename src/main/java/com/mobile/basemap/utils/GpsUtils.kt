/*
 * Formats positions, coordinates, elevation and speed as display strings. The shared coordsSetting
 * picks the coordinate style: decimal degrees, degrees-minutes-seconds built from Android's
 * Location.convert, or UTM from GeodeticUTMConverter. Elevation and speed are handed to UomManager
 * and convertUnits.
 */
package com.mobile.basemap.utils

import android.location.Location
import com.mobile.basemap.UomManager
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.common.Units
import com.mobile.basemap.datamodel.enums.settings.CoordsSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

object GpsUtils {

    /**
     * Read on every formatting call. When it is null, latitudeLongitudeToString falls through to
     * UTM and coordsToString uses degrees-minutes-seconds.
     */
    var coordsSetting: CoordsSetting? = null

    fun latitudeLongitudeToString(latitude: Double, longitude: Double): String {
        // The hemisphere letters come from the signed values, so the numbers below are printed
        // without sign.
        var x = getLatitudeGeoQuarter(latitude) + " "
        val longitudeQuarter = getLongitudeGeoQuarter(longitude) + " "
        val latitude_out = Math.abs(latitude)
        val longitude_out = Math.abs(longitude)
        if (coordsSetting === CoordsSetting.DECIMAL_DEGREES) {
            // DecimalFormat uses the default locale, so the separator may be a comma; 5.25 prints
            // as 05.250000.
            val df = DecimalFormat("00.000000")
            x += df.format(latitude_out) + "\n"
            x += longitudeQuarter + df.format(longitude_out)
        } else if (coordsSetting === CoordsSetting.DEGREES_MINUTES_SECONDS) {
            x += decimalToDegrees(latitude_out) + "\n"
            x += longitudeQuarter + decimalToDegrees(longitude_out)
        } else {
            // UTM
            val coord: UTMCoordinates = GeodeticUTMConverter.toUTM(latitude, longitude)
            // Latitude bands are eight degrees wide, starting at 80 S. For example, 45 gives
            // 45/8+10 = 15.6, which truncates to 15 and the letter T. Likewise, -45 gives 4.4,
            // which becomes 4 and the letter G.
            val row = floor((latitude / 8 + 10).toInt().toDouble())
            val letterDesignatorArray = "CDEFGHJKLMNPQRSTUVWXX"
            val i = row.toInt()
            // Indexes above 20 or below 0 are clamped to the ends of the letter string.
            val gridLetterDesignator = if (i > 20) {
                letterDesignatorArray[20]
            } else if (i < 0) {
                letterDesignatorArray[0]
            } else {
                letterDesignatorArray[i]
            }
            // The UTM text replaces the hemisphere prefix built above, and easting and northing
            // are rounded to whole metres.
            x = String.format(
                Locale.getDefault(),
                "%d%s %.0f m\n%.0f m",
                coord.gridZone, gridLetterDesignator, coord.easting, coord.northing
            )
        }
        return x
    }

    fun absCoordsToString(coords: Double): String {
        return coordsToString(Math.abs(coords))
    }

    fun coordsToString(coords: Double): String {

        if (coordsSetting === CoordsSetting.DECIMAL_DEGREES) {
            val df = DecimalFormat("00.000000")
            return df.format(coords)
        } else return decimalToDegrees(coords)
    }

    fun getElevationString(elevation: Int?): String {
        return if (elevation != null) {
            // The elevation is converted by UomManager, truncated to an integer and followed by
            // its unit label.
            val value =
                "${UomManager.getInstance().calculateDistanceSmall(elevation.toFloat()).toInt()} " +
                        UomManager.getInstance().elevationUnit

            return value
        } else {
            ""
        }
    }

    fun mphSpeedToString(speedMph: Double?): String {
        return if (speedMph != null) {
            // Imperial is used when no unit setting is chosen, and a null conversion becomes an
            // empty string.
            convertUnits(
                speedMph,
                Units.MPH,
                DistanceUtil.getUnitSetting() ?: UnitsSetting.IMPERIAL
            ) ?: ""
        } else {
            ""
        }
    }

    /**
     * Location.convert yields colon-separated degrees, minutes and fractional seconds, such as
     * "45:30:12.5". The seconds are cut at the first '.' or ',', giving 45°30'12" without
     * rounding.
     */
    private fun decimalToDegrees(decimal: Double): String {
        val tempcoords: String = Location.convert(abs(decimal), Location.FORMAT_SECONDS)
        val rawdms: Array<String> = tempcoords.split(":".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        var s: String = rawdms[2]
        val index: Int = s.indexOf(".")
        if (index > 0) s = s.substring(0, index)
        val ind: Int = s.indexOf(",")
        if (ind > 0) s = s.substring(0, ind)
        return (rawdms[0] + "°" + rawdms[1] + "'" + s) + "\"";
    }

    fun getLatitudeGeoQuarter(latitude: Double): String {
        return if (latitude < 0) "S" else "N"
    }

    fun getLongitudeGeoQuarter(longitude: Double): String {
        return if (longitude < 0) "W" else "E"
    }

    /**
     * Turns a bearing half way round: 90 becomes 270, and 200 becomes 20.
     */
    fun getReversedBearing(bearing: Int): Int {
        return if (bearing < 180) {
            bearing + 180
        } else bearing - 180
    }
}
