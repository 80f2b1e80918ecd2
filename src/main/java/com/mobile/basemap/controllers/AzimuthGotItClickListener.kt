package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.gone

/** Dismisses the set-azimuth hint over the remote marker bar. */
class AzimuthGotItClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.findViewById<View>(R.id.bottom_navigation_bar_set_azimuth_overlay)?.gone()
    }
}
