package com.mobile.basemap.controllers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R

/** When the compass is back in the bar after compass mode, its buttons take taps again. */
class ReturnFromCompassModeAnimatorListener(private val activity: MainActivity, private val controller: BottomNavigationController) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button)?.isEnabled = true
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button_for_center)?.isEnabled = true
    }
}
