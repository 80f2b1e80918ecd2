/*
 * Describes the device for logging; only deviceId must be given, and the other fields default to
 * Build values and fixed app version values.
 */
package com.mobile.basemap.logging

import android.os.Build

data class DeviceDetails(
    val deviceId : String,
    val osVersion : String = Build.VERSION.RELEASE,
    val manufacturer : String = Build.MANUFACTURER,
    val brand : String = Build.BRAND,
    val device : String = Build.DEVICE,
    val model : String = Build.MODEL,
    val appVersionName : String = "5.2.9",
    val appVersionCode : Int = 1658865082
)
