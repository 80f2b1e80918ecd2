package com.mobile.basemap.weathercenter

import com.mobile.basemap.utils.GpsUtils
import io.reactivex.functions.Consumer

/**
 * Converts the elevation to a string and passes it to the callback
 */
internal class ElevationSuccessConsumer(val callback : (elevationString: String) -> Unit) : Consumer<Int> {

    override fun accept(elevation: Int) {
        // Formats the integer elevation with GpsUtils before handing it to the callback.
        val elevationString = GpsUtils.getElevationString(elevation)
        callback.invoke(elevationString)
    }
}
