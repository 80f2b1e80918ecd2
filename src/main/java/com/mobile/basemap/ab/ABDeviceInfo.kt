/*
 * Holds a device's maker, model and whether it has compass, temperature and pressure sensors.
 */
package com.mobile.basemap.ab

data class ABDeviceInfo(
    var manufacturer: String,
    var model: String,
    var hasCompass: Boolean,
    var hasTemperature: Boolean,
    var hasPressure: Boolean
)
