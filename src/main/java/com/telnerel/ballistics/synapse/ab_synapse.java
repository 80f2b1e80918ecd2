/*
 * Static fields shared across the app hold Bluetooth LE rangefinder connection flags, the service
 * reference, device identity and packet size.
 */
package com.telnerel.ballistics.synapse;

import android.app.Activity;

public class ab_synapse extends Activity {

    public static boolean rangefinder_connect_thread_running = false;
    public static BluetoothLeService mBluetoothLeService;
    public static boolean btIsConnecting = false;
    /**
     * Address and name start empty rather than null, so string methods on them work before any
     * device is set.
     */
    public static String rangefinderAddress = "";
    public static String rangefinderName = "";
    public static boolean btConnected = false;
    public static final int BLE_PACKET_SIZE = 20;
}
