/*
 * Size helpers for views: dp to pixels with the context's display density, and the vertical
 * distance between two views on screen.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

object StyleUtils {

    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).roundToInt()

    /**
     * Pixels from the bottom of the upper view to the bottom of the lower one, measured in window
     * coordinates, whichever order they are passed in.
     */
    @JvmStatic
    fun getDistanceBetweenViews(first: View?, second: View?): Int {
        if (first == null || second == null) return 0
        val firstLocation = IntArray(2)
        val secondLocation = IntArray(2)
        first.getLocationInWindow(firstLocation)
        second.getLocationInWindow(secondLocation)
        return abs((secondLocation[1] + second.height) - (firstLocation[1] + first.height))
    }
}
