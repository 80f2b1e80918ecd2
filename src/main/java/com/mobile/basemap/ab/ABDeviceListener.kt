/*
 * Declares the callbacks a device connection uses to report pairing outcomes, connects,
 * disconnects, device selection, received measurements and discovered service info, each tagged
 * with a device id.
 */
package com.mobile.basemap.ab

import com.mobile.basemap.DeviceId

interface ABDeviceListener {

    fun abDeviceDidPair(deviceId: DeviceId, success: Boolean)
    fun abDeviceDidConnect(deviceId: DeviceId)
    fun abDeviceDidDisconnect(deviceId: DeviceId)
    fun abDidSelectDevice(deviceId: DeviceId)
    fun abDidReceiveData(deviceId: DeviceId, abDeviceMeasurement: ABDeviceMeasurement)
    fun abServicesDiscovered(deviceId: DeviceId, abDeviceInfo: ABDeviceInfo)
}
