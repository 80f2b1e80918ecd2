package com.mobile.basemap.LocationProviders

import android.location.LocationManager

/**
 * Provider used while a track is recorded: GPS fixes from the LocationManager handed over by
 * BaseMapLocationManager, every second, with no minimum distance, so the track keeps every point.
 */
class TrackLocationProvider : AbstractLocationProvider() {

    override val minTimeMs: Long = 1000L

    override val minDistanceM: Float = 0f

    override fun providers(manager: LocationManager): List<String> {
        return listOf(LocationManager.GPS_PROVIDER)
    }
}
