/*
 * Bridges a Bluetooth LE rangefinder service to an ABDeviceListener, turning service broadcasts
 * into listener callbacks and driving pairing and connection through the shared ab_synapse state.
 * initializeService registers the broadcast receiver and returns the Intent the caller binds with,
 * and onServiceConnected then stores the bound service in ab_synapse. pairDevice connects and
 * creates a PIN, which the receiver sends once services are discovered; finishPairing checks the
 * PIN and calls connect. connect starts a background loop that retries the connection every two
 * seconds until disconnect, cancelPairing or onServiceDisconnected clears
 * rangefinder_connect_thread_running. The connected flag is written both by that loop on an IO
 * thread and by the receiver on the main thread.
 */
package com.mobile.basemap.ab

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.telnerel.ballistics.synapse.BluetoothLeService
import com.telnerel.ballistics.synapse.LrfDeviceData
import com.telnerel.ballistics.synapse.ab_synapse
import com.mobile.basemap.DeviceId
import com.mobile.basemap.DeviceState

import java.security.SecureRandom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// MARK: - ABDeviceConnection Implementation
class ABDeviceConnection : IABDeviceConnection {
    /**
     * Every callback is made with a safe call, so while this is null all events are dropped
     * without error.
     */
    override var listener: ABDeviceListener? = null
    /**
     * Set by pairDevice and connect and cleared by disconnect, cancelPairing and
     * onServiceDisconnected; receiver callbacks reach the listener only while it is non-null.
     */
    override var selectedDevice: DeviceId? = null
    override var devices: List<DeviceId> = emptyList()
    /**
     * Gates the retry loop in connect: it tries a new connection only while this is false, so
     * clearing it on a disconnect broadcast makes the loop try again on its next pass.
     */
    @Volatile
    private var connected = false

    // Identifies the most recently started retry loop; an older loop ends when this changes.
    @Volatile
    private var connectLoopId = 0

    override val isConnected: Boolean get() = connected

