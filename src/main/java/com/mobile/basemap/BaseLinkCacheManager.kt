/*
 * Keeps the list of paired rangefinders in a private shared-preferences store through the base
 * class's saveObject and getObject, so the pairing survives a restart of the app. devices reads
 * the stored array back (null when nothing was saved) and savePairedDevices replaces it.
 */
package com.mobile.basemap

import android.app.Application
import android.content.Context
import com.mobile.basemap.common.AbstractCacheManager

class BaseLinkCacheManager(val application: Application) : AbstractCacheManager() {
    private val prefsPairedDevices = "prefs_paired_devices"

    init {
        sharedPrefsName = application.packageName + "BaseLink"
        sharedPrefs = application.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
    }

    val devices: Array<DeviceInfo>?
        get() = getObject(prefsPairedDevices, Array<DeviceInfo>::class.java)

    fun savePairedDevices(devices: Array<DeviceInfo>) {
        saveObject(prefsPairedDevices, devices)
    }
}
