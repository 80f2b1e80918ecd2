package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity

/** The bottom bar's gear tab opens the gear drop. */
class GearClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.goToGearDropTab()
    }
}
