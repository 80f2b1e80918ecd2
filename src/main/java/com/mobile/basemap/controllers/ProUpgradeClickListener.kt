package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity

/** The pro suggestion's upgrade button leaves compass mode and opens the subscriptions screen. */
class ProUpgradeClickListener(private val activity: MainActivity, private val controller: BottomNavigationController) : (View) -> Unit {
    override fun invoke(view: View) {
        controller.returnFromCompassMode()
        activity.startSubscriptionsActivity()
    }
}
