package com.mobile.basemap.controllers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R

/** Once the compass has moved into place in compass mode, its buttons take taps again. */
class FirstAnimDoneAnimatorListener(private val activity: MainActivity, private val controller: BottomNavigationController) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button)?.isEnabled = true
        activity.findViewById<View>(R.id.bottom_navigation_bar_compass_button_for_center)?.isEnabled = true
    }
}
