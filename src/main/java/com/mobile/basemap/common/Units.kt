/*
 * Lists the measurement units the app shows. Each unit pairs a stored key (value), the text shown
 * to users (printValue) and the unit system it belongs to. getUnitByPrintValue maps displayed text
 * back to a unit. getPrintStrings turns an array of units into labels in the same order, so
 * positions in the two arrays line up.
 */
package com.mobile.basemap.common

import com.mobile.basemap.datamodel.enums.settings.UnitsSetting

enum class Units {
    INHG {
        override val value: String
            get() = "inhg"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.IMPERIAL
        override val printValue: String
            get() = "inHg"
    },
    MBAR {
        override val value: String
            get() = "mbar"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.METRIC
        override val printValue: String
            get() = "mBar"
    },
    KMH {
        override val value: String
            get() = "km/h"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.METRIC
        override val printValue: String
            get() = "km/h"
    },
    MPH {
        override val value: String
            get() = "mph"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.IMPERIAL
        override val printValue: String
            get() = "mph"
    },
    FAHRENHEIT {
        override val value: String
            get() = "f"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.IMPERIAL
        // Built from the degree sign, a space and the letter, giving "° F".
        override val printValue: String
            get() = "$DEGREES F"
    },
    CELSIUS {
        override val value: String
            get() = "c"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.METRIC
        override val printValue: String
            get() = "$DEGREES C"
    },
    KM {
        override val value: String
            get() = "km"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.METRIC
        override val printValue: String
            get() = "km"
    },
    MI {
        override val value: String
            get() = "mi"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.IMPERIAL
        override val printValue: String
            get() = "mi"
    },
    M {
        override val value: String
            get() = "m"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.METRIC
        override val printValue: String
            get() = "m"
    },
    FT {
        override val value: String
            get() = "ft"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.IMPERIAL
        override val printValue: String
            get() = "ft"
    },
    /**
     * Fallback for text that matches no label. It has an empty label and reports the imperial
     * system.
     */
    NONE {
        override val value: String
            get() = "none"
        override val unitSettings: UnitsSetting
            get() = UnitsSetting.IMPERIAL
        override val printValue: String
            get() = ""
    }
    ;

    /**
     * value is a lower-case key kept apart from the label; MBAR, for instance, has value mbar but
     * shows mBar.
     */
    abstract val value: String
    abstract val printValue: String
    abstract val unitSettings: UnitsSetting

    companion object {
        const val DEGREES = "°"

        /**
         * Compares exactly and case-sensitively against printValue. "km/h" gives KMH, while "KM/H"
         * or any unknown text gives NONE, never null.
         */
        fun getUnitByPrintValue(printValue: String): Units {
            return values().firstOrNull { it.printValue == printValue } ?: NONE
        }

        /**
         * Keeps order and length: [MPH, KMH] gives ["mph", "km/h"].
         */
        fun getPrintStrings(units: Array<Units>): Array<String> {
            return Array(units.size) { units[it].printValue }
        }
    }
}
