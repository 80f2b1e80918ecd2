package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity

/** The journal bar's add button starts a new log entry (the add-marker screen, from the journal). */
class JournalAddLogClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.fragmentController.setAddMarkerFragment(true, true, null, null)
    }
}
