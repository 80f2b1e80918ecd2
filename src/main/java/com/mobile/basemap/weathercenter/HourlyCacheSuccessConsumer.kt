/*
 * Saves a successful hourly wind forecast for one marker to the activity's cache, and tells the
 * callback once no refresh requests remain pending.
 */
package com.mobile.basemap.weathercenter

import com.mobile.basemap.datamodel.WindCast
import io.reactivex.functions.Consumer

private class HourlyCacheSuccessConsumer(val request : WeatherCenterActivity.WeatherMarkerCacheRequest, val callback : WeatherCenterActivity.CacheRequestCallback): Consumer<List<WindCast>> {

    override fun accept(results: List<WindCast>) {
        //decrement the remaining refresh requests
        val activity = request.activity
        activity.mPendingRefreshRequests--
        //save the result to local cache
        activity.mWeatherCache.saveMarkerHourlyWindCache(results as ArrayList<WindCast>,  request.remoteId)

        // The save above comes first, so the last request's data is cached before finishing.
        if(activity.mPendingRefreshRequests == 0) callback.onLoadFinished()
    }
}
