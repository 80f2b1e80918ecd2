/*
 * Formats a nullable Double reading for display in the user's chosen unit system, converting
 * between metric and imperial counterparts when needed. Every public helper funnels into the
 * three-argument convertUnits, which picks the conversion factor, the rounding and the label from
 * the source unit and the UnitsSetting. A separate helper formats plain doubles to two decimals
 * depending on the Android API level.
 */
package com.mobile.basemap.common

import android.icu.text.DecimalFormat
import android.os.Build
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import java.util.Locale

/*
Converting units between metric and imperial systems uses the following formulas:

Temperature (↕)
- Fahrenheit °F = (9/5) * Celsius °C + 32
- Celsius °C = (5/9) * (Fahrenheit °F - 32)

Speed (↕)
- KM/H * 0.621371 = MPH
- MPH / 0.621371 = KM/H

Pressure (↕)
- InchesMercury * 33.8639 = Mbar
- Mbar / 33.8639 = InchesMercury

Length (↕)
- M * 3.2808399 = FT
- FT / 3.2808399 = M
 */

fun Double?.convertUnits(unit: Units, units: UnitsSetting): String = convertUnits(unit, units, true)

@JvmName("convertUnitsOf")
fun convertUnits(value: Double?, unit: Units, units: UnitsSetting): String = value.convertUnits(unit, units)

@JvmName("convertUnitsOf")
fun convertUnits(value: Double?, unit: Units, units: UnitsSetting, withUnit: Boolean): String = value.convertUnits(unit, units, withUnit)

/**
 * The unit names what the value is already in. If the setting belongs to that unit's system, the
 * value is only rounded. Otherwise it is converted to the counterpart unit and labelled with that
 * unit. Locale.ENGLISH keeps '.' as the decimal separator on every device.
 */
fun Double?.convertUnits(unit: Units, units: UnitsSetting, withUnit: Boolean): String {
    // A null reading yields an empty string, so callers can show it directly.
    if (this == null) return ""

    // Units not listed below fall through to the raw Double text, with printValue appended and no
    // separating space.
    return when (unit) {
        // Speeds in km/h keep two decimals. For example, 100 km/h under IMPERIAL gives 100 ×
        // 0.621371 = 62.1371, shown as "62.14".
        Units.KMH -> if (units == UnitsSetting.METRIC)
            "${"%.2f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.KMH.printValue}" } else { "" }}"
        else
            "${"%.2f".format(Locale.ENGLISH, this * 0.621371)}${if (withUnit) { " ${Units.MPH.printValue}" } else { "" }}"

        Units.MPH -> if (units == UnitsSetting.IMPERIAL)
            "${"%.0f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.MPH.printValue}" } else { "" }}"
        else
            "${"%.0f".format(Locale.ENGLISH, this / 0.621371)}${if (withUnit) { " ${Units.KMH.printValue}" } else { "" }}"

        // Temperatures are rounded to whole degrees. For example, 20 °C under IMPERIAL gives 20 ×
        // 1.8 + 32 = 68.
        Units.CELSIUS -> if (units == UnitsSetting.METRIC)
            "${"%.0f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.CELSIUS.printValue}" } else { "" }}"
        else
            "${"%.0f".format(Locale.ENGLISH, (this * 1.8) + 32)}${if (withUnit) { " ${Units.FAHRENHEIT.printValue}" } else { "" }}"

        Units.FAHRENHEIT -> if (units == UnitsSetting.IMPERIAL)
            "${"%.0f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.FAHRENHEIT.printValue}" } else { "" }}"
        else
            "${"%.0f".format(Locale.ENGLISH, (this - 32) / 1.8)}${if (withUnit) { " ${Units.CELSIUS.printValue}" } else { "" }}"

        // Millibars stay whole numbers, while inches of mercury keep two decimals. For example,
        // 1013 mbar gives 1013 / 33.8639 ≈ 29.91.
        Units.MBAR -> if (units == UnitsSetting.METRIC)
            "${"%.0f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.MBAR.printValue}" } else { "" }}"
        else
            "${"%.2f".format(Locale.ENGLISH, this / 33.8639)}${if (withUnit) { " ${Units.INHG.printValue}" } else { "" }}"

        Units.INHG -> if (units == UnitsSetting.IMPERIAL)
            "${"%.2f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.INHG.printValue}" } else { "" }}"
        else
            "${"%.0f".format(Locale.ENGLISH, this * 33.8639)}${if (withUnit) { " ${Units.MBAR.printValue}" } else { "" }}"

        Units.KM -> if (units == UnitsSetting.METRIC)
            "${"%.2f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.KM.printValue}" } else { "" }}"
        else
            "${"%.2f".format(Locale.ENGLISH, this * 0.621371192)}${if (withUnit) { " ${Units.MI.printValue}" } else { "" }}"

        Units.MI -> if (units == UnitsSetting.IMPERIAL)
            "${"%.2f".format(Locale.ENGLISH, this)}${if (withUnit) { " ${Units.MI.printValue}" } else { "" }}"
        else
            "${"%.2f".format(Locale.ENGLISH, this / 0.621371192)}${if (withUnit) { " ${Units.KM.printValue}" } else { "" }}"

        // Metres and feet use literal "m" and "ft" labels rather than printValue. For example, 100
        // m gives 328 ft.
        Units.M -> if (units == UnitsSetting.METRIC)
            "${"%.0f".format(Locale.ENGLISH, this)}${if (withUnit) { " m" } else { "" }}"
        else
            "${"%.0f".format(Locale.ENGLISH, this * 3.2808399)}${if (withUnit) { " ft" } else { "" }}"

        Units.FT -> if (units == UnitsSetting.IMPERIAL)
            "${"%.0f".format(Locale.ENGLISH, this)}${if (withUnit) { " ft" } else { "" }}"
        else
            "${"%.0f".format(Locale.ENGLISH, this / 3.2808399)}${if (withUnit) { " m" } else { "" }}"

        else -> "$this${if (withUnit) { unit.printValue } else { "" }}"
    }
}

/**
 * The receiver is non-null. The result is always Celsius, without a label.
 */
fun Double.fahrenheitToCelsius(): String =
    convertUnits(Units.FAHRENHEIT, UnitsSetting.METRIC, false)

fun Double?.celsiusToFahrenheit(): String =
    convertUnits(Units.CELSIUS, UnitsSetting.IMPERIAL, false)

/**
 * Unlike the temperature helpers, the pressure helpers keep the unit label.
 */
fun Double?.inchesMercuryToMillibars(): String =
    convertUnits(Units.INHG, UnitsSetting.METRIC, true)

fun Double?.millibarsToInchesMercury(): String =
    convertUnits(Units.MBAR, UnitsSetting.IMPERIAL, true)

/**
 * Format a [Double] to a [String] based on device API level
 */
fun Double.doubleForm() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    // The "#.00" pattern always shows two decimals but drops a zero integer part, so 0.5 becomes
    // ".50". The older branch uses the default locale with grouping separators.
    DecimalFormat("#.00").format(this)
} else {
    "%,.2f".format(this)
}
