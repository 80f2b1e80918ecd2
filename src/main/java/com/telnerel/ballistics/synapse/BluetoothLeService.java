/*
 * Runs as a bound Android service that owns one BLE GATT connection to a rangefinder and talks to
 * it through a serial-style pair of characteristics, TX for writes and RX for notifications.
 * Outgoing commands get a checksum and CR terminator, then go out in pieces of at most 20 bytes:
 * the static pendingData, writeOffset and writeLength carry the progress between sendChunk and the
 * write callback. Incoming RX bytes build up in the static rxBuffer until a CR, then go to
 * LrfDeviceData.parseRxData, and some replies trigger a broadcast. Connection, discovery and
 * notification events are sent to the app as broadcast intents and mirrored in static flags on
 * ab_synapse. The usual order is initialize, then connect, then service discovery, which enables
 * RX notifications.
 */
package com.telnerel.ballistics.synapse;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothLeService extends Service {
    /**
     * Full command bytes still being written; onCharacteristicWrite reads the next piece from here
     * starting at writeOffset, so a new command resets all three statics before its first
     * sendChunk.
     */
    public static byte[] pendingData;
    public static int writeOffset;
    public static int writeLength;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public String deviceAddress;
    /**
     * 0 before any connect, set to 1 (the value of BluetoothProfile.STATE_CONNECTING) by connect,
     * then to the STATE_CONNECTED or STATE_DISCONNECTED values by the callback.
     */
    public int connectionState = 0x0;
    /**
     * True only after connect reopened the same address with connectGatt's autoConnect flag set.
     */
    public boolean autoConnect = false;
    public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
    public static final String ACTION_NOTIFICATIONS_ENABLED = "ACTION_NOTIFICATIONS_ENABLED";
    public static final UUID rxUuid = UUID.fromString(GattAttributes.CHAR_RX_BUF);
    public static final UUID txUuid = UUID.fromString(GattAttributes.CHAR_TX_BUF);
    /**
     * Holds the RX line being built; a ':' restarts it, and it is not cleared after a CR, so it
     * keeps its last content until the next ':'.
     */
    public static String rxBuffer = "";

    /**
     * The command goes out twice. Each pass resets the shared write state, so a second pass that
     * starts before the first finishes restarts the piece sequence from offset 0.
     */
    public void send_rangefinder_pin_code(int pinCode) {
        String cmd = String.format(":PN,%d", pinCode);

        for (int i = 0; i < 2; i++) {
            String command = this.appendChecksum(cmd);
            byte[] buffer = command.getBytes();
            String text = new String(buffer, StandardCharsets.UTF_8);

            pendingData = buffer;
            writeOffset = 0;
            writeLength = buffer.length;

            this.sendChunk(buffer);
        }
    }

    /**
     * Computes a code from the bytes of ab_synapse.rangefinderName and sends it as a ":DU,<code>"
     * command. The int arithmetic may overflow and wrap without error.
     */
    public void send_unlock_command() {
        int pinCode = 0;
        byte[] nameInBytes = ab_synapse.rangefinderName.getBytes();
        for (int i = 0; i < ab_synapse.rangefinderName.length(); i++) {
            int sum = nameInBytes[i] + pinCode;

            // Each step mixes the running value with the current name byte, so the result depends
            // on the order of the characters as well as on which characters appear.
            pinCode += ((pinCode % 12) * 13 + sum + 2) * 432;
        }

        // The sign is removed after scaling so the formatted number has no minus sign.
        // Integer.MIN_VALUE would stay negative, because negating it wraps back to itself.
        pinCode *= 3;

        if (pinCode < 0)
            pinCode *= -1;

        String cmd = String.format(":DU,%d", pinCode);
        // Names that contain this substring get their code from a second formula with other
        // constants, and its result replaces the command built above.
        if (ab_synapse.rangefinderName.contains("GeoPro")) {
            pinCode = 0;
            nameInBytes = ab_synapse.rangefinderName.getBytes();
            for (int i = 0; i < ab_synapse.rangefinderName.length(); i++) {
                int sum = nameInBytes[i] + pinCode;

                pinCode += ((pinCode % 34) * 11 + sum + 7) * 570;
            }

            pinCode *= 3;

            if (pinCode < 0)
                pinCode *= -1;

            cmd = String.format(":DU,%d", pinCode);
        }
        // The unlock command follows the same send path as the pin command, but it is written
        // once.
        String command = this.appendChecksum(cmd);
        byte[] buffer = command.getBytes();
        String text = new String(buffer, StandardCharsets.UTF_8);

        pendingData = buffer;
        writeOffset = 0;
        writeLength = buffer.length;

        this.sendChunk(buffer);

        Log.d("Synapse", "Device unlocked...");
    }

    /**
     * XORs every character of the command, then the CR that ends the frame, then 0xAB. Example
     * ":PN,5": 0x3A^0x50^0x4E^0x2C^0x35 = 0x3D, then ^0x0D = 0x30, then ^0xAB = 0x9B, which gives
     * ":PN,5,9B\r".
     */
    public final String appendChecksum(String command) {
        int checksum = 0;
        for (int i = 0; i < command.length(); i++)
            checksum = checksum ^ (int) command.charAt(i);

        checksum = checksum ^ (int) '\r' ^ 0xAB;

        // %02X writes exactly two upper-case hex digits, since the XOR of byte-range characters
        // fits in 8 bits. The CR terminates the frame, and the receiving side splits frames on it.
        return String.format("%s,%02X\r", command, checksum);
    }

    /**
     * Static, so it takes the service instance; despite its name the parameter is the service, not
     * a BluetoothGatt. It does nothing until both adapter and connection exist.
     */
    public static void enableNotifications(BluetoothLeService bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt.bluetoothAdapter == null || bluetoothGatt.bluetoothGatt == null) {
            Log.w("BluetoothLeService", "BluetoothAdapter not initialized (set notifications)");
            return;
        }
        if (characteristic == null) {
            Log.w("BluetoothLeService", "Null characteristic found");
            return;
        }
        // This only turns on local delivery to onCharacteristicChanged. The peripheral still sends
        // nothing until its client configuration descriptor is written.
        bluetoothGatt.bluetoothGatt.setCharacteristicNotification(characteristic, true);
        try {
            // Only RX gets its descriptor written. A missing descriptor makes getDescriptor return
            // null, and the NullPointerException is caught below. Success is reported through
            // onDescriptorWrite.
            if (GattAttributes.UUID_CHAR_RX_BUF.equals(characteristic.getUuid())) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                bluetoothGatt.bluetoothGatt.writeDescriptor(descriptor);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when there is no connection, which logServices treats as nothing to do.
     */
    public final List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null) {
            return null;
        }

        return this.bluetoothGatt.getServices();
    }

    /**
     * Walks every discovered service and characteristic, logging each UUID. It enables
     * notifications when RX is found and marks ab_synapse.btIsConnecting when TX is found. It
     * works on the service held in ab_synapse.mBluetoothLeService, not on this one.
     */
    private void logServices(List<BluetoothGattService> services) {
        if (services == null) return;

        try {
            List<Map<String, String>> gattServiceData = new ArrayList<>();
            List<List<Map<String, String>>> gattCharacteristicData = new ArrayList<>();
            List<BluetoothGattCharacteristic> charas = new ArrayList<>();

            for (BluetoothGattService gattService : services) {
                HashMap<String, String> currentServiceData = new HashMap<>();
                String uuid = gattService.getUuid().toString();
                currentServiceData.put(
                        "NAME", GattAttributes.lookup(uuid, "Unknown Service")
                );
                currentServiceData.put("UUID", uuid);
                gattServiceData.add(currentServiceData);

                List<Map<String, String>> gattCharacteristicGroupData = new ArrayList<>();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                charas = new ArrayList<>();

                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<>();

                    uuid = gattCharacteristic.getUuid().toString();
                    currentCharaData.put("NAME", GattAttributes.lookup(uuid, "Unknwon Characteristic"));
                    currentCharaData.put("UUID", uuid);
                    gattCharacteristicGroupData.add(currentCharaData);

                    Log.d("BLE", "Discovered UUID: " + gattCharacteristic.getUuid().toString());

                    // UUIDs are compared as strings ignoring case, because UUID.toString gives
                    // lower case and the constant may not.
                    if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(GattAttributes.CHAR_RX_BUF)) {
                        BluetoothGattCharacteristic rxCharacteristic = gattService.getCharacteristic(rxUuid);
                        BluetoothLeService.enableNotifications(ab_synapse.mBluetoothLeService, rxCharacteristic);
                        Log.d("Synapse", "---------- Rx Found ----------");
                    }

                    if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(GattAttributes.CHAR_TX_BUF)) {
                        BluetoothGattCharacteristic txCharacteristic = gattService.getCharacteristic(txUuid);
                        ab_synapse.btIsConnecting = true;
                        Log.d("Synapse", "---------- Tx Found ----------");
                    }
                }
                gattCharacteristicData.add(gattCharacteristicGroupData);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends only the first 20 bytes of the given buffer, the payload that fits the default 23-byte
     * ATT MTU. Whatever is left is sent later from onCharacteristicWrite.
     */
    public final void sendChunk(byte[] buffer) {
        byte[] chunk;

        if (buffer.length > 20) {
            chunk = Arrays.copyOfRange(buffer, 0, 20);
        } else {
            chunk = Arrays.copyOfRange(buffer, 0, buffer.length);
        }

        try {
            BluetoothGattService gattService = this.bluetoothGatt.getService(GattAttributes.UUID_CHAR_RT_SER);
            if (gattService == null) {
                Log.w("BluetoothLeService", "Tx service not found!");
                return;
            }
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(GattAttributes.UUID_CHAR_TX_BUF);
            if (characteristic == null) {
                Log.d("BluetoothLeService", "Tx characteristic not found!");
                return;
            }
            // The offset moves forward before the write is issued. If the service or
            // characteristic is missing, the method returns first and the offset stays where it
            // was.
            writeOffset += chunk.length;

            characteristic.setValue(chunk);

            // One write may be outstanding at a time. The next piece is sent only from
            // onCharacteristicWrite, so a piece never overlaps the previous one.
            this.bluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
        }
    }

    public final void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        this.sendBroadcast(intent);
    }

    /**
     * Treats RX values as a byte stream. Only letters, digits and the characters ":+-,. " plus CR
     * are kept, and any other byte is dropped. A notification from any other characteristic sends
     * an ACTION_DATA_AVAILABLE broadcast with a "D,----" extra.
     */
    public static void handleCharacteristicData(final BluetoothLeService btSerivce, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        final String rxUuidStr = UUID.fromString(GattAttributes.CHAR_RX_BUF).toString();

        if (characteristic != null) {
            if (characteristic.getUuid().toString().equals(rxUuidStr)) {
                final byte[] data = characteristic.getValue();

                for (int i = 0; i < data.length; i++) {
                    try {
                        String test = new String(data, "ISO-8859-1");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Bytes are widened to int first, so bytes of 0x80 and above become negative
                    // and never match.
                    if (Character.isAlphabetic(data[i]) || Character.isDigit(data[i])
                            || data[i] == '\r'
                            || data[i] == ':'
                            || data[i] == '+'
                            || data[i] == '-'
                            || data[i] == ' '
                            || data[i] == ','
                            || data[i] == '.') {

                        // A ':' starts a new message
                        if (data[i] == ':') {
                            // A message may span several notifications; rxBuffer carries the
                            // partial message between calls until its CR arrives.
                            rxBuffer = ":";
                        } else if (data[i] == '\r') {
                            // The line is parsed every time a CR arrives, but a broadcast follows
                            // only for ":AB," or ":SL," replies.
                            LrfDeviceData.parseRxData(rxBuffer);
                            if (rxBuffer.contains(":AB,")) {
                                btSerivce.broadcastAction(ACTION_DATA_AVAILABLE);
                            }
                            if (rxBuffer.contains(":SL,")) {
                                btSerivce.broadcastAction(ACTION_DATA_AVAILABLE);
                            }
                        } else {
                            rxBuffer = rxBuffer + String.format("%c", data[i]);
                        }
                    }
                }
            } else {
                intent.putExtra("EXTRA_DATA", String.format("D,----"));
                btSerivce.sendBroadcast(intent);
            }
        }
    }

    /**
     * Besides releasing the connection, it clears the ab_synapse connection flags. No disconnect
     * callback will follow for the closed connection, so these flags are reset here instead.
     */
    public void close() {
        if (bluetoothGatt == null) {
            return;
        } else {
            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
            this.autoConnect = false;

            Log.d("BLE", "BT Connection Closed...");
            ab_synapse.btConnected = false;
            ab_synapse.btIsConnecting = false;
        }
    }

    /**
     * Returns true only for a new connection attempt. Reusing the last address with a live
     * connection goes through the branch below, which always returns false.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null) {
            Log.w("BluetoothLeService", "BluetoothAdapter not initialized (connect)...");
            return false;
        }
        if (address == null) {
            Log.w("BluetoothLeService", "Bluetooth address not specified...");
            return false;
        }
        // The same device with an existing connection is closed and reopened with autoConnect set.
        // connectionState and autoConnect are still read after close, which only clears
        // autoConnect.
        if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
            this.close();
            if (connectionState == 0x1 && autoConnect) {
                Log.d("BLE", "Connect: Auto-connect enabled... not mantually trying to connect...");
            } else {
                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O
                    // TRANSPORT_LE forces an LE link on dual-mode devices, and the PHY mask asks
                    // for the 1M PHY. Each overload exists only from the API level checked.
                    bluetoothGatt = device.connectGatt(this, true, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
                    Log.d("BLE", "Connect: Android O method...");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bluetoothGatt = device.connectGatt(this, true, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    Log.d("BLE", "Connect: Android M method...");
                } else
                {
                    bluetoothGatt = device.connectGatt(this, true, gattCallback);
                    Log.d("BLE", "Connect: Old Android method... < Version M...");
                }
                connectionState = 0x1;
                autoConnect = true;
                deviceAddress = address;
            }
            return false;
        }
        // Here connectGatt has autoConnect false, so a direct connection is attempted at once
        // instead of waiting for the device to show up.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d("BluetoothLeService", "Device not found.  Unable to connect.");
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android O
            bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
            Log.d("BLE", "Connect: Android O method...");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            Log.d("BLE", "Connect: Android M method...");
        } else {
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
            Log.d("BLE", "Connect: Old Android method... < Version M...");
        }
        deviceAddress = address;
        connectionState = 0x1;
        autoConnect = false;
        return true;
    }

    /**
     * Returned from onBind, so a bound client can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Must succeed before connect, which refuses to run while bluetoothAdapter is null. The
     * manager is fetched only once, but the adapter is read again on each call.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e("BluetoothLeService", "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("BluetoothLeService", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Declared after the methods but set during construction, so it exists before any connect.
     */
    public final BluetoothGattCallback gattCallback = new GattCallback();

    public final LocalBinder binder = new LocalBinder();

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Closes the connection when the last client unbinds, so no connection stays open past the
     * binding.
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * Receives the Android GATT events on a binder thread and turns them into broadcasts, state
     * updates and the next write piece.
     */
    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {

        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Runs after every completed write, whatever the status. With 25 bytes pending, the
            // first piece moves writeOffset to 20, then the remaining 5 bytes are copied and sent,
            // which brings it to 25 and ends the loop.
            if (writeOffset < writeLength) {
                if ((writeOffset - writeLength) >= 20) {
                    byte[]chunk = Arrays.copyOfRange(pendingData, writeOffset, writeOffset + 20);
                    sendChunk(chunk);
                } else {
                    byte[] chunk = new byte[writeLength - writeOffset];
                    chunk = Arrays.copyOfRange(pendingData, writeOffset, writeOffset + chunk.length);
                    sendChunk(chunk);
                }
            }

            boolean test = ab_synapse.btConnected;
        }

        /**
         * Keeps connectionState and the ab_synapse flags in line with the link, and starts service
         * discovery once connected.
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        connectionState = BluetoothProfile.STATE_CONNECTED;

                        broadcastAction(ACTION_GATT_CONNECTED);

                        ab_synapse.btConnected = true;
                        Log.i("BluetoothLeService", "Connected to device... discovering services...");
                        // This pause blocks the callback thread for one second before discovery
                        // begins.
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                        }

                        try {
                            // Discovery runs in the background, so the list logged right away may
                            // be empty. onServicesDiscovered walks it again when discovery
                            // completes.
                            boolean result = bluetoothGatt.discoverServices();

                            logServices(ab_synapse.mBluetoothLeService.getServices());
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }

                        break;
                    // No close here, so the connection object stays held and a later connect to
                    // the same address takes the reopen path.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;

                        ab_synapse.btConnected = false;
                        ab_synapse.btIsConnecting = false;

                        Log.i("BluetoothLeService", "Disconnected from device...");
                        broadcastAction(ACTION_GATT_DISCONNECTED);
                        break;
                    default:
                        Log.i("BluetoothLeService", "onConnectionStateChange: No state change detected");
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * This is the point where notifications are set up for sure, since logServices finds RX
         * and writes its descriptor. Listeners learn of it through the broadcast.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logServices(ab_synapse.mBluetoothLeService.getServices());
                broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w("BluetoothLeService", "onServicesDiscovered received: " + status);
            }
        }

        /**
         * RX notifications arrive here, and their data is parsed the same way as a successful
         * read.
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            Log.d("onCharacteristicChanged", "Received data...");
            handleCharacteristicData(BluetoothLeService.this, characteristic);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleCharacteristicData(BluetoothLeService.this, characteristic);
            }
        }

        /**
         * Only the RX descriptor is ever written, so a successful write here means RX
         * notifications are active.
         */
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            Log.d("BluetoothLeService", "Descriptor Written");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastAction(ACTION_NOTIFICATIONS_ENABLED);
            }
        }
    }
}
