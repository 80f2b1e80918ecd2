/*
 * Holds a device's identity, type, state, name and manufacturer, with optional sensor flags and a
 * response object that default to null when not supplied.
 */
package com.mobile.basemap

import com.mobile.basemap.network.models.DeviceInfoResponse

data class DeviceInfo(
    var id: DeviceId,
    var type: DeviceType,
    var status: DeviceState,
    var name: String,
    var manufacturer: String,
    var hasCompass: Boolean? = null,
    var hasTemperature: Boolean? = null,
    var hasPressure: Boolean? = null,
    var deviceInfoResponse: DeviceInfoResponse? = null
)
