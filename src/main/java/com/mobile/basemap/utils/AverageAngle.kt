/*
 * Running circular mean of the last `frames` angles in radians. Angles are averaged through their
 * sines and cosines, so values on both sides of +/-pi (e.g. 3.1 and -3.1) average near pi, not 0.
 */
package com.mobile.basemap.utils

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class AverageAngle(private val frames: Int) {

    private val values = DoubleArray(frames.coerceAtLeast(1))
    private var current = 0
    private var count = 0

    fun putValue(d: Double) {
        values[current] = d
        current = (current + 1) % values.size
        if (count < values.size) count++
    }

    /**
     * NaN until the first value arrives.
     */
    fun getAverage(): Double {
        if (count == 0) return Double.NaN
        var sumSin = 0.0
        var sumCos = 0.0
        for (i in 0 until count) {
            sumSin += sin(values[i])
            sumCos += cos(values[i])
        }
        return atan2(sumSin / count, sumCos / count)
    }
}
