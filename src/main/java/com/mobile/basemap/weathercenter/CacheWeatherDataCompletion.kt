package com.mobile.basemap.weathercenter

import kotlin.jvm.internal.Ref

/**
 * Sets the adapter and hides the loader once current observation, forecast, and celestial are all loaded
 */
private class CacheWeatherDataCompletion(
        private val activity: WeatherCenterActivity,
        private val loadingCurrentObservation: Ref.BooleanRef,
        private val loadingForecastObservation: Ref.BooleanRef,
        private val loadingCelestial: Ref.BooleanRef,
        private val cacheMode: WeatherCenterActivity.WeatherCenterTab?) : () -> Unit {

    override fun invoke() {
        // Called as each of the three loads ends; only the call that finds all flags clear
        // proceeds.
        if ((!loadingCurrentObservation.element && !loadingForecastObservation.element && !loadingCelestial.element)) {
            // A non-null cacheMode skips setting an adapter but still hides the loader.
            if (cacheMode == null) {
                //set the tab by mode
                if (activity.mode === WeatherCenterActivity.WeatherCenterTab.DAILY) {
                    activity.setDailyAdapter()
                } else {
                    if (activity.mElevationString != null) {
                        activity.setNowTabAdapter()
                    } else {
                        // Without an elevation the now tab waits for the lookup; storing the
                        // string lets later calls skip it.
                        activity.getElevation { elevationString ->
                            //if we have a elevationString now we can set the weatherAdapter
                            activity.mElevationString = elevationString
                            activity.setNowTabAdapter()
                        }
                    }
                }
            }

            //hide loader
            activity.hideBusyProgress()
        }
    }


}
