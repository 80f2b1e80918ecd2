/*
 * The provider used when no track is recorded: the fused location provider of Play services, at
 * high accuracy every MIN_TIME ms. Without Play services (or permission) the requests fail and are
 * only logged; no fix is delivered.
 */
package com.mobile.basemap.LocationProviders

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.mobile.basemap.common.BaseMapLocationManager
import com.mobile.basemap.common.ILocationProvider
import com.mobile.basemap.utils.LogUtil

class FusedLocationProvider : ILocationProvider {

    private var fusedClient: FusedLocationProviderClient? = null
    private var listener: BaseMapLocationManager.Listener? = null
    private var currentBestLocation: Location? = null

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            for (location in result.locations) {
                val best = currentBestLocation
                if (best == null || isBetterLocation(location, best)) {
                    currentBestLocation = location
                    listener?.onLocationReceived(location)
                }
            }
        }
    }

    /**
     * The fused provider picks its own sources, so it needs no LocationManager.
     */
    override fun setLocationManager(locationManager: LocationManager?) {
    }

    override fun setLocationListener(listener: BaseMapLocationManager.Listener) {
        this.listener = listener
    }

    override fun isBetterLocation(location: Location, currentBestLocation: Location): Boolean {
        return isBetterFix(location, currentBestLocation)
    }

    @SuppressLint("MissingPermission")
    override fun getLastKnownLocation(context: Context, callback: (Location) -> Unit) {
        val client = fusedClient ?: LocationServices.getFusedLocationProviderClient(context)
        try {
            client.lastLocation
                .addOnSuccessListener { location -> location?.let { callback(it) } }
                .addOnFailureListener { e -> LogUtil.e("FusedLocationProvider: " + e.message) }
        } catch (e: SecurityException) {
            LogUtil.e("FusedLocationProvider: " + e.message)
        }
    }

    override fun createLocationProvider(context: Context) {
        fusedClient = LocationServices.getFusedLocationProviderClient(context)
    }

    @SuppressLint("MissingPermission")
    override fun startLocationUpdates(context: Context) {
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, BaseMapLocationManager.MIN_TIME)
            .setMinUpdateDistanceMeters(BaseMapLocationManager.MIN_DISTANCE)
            .build()
        try {
            fusedClient?.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
                ?.addOnFailureListener { e -> LogUtil.e("FusedLocationProvider: " + e.message) }
        } catch (e: SecurityException) {
            LogUtil.e("FusedLocationProvider: " + e.message)
        }
    }

    override fun stopLocationUpdates() {
        fusedClient?.removeLocationUpdates(locationCallback)
    }
}
