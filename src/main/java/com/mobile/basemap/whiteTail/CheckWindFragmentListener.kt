/*
 * Bridges the wind-check fragment's callbacks to the hosting MainActivity. On setup it hides the
 * map controls, registers the fragment as a camera listener, seeds it with the current map center
 * and locks rotation. On teardown it restores those controls, removes the listener, restores
 * rotation from settings and map padding, then may open an activity log or marker detail screen.
 * Setup and teardown must be paired, because the listener added in one is only removed in the
 * other. Every callback does nothing once the activity has been collected.
 */
package com.mobile.basemap.whiteTail

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.show
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.utils.SettingsUtils

import java.lang.ref.WeakReference

class CheckWindFragmentListener(activity: MainActivity) : CheckWindFragment.IListener, IFragmentListener {
    /** Weak reference so this listener does not keep the activity alive. **/
    private val activityRef = WeakReference<MainActivity>(activity)

    override fun onSetupCheckWindFragment(fragment: CheckWindFragment) {
        // With no live activity there is nothing to hide, so setup returns without touching the
        // map.
        val activity = activityRef.get()?:return

        // Hide the map chrome while the wind check is shown.
        activity.showSearchBarView(false, false)
        activity.hideFabMenu(shouldAnimate = false, actAsIfHidden = false)
        gone(activity.findViewById<RelativeLayout>(R.id.locationLatLong))
        gone(activity.findViewById<ImageView>(R.id.btnEditCoordinates))
        gone(activity.findViewById<TextView>(R.id.tvLayerSwitch))
        invisible(activity.findViewById<View>(R.id.bottomNavTabLayout))
        gone(activity.findViewById<ImageView>(R.id.ivCompass))
        gone(activity.findViewById<Button>(R.id.btnUpgrade))
        // In offline map mode the search view is shown and the offline indicator hidden; teardown
        // reverses exactly these two.
        if (!activity.isOnlineMapMode) {
            show(activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView))
            activity.findViewById<ImageView>(R.id.ivOfflineMode).visibility = View.INVISIBLE
        }

        activity.hideWeatherCenterLauncherIcon()

        // The listener stays registered until onTearDownCheckWindFragment removes it.
        activity.addMapCameraLocationChangeListener(fragment)

        // The camera position can be null, in which case the fragment gets no initial location and
        // waits for the first camera change.
        val currentMapCenter = MapController.getCameraPosition()

        currentMapCenter?.let { nonNullPoint ->
            fragment.onLocationChanged(nonNullPoint.latitude, nonNullPoint.longitude, null)
        }

        // Rotation stays off for the whole wind check; teardown restores the user's rotation
        // setting from SettingsUtils.
        MapController.allowRotation(false)
    }

    override fun onTearDownCheckWindFragment(fragment: CheckWindFragment, markerModel: MarkerModel?, activityLog: ActivityLog?, willBeSetIdealWind: Boolean) {
        val activity = activityRef.get()?:return

        // Clears the wind-check flag in MapController before the controls are restored.
        MapController.setWindCheckShown(false)

        // Restore the map chrome hidden during the wind check.
        activity.showSearchBarView(true, true)
        show(activity.findViewById<TextView>(R.id.tvLayerSwitch))
        show(activity.findViewById<View>(R.id.bottomNavTabLayout))
        if (activity.shouldDisplayUpgradeButton()) {
            show(activity.findViewById<Button>(R.id.btnUpgrade))
        }
        activity.showWeatherCenterLauncherIcon()
        if (!activity.isOnlineMapMode) {
            show(activity.findViewById<ImageView>(R.id.ivOfflineMode))
            activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).visibility= View.INVISIBLE
        }

        activity.removeCameraLocationChangeListener(fragment)

        MapController.removeCurrentLogItem()

        MapController.allowRotation(SettingsUtils.getMapRotation(activity.applicationContext))
        MapController.setMapPadding()

        // Navigation only happens when a marker is passed: an activity log opens the log fragment,
        // otherwise marker detail opens; with a null marker, neither opens even if a log is given.
        if(markerModel !=null) {
            // Used as a flag: it becomes non-null only when the log fragment was opened, which
            // suppresses the marker detail.
            var presentSuccess: Unit? = null
            if (activityLog!=null) {
                activity.setActivityLogFragment(activityLog.localId.toInt(), activityLog.remoteId.toInt(), activityLog = activityLog)
                presentSuccess = Unit
            }
            if (presentSuccess == null) {
                activity.fragmentController.showMarkerDetailFragment(MarkerWrapper(markerModel), false, false, false, false)
            }
        }
    }

    override fun onSetIdealWindPressed(marker: MarkerModel?) {
        val activity = activityRef.get()?:return
        activity.onSetIdealWindPressed(marker ?: return)
    }

    override fun launchProSubscriptionRequiredDialog(message: String?, rightButtonText: String?) {
        val activity = activityRef.get()?:return
        activity.launchProSubscriptionRequiredDialog(message, rightButtonText)
    }
}
