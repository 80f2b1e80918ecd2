/*
 * Shared RxJava error consumer that logs the throwable's message after a fixed cache prefix; a
 * null message prints as "null".
 */
package com.mobile.basemap.weathercenter

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object WeatherCenterWeatherCacheErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        LogUtil.e("Timer Weather cache error:${error.message}")
    }
}
