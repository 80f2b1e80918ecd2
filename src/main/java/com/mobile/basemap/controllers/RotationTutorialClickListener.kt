/*
 * On click, this listener records the orientation tutorial as done in the session manager, then
 * hides the tutorial view and the hand image.
 */
package com.mobile.basemap.controllers

import android.view.View
import android.widget.ImageView
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.gone

class RotationTutorialClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.sessionManager.setOrientationTutorialDone()
        activity.findViewById<View>(R.id.tutorialView).gone()
        activity.findViewById<ImageView>(R.id.ivHand).gone()
    }
}
