package com.mobile.basemap.map

import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.MainActivity

/**
 * Shows the info window of the marker and notifies the bottom navigation that it is open
 */
class ShowInfoWindowRunnable(val marker: Marker, val parent: MeasurementClickCallback):
    Runnable {

    /**
     * Records the marker as the current info marker; the bottom navigation is told only when the
     * activity is a MainActivity.
     */
    override fun run() {
        marker.showInfoWindow()
        parent.wrapper.mCurrentInfoMarker = marker
        val activity = parent.wrapper.getActivity()
        if(activity is MainActivity) {
            activity.bottomNavigationController.onInfoWindowOpen()
        }
    }


}
