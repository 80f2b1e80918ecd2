/*
 * Forwards callbacks from the device link listener to the MainActivity UI. Pairing, discovery and
 * connection events go to the fragment tagged "BaseLinkFragment". Incoming readings go to the
 * bottom navigation, a RemoteMarkerFragment or the camera screen. Every callback first resolves
 * the weakly held activity and does nothing if it is gone. Only didReceiveData and
 * discoveredServices hop to the UI thread; the other callbacks run on the caller's thread.
 */
package com.mobile.basemap.controllers

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.mobile.basemap.DeviceData
import com.mobile.basemap.DeviceId
import com.mobile.basemap.DeviceInfo
import com.mobile.basemap.IBaseLinkListener
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.activities.BaseMapCameraActivity
import com.mobile.basemap.fragments.BaseLinkFragment
import com.mobile.basemap.fragments.RemoteMarkerFragment
import com.mobile.basemap.gone
import com.mobile.basemap.isGone
import com.mobile.basemap.normalizeBearing
import com.mobile.basemap.toArrayList
import java.lang.ref.WeakReference

class BaseLinkController(mainActivity: MainActivity) : IBaseLinkListener {
    /**
     * Held weakly so this listener never keeps the activity alive; after the activity is
     * collected, every callback becomes a no-op.
     */
    private val activityRef: WeakReference<MainActivity> = WeakReference(mainActivity)

    override fun didPairWithDevice(deviceId: DeviceId, success: Boolean) {
        activityRef.get()?.let {
            (it.fragmentManager?.findFragmentByTag("BaseLinkFragment") as? BaseLinkFragment)?.didPairWithDevice(deviceId, success)
        }
    }

    override fun discoveredDevices(devices: MutableList<DeviceId>) {
        activityRef.get()?.let {
            (it.fragmentManager?.findFragmentByTag("BaseLinkFragment") as? BaseLinkFragment)?.onDiscoveredDevices(devices)

            // prefetch device images
            val deviceIds = devices.toArrayList()
            // Each non-null, non-empty imageUrl is fetched into Glide's cache with the application
            // context, so a later image load can skip the network; the returned future is not
            // kept.
            deviceIds.forEach { id ->
                id.imageUrl?.let { url ->
                    if (url.isNotEmpty()) {
                        Glide.with(it.applicationContext)
                                .downloadOnly()
                                .load(url)
                                .submit()
                    }
                }
            }
        }
    }

    override fun didUnpairDevice() {
        activityRef.get()?.let {
            (it.fragmentManager?.findFragmentByTag("BaseLinkFragment") as? BaseLinkFragment)?.didUnpairDevice()
        }
    }

    override fun didStartPairing(deviceId: DeviceId) {
        activityRef.get()?.let {
            (it.fragmentManager?.findFragmentByTag("BaseLinkFragment") as? BaseLinkFragment)?.didStartPairing(deviceId)
        }
    }

    /**
     * Routing depends on whether range_target_layout is hidden and whether the reading has an
     * azimuth. If the layout is hidden, the reading updates whatever screen is already open. If it
     * is visible, the reading opens a new screen.
     */
    override fun didReceiveData(deviceId: DeviceId, data: DeviceData) {
        activityRef.get()?.let { activity ->
            activity.runOnUiThread {
                if (activity.findViewById<RelativeLayout>(R.id.range_target_layout).isGone()) {
                    if (data.azimuth == null) {
                        activity.bottomNavigationController.updateDeviceData(data)
                    } else {
                        (activity.fragmentManager?.findFragmentByTag("RemoteMarkerFragment") as? RemoteMarkerFragment)?.updateDeviceData(data)
                    }
                } else {
                    // Hiding the layout here means only the first reading after it is shown opens
                    // a screen; later readings take the update branch above.
                    activity.findViewById<RelativeLayout>(R.id.range_target_layout).gone()
                    if (data.azimuth == null) {
                        // The camera screen needs both a compass sensor and a camera; without
                        // either, the reading opens remote marker mode in the bottom navigation
                        // instead.
                        if (activity.mHasCompassSensor && activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            val intent = Intent(activity.applicationContext, BaseMapCameraActivity::class.java)
                            // This cast throws ClassCastException unless DeviceData implements
                            // Parcelable.
                            intent.putExtra("extra_device_data", data as Parcelable)
                            activity.startActivityForResult(intent, BaseMapCameraActivity.REQUEST_CODE)
                        } else {
                            activity.bottomNavigationController.enterRemoteMarkerMode(data)
                        }
                    } else {
                        // azimuth corrected by the magnetic declination
                        val deviceData = DeviceData(
                                data.range,
                                (data.azimuth!! + (activity.mBearingProvider?.declination ?: 0.0)).toFloat().normalizeBearing().toDouble(),
                                data.inclination,
                                data.elevationHold,
                                data.windageHold,
                                data.holdType,
                                data.remainingVelocity,
                                data.remainingEnergy,
                                data.windSpeed,
                                data.windDirection,
                                data.model)
                        activity.fragmentManager?.let {
                            // Adding to the back stack lets Back close the marker view; with a
                            // null fragmentManager the reading is dropped.
                            it.beginTransaction()
                                    .replace(R.id.flFullScreenFragmentContainer, RemoteMarkerFragment.newInstance(deviceData), "RemoteMarkerFragment")
                                    .addToBackStack(null)
                                    .commit()
                        }
                    }
                }
            }
        }
    }

    /**
     * Connect, disconnect and service discovery all just make the fragment refresh, without
     * passing the device id.
     */
    override fun didDisconnectDevice(deviceId: DeviceId) {
        activityRef.get()?.let {
            (it.fragmentManager?.findFragmentByTag("BaseLinkFragment") as? BaseLinkFragment)?.didChangeConnection()
        }
    }

    override fun discoveredServices(deviceInfo: DeviceInfo) {
        activityRef.get()?.let {
            it.runOnUiThread {
                (it.fragmentManager?.findFragmentByTag("BaseLinkFragment") as? BaseLinkFragment)?.didChangeConnection()
            }
        }
    }

    override fun didConnectToDevice(deviceId: DeviceId) {
        activityRef.get()?.let {
            (it.fragmentManager?.findFragmentByTag("BaseLinkFragment") as? BaseLinkFragment)?.didChangeConnection()
        }
    }

    /**
     * Errors are ignored.
     */
    override fun onError(message: String) {}
}
