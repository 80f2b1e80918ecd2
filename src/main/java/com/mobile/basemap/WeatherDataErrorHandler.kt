/*
 * Error consumer for the weather sidebar request made by WeatherDataLocationHandler; it passes a
 * prefixed message to LogUtil.e, then calls updateWeatherCenterIcons with null.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

class WeatherDataErrorHandler : Consumer<Throwable> {
    constructor(parent: WeatherDataLocationHandler) {
        this.parent = parent
    }

    private val parent: WeatherDataLocationHandler

    override fun accept(error: Throwable) {
        LogUtil.e("Download Weather Sidebar Info was not successful:" + error.message)
        this.parent.activity.updateWeatherCenterIcons(null)
    }
}
