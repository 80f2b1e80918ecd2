/*
 * English ordinal suffixes for day numbers: 1 -> "st", 2 -> "nd", 3 -> "rd", 11-13 -> "th".
 */
package com.mobile.basemap.utils

object NumberUtils {

    @JvmStatic
    fun getOrdinality(number: Int): String {
        if (number % 100 in 11..13) return "th"
        return when (number % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
