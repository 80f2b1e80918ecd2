/*
 * The provider used while a track is recorded: GPS fixes straight from the system LocationManager
 * (every MIN_TIME ms or MIN_DISTANCE m), so that each point of the track is a satellite fix.
 * Without a LocationManager (no location permission) it delivers nothing.
 */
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
import com.mobile.basemap.utils.LogUtil

class TrackLocationProvider : ILocationProvider {

    private var locationManager: LocationManager? = null
    private var listener: BaseMapLocationManager.Listener? = null
    private var currentBestLocation: Location? = null

    private val gpsListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val best = currentBestLocation
            if (best == null || isBetterLocation(location, best)) {
                currentBestLocation = location
            }
            listener?.onLocationReceived(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    override fun setLocationManager(locationManager: LocationManager?) {
        this.locationManager = locationManager
    }

    override fun setLocationListener(listener: BaseMapLocationManager.Listener) {
        this.listener = listener
    }

    override fun isBetterLocation(location: Location, currentBestLocation: Location): Boolean {
        return isBetterFix(location, currentBestLocation)
    }

    @SuppressLint("MissingPermission")
    override fun getLastKnownLocation(context: Context, callback: (Location) -> Unit) {
        val location = currentBestLocation ?: try {
            locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        location?.let { callback(it) }
    }

    override fun createLocationProvider(context: Context) {
        if (locationManager == null) {
            LogUtil.d("TrackLocationProvider: no location manager, no GPS fixes")
        }
    }

    @SuppressLint("MissingPermission")
    override fun startLocationUpdates(context: Context) {
        try {
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                BaseMapLocationManager.MIN_TIME,
                BaseMapLocationManager.MIN_DISTANCE,
                gpsListener,
                Looper.getMainLooper()
            )
        } catch (e: SecurityException) {
            LogUtil.e("TrackLocationProvider: " + e.message)
        } catch (e: IllegalArgumentException) {
            // No GPS provider on this device.
            LogUtil.e("TrackLocationProvider: " + e.message)
        }
    }

    override fun stopLocationUpdates() {
        locationManager?.removeUpdates(gpsListener)
    }
}
