/*
 * Connects the base-link fragment's callbacks to the host MainActivity's mBaseLink and Bluetooth
 * adapter. The activity is held only through a weak reference. Once it has been collected, every
 * call does nothing, or returns its empty, false or null default. Scanning first binds the
 * Bluetooth service returned by initialize and then starts the scan. Turning Bluetooth off also
 * stops any scan in progress.
 */
package com.mobile.basemap.listeners

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.mobile.basemap.BaseLink
import com.mobile.basemap.DeviceId
import com.mobile.basemap.DeviceInfo
import com.mobile.basemap.IBaseLink
import com.mobile.basemap.MainActivity
import com.mobile.basemap.fragments.BaseLinkFragment
import com.mobile.basemap.fragments.IFragmentListener
import java.lang.ref.WeakReference

class BaseLinkFragmentListener(activity: MainActivity) : BaseLinkFragment.Listener, IFragmentListener {

    private val activityRef = WeakReference(activity)


    /**
     * Returns an empty list when the activity or its link is gone, so callers never have to handle
     * null.
     */
    override fun getPairedDevices(): List<DeviceInfo> {
        return activityRef.get()?.mBaseLink?.devices ?: emptyList()
    }

    override fun onStartScanning() {
        val activity = activityRef.get() ?: return

        // Returns early when there is no link or a scan is already running, so initialize and
        // bindService are not repeated for a second scan.
        if (activity.mBaseLink == null || activity.mBaseLink?.isScanning ?: false) {
            return
        }

        // The service is bound only when initialize hands back an intent. Scanning starts
        // afterwards either way.
        val bluetoothServiceIntent = activity.mBaseLink?.initialize(activity)
        if (bluetoothServiceIntent != null) {
            activity.bindService(
                bluetoothServiceIntent,
                activity.mBluetoothServiceConnection, Context.BIND_AUTO_CREATE
            )
        }

        activity.mBaseLink?.startScanning()
    }

    override fun onStopScanning() {
        activityRef.get()?.mBaseLink?.stopScanning()
    }

    override fun onStartPairing(deviceId: DeviceId) {
        activityRef.get()?.mBaseLink?.startPairing(deviceId)
    }

    override fun onUnpair(deviceId: DeviceId) {
        activityRef.get()?.mBaseLink?.unpairDevice(deviceId)
    }

    override fun onEnterPin(deviceId: DeviceId, pin: String) {
        // The PIN text is converted with toInt, so text that is not a decimal integer makes this
        // call throw NumberFormatException.
        activityRef.get()?.mBaseLink?.finishPairing(deviceId, pin.toInt())
    }

    override fun onConnect(deviceId: DeviceId) {
        activityRef.get()?.mBaseLink?.connect(deviceId)
    }

    override fun onDisconnect(deviceId: DeviceId) {
        activityRef.get()?.mBaseLink?.disconnect(deviceId)
    }

    override fun getSelectedDevice(): DeviceId? {
        return activityRef.get()?.let { it.mBaseLink?.selectedDeviceId }
    }

    override fun cancelPairing() {
        activityRef.get()?.mBaseLink?.cancelPairing()
    }

    override fun isBluetoothEnabled(): Boolean {
        // Reports false in every missing case: the activity is collected, the adapter is null, or
        // the adapter is disabled.
        return activityRef.get()?.let { it.mBluetoothAdapter?.isEnabled ?: false } ?: false
    }

    override fun changeBluetoothState(enable: Boolean) {
        val activity : MainActivity = activityRef.get() ?: return
        if (enable) {
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.BLUETOOTH
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Without the permission, ask the system to have the user enable Bluetooth
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                activity.startActivityForResult(enableBtIntent, BaseLink.REQUEST_ENABLE_BT)
            } else {
                activity.mBluetoothAdapter?.enable()
            }
        } else {
            activity.mBluetoothAdapter?.disable()
            // Turning the radio off also ends any scan through the link.
            activity.mBaseLink?.stopScanning()
        }
    }
}