    // BroadcastReceiver for handling BLE events
    private val mGattUpdateReceiver = object : BroadcastReceiver() {
        // Handles only the actions added in makeGattUpdateIntentFilter; any other action matches
        // no branch and is ignored.
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            when {
                BluetoothLeService.ACTION_GATT_CONNECTED == action -> {
                    Log.d("ABDeviceConnection", "Device connected...")
                    // The device is marked on before the listener is told, so the callback sees
                    // the updated flag.
                    selectedDevice?.on = true
                    selectedDevice?.let { device ->
                        listener?.abDeviceDidConnect(device)
                    }
                }
                BluetoothLeService.ACTION_GATT_DISCONNECTED == action -> {
                    // The loop in connect, if still running, will try to reconnect within its next
                    // two-second pass.
                    connected = false
                    ab_synapse.mBluetoothLeService?.close()
                    Log.d("ABDeviceConnection", "Device disconnected...")
                    selectedDevice?.on = false
                    selectedDevice?.let { device ->
                        listener?.abDeviceDidDisconnect(device)
                    }
                }
                BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED == action -> {
                    // Send PIN if available
                    if (selectedDevice?.deviceStatus == DeviceState.available && 
                        selectedDevice?.pin != null) {
                        // Runs only during pairing, while the device is still available rather
                        // than paired and pairDevice has stored a PIN. The PIN is read again
                        // inside the delayed block, so if selectedDevice is cleared within the 100
                        // ms, nothing is sent.
                        Handler().postDelayed({
                            selectedDevice?.pin?.let { pin ->
                                ab_synapse.mBluetoothLeService?.send_rangefinder_pin_code(pin)
                            }
                        }, 100)
                    }
                    Log.d("ABDeviceConnection", "LRF Ready...")
                    Log.d("ABDeviceConnection", "Manufacturer: ${LrfDeviceData.get_manufacturer_name_string(ab_synapse.rangefinderName)}")
                    Log.d("ABDeviceConnection", "Model       : ${LrfDeviceData.get_model_name_string(ab_synapse.rangefinderName)}")
                    if (LrfDeviceData.has_compass(ab_synapse.rangefinderName)) {
                        Log.d("ABDeviceConnection", "Model: Device contains a compass")
                    } else {
                        Log.d("ABDeviceConnection", "Model: Device does not contain a compass")
                    }
                    if (LrfDeviceData.has_temperature(ab_synapse.rangefinderName)) {
                        Log.d("ABDeviceConnection", "Model: Device contains a temperature sensor")
                    } else {
                        Log.d("ABDeviceConnection", "Model: Device does not contain a temperature sensor")
                    }
                    if (LrfDeviceData.has_pressure(ab_synapse.rangefinderName)) {
                        Log.d("ABDeviceConnection", "Model: Device contains a pressure sensor")
                    } else {
                        Log.d("ABDeviceConnection", "Model: Device does not contain a pressure sensor")
                    }
                    
                    // Notify listener that services are discovered
                    selectedDevice?.let { device ->
                        listener?.abServicesDiscovered(device, ABDeviceInfo(
                            LrfDeviceData.get_manufacturer_name_string(ab_synapse.rangefinderName),
                            LrfDeviceData.get_model_name_string(ab_synapse.rangefinderName),
                            LrfDeviceData.has_compass(ab_synapse.rangefinderName),
                            LrfDeviceData.has_temperature(ab_synapse.rangefinderName),
                            LrfDeviceData.has_pressure(ab_synapse.rangefinderName)
                        ))
                    }
                }
                BluetoothLeService.ACTION_DATA_AVAILABLE == action -> {
                    // Extract data, dropping invalid readings
                    val range = getValueOrNull(LrfDeviceData.get_range_in_yards())
                    // Range uses the default check, so a range of 0 or below becomes null, while
                    // angles may be negative: an azimuth of -12.5 is kept and only exactly -999.0
                    // is dropped.
                    val azimuth = getValueOrNull(LrfDeviceData.get_azimuth_in_degrees(), allowNegative = true)
                    val inclination = getValueOrNull(LrfDeviceData.get_inclination_in_degrees(), allowNegative = true)
                    val elevationHold = getValueOrNull(LrfDeviceData.get_elevation_hold())
                    val windageHold = getValueOrNull(LrfDeviceData.get_windage_hold())
                    // A hold string containing "error" in any letter case, such as "Error",
                    // becomes null.
                    val holdAsString = getValueOrNull(LrfDeviceData.get_hold_as_string())
                    val remainingVelocity = getValueOrNull(LrfDeviceData.get_remaining_velocity_in_fps())
                    val remainingEnergy = getValueOrNull(LrfDeviceData.get_remaining_energy_in_ft_lbs())
                    
                    // Wind measurements (if pressure sensor available)
                    val windSpeed = if (LrfDeviceData.has_pressure(ab_synapse.rangefinderName)) {
                        getValueOrNull(LrfDeviceData.get_wind_speed_in_mph())
                    } else null
                    val windDirection = if (LrfDeviceData.has_pressure(ab_synapse.rangefinderName)) {
                        getValueOrNull(LrfDeviceData.get_wind_direction_in_degrees())
                    } else null
                    
                    Log.d("ABDeviceConnection", "Range             : $range")
                    Log.d("ABDeviceConnection", "Azimuth           : $azimuth")
                    Log.d("ABDeviceConnection", "Inclination       : $inclination")
                    Log.d("ABDeviceConnection", "Elevation Hold    : $elevationHold")
                    Log.d("ABDeviceConnection", "Windage Hold      : $windageHold")
                    Log.d("ABDeviceConnection", "Hold Type         : $holdAsString")
                    Log.d("ABDeviceConnection", "Remaining Velocity: $remainingVelocity")
                    Log.d("ABDeviceConnection", "Remaining Energy  : $remainingEnergy")
                    Log.d("ABDeviceConnection", "Wind Speed        : $windSpeed")
                    Log.d("ABDeviceConnection", "Wind Direction    : $windDirection")
                    Log.d("ABDeviceConnection", "----------------------------------\n")
                    
                    // A measurement is delivered even when every field has been dropped to null.
                    selectedDevice?.let { device ->
                        listener?.abDidReceiveData(device, ABDeviceMeasurement(
                            range,
                            azimuth,
                            inclination,
                            elevationHold,
                            windageHold,
                            holdAsString,
                            remainingVelocity,
                            remainingEnergy,
                            windSpeed,
                            windDirection
                        ))
                    }
                }
                BluetoothLeService.ACTION_NOTIFICATIONS_ENABLED == action -> {
                    // The unlock command goes out each time the service reports that notifications
                    // are enabled.
                    ab_synapse.mBluetoothLeService.send_unlock_command()
                }
            }
        }
    }
    
    // Returns the value unless it is an invalid reading (non-positive, -999 sentinel or error text)
    private fun <T> getValueOrNull(value: T, allowNegative: Boolean = false): T? {
        // Numbers are checked against the rules for their kind, strings are checked for error
        // text, and any other type, such as a Boolean, gives null. For example, Int 0 fails the
        // first check and gives null, 3.5 is returned, and with allowNegative a Double -999.0
        // gives null while -4.0 is returned.
        return when (value) {
            is Number -> {
                if (!allowNegative && value.toDouble() <= 0.0) null
                else if (allowNegative && value == -999.0) null
                else if (!allowNegative && value == 0) null
                else value
            }
            is String -> {
                if (value.contains("error", ignoreCase = true)) null
                else value
            }
            else -> null
        }
    }
    
    /**
     * Returns null when no service is bound, when a guard fails, or when connect returns false;
     * otherwise it returns the new PIN, which the caller must pass back to finishPairing.
     */
    override fun pairDevice(deviceId: DeviceId): Int? {
        if (ab_synapse.mBluetoothLeService == null) return null
        
        // Name and address are written to shared state even when no connection is tried, so a
        // later connect call finds an address set and takes its else branch.
        ab_synapse.rangefinderName = deviceId.deviceName
        ab_synapse.rangefinderAddress = deviceId.deviceAddress
        
        // Tries a connection only with a real address and while the service is neither connected
        // nor still connecting.
        if (ab_synapse.rangefinderAddress != null && !ab_synapse.btConnected && 
            !ab_synapse.btIsConnecting && ab_synapse.mBluetoothLeService != null &&
            ab_synapse.rangefinderAddress != "null" && ab_synapse.rangefinderAddress != "") {
            
            connected = ab_synapse.mBluetoothLeService?.connect(ab_synapse.rangefinderAddress) ?: false
            if (connected) {
                // The PIN is only stored here; the receiver sends it once the services-discovered
                // broadcast arrives.
                val pin = sendPin()
                selectedDevice = deviceId
                selectedDevice?.pin = pin
                selectedDevice?.on = true
                return pin
            }
        }
        return null
    }
    
    /**
     * Pairing succeeds only when both the address and the PIN match the selected device. On a
     * mismatch the listener gets false for the given id and no state changes.
     */
    override fun finishPairing(deviceId: DeviceId, pin: Int) {
        if (selectedDevice?.deviceAddress == deviceId.deviceAddress && 
            pin == selectedDevice?.pin) {
            selectedDevice?.deviceStatus = DeviceState.paired
            selectedDevice?.on = true
            listener?.abDeviceDidPair(selectedDevice!!, true)
            // Because the address is still set, connect takes its else branch. It disconnects,
            // which clears the address and selectedDevice, and then calls itself again. That
            // second call takes the first branch and starts the retry loop.
            connect(selectedDevice!!)
        } else {
            listener?.abDeviceDidPair(deviceId, false)
        }
    }
    
    /**
     * Only disconnects; deviceStatus is left unchanged.
     */
    override fun unpairDevice(deviceId: DeviceId) {
        disconnect(deviceId)
    }
    
    /**
     * Resets the same shared state as disconnect but needs no address match and sends no listener
     * callback; a running retry loop ends at its next check of the flag.
     */
    override fun cancelPairing() {
        ab_synapse.mBluetoothLeService?.close()
        ab_synapse.rangefinder_connect_thread_running = false
        ab_synapse.rangefinderName = ""
        ab_synapse.rangefinderAddress = ""
        selectedDevice = null
        connected = false
    }
    
    /**
     * A new connection starts only when no address is recorded. Otherwise, if a device is
     * selected, it is disconnected first and connect runs again; with no device selected but an
     * address set, the call does nothing.
     */
    override fun connect(deviceId: DeviceId) {
        if (ab_synapse.rangefinderAddress == "null" || ab_synapse.rangefinderAddress == "" || 
            ab_synapse.rangefinderAddress == null) {
            
            ab_synapse.rangefinderName = deviceId.deviceName
            ab_synapse.rangefinderAddress = deviceId.deviceAddress
            connected = false
            ab_synapse.rangefinder_connect_thread_running = true
            selectedDevice = deviceId
            selectedDevice?.on = true
            
            listener?.abDidSelectDevice(deviceId)
            
            // Keep retrying the connection until it is stopped
            val loopId = ++connectLoopId
            GlobalScope.launch(Dispatchers.IO) {
                while (ab_synapse.rangefinder_connect_thread_running && loopId == connectLoopId) {
                    if (!connected) {
                        if (ab_synapse.rangefinderAddress != null) {
                            if (!ab_synapse.btConnected && !ab_synapse.btIsConnecting && !connected) {
                                if (ab_synapse.mBluetoothLeService != null && ab_synapse.rangefinderAddress != "null" && ab_synapse.rangefinderAddress != "") {
                                    connected = ab_synapse.mBluetoothLeService?.connect(ab_synapse.rangefinderAddress) ?: false
                                }
                                Thread.sleep(2000)
                            } else {
                                Thread.sleep(2000)
                            }
                        } else {
                            Thread.sleep(2000)
                        }
                    } else {
                        Thread.sleep(2000)
                    }
                }
            }
        } else {
            if (selectedDevice != null) {
                selectedDevice?.let { disconnect(it) }
                connect(deviceId)
            }
        }
    }
    
    /**
     * Does nothing unless a device is selected and the addresses match. The listener is told
     * through abDidSelectDevice with on set to false, and connect relies on this method clearing
     * the address.
     */
    override fun disconnect(deviceId: DeviceId) {
        if (selectedDevice == null) return
        
        if (selectedDevice!!.deviceAddress == deviceId.deviceAddress) {
            ab_synapse.mBluetoothLeService?.close()
            ab_synapse.rangefinder_connect_thread_running = false
            ab_synapse.rangefinderName = ""
            ab_synapse.rangefinderAddress = ""
            selectedDevice = null
            connected = false
            deviceId.on = false
            listener?.abDidSelectDevice(deviceId)
        }
    }
    
    /**
     * Must run before the service is bound and paired with onServiceDisconnected.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
     */
    override fun initializeService(activity: AppCompatActivity): Intent {
        // Register the GATT update receiver
        ContextCompat.registerReceiver(
            activity,
            mGattUpdateReceiver,
            makeGattUpdateIntentFilter(),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        return Intent(activity.applicationContext, BluetoothLeService::class.java)
    }
    
    override fun onServiceConnected(service: IBinder) {
        // If the binder is not the service's LocalBinder, the service is stored as null, and
        // pairDevice then returns null.
        ab_synapse.mBluetoothLeService = (service as? BluetoothLeService.LocalBinder)?.service
        if (ab_synapse.mBluetoothLeService != null) {
            if (!ab_synapse.mBluetoothLeService!!.initialize()) {
                Log.d("App", "Unable to initialize Bluetooth")
            }
        }
    }
    
    /**
     * Clears the shared state and stops the retry loop, but does not call the listener. The
     * receiver must have been registered by initializeService, since unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    override fun onServiceDisconnected(activity: AppCompatActivity) {
        ab_synapse.mBluetoothLeService?.close()
        ab_synapse.rangefinder_connect_thread_running = false
        ab_synapse.rangefinderName = ""
        ab_synapse.rangefinderAddress = ""
        selectedDevice = null
        
        // Unregister the GATT update receiver
        activity.unregisterReceiver(mGattUpdateReceiver)
    }
    
    /**
     * Only generates a number and returns a new one on each call; the sending happens in the
     * receiver after service discovery.
     */
    override fun sendPin(): Int {
        return SecureRandom().nextInt(89) + 10 // Random PIN between 10 and 98
    }
    
    /**
     * Must list every action handled in onReceive, since only broadcasts matching this filter are
     * delivered.
     */
    private fun makeGattUpdateIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(BluetoothLeService.ACTION_GATT_CONNECTED)
            addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED)
            addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED)
            addAction(BluetoothLeService.ACTION_DATA_AVAILABLE)
            addAction(BluetoothLeService.ACTION_NOTIFICATIONS_ENABLED)
        }
    }
}
