/*
 * Holds one reading: range, angles, holds, remaining velocity and energy, and wind, where any
 * field may be null.
 */
package com.mobile.basemap.ab

data class ABDeviceMeasurement(
    var range: Double?,
    var azimuth: Double?,
    var inclination: Double?,
    var elevationHold: Double?,
    var windageHold: Double?,
    var holdType: String?,
    var remainingVelocity: Double?,
    var remainingEnergy: Double?,
    var windSpeed: Double?,
    var windDirection: Double?,
)
