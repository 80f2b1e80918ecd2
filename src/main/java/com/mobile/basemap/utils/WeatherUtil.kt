/*
 * Formats nullable weather values into display strings. Each function returns a caller-supplied
 * default when its input is null. Temperatures and wind speeds are stored in Fahrenheit and mph
 * and converted through convertUnits. The unit system is the explicit setting if one is given,
 * otherwise DistanceUtil.getUnitSetting(), otherwise imperial. Dates are formatted in US English,
 * with the ordinal suffix from NumberUtils.getOrdinality inserted as a quoted literal in the
 * SimpleDateFormat pattern.
 */
package com.mobile.basemap.utils

import com.mobile.basemap.common.Units
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.datamodel.WeatherDateTime
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.WeatherObservation

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.roundToInt

import org.joda.time.DateTime

object WeatherUtil {

    fun getTempStringFromFahrenheit(
        tempF: Double?,
        unitsSetting: UnitsSetting? = null,
        default: String = "",
        withUnit: Boolean = true
    ): String {
        tempF?.let {
            return it.convertUnits(
                Units.FAHRENHEIT,
                unitsSetting ?: DistanceUtil.getUnitSetting() ?: UnitsSetting.IMPERIAL,
                withUnit
            )
        }
        return default
    }


    /**
     * roundToInt rounds half away from zero, so 54.5 gives "55%".
     */
    fun getHumidityString(humidity: Double?, default: String = ""): String {
        return humidity?.let {
            "${it.roundToInt()}%"
        } ?: default
    }

    /**
     * The default is "0%" rather than blank, so a missing probability reads as no precipitation.
     */
    fun getPrecipitationString(pop: Double?, default: String = "0%"): String {
        return pop?.let {
            "${it.roundToInt()}%"
        }?: default
    }

    fun getWindFullString(data: WeatherObservation?, default: String): String {
        return data?.let {
            // A missing direction shows "--" before the speed, while a null observation returns
            // the default instead.
            val speedStr = data.windSpeedMph.convertUnits(Units.MPH, DistanceUtil.getUnitSetting() ?: UnitsSetting.IMPERIAL).uppercase()
            "${data.windDir ?: "--"} $speedStr"
        } ?: default
    }


    fun getWeatherHeaderDateString(wDate: WeatherDateTime?, default: String = ""): String {
        return wDate?.dateTime?.let {
            val day = NumberUtils.getOrdinality(it.dayOfMonth)
            // The suffix is quoted, so SimpleDateFormat prints it literally after the day number
            // instead of reading it as pattern letters.
            val dateFormat = SimpleDateFormat("EEEE, MMMM d'${day}'",Locale.US)
            dateFormat.timeZone = it.zone.toTimeZone()
            dateFormat.format(it.toDate())
        } ?: default
    }

    fun getWindDirection(data: WeatherObservation?, default: String): String {
        return data?.let {
            data.windDir ?: "--"
        } ?: default
    }

    fun getWindSpeed(data: WeatherObservation?, default: String): String {
        return data?.let {
            val speedStr = data.windSpeedMph.convertUnits(
                Units.MPH,
                DistanceUtil.getUnitSetting()
                    ?: UnitsSetting.IMPERIAL
            ).uppercase()
            speedStr
        } ?: default
    }


    fun getWeatherHeaderWeekSpanDateString(wDate: WeatherDateTime?, default: String = ""): String {
       return wDate?.dateTime?.let {
           val first = formatMonthDayString(it)
           // The end date is the start plus 7 days, so a span starting on the 1st ends on the 8th
           // of the same month.
           val last = formatMonthDayString(it.plusDays(7))
           "$first - $last"
       } ?: default
    }


    private fun formatMonthDayString(date: DateTime ): String {
        val day = NumberUtils.getOrdinality(date.dayOfMonth)
        val dateFormat = SimpleDateFormat("MMMM d'${day}'", Locale.US)
        dateFormat.timeZone = date.zone.toTimeZone()
        return dateFormat.format(date.toDate())
    }
}
