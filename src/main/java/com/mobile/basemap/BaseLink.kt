/*
 * Connects Android Bluetooth LE scanning and an IABDeviceConnection to an IBaseLinkListener, and
 * keeps the paired-device list in BaseLinkCacheManager. The build type passed to the constructor
 * picks the connection: "debug" gets a VirtualABDeviceConnection, so scans take device ids from
 * that connection instead of the radio, and any other value gets an ABDeviceConnection. initialize
 * must run with an activity before scanning, because it sets the adapter and scanner that the
 * radio path needs. Scan results flow through scanCallback into foundDevices, which is sent to
 * both the listener and the connection. Pairing callbacks rebuild and save the cached list and
 * fetch extra device info over HTTP on an IO coroutine.
 */
package com.mobile.basemap

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.gson.JsonParseException
import com.telnerel.ballistics.synapse.LrfDeviceData
import com.mobile.basemap.ab.ABDeviceConnection
import com.mobile.basemap.ab.ABDeviceInfo
import com.mobile.basemap.ab.ABDeviceListener
import com.mobile.basemap.ab.ABDeviceMeasurement
import com.mobile.basemap.ab.IABDeviceConnection
import com.mobile.basemap.ab.VirtualABDeviceConnection
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.libs.utils.JSONUtils
import com.mobile.basemap.network.HttpFactory
import com.mobile.basemap.network.models.DeviceInfoResponse
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BaseLink(buildType: String, mApplication: Application) : ABDeviceListener, IBaseLink {

    override var listener: IBaseLinkListener? = null
    override val isScanning: Boolean
        get() = mScanning
    /**
     * Every read builds a new list from the cache manager, so adding or removing entries has no
     * effect until the list goes back through savePairedDevices. A null cache gives an empty list.
     */
    override val devices: ArrayList<DeviceInfo>
        get() {
            val list = ArrayList<DeviceInfo>()
            cacheManager.devices?.let { list.addAll(it) }
            return list
        }
    override val selectedDeviceId: DeviceId?
        get() = abDeviceConnection?.selectedDevice
    /**
     * Matched only by Bluetooth address against the cached paired list, so a selected device that
     * was never saved gives null.
     */
    override val currentDeviceInfo: DeviceInfo?
        get() = devices.firstOrNull { it.id.deviceAddress == selectedDeviceId?.deviceAddress }

    private val buildType: String = buildType
    private val baseUrl: String? = BasemapLibs.getBaseUrl()
    private var abDeviceConnection: IABDeviceConnection? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothLeScanner: BluetoothLeScanner? = null
    private var mScanning: Boolean = false
    /**
     * Addresses seen while scanning that are not yet paired. The same list object is passed to the
     * listener and to the connection, and every clear here also empties what they were given.
     */
    private val foundDevices: MutableList<DeviceId> = CopyOnWriteArrayList<DeviceId>()
    /**
     * Held weakly so this object does not keep the activity alive. onServiceDisconnected does
     * nothing once the activity is gone.
     */
    private var activityRef: WeakReference<AppCompatActivity>? = null
    private val cacheManager: BaseLinkCacheManager


    init {
        // Exact, case-sensitive match, so only the string "debug" selects the virtual connection.
        if (buildType == "debug") {
            abDeviceConnection = VirtualABDeviceConnection()
        } else {
            abDeviceConnection = ABDeviceConnection()
        }

        abDeviceConnection?.listener = this
        (abDeviceConnection as? VirtualABDeviceConnection)?.baseUrl = baseUrl ?: ""
        cacheManager = BaseLinkCacheManager(mApplication)
    }

    override fun startScanning() {
        scanDevices(true)
    }

    override fun stopScanning() {
        scanDevices(false)
    }

    /**
     * Only abDevice ids are handled, and other types are ignored without a callback. A null result
     * from pairDevice, or a missing connection, is reported through onError instead of
     * didStartPairing.
     */
    override fun startPairing(deviceId: DeviceId) {
        if (deviceId.deviceConnectionType == DeviceConnectionType.abDevice) {
            abDeviceConnection?.pairDevice(deviceId)?.let {
                listener?.didStartPairing(deviceId)
            } ?: run {
                listener?.onError("Error while pairing!")
            }
        }
    }

    override fun finishPairing(deviceId: DeviceId, pin: Int) {
        if (deviceId.deviceConnectionType == DeviceConnectionType.abDevice) {
            abDeviceConnection?.finishPairing(deviceId, pin)
        }
    }

    /**
     * The cache entry is removed by address for any connection type. For the virtual connection,
     * foundDevices is then refilled with the virtual devices that are not still paired. Example:
     * virtual devices A, B, C with A and B paired; unpairing B leaves the cache as [A] and reports
     * [B, C] as discovered.
     */
    override fun unpairDevice(deviceId: DeviceId) {
        if (deviceId.deviceConnectionType == DeviceConnectionType.abDevice) {
            abDeviceConnection?.unpairDevice(deviceId)
        }
        val list = devices.toMutableList()
        list.removeAll { it.id.deviceAddress == deviceId.deviceAddress }
        cacheManager.savePairedDevices(list.toTypedArray())
        listener?.didUnpairDevice()
        foundDevices.clear()
        if (abDeviceConnection is VirtualABDeviceConnection) {
            val newDevices = (abDeviceConnection as VirtualABDeviceConnection).devices?.filter { deviceId ->
                list.none { deviceInfo -> deviceInfo.id.deviceAddress == deviceId.deviceAddress } == true
            } ?: emptyList()
            foundDevices.addAll(newDevices)
            listener?.discoveredDevices(foundDevices)
        }
    }

    override fun connect(deviceId: DeviceId) {
        if (deviceId.deviceConnectionType == DeviceConnectionType.abDevice) {
            abDeviceConnection?.connect(deviceId)
        }
    }

    override fun disconnect(deviceId: DeviceId) {
        if (deviceId.deviceConnectionType == DeviceConnectionType.abDevice) {
            abDeviceConnection?.disconnect(deviceId)
        }
    }

    override fun clearDevicesList() {
        foundDevices.clear()
        listener?.discoveredDevices(foundDevices)
    }

    /**
     * Shared by startScanning and stopScanning. mScanning is the flag that the background clearing
     * loop checks.
     */
    private fun scanDevices(enable: Boolean) {
        if (enable) {
            foundDevices.clear()
            mScanning = true
            if (buildType != "debug") {
                val settings =
                    ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build()
                if (checkAdapterStateOn()) {
                    try {
                        bluetoothLeScanner?.startScan(null, settings, scanCallback)
                        // While scanning, this loop empties foundDevices every 25 seconds, so
                        // devices that stop advertising drop out when the next result is reported.
                        // The loop ends up to 25 seconds after mScanning turns false.
                        GlobalScope.launch(Dispatchers.IO) {
                            while (mScanning) {
                                foundDevices.clear()
                                Thread.sleep(25000)
                            }
                        }
                    } catch (e: java.lang.IllegalStateException) {
                        e.printStackTrace()
                    }
                }

                // Reconnection runs even if the adapter is off. With no selection it uses the
                // first cached paired device; otherwise it uses the cached entry whose address
                // matches the selection.
                if (selectedDeviceId == null) {
                    devices.firstOrNull { it.status == DeviceState.paired }?.let {
                        connect(it.id)
                    }
                } else {
                    devices.firstOrNull { it.id.deviceAddress == selectedDeviceId?.deviceAddress }
                        ?.let {
                            connect(it.id)
                        }
                }
            } else {
                // In debug, a scan finishes at once: the flag is reset and the connection's
                // devices that are not already paired are offered.
                mScanning = false
                val newDevices = abDeviceConnection?.devices?.filter { deviceId ->
                    devices.none { deviceInfo -> deviceInfo.id.deviceAddress == deviceId.deviceAddress } == true
                } ?: emptyList()
                foundDevices.addAll(newDevices)
                listener?.discoveredDevices(foundDevices)
            }
        } else {
            mScanning = false
            if (buildType == "debug") {
                mScanning = false
            } else {
                if (checkAdapterStateOn()) {
                    try {
                        bluetoothLeScanner?.stopScan(scanCallback)
                    } catch (e: java.lang.IllegalStateException) {
                        e.printStackTrace()
                    }
                }
                // Marks the selected device as not on. A later scan result with its address sets
                // it back on.
                abDeviceConnection?.selectedDevice?.apply {
                    on = false
                }
            }
        }
    }

    /**
     * False when initialize has not run or no adapter was found.
     */
    private fun checkAdapterStateOn(): Boolean {
        return mBluetoothAdapter?.isEnabled == true
    }

    /**
     * Returns whatever initializeService gives. It returns null when the user is asked to enable
     * Bluetooth or when there is no adapter.
     */
    override fun initialize(activity: AppCompatActivity): Intent? {
        activityRef = WeakReference(activity)

        // Runs before the adapter lookup, so in debug the first paired device is connected and
        // marked on even when no adapter exists.
        if (abDeviceConnection is VirtualABDeviceConnection) {
            devices.firstOrNull { it.status == DeviceState.paired }?.let {
                connect(it.id)
                abDeviceConnection?.selectedDevice?.on = true
            }
        }

        val bluetoothManager: BluetoothManager? =
            activity.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        mBluetoothAdapter = bluetoothManager?.adapter

        // The enable prompt is shown only when the adapter is off and the BLUETOOTH permission is
        // not granted. Its result returns to the activity under REQUEST_ENABLE_BT.
        mBluetoothAdapter?.let { adapter ->
            if (!adapter.isEnabled && ActivityCompat.checkSelfPermission(
                    activity,
                    android.Manifest.permission.BLUETOOTH
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
                return null
            }
            // The scanner is set only on this path. After an early return it stays null, and the
            // startScan and stopScan calls are skipped through the safe call.
            bluetoothLeScanner = mBluetoothAdapter?.bluetoothLeScanner

            return abDeviceConnection?.initializeService(activity)
        }
        // Reached only when the system returned no adapter.
        Log.d("App", "Error: Bluetooth is currently disabled.  Please enable Bluetooth and restart this application.")
        return null
    }

    /**
     * Once the service is bound, the first cached paired device is reconnected. A selection made
     * earlier is not consulted here.
     */
    override fun onServiceConnected(service: IBinder) {
        abDeviceConnection?.onServiceConnected(service)
        devices.firstOrNull { it.status == DeviceState.paired }?.let {
            connect(it.id)
        }
    }

    override fun onServiceDisconnected() {
        activityRef?.get()?.let {
            abDeviceConnection?.onServiceDisconnected(it)
            abDeviceConnection?.selectedDevice?.on = false
        }
    }

    override fun cancelPairing() {
        abDeviceConnection?.cancelPairing()
    }

    override fun abDeviceDidDisconnect(deviceId: DeviceId) {
        listener?.didDisconnectDevice(deviceId)
    }

    /**
     * Every device whose services are found is reported with status paired, whatever its cached
     * state.
     */
    override fun abServicesDiscovered(deviceId: DeviceId, abDeviceInfo: ABDeviceInfo) {
        listener?.discoveredServices(
            DeviceInfo(
                deviceId,
                deviceId.deviceType,
                DeviceState.paired,
                abDeviceInfo.model,
                abDeviceInfo.manufacturer,
                abDeviceInfo.hasCompass,
                abDeviceInfo.hasTemperature,
                abDeviceInfo.hasPressure
            )
        )
    }

    /**
     * The data object is built only when a listener is set. A missing range or inclination becomes
     * 0.0, and the other fields pass through unchanged, including nulls.
     */
    override fun abDidReceiveData(deviceId: DeviceId, abDeviceMeasurement: ABDeviceMeasurement) {
        listener?.let {
            val deviceData = DeviceData(
                abDeviceMeasurement.range ?: 0.0,
                abDeviceMeasurement.azimuth,
                abDeviceMeasurement.inclination ?: 0.0,
                abDeviceMeasurement.elevationHold,
                abDeviceMeasurement.windageHold,
                abDeviceMeasurement.holdType,
                abDeviceMeasurement.remainingVelocity,
                abDeviceMeasurement.remainingEnergy,
                abDeviceMeasurement.windSpeed,
                abDeviceMeasurement.windDirection,
                deviceId.deviceName
            )

            it.didReceiveData(deviceId, deviceData)
        }
    }

    override fun abDeviceDidPair(deviceId: DeviceId, success: Boolean) {
        if (success) {
            // Snapshot taken before the coroutine starts. The coroutine reads devices again when
            // its response arrives, and then either updates the entry or adds its own.
            val list = devices.toMutableList()

            GlobalScope.launch(Dispatchers.IO) {
                baseUrl?.let {
                    // Built by plain string concatenation, with no URL encoding. Example:
                    // displayName "K10K" and a type ordinal of 0 give
                    // "api/v1.0/baseLink/GetDeviceInfo?deviceModel=K10K&deviceType=0" appended to
                    // baseUrl.
                    val url =
                        URL(it + "api/v1.0/baseLink/GetDeviceInfo?deviceModel=" + deviceId.displayName + "&deviceType=" + deviceId.deviceType.ordinal)
                    try {
                        // Sends the stored token and a fixed version string. IOException and JSON
                        // parse errors are caught below.
                        HttpFactory.getConnection(url, BasemapLibs.getToken(), "5.2.8")
                            .getInputStream().bufferedReader().use { reader ->
                                reader.readText().let { result ->
                                    if (result.isNotEmpty()) {
                                        val response = JSONUtils.GSON.fromJson(
                                            result,
                                            DeviceInfoResponse::class.java
                                        )

                                        val devicesList = devices.toMutableList()
                                        if (devicesList.firstOrNull { it.id.deviceAddress == deviceId.deviceAddress } != null) {
                                            // Sets the response on every entry with a matching
                                            // address, changing the objects that were read, and
                                            // then saves them.
                                            devicesList.forEach {
                                                if (it.id.deviceAddress == deviceId.deviceAddress) {
                                                    it.deviceInfoResponse = response
                                                }
                                            }
                                        } else {
                                            devicesList.add(
                                                DeviceInfo(
                                                    deviceId,
                                                    deviceId.deviceType,
                                                    deviceId.deviceStatus,
                                                    deviceId.deviceName,
                                                    "",
                                                    null,
                                                    null,
                                                    null,
                                                    response
                                                )
                                            )
                                        }

                                        cacheManager.savePairedDevices(devicesList.toTypedArray())
                                        devicesList.firstOrNull { it.id.deviceAddress == deviceId.deviceAddress }
                                            ?.let {
                                                // Called from the IO thread, not the main thread.
                                                listener?.discoveredServices(it)
                                            }
                                    }
                                }
                            }
                    } catch (e: IOException) {
                        Log.d("BaseLink", e.localizedMessage)
                    } catch (e: JsonParseException) {
                        Log.d("BaseLink", e.localizedMessage)
                    }
                }
            }

            // Adds a basic entry, with an empty manufacturer and null capabilities, only when the
            // address is not cached yet. The elvis result is discarded.
            list.firstOrNull { it.id.deviceAddress == deviceId.deviceAddress }
                ?: list.add(
                    DeviceInfo(
                        deviceId,
                        deviceId.deviceType,
                        deviceId.deviceStatus,
                        deviceId.deviceName,
                        "",
                        null,
                        null,
                        null
                    )
                )
            cacheManager.savePairedDevices(list.toTypedArray())
            foundDevices.clear()
            // Runs after the save above, so the newly paired device is already excluded from the
            // rediscovered virtual devices.
            if (abDeviceConnection is VirtualABDeviceConnection) {
                val newDevices =
                    (abDeviceConnection as VirtualABDeviceConnection).devices?.filter { id ->
                        devices.none { deviceInfo -> deviceInfo.id.deviceAddress == id.deviceAddress } == true
                    } ?: emptyList()
                foundDevices.addAll(newDevices)
            }
            // The listener gets the found list even when it is empty. didPairWithDevice below
            // fires for both outcomes, and on success it comes before the HTTP fetch ends.
            listener?.discoveredDevices(foundDevices)
        }
        listener?.didPairWithDevice(deviceId, success)
    }

    override fun abDeviceDidConnect(deviceId: DeviceId) {
        listener?.didConnectToDevice(deviceId)
    }

    /**
     * A selection is reported to the listener the same way as a connection.
     */
    override fun abDidSelectDevice(deviceId: DeviceId) {
        listener?.didConnectToDevice(deviceId)
    }

    private val scanCallback: ScanCallback = object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            // Matching is by case-sensitive substring, so any name that contains one of these
            // strings passes. For example, a name containing "KILO-6K-10X" already matches the
            // earlier "KILO-6K" check.
            if (result == null) return
            // Only devices advertising a supported model name are taken into account
            if (true == result.device.name?.contains("BDX") ||
                true == result.device.name?.contains("K10K") ||
                true == result.device.name?.contains("K8K") ||
                true == result.device.name?.contains("K5K") ||
                true == result.device.name?.contains("K3K") ||
                true == result.device.name?.contains("KILO-4K") ||
                true == result.device.name?.contains("KILO-6K") ||
                true == result.device.name?.contains("KILO-6K-10X") ||
                true == result.device.name?.contains("K6K") ||
                true == result.device.name?.contains("GeoPro")
            ) {
                // Seeing the selected device advertise marks it on again, which undoes the reset
                // done by stopScanning.
                selectedDeviceId?.let {
                    if (it.deviceAddress == result.device.address) {
                        abDeviceConnection?.selectedDevice?.apply {
                            on = true
                        }
                    }
                }

                // A device is added only if its address is neither paired nor already found, so
                // repeated advertisements do not create duplicates.
                if (devices.firstOrNull { it.id.deviceAddress == result.device.address } == null) {
                    if (foundDevices.firstOrNull { it.deviceAddress == result.device.address } == null) {
                        // The model name from LrfDeviceData is used for both the display name and
                        // the image URL.
                        val modelName = LrfDeviceData.get_model_name_string(result.device.name)
                        val deviceId = DeviceId(
                            deviceName = result.device.name,
                            deviceAddress = result.device.address,
                            deviceConnectionType = DeviceConnectionType.abDevice,
                            deviceType = DeviceType.rangeFinder,
                            imageUrl = baseUrl + "api/v1.0/baseLink/GetDeviceImage?deviceModel=" + modelName,
                            displayName = modelName,
                        )
                        foundDevices.add(deviceId)
                    }
                }
            }

            // Runs for every non-null result, including those that fail the name filter, so the
            // listener can receive the same list many times.
            listener?.discoveredDevices(foundDevices)
            abDeviceConnection?.devices = foundDevices

        }
    }

    companion object {
        /**
         * Request code for the enable-Bluetooth prompt started in initialize.
         */
        const val REQUEST_ENABLE_BT = 1
    }
}
