package com.mobile.basemap.weathercenter

import com.google.maps.android.SphericalUtil

/**
 * Sorts all stands by distance to the current location and adds them to the adapter.
 */
private class LoadHuntStandsTask(private val activity: WeatherCenterActivity) : () -> Unit {

    override fun invoke() {
        //we now want to sort our hunt stands based on distance
        activity.mSortingStands = true
        // Each marker's distance from mLatLng is stored before the sort (a lone stand is never compared).
        for (wc in activity.mHuntStandMarkers) wc.distance = SphericalUtil.computeDistanceBetween(activity.mLatLng, wc.markerModel.latLng)
        val sortedMarkers = activity.mHuntStandMarkers.sortedWith(Comparator { wc1, wc2 ->
            return@Comparator wc1.distance.compareTo(wc2.distance)
        })

        // The list is refilled in place rather than reassigned, while mSortingStands is still
        // true.
        activity.mHuntStandMarkers.clear()
        activity.mHuntStandMarkers.addAll(sortedMarkers)
        activity.mSortingStands = false
        // Stands are added only in the NOW or DAILY tab; other modes leave the adapter untouched.
        if(activity.mode === WeatherCenterActivity.WeatherCenterTab.NOW) {
            activity.addStandsToAdapter()
        } else if(activity.mode === WeatherCenterActivity.WeatherCenterTab.DAILY) {
            activity.addStandsToAdapter()
        }
    }

}
