/*
 * Listener that MainActivityFragmentsController hands to the Global Rescue activation screen. When
 * the member has activated the membership (the form's okay button, just before the screen is
 * popped), it opens the Global Rescue screen, which shows the member view with the plan dates,
 * contacts and coverages.
 */
package com.mobile.basemap

import android.content.Intent
import com.mobile.basemap.activities.GlobalRescueActivity
import com.mobile.basemap.fragments.GlobalRescueActivationFragment

class MainActivityFragmentsControllerShowGlobalRescueActivationDialogListener(
    private val activity: MainActivity
) : GlobalRescueActivationFragment.Listener {

    override fun onSuccess() {
        activity.startActivity(Intent(activity, GlobalRescueActivity::class.java))
    }
}
