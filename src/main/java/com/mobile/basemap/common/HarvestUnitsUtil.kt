/*
 * Converts separate imperial fields into single decimal totals, pounds for weight and inches for
 * length, and splits totals back into display strings. A total is null only when every input is
 * null; any one null part counts as zero. Splitting truncates each part toward zero. getSuffix
 * supplies the singular unit word for 0 or 1.
 */
package com.mobile.basemap.common

object HarvestUnitsUtil {
    fun getTotalWeight(lbs: Int?, ozs: Int?): Double? {
        if (lbs == null && ozs == null) return null
        // Sixteen ounces make a pound: 3 lb 8 oz gives 3 + 8 × 0.0625 = 3.5.
        return (lbs?:0) + ((ozs?:0) * 0.0625)
    }

    /**
     * 3.5 splits into 3 pounds and (3.5 − 3) × 16 = 8 ounces. Ounce fractions are dropped, so 3.99
     * shows 15 oz.
     */
    fun getWeightFragments(weight: Double?, withSuffix: Boolean = true): Pair<String, String>? {
        if (weight == null) return null
        val pounds = weight.toInt()
        val ounces = (weight - pounds) * 16
        return Pair(
            "$pounds ${if (withSuffix) getSuffix("lbs", pounds) else ""}",
            "${ounces.toInt()} ${if (withSuffix) "oz" else ""}"
        )
    }

    /**
     * The result is in inches: 1 ft 2 in and 3 eighths gives 12 + 2 + 0.375 = 14.375.
     */
    fun getTotalLength(feet: Int?, inches: Int?, eights: Int?): Double? {
        if (feet == null && inches == null && eights == null) return null
        return ((feet?:0) * 12) + (inches?:0) + ((eights?:0) * 0.125)
    }

    fun getTotalLength(feet: Int?, inches: Int?): Double? {
        if (feet == null && inches == null) return null
        return ((feet?:0) * 12).toDouble() + (inches?:0)
    }

    fun getTotalLengthShort(inches: Int?, eights: Int?): Double? {
        if (inches == null && eights == null) return null
        return (inches?:0) + ((eights?:0) * 0.125)
    }

    /**
     * Reverses the three-part getTotalLength: 14.375 gives 1 ft, 2 inches and 0.375 / 0.125 = 3
     * eighths.
     */
    fun getLengthFragments(length: Double?, withSuffix: Boolean = true): Triple<String, String, String>? {
        if (length == null) return null
        val feet = (length / 12.0).toInt()
        val inches = (length - (feet * 12)).toInt()
        val eights = (length - (feet * 12) - inches) / 0.125
        return Triple(
            "$feet ${if (withSuffix) "ft" else ""}",
            "$inches ${if (withSuffix) getSuffix("inches",inches) else ""}",
            "${eights.toInt()}/8 ${if (withSuffix) getSuffix("ths", eights.toInt()) else ""}"
        )
    }

    fun getLengthFragmentsShort(length: Double?, withSuffix: Boolean = true): Pair<String, String>? {
        if (length == null) return null
        val inches = length.toInt()
        val eights = (length - inches) / 0.125
        return Pair(
            "$inches ${if (withSuffix) getSuffix("inches",inches) else ""}",
            "${eights.toInt()}/8 ${if (withSuffix) getSuffix("ths",eights.toInt()) else ""}"
        )
    }

    /**
     * Matches by substring. For 0 or 1 it returns a singular form with a leading space; for other
     * values, or a suffix it does not know, it returns suffix as given.
     */
    fun getSuffix(suffix: String, value: Int): String {
        return if (value == 0 || value == 1) {
            when {
                suffix.contains("inches") -> " inch"
                suffix.contains("lbs") -> " lb"
                suffix.contains("days") -> " day"
                suffix.contains("pts") -> " pt"
                suffix.contains("ths") -> " th"
                else -> suffix
            }
        } else {
            suffix
        }
    }
}
