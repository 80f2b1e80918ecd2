/*
 * Simulates a rangefinder link without hardware. It offers four fixed devices, pairs one by making
 * a two-digit PIN that finishPairing must match, and after connect it sends made-up measurements
 * to the listener from a background coroutine. selectedDevice is the shared state: pairing,
 * connect, unpair, cancel and disconnect all set or clear it. The measurement loop only emits
 * while selectedDevice still matches and is paired. The service hooks do nothing here.
 */
package com.mobile.basemap.ab

import android.content.Intent
import android.os.IBinder
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.mobile.basemap.DeviceConnectionType
import com.mobile.basemap.DeviceId
import com.mobile.basemap.DeviceState
import com.mobile.basemap.DeviceType

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VirtualABDeviceConnection : IABDeviceConnection {

    /**
     * Receives every pairing, selection, disconnect and data callback; when null, events are
     * silently dropped.
     */
    override var listener: ABDeviceListener? = null
    override var selectedDevice: DeviceId? = null

    /**
     * Each read builds a fresh list from baseUrl, so the image links follow the current baseUrl.
     */
    override var devices: List<DeviceId> = listOf()
        get() = listOf(
            DeviceId("GeoPro",
            "D2:27:E8:F1:70:8E",
            DeviceConnectionType.abDevice,
            DeviceType.rangeFinder,
                imageUrl = baseUrl + "api/v1.0/baseLink/GetDeviceImage?deviceModel=GeoPro",
                displayName = "Geovid Pro"),
            DeviceId("KILO2400BDX",
                "D2:27:E8:F1:71:8E",
                DeviceConnectionType.abDevice,
                DeviceType.rangeFinder,
                imageUrl = baseUrl + "api/v1.0/baseLink/GetDeviceImage?deviceModel=KILO2400BDX",
                displayName = "KILO2400BDX"),
            DeviceId("KILO1800BDX",
                "D2:27:E8:F1:75:8E",
                DeviceConnectionType.abDevice,
                DeviceType.rangeFinder,
                imageUrl = baseUrl + "api/v1.0/baseLink/GetDeviceImage?deviceModel=KILO1800BDX",
                displayName = "KILO1800BDX"),
            DeviceId("KILO3000BDX",
                "D2:27:E8:F1:A3:8E",
                DeviceConnectionType.abDevice,
                DeviceType.rangeFinder,
                imageUrl = baseUrl + "api/v1.0/baseLink/GetDeviceImage?deviceModel=KILO3000BDX",
                displayName = "KILO3000BDX"),
        )
    /**
     * Set only by a matching finishPairing and reported by isConnected.
     */
    private var connected: Boolean = false
    private var measurementJob: Job? = null
    /**
     * Prefix for each device's image link, so it should end with a slash before the path is
     * appended.
     */
    var baseUrl: String = ""

    override val isConnected: Boolean get() = connected

    /**
     * Remembers the device and stores the new PIN on it, so finishPairing can later compare
     * against it.
     */
    override fun pairDevice(deviceId: DeviceId): Int? {
        selectedDevice = deviceId
        val pin = sendPin()
        selectedDevice?.pin = pin
        Log.d("VIRTUAL DEVICE", "GENERATED PIN: $pin")
        return pin
    }

    override fun finishPairing(deviceId: DeviceId, pin: Int) {
        when {
            // Both the address and the PIN must match the device remembered by pairDevice; any
            // other device or PIN reports a failed pairing.
            selectedDevice?.deviceAddress == deviceId.deviceAddress && selectedDevice?.pin == pin -> {
                connected = true
                selectedDevice?.deviceStatus = DeviceState.paired
                // Marking the device paired is what lets the measurement loop in connect start
                // emitting.
                listener?.abDeviceDidPair(selectedDevice!!, true)
                listener?.abServicesDiscovered(
                    deviceId,
                    ABDeviceInfo("Example Optics", deviceId.deviceName, true, true, true))
            }
            else -> listener?.abDeviceDidPair(deviceId, false)
        }
    }

    /**
     * Does nothing unless the address matches the selected device; clearing it also stops
     * measurements.
     */
    override fun unpairDevice(deviceId: DeviceId) {
        if (selectedDevice?.deviceAddress == deviceId.deviceAddress) {
            selectedDevice = null
            listener?.abDeviceDidDisconnect(deviceId)
        }
    }

    override fun cancelPairing() {
        selectedDevice = null
    }

    /**
     * Selecting the device marks it on and tells the listener before the simulated readings start.
     */
    override fun connect(deviceId: DeviceId) {
        selectedDevice = deviceId
        selectedDevice?.on = true
        listener?.abDidSelectDevice(deviceId)

        // Simulates a measurement every 5 seconds while the device stays selected and paired
        measurementJob?.cancel()
        measurementJob = GlobalScope.launch(Dispatchers.IO) {
            // Runs 31 rounds, from 0 through 30 inclusive, five seconds apart, so readings last
            // about 155 seconds.
            for (i in 0..30) {
                // Checked every round, so unpairing, cancelling or disconnecting skips the
                // remaining readings while the rounds still run out.
                if (selectedDevice?.deviceAddress == deviceId.deviceAddress &&
                    selectedDevice?.deviceStatus == DeviceState.paired) {
                    // Azimuth is only reported half of the time
                    val azimuth = if ((0..1).random() == 1) (2..36).random() * 10.0 else null
                    // Range gives 10 to 350 in steps of 10, inclination gives 10 to 100, and
                    // azimuth gives 20 to 360 when present.
                    listener?.abDidReceiveData(
                        deviceId,
                        ABDeviceMeasurement(
                            range = (1..35).random() * 10.0,
                            azimuth = azimuth,
                            inclination = (1..10).random() * 10.0,
                            elevationHold = 34.2,
                            windageHold = 3.0,
                            holdType = "MOA",
                            remainingVelocity = 123.0,
                            remainingEnergy = 400.0,
                            windSpeed = 2.0,
                            windDirection = 24.0
                        )
                    )
                }
                delay(5000)
            }
        }
    }

    /**
     * Reuses the selection callback with on false, so the listener learns the device is off.
     */
    override fun disconnect(deviceId: DeviceId) {
        selectedDevice = null
        deviceId.on = false
        listener?.abDidSelectDevice(deviceId)
    }

    /**
     * nextInt(89) gives 0 to 88, so the PIN is always 10 to 98.
     */
    override fun sendPin(): Int {
        return Random().nextInt(89) + 10
    }

    // client service

    override fun onServiceConnected(service: IBinder) {}

    override fun onServiceDisconnected(activity: AppCompatActivity) {}

    override fun initializeService(activity: AppCompatActivity): Intent? { return null }
}
