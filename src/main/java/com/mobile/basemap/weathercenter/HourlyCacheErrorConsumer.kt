package com.mobile.basemap.weathercenter

import io.reactivex.functions.Consumer

/**
 * Handles a failed hourly cache request
 */
internal class HourlyCacheErrorConsumer(val request : WeatherCenterActivity.WeatherMarkerCacheRequest, val callback : WeatherCenterActivity.CacheRequestCallback) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        val activity = request.activity
        // A failure still counts down, so the load can finish even when some requests fail.
        activity.mPendingRefreshRequests--
        if(activity.mPendingRefreshRequests == 0) callback.onLoadFinished()

        //notify that there was an error loading the weather data
        callback.onLoadError()
    }
}
