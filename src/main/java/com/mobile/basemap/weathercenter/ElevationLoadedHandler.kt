/*
 * Callback that stores the loaded elevation text on the activity, then rebuilds its Now-tab
 * adapter.
 */
package com.mobile.basemap.weathercenter

internal class ElevationLoadedHandler(private val activity: WeatherCenterActivity)
    : (String) -> Unit {
    override fun invoke(elevationString: String) {
        activity.mElevationString = elevationString
        activity.setNowTabAdapter()
    }
}
