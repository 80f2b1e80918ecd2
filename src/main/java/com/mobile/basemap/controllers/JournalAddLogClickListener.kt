package com.mobile.basemap.controllers

import android.view.View
import androidx.fragment.app.FragmentManager

import com.mobile.basemap.MainActivity
import com.mobile.basemap.activities.ActivityLogContainerFragment

/** The journal bar's add button starts a new log entry (the add-marker screen, from the journal). */
class JournalAddLogClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // As the journal's own post button: the journal closes (not torn down) first, so the
        // marker's details that follow are not left under it.
        (activity.supportFragmentManager.findFragmentByTag(ActivityLogContainerFragment.TAG) as? ActivityLogContainerFragment)?.mCreateLog = true
        activity.supportFragmentManager.popBackStack(ActivityLogContainerFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        activity.fragmentController.setAddMarkerFragment(true, true, null, null)
    }
}
