/*
 * Shared RxJava error consumer that passes only the throwable's message, which may be null, to
 * LogUtil.e.
 */
package com.mobile.basemap.weathercenter

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object WeatherCenterGearDropErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        LogUtil.e(error.message)
    }
}
