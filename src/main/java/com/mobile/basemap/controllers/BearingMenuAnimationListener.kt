package com.mobile.basemap.controllers

import android.view.View
import android.view.animation.Animation

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R

/**
 * Fades the bearing settings in (made visible as the fade starts) or out (made invisible when it
 * ends).
 */
class BearingMenuAnimationListener(private val activity: MainActivity, private val controller: BottomNavigationController) :
    Animation.AnimationListener {
    private val showing = activity.findViewById<View>(R.id.bearingSettings)?.visibility == View.INVISIBLE

    override fun onAnimationStart(animation: Animation?) {
        if (showing) activity.findViewById<View>(R.id.bearingSettings)?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation?) {
        if (!showing) activity.findViewById<View>(R.id.bearingSettings)?.visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
