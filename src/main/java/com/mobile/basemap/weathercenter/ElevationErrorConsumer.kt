/*
 * Turns a failed elevation lookup into the placeholder "--", so the callback still gets a string.
 */
package com.mobile.basemap.weathercenter

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

internal class ElevationErrorConsumer(val callback: (elevationString: String) -> Unit) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogUtil.d(throwable.message)
        //set the weatherAdapter anyway
        val elevationString = "--";
        callback.invoke(elevationString)
    }
}
