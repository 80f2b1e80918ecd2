package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.DeviceData
import com.mobile.basemap.MainActivity

/** Places a marker at the remote (rangefinder) reading, then leaves compass mode. */
class RemoteMarkerSetClickListener(
    private val activity: MainActivity,
    private val deviceData: DeviceData,
    private val controller: BottomNavigationController
) : (View) -> Unit {
    override fun invoke(view: View) {
        controller.returnFromCompassMode()
        activity.addMarker(deviceData)
    }
}
