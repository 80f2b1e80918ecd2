/*
 * Holds GATT UUID strings, UUID constants parsed from three of them, and a name table that lookup
 * searches by exact string key.
 */
package com.telnerel.ballistics.synapse;

import java.util.HashMap;
import java.util.UUID;

public class GattAttributes
{
    public static HashMap<String, String> attributeNames = new HashMap();

    // Constant UUID definitions
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static String CHAR_RT_SER = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
    public static String CHAR_TX_BUF = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String CHAR_RX_BUF = "0000fff2-0000-1000-8000-00805f9b34fb";

    // Constant UUID objects
    public static final UUID UUID_CHAR_RT_SER = UUID.fromString(CHAR_RT_SER);
    public static final UUID UUID_CHAR_RX_BUF = UUID.fromString(CHAR_RX_BUF);
    public static final UUID UUID_CHAR_TX_BUF = UUID.fromString(CHAR_TX_BUF);

    public static String lookup(String uuid, String defaultName)
    {
        // Keys are compared as exact Strings, so case matters; a key that is not in the table
        // makes lookup return defaultName.
        String name = attributeNames.get(uuid);
        return name == null ? defaultName : name;
    }
}
