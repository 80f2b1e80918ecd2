/*
 * When run, forces the callback's activity to re-cache its weather data.
 */
package com.mobile.basemap.weathercenter

internal class ConnectivityOnAvailableRunnable(val callback: WeatherCenterActivity.ConnectivityCallback) : Runnable {

    override fun run() {
        callback.activity.cacheWeatherData(force = true)
    }
}
