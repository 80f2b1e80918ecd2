/*
 * Listener that MainActivityFragmentsController hands to the Global Rescue activation screen. When
 * the member has activated the membership (the form's okay button; the screen then pops itself off
 * the back stack), the profile is synced so the activation is not offered again, and the Global
 * Rescue screen opens, which shows the member view with the plan dates, contacts and coverages.
 */
package com.mobile.basemap

import android.content.Intent
import com.mobile.basemap.activities.GlobalRescueActivity
import com.mobile.basemap.fragments.GlobalRescueActivationFragment

class MainActivityFragmentsControllerShowGlobalRescueActivationDialogListener(
    private val activity: MainActivity
) : GlobalRescueActivationFragment.Listener {

    override fun onSuccess() {
        activity.triggerSync()
        activity.startActivity(Intent(activity, GlobalRescueActivity::class.java))
    }
}
