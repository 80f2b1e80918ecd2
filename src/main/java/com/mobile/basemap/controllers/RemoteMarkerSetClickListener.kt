package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.DeviceData
import com.mobile.basemap.MainActivity

/** Leaves compass mode, then places a marker at the remote (rangefinder) reading, aimed along the current bearing. */
class RemoteMarkerSetClickListener(
    private val activity: MainActivity,
    private val deviceData: DeviceData,
    private val controller: BottomNavigationController
) : (View) -> Unit {
    override fun invoke(view: View) {
        deviceData.azimuth = controller.mCurrentBearing
        controller.returnFromCompassMode()
        controller.addRemoteMarker(deviceData)
    }
}
