/*
 * Declares operations for scanning, connecting, pairing and unpairing devices, plus hooks for
 * binding to a service; outcomes reach callers through the nullable listener.
 */
package com.mobile.basemap

import android.content.Intent
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity

/**
 * Device IDs are non-null throughout; only the selection and the current device may be null.
 */
interface IBaseLink {
    fun initialize(activity: AppCompatActivity): Intent?

    fun startScanning()
    fun stopScanning()
    fun connect(deviceId: DeviceId)
    fun disconnect(deviceId: DeviceId)
    fun startPairing(deviceId: DeviceId)
    fun finishPairing(deviceId: DeviceId, pin: Int)
    /**
     * Takes no device ID, unlike the other pairing calls.
     */
    fun cancelPairing()
    fun unpairDevice(deviceId: DeviceId)
    fun onServiceConnected(service: IBinder)
    fun onServiceDisconnected()
    fun clearDevicesList()

    val isScanning: Boolean
    var listener: IBaseLinkListener?
    val selectedDeviceId: DeviceId?
    val currentDeviceInfo: DeviceInfo?
    val devices: ArrayList<DeviceInfo>
}
