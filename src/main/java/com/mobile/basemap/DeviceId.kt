/*
 * Plain record of a device's name, address and types; by default the status is available, on is
 * false, and pin and imageUrl are null.
 */
package com.mobile.basemap

data class DeviceId(
    var deviceName: String,
    var deviceAddress: String,
    var deviceConnectionType: DeviceConnectionType,
    var deviceType: DeviceType,
    var deviceStatus: DeviceState = DeviceState.available,
    var pin: Int? = null,
    var imageUrl: String? = null,
    var on: Boolean = false,
    var displayName: String
)
