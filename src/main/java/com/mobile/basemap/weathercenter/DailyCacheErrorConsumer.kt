/*
 * Handles a failed daily cache request by counting it as done, then reporting the error through
 * the callback.
 */
package com.mobile.basemap.weathercenter

import io.reactivex.functions.Consumer

internal class DailyCacheErrorConsumer(val request : WeatherCenterActivity.WeatherMarkerCacheRequest, val callback : WeatherCenterActivity.CacheRequestCallback) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        val activity = request.activity
        // If this was the last pending request, onLoadFinished fires before onLoadError.
        activity.mPendingRefreshRequests--
        if(activity.mPendingRefreshRequests == 0) callback.onLoadFinished()

        //notify that there was an error loading the weather data
        callback.onLoadError()
    }
}
