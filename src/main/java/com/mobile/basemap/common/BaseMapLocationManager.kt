/*
 * Wraps a pluggable location provider and feeds filtered fixes to one IBaseMapLocationListener.
 * initializeProvider first stops any previous provider. It then gets the system LocationManager
 * once location permission is granted, and on API 24+ with fine permission adds an NMEA listener
 * that reads GGA altitude. Last, it starts either a TrackLocationProvider, which is given the
 * LocationManager, or a FusedLocationProvider. Every fix goes through locationChanged, which
 * stores it and forwards it only when shouldDispatch allows. When an NMEA altitude has been
 * parsed, it replaces the fix's own altitude in the callback.
 */
package com.mobile.basemap.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat

import com.mobile.basemap.BaseMap
import com.mobile.basemap.LocationProviders.FusedLocationProvider
import com.mobile.basemap.LocationProviders.TrackLocationProvider

class BaseMapLocationManager(val context: Context) {

    /**
     * Callback through which the provider hands raw fixes to this manager; null fixes are dropped.
     */
    interface Listener {
        fun onLocationReceived(location: Location?)
    }

    interface IBaseMapLocationListener {
        fun onLocationChanged(currentLocation: Location?, altitude: Double?)
        fun onNmeaReceived(altitude: Double)
    }

    private var locationProvider: ILocationProvider? = null
    /**
     * Unset until the first fix arrives, which shouldDispatch checks with isInitialized.
     */
    private lateinit var currentBestLocation: Location
    private var mBaseMapLocationListener: IBaseMapLocationListener? = null
    private var locationManager: LocationManager? = null
    private var nmeaListener: OnNmeaMessageListener? = null
    /**
     * Latest altitude parsed from a GGA sentence; null until the first one arrives.
     */
    private var altitude: Double? = null

    companion object {
        const val TWENTY_METERS = 20f
        private const val TAG = "LocationManager"
        const val MIN_DISTANCE = 10f // in meters
        const val MIN_SPEED = 0f // 0m/s
        const val MIN_TIME = 2000L // 2s

        /**
         * 1000 * 60 * 2 = 120000 milliseconds.
         */
        const val TWO_MINUTES = 1000 * 60 * 2
        @JvmField
        var isTrackRecordingInProgress: Boolean = false
    }

    fun initializeProvider(isTracking: Boolean) {

        // remove listeners if any exist
        locationProvider?.let {
            // Stopping the old provider before replacing it keeps it from delivering fixes
            // alongside the new one.
            it.stopLocationUpdates()
            locationProvider = null
        }

        // initialize location manager
        if (this.locationManager == null && (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED)
        ) {
            // Fetched only while locationManager is null and fine or coarse permission is granted;
            // without permission it stays null, and a TrackLocationProvider then receives null.
            this.locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // initialize NMEA listener
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Registered only on the call that obtains locationManager; stopLocationUpdates
                // removes it and resets locationManager to null.
                val listener = OnNmeaMessageListener { message, _ ->
                    parseNmeaString(message)
                }
                nmeaListener = listener
                locationManager?.addNmeaListener(listener)
            }
        }

        // initialize appropriate location provider
        if (isTracking) {
            locationProvider = TrackLocationProvider()
            // Only the tracking provider is handed the LocationManager.
            locationProvider?.setLocationManager(locationManager)
        } else {
            locationProvider = FusedLocationProvider()
        }
        // Order here: create the provider, start its updates, then attach the listener.
        locationProvider?.createLocationProvider(context)
        locationProvider?.startLocationUpdates(context)
        locationProvider?.setLocationListener(object : Listener {

            override fun onLocationReceived(location: Location?) {
                location?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Prefers the NMEA altitude once one is parsed: a fix reporting 120.0
                        // after a GGA altitude of 118.4 is dispatched with 118.4. Below API 24 no
                        // NMEA listener exists, so the fix's own altitude is used.
                        locationChanged(it, altitude ?: it.altitude)
                    } else {
                        locationChanged(it, it.altitude)
                    }
                }
            }
        })
    }

    private fun shouldDispatch(): Boolean {
        // While recording, a fix passes only if its accuracy is in (0, 20] meters and its speed is
        // above 0. For example, accuracy 15 with speed 1.2 passes, while accuracy 0 or 25, or
        // speed 0, is held back. When not recording, any stored fix passes.
        return if (!this::currentBestLocation.isInitialized) {
            false // no current location
        } else
            when {
                // when recording, location accuracy and speed are needed
                // else no need to check
                isTrackRecordingInProgress ->
                    currentBestLocation.accuracy > 0.0
                            && currentBestLocation.accuracy <= TWENTY_METERS
                            && currentBestLocation.speed > 0.0
                else ->
                    true
            }
    }

    fun stopLocationUpdates() {
        locationProvider?.stopLocationUpdates()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nmeaListener?.let { locationManager?.removeNmeaListener(it) }
        }
        nmeaListener = null
        locationManager = null
    }

    fun getLastKnownLocation(callback: (Location?) -> Unit) {
        // When locationProvider is null, the safe call yields null and the callback receives null
        // at once.
        locationProvider?.getLastKnownLocation(context) { location ->
            callback(location)
        } ?: callback(null)
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setListener(iBaseMapLocationListener: IBaseMapLocationListener?): BaseMapLocationManager {
        mBaseMapLocationListener = iBaseMapLocationListener
        return this
    }

    fun isTrackProviderEnabled() = locationProvider is TrackLocationProvider

    @Suppress("DEPRECATION")
    private fun parseNmeaString(nmea: String) {
        // NMEA sentences begin with '$', and anything else is ignored.
        if (!nmea.startsWith("$")) {
            return
        }
        val nmeaParts = nmea.split(",")
        // Matches any talker prefix, such as GPGGA or GNGGA.
        if (nmeaParts[0].contains("GGA")) {
            // altitude is the tenth field of a GGA sentence
            if (nmeaParts.size >= 10 && nmeaParts[9].isNotEmpty()) {
                // For "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,..." index 9 is
                // 545.4, the altitude in meters.
                val altitudeStr = nmeaParts[9]
                altitude = altitudeStr.toDouble()
                if (BaseMap.isDevelopmentBuild()) {
                    Log.d(TAG, "=====> NMEA altitude: $altitude")
                }
                // altitude was just assigned, so the 0.0 default is not reached.
                mBaseMapLocationListener?.onNmeaReceived(altitude ?: 0.0)
            }
        }
    }

    @Synchronized
    private fun locationChanged(location: Location, altitude: Double) {

        currentBestLocation = location

        // check if location should be dispatched
        if (shouldDispatch()) {
            mBaseMapLocationListener?.onLocationChanged(currentBestLocation, altitude)
        }
    }
}
