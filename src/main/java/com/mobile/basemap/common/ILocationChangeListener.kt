/*
 * Callbacks reporting a new location, with optional altitude, and a map-idle position.
 */
package com.mobile.basemap.common

interface ILocationChangeListener {
    fun onLocationChanged(latitude: Double, longitude: Double, altitude: Float? = null)
    fun onMapIdle(latitude: Double, longitude: Double)
}
