package com.mobile.basemap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Animator listener that hides the targeted view once its hide animation has finished
 * and resets its alpha and Y translation
 */
class HideViewYAnimatorListener(private val view: View) : AnimatorListenerAdapter() {

    /**
     * Listens to the end of the hide animation of this targeted view
     * @param animation[Animator] the finished animation
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Reset alpha and translation after hiding so the next show starts from the resting state,
        // not the faded, shifted one.
        view.visibility = View.GONE
        view.alpha = 1f
        view.translationY = 0f
    }
}
