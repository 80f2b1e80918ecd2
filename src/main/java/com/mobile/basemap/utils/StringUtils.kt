/*
 * Formats a coordinate value with DecimalFormat, keeping up to five fractional digits.
 */
package com.mobile.basemap.utils

import java.text.DecimalFormat

object StringUtils {

    private fun format4Decimals(latitude: Double): String = DecimalFormat("#.#####").format(latitude)

}
