package com.mobile.basemap.LocationProviders

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.mobile.basemap.common.BaseMapLocationManager
import com.mobile.basemap.common.ILocationProvider

/**
 * Shared part of the two location providers: both read fixes from the platform LocationManager
 * (under Robolectric, the one its location shadow feeds), keep the best fix seen so far and hand
 * each better fix to the BaseMapLocationManager listener.
 */
abstract class AbstractLocationProvider : ILocationProvider {

    @JvmField
    protected var locationManager: LocationManager? = null
    private var listener: BaseMapLocationManager.Listener? = null
    private var currentBestLocation: Location? = null

    private val platformListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val best = currentBestLocation
            if (best == null || isBetterLocation(location, best)) {
                currentBestLocation = location
                listener?.onLocationReceived(location)
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /** The platform providers this provider listens to, in order of preference. */
    protected abstract fun providers(manager: LocationManager): List<String>

    protected abstract val minTimeMs: Long

    protected abstract val minDistanceM: Float

    override fun setLocationManager(locationManager: LocationManager?) {
        this.locationManager = locationManager
    }

    override fun setLocationListener(listener: BaseMapLocationManager.Listener) {
        this.listener = listener
        // A fix that arrived before the listener was attached is handed over now.
        currentBestLocation?.let { listener.onLocationReceived(it) }
    }

    override fun createLocationProvider(context: Context) {
        if (locationManager == null) {
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        }
    }

    @SuppressLint("MissingPermission")
    override fun startLocationUpdates(context: Context) {
        val manager = locationManager ?: return
        for (provider in providers(manager)) {
            try {
                manager.requestLocationUpdates(provider, minTimeMs, minDistanceM, platformListener, Looper.getMainLooper())
                manager.getLastKnownLocation(provider)?.let { platformListener.onLocationChanged(it) }
            } catch (e: SecurityException) {
                // No location permission: this provider delivers nothing.
            } catch (e: IllegalArgumentException) {
                // The provider does not exist on this device.
            }
        }
    }

    override fun stopLocationUpdates() {
        locationManager?.removeUpdates(platformListener)
    }

    @SuppressLint("MissingPermission")
    override fun getLastKnownLocation(context: Context, callback: (Location) -> Unit) {
        val manager = locationManager
            ?: context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return
        var best: Location? = currentBestLocation
        for (provider in providers(manager)) {
            val location = try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            } catch (e: IllegalArgumentException) {
                null
            } ?: continue
            if (best == null || isBetterLocation(location, best)) best = location
        }
        best?.let(callback)
    }

    /**
     * A fix is better when it is over two minutes newer, or not over two minutes older and more
     * accurate, or as new and not much less accurate and from the same provider.
     */
    override fun isBetterLocation(location: Location, currentBestLocation: Location): Boolean {
        val timeDelta = location.time - currentBestLocation.time
        val isSignificantlyNewer = timeDelta > BaseMapLocationManager.TWO_MINUTES
        val isSignificantlyOlder = timeDelta < -BaseMapLocationManager.TWO_MINUTES
        val isNewer = timeDelta > 0

        if (isSignificantlyNewer) return true
        if (isSignificantlyOlder) return false

        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 200
        val isFromSameProvider = location.provider == currentBestLocation.provider

        return when {
            isMoreAccurate -> true
            isNewer && !isLessAccurate -> true
            isNewer && !isSignificantlyLessAccurate && isFromSameProvider -> true
            else -> false
        }
    }
}
