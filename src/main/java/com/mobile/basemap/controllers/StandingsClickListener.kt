package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity

/** The gear drop standings button opens the standings. */
class StandingsClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.gearDropController.showGearDropStandings()
    }
}
