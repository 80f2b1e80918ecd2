/*
 * An animator listener that makes the given view visible when the animation starts, so the view
 * shows for the whole animation.
 */
package com.mobile.basemap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ShowViewAnimatorListener(private val viewToShow: View) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        viewToShow.visibility = View.VISIBLE
    }
}
