package com.mobile.basemap

import com.mobile.basemap.fragments.GlobalRescueActivationFragment

/**
 * Once the Global Rescue activation succeeds, its screen is closed and the profile is synced so
 * the activation is not offered again.
 */
class MainActivityFragmentsControllerShowGlobalRescueActivationDialogListener(private val activity: MainActivity) :
    GlobalRescueActivationFragment.Listener {
    override fun onSuccess() {
        activity.popBackStackFragment()
        activity.triggerSync()
    }
}
