/*
 * Success consumer for the first weather sidebar request; it saves a non-null observation in the
 * activity's weatherCacheManager and passes the new and earlier values to
 * updateWeatherCenterActivator.
 */
package com.mobile.basemap

import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

class UpdateWeatherIconSuccessHandler : Consumer<WeatherObservation> {
    constructor(parent: UpdateWeatherIconOnMapLocation) {
        this.parent = parent
    }

    private val parent: UpdateWeatherIconOnMapLocation
    override fun accept(weatherObservation: WeatherObservation?) {
        LogUtil.d("Download first Weather Sidebar Info was successful")
        // The earlier value is read before the save overwrites it; for a null observation nothing
        // is saved and both arguments are null.
        var previousValue: WeatherObservation? = null
        if (weatherObservation != null) {
            previousValue = this.parent.activity.weatherCacheManager.getWeatherSidebarInfo()
            this.parent.activity.weatherCacheManager.saveWeatherSidebarInfo(weatherObservation)
        }
        this.parent.activity.updateWeatherCenterActivator(weatherObservation, previousValue)
    }
}
