/*
 * Declares the contract for connecting to and pairing devices by id through an Android service.
 * initializeService returns an Intent for binding, the bound IBinder or the disconnection is then
 * passed to onServiceConnected or onServiceDisconnected, and events go to the nullable listener.
 */
package com.mobile.basemap.ab

import android.content.Intent
import android.os.IBinder

import androidx.appcompat.app.AppCompatActivity

import com.mobile.basemap.DeviceId

interface IABDeviceConnection {
    val isConnected: Boolean

    var listener: ABDeviceListener?

    var devices: List<DeviceId>

    var selectedDevice: DeviceId?

    fun initializeService(activity: AppCompatActivity): Intent?

    fun onServiceConnected(service: IBinder)

    fun onServiceDisconnected(activity: AppCompatActivity)

    fun connect(deviceId: DeviceId)

    fun disconnect(deviceId: DeviceId)

    fun pairDevice(deviceId: DeviceId): Int?

    fun sendPin(): Int

    fun finishPairing(deviceId: DeviceId, pin: Int)

    fun unpairDevice(deviceId: DeviceId)

    fun cancelPairing()
}
