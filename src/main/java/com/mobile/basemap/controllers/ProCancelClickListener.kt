package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.gone

/** Closes the pro suggestion (its upgrade and cancel buttons). */
class ProCancelClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.findViewById<View>(R.id.bottom_navigation_bar_pro_upgrade)?.gone()
        activity.findViewById<View>(R.id.bottom_navigation_bar_pro_cancel)?.gone()
    }
}
