/*
 * Receives events from a device link: errors, discovered devices and services, connections and
 * disconnections, pairing results with a success flag, unpairing, and incoming data.
 */
package com.mobile.basemap

interface IBaseLinkListener {
    fun onError(message: String)
    fun didDisconnectDevice(deviceId: DeviceId)
    fun discoveredServices(deviceInfo: DeviceInfo)
    fun discoveredDevices(devices: MutableList<DeviceId>)
    fun didConnectToDevice(deviceId: DeviceId)
    fun didStartPairing(deviceId: DeviceId)
    fun didPairWithDevice(deviceId: DeviceId, success: Boolean)
    fun didUnpairDevice()
    fun didReceiveData(deviceId: DeviceId, data: DeviceData)
}
