package com.mobile.basemap.LocationProviders

import android.location.LocationManager
import android.os.Build

/**
 * Provider used when no track is recorded: the platform's fused provider where the device has one,
 * otherwise GPS and network fixes, every five seconds.
 */
class FusedLocationProvider : AbstractLocationProvider() {

    override val minTimeMs: Long = 5000L

    override val minDistanceM: Float = 0f

    override fun providers(manager: LocationManager): List<String> {
        val all = manager.allProviders
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && all.contains(LocationManager.FUSED_PROVIDER)) {
            return listOf(LocationManager.FUSED_PROVIDER)
        }
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { all.contains(it) }
    }
}
