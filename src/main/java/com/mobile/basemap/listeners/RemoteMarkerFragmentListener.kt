/*
 * Coordinates the main activity and the map while a remote marker fragment is open. On creation it
 * hides the compass, layer switch, search bar and weather launcher. It also locks rotate, scroll
 * and tilt gestures and routes touches on the scale view to a CustomScaleGesture bound to the
 * current marker location; teardown reverses each of these steps. Every method first reads the
 * weakly held activity or map and returns early when either is unavailable. Placing a marker pops
 * the back stack and then hands the device data to the activity.
 */
package com.mobile.basemap.listeners

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.DeviceData
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.RemoteMarkerFragment
import com.mobile.basemap.gone
import com.mobile.basemap.map.MapController
import com.mobile.basemap.show
import com.mobile.basemap.ui.CustomScaleGesture
import com.mobile.basemap.utils.BaseMapLogUtil
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.SettingsUtils
import java.lang.ref.WeakReference

/**
 * Listener for remote marker management.
 */
class RemoteMarkerFragmentListener(activity: MainActivity) : RemoteMarkerFragment.Listener, IFragmentListener {
    /**
     * Held weakly so the activity can be collected while this listener lives; every method that
     * needs it returns early on null.
     */
    private val activityRef: WeakReference<MainActivity> = WeakReference(activity)
    /**
     * Set by setCurrentMarkerLocation and stays null until that is first called; it is passed
     * as-is into each new CustomScaleGesture.
     */
    private var markerLocation : LatLng? =null

    override fun onFragmentCreated() {
        val activity = activityRef.get() ?: return
        activity.bottomNavigationController.hideCompass()
        val tvLayerSwitch = activity.findViewById<TextView>(R.id.tvLayerSwitch)
        tvLayerSwitch.gone()
        activity.showSearchBarView(false, false)
        activity.hideWeatherCenterLauncherIcon()
        disableMapGestures()
    }

    override fun onFragmentTeardown() {
        val activity = activityRef.get() ?: return
        activity.bottomNavigationController.showCompass()
        val tvLayerSwitch = activity.findViewById<TextView>(R.id.tvLayerSwitch)
        tvLayerSwitch.show()
        activity.showSearchBarView(true, true)
        activity.showWeatherCenterLauncherIcon()
        enableMapGestures()
    }

    override fun onPlaceMarker(location: LatLng, deviceData: DeviceData) {
        val activity = activityRef.get() ?: return
        val fragmentManager = activity.fragmentManager
        // The top back-stack entry is popped before the marker is added; if fragmentManager is
        // null, this step is skipped but the marker is still added.
        fragmentManager?.popBackStack()
        activity.addMarker(deviceData = deviceData)
    }

    override fun disableMapGestures() {
        // If the map is not ready, no gesture is changed and the scale view gets neither shown nor
        // a touch listener.
        val map = MapController.map?.map ?: return
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.isScrollGesturesEnabled = false
        map.uiSettings.isTiltGesturesEnabled = false
        // Gestures are already locked at this point, even if the activity has since been
        // collected.
        val activity = activityRef.get() ?: return
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.show()
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.setOnTouchListener(
            CustomScaleGesture(activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view).context, map,markerLocation)
        )
    }

    override fun enableMapGestures() {
        val activity = activityRef.get() ?: return
        val map = MapController.map?.map ?: return
        // Rotation and tilt return to the stored map rotation setting rather than to true, while
        // scrolling is always re-enabled.
        val isMapRotationEnabled = SettingsUtils.getMapRotation(activity.applicationContext)
        map.uiSettings.isRotateGesturesEnabled = isMapRotationEnabled
        map.uiSettings.isScrollGesturesEnabled = true
        map.uiSettings.isTiltGesturesEnabled = isMapRotationEnabled
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.gone()
        // Clearing the listener releases the CustomScaleGesture along with its map and marker
        // location.
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.setOnTouchListener(null)
    }

    override fun addMapLocationListener(fragment: RemoteMarkerFragment) {
        val activity = activityRef.get() ?: return
        activity.addMapCameraLocationChangeListener(fragment)
    }

    override fun removeMapLocationListener(fragment: RemoteMarkerFragment) {
        val activity = activityRef.get() ?: return
        // Must receive the same fragment that was passed to addMapLocationListener for the removal
        // to match.
        activity.removeCameraLocationChangeListener(fragment)
    }

    /**
     * Retrieve the type of marker specific to the remote connection.
     */
    override fun getRemoteMarkerType(): MarkerType? {
        val activity = activityRef.get() ?: return null
        // Falls back to a default marker type when no device info is available
        val markerTypeId: Long = activity.mBaseLink?.currentDeviceInfo?.deviceInfoResponse?.markerTypeId ?: 89L
        // Debug output only for staging builds
        if ("prod" == "staging") {
            BaseMapToast.makeText(activity, "Marker type Id in device info response: ${activity.mBaseLink?.currentDeviceInfo?.deviceInfoResponse?.markerTypeId ?: 0L}", Toast.LENGTH_LONG)
            activity.mBaseLink?.currentDeviceInfo?.let { BaseMapLogUtil.logToFirebase(activity,"Get Remote Marker Type", mapOf("device_info" to it)) }
        }
        // Whether an id maps to a MarkerType, and so whether null is returned, is decided by the
        // activity's dataModel.
        return activity.dataModel.getMarkerType(markerTypeId)
    }

    /**
     * Sets the current marker location.
     *
     * @param latLng the latitude and longitude of the marker location
     */
     override fun setCurrentMarkerLocation(latLng: LatLng){
        // Stored before the activity and map checks, so the location is kept even when the refresh
        // below is skipped.
        markerLocation = latLng
        // Refresh the scale gesture so it uses the new marker location
        val activity = activityRef.get() ?: return
        val map = MapController.map?.map ?: return
        // Unlike disableMapGestures, this does not show the scale view; it only replaces its touch
        // listener.
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view)?.setOnTouchListener(
            CustomScaleGesture(activity.findViewById<View>(R.id.bottom_navigation_bar_scale_view).context, map,markerLocation)
        )
    }
}
