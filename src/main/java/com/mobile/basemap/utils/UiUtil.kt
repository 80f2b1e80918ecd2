/*
 * Converts density-independent pixels to whole screen pixels for the given context.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

object UiUtil {

    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()
}
