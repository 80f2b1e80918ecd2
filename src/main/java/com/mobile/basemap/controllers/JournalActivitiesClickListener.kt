package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity

/** The journal bar's activities button opens the journal feed. */
class JournalActivitiesClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.setActivityLogFragment()
    }
}
