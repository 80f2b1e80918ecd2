/*
 * Carries actions from the offline maps screens to the hosting activity, resolving the weakly held
 * activity on each call and doing nothing once it has been collected. The launch methods hide the
 * main button and replace the contents of the full screen container with a standard, custom or
 * creation fragment. Each of these fragments is built from the activity's current map boundary.
 * Each one is pushed onto the back stack, so back returns to the previous screen. Teardown returns
 * to a gear drop when needed and, if the activity was in offline mode before, replays a click on
 * the go offline tool.
 */
package com.mobile.basemap.listeners

import android.view.View
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.CacheSize
import com.mobile.basemap.fragments.CustomOfflineMapFragment
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.LegacyOfflineMapsFragment
import com.mobile.basemap.fragments.OfflineMapCreationFragment
import com.mobile.basemap.fragments.OfflineMapsFragment
import com.mobile.basemap.fragments.StandardOfflineMapFragment
import java.lang.ref.WeakReference

/**
 * Performs actions on [MainActivity] when User interacts with the [OfflineMapsFragment]
 * @param activity is the [MainActivity] in control of this fragment; it is held through a weak reference
 * @property onSetupOfflineMapsFragment is called when the offline maps fragment is set up
 * @property launchStandardOfflineMapFragment adds the StandardOfflineMapFragment on top of the currently visible fragment
 * @property launchCustomOfflineMapFragment adds the CustomOfflineMapFragment on top of the currently visible fragment
 * @property startSubscriptionsActivity opens the subscriptions screen
 * @property tearDownOfflineMapsFragment returns to the gear drop if necessary and restores the offline mode toggle
 * @property startCacheCreationFragment opens the OfflineMapCreationFragment for creating a cache
 */
class OfflineMapsFragmentListener(
    activity: MainActivity
): OfflineMapsFragment.Listener, LegacyOfflineMapsFragment.Listener, IFragmentListener {

    /**
     * Held weakly so the fragment's listener never keeps the activity alive.
     */
    private val activityRef: WeakReference<MainActivity> = WeakReference(activity)

    // region configure Offline Maps Fragment

    override fun onSetupOfflineMapsFragment() {
        val activity = activityRef.get() ?: return

        if (!activity.mIsActivityLoaded) return
    }

    override fun launchStandardOfflineMapFragment() {
        val activity = activityRef.get() ?: return

        // The main button is hidden before the full screen fragment is shown.
        activity.canShowMainFab = false
        // replace removes whatever occupies the full screen container, and addToBackStack(null)
        // lets back restore it.
        activity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.flFullScreenFragmentContainer,
                StandardOfflineMapFragment.newInstance(
                    activity.mCurrentMapBoundary,
                    CacheSize(2)
                ),
                "OfflineMapCreationFragment",
            )
            .addToBackStack(null)
            .commit()
    }

    override fun launchCustomOfflineMapFragment() {
        val activity = activityRef.get() ?: return

        activity.canShowMainFab = false
        activity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.flFullScreenFragmentContainer,
                CustomOfflineMapFragment.newInstance(
                    activity.mCurrentMapBoundary,
                    CacheSize(0)
                ),
                "CustomOfflineMapFragment",
            )
            .addToBackStack(null)
            .commit()
    }

    override fun startSubscriptionsActivity() {
        val activity = activityRef.get() ?: return
        activity.startSubscriptionsActivity()
    }

    override fun tearDownOfflineMapsFragment(goToCreation: Boolean) {
        val activity = activityRef.get() ?: return

        activity.returnToGearDropIfNecessary()

        // The flag is cleared before the click, so the saved offline state is replayed only once.
        // This happens only when the tool view exists in the current layout; otherwise the flag
        // stays set.
        if (activity.mWasInOffline) {
            if (activity.findViewById<View>(R.id.fragment_tools_menu_new_go_offline) != null) {
                activity.mWasInOffline = false
                activity.onClick(activity.findViewById<View>(R.id.fragment_tools_menu_new_go_offline))
            }
        }
    }
    // endregion

    // region Cache Creation

    override fun startCacheCreationFragment() {
        val activity = activityRef.get() ?: return

        // Built from the current map boundary, so creation starts from the area the map shows.
        val cacheFragment = OfflineMapCreationFragment.newInstance(activity.mCurrentMapBoundary)
        activity.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.flFullScreenFragmentContainer,
                cacheFragment,
                "OfflineMapCreationFragment"
            )
            .addToBackStack(null)
            .commit()
        // Registered after the transaction is committed, so the open creation fragment receives
        // map camera location changes.
        activity.addMapCameraLocationChangeListener(cacheFragment)
        // Marks the cache animation as seen each time creation is opened.
        activity.dataModel.setCacheAnimationSeen(true)
    }
    //endregion
}
