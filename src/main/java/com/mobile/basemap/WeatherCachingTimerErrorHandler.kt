/*
 * Shared error consumer that only hands a prefixed error message to LogUtil.e.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object WeatherCachingTimerErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        LogUtil.e("Timer Weather Sidebar error:" + error.message)
    }
}
