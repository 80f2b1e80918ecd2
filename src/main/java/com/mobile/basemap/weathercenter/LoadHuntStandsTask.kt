package com.mobile.basemap.weathercenter

import com.google.maps.android.SphericalUtil

/**
 * Sorts all stands by distance to the current location and adds them to the adapter.
 */
private class LoadHuntStandsTask(private val activity: WeatherCenterActivity) : () -> Unit {

    override fun invoke() {
        //we now want to sort our hunt stands based on distance
        activity.mSortingStands = true
        // The comparator also stores each marker's distance from mLatLng as it compares.
        val sortedMarkers = activity.mHuntStandMarkers.sortedWith(Comparator { wc1, wc2 ->
            val distanceWc1 = SphericalUtil.computeDistanceBetween(activity.mLatLng, wc1.markerModel.latLng)
            val distanceWc2 = SphericalUtil.computeDistanceBetween(activity.mLatLng, wc2.markerModel.latLng)

            wc1.distance  = distanceWc1
            wc2.distance = distanceWc2

            return@Comparator distanceWc1.compareTo(distanceWc2)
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
