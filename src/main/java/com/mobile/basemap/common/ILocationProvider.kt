/*
 * Contract for a location source: it takes a possibly null LocationManager and a listener,
 * compares fixes, and starts or stops updates.
 */
package com.mobile.basemap.common

import android.content.Context
import android.location.Location
import android.location.LocationManager

interface ILocationProvider {
    fun setLocationManager(locationManager: LocationManager?)
    fun setLocationListener(listener: BaseMapLocationManager.Listener)
    fun isBetterLocation(location: Location, currentBestLocation: Location): Boolean
    /**
     * Hands the last known fix to the callback instead of returning it.
     */
    fun getLastKnownLocation(context: Context, callback: (Location) -> Unit)
    fun createLocationProvider(context: Context)
    fun startLocationUpdates(context: Context)
    fun stopLocationUpdates()
}
