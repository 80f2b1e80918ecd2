/*
 * Success consumer for the request made by WeatherDataLocationHandler; it passes the observation,
 * null included, straight to updateWeatherCenterIcons and does not save it in the weather cache.
 */
package com.mobile.basemap

import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

class WeatherDataSuccessHandler : Consumer<WeatherObservation> {
    constructor(parent: WeatherDataLocationHandler) {
        this.parent = parent
    }
    private val parent: WeatherDataLocationHandler
    override fun accept(t: WeatherObservation?) {
        LogUtil.d("Download Weather Sidebar Info was successful")
        this.parent.activity.updateWeatherCenterIcons(t)
    }
}
