/*
 * Hides parts of MainActivity's map interface while the ideal wind sheet is open and restores them
 * when it closes. Teardown also stores the marker if the user saved it. The activity is held
 * weakly, so both callbacks do nothing once it is gone. Setup and teardown mirror each other,
 * including the swap between the search view and the offline icon in offline mode.
 */
package com.mobile.basemap.whiteTail

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.show
import com.mobile.basemap.gone
import com.mobile.basemap.invisible

import java.lang.ref.WeakReference

class SetIdealWindFragmentListener(activity: MainActivity) : SetIdealWindFragment.IListener {

    /**
     * A weak reference, so this listener does not keep the activity alive after it is destroyed.
     */
    private val activityRef = WeakReference(activity)

    override fun onTearDownSetIdealWindFragment(fragment: SetIdealWindFragment, markerModel: MarkerModel?) {
        activityRef.get()?.run {
            // Restores what setup hid; the upgrade button comes back only when
            // shouldDisplayUpgradeButton allows it.
            showSearchBarView(true, true)
            findViewById<TextView>(R.id.tvLayerSwitch).show()
            findViewById<View>(R.id.bottomNavTabLayout).show()
            if (shouldDisplayUpgradeButton()) {
                findViewById<Button>(R.id.btnUpgrade).show()
            }
            showWeatherCenterLauncherIcon()
            if (!isOnlineMapMode()) {
                findViewById<ImageView>(R.id.ivOfflineMode).show()
                findViewById<BaseMapSearchView>(R.id.baseMapSearchView).visibility = View.INVISIBLE
            }

            // The model is non-null only when Save was pressed, so cancelled edits never reach
            // dataModel.
            markerModel?.run {
                dataModel.updateMarker(this)
            }

            // The no-argument call undoes the padding the fragment set in onViewCreated.
            MapController.setMapPadding()
        }
    }

    override fun onSetupSetIdealWindFragment(fragment: SetIdealWindFragment) {

        // Returns silently if the activity has already been collected.
        val activity = activityRef.get() ?: return
        activity.showSearchBarView(false, false)
        activity.hideFabMenu(false, false)
        activity.findViewById<TextView>(R.id.tvLayerSwitch).gone()
        activity.findViewById<RelativeLayout>(R.id.locationLatLong).gone()
        activity.findViewById<ImageView>(R.id.btnEditCoordinates).gone()
        activity.findViewById<View>(R.id.bottomNavTabLayout).invisible()
        activity.findViewById<Button>(R.id.btnUpgrade).gone()
        activity.findViewById<ImageView>(R.id.ivCompass).gone()
        // In offline mode the search view is shown and the offline icon hidden; teardown reverses
        // both.
        if (!activity.isOnlineMapMode()) {
            activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).show()
            activity.findViewById<ImageView>(R.id.ivOfflineMode).visibility = View.INVISIBLE
        }
        activity.hideWeatherCenterLauncherIcon()
    }
}
