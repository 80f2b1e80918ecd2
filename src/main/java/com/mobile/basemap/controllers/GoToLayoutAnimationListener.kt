package com.mobile.basemap.controllers

import android.view.View
import android.view.animation.Animation

import com.mobile.basemap.MainActivity
import com.mobile.basemap.R

/** Shows the go-to panel as its fade-in starts, hides it when its fade-out ends. */
class GoToLayoutAnimationListener(private val activity: MainActivity, private val toShow: Boolean) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        if (toShow) activity.findViewById<View>(R.id.goto_layout)?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation?) {
        if (!toShow) activity.findViewById<View>(R.id.goto_layout)?.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
