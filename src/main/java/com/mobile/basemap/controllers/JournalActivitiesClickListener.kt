package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity
import com.mobile.basemap.activities.ActivityLogContainerFragment

/** The journal bar's activities button opens the journal feed. */
class JournalActivitiesClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // With the journal open (found by its tag, as the add button finds it), that journal shows
        // again, what is over it closing, rather than a second journal stacking over it.
        if (activity.supportFragmentManager.findFragmentByTag(ActivityLogContainerFragment.TAG) != null)
            activity.supportFragmentManager.popBackStack(ActivityLogContainerFragment.TAG, 0)
        else activity.setActivityLogFragment()
    }
}
