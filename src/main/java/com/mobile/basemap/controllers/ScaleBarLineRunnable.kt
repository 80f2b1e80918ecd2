/*
 * When run, this copies the controller's current mBottomMargin into the bottom margin of the lower
 * scale-bar line view.
 */
package com.mobile.basemap.controllers

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R

class ScaleBarLineRunnable(private val activity: MainActivity, private val controller: BottomNavigationController, private val barBottomMargin:Int) : Runnable {
    override fun run() {
        activity.findViewById<View>(R.id.bottom_navigation_bar_scale_bar_line_bottom)?.let { view ->
            (view.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.bottomMargin = controller.mBottomMargin
            }
            // The params are changed in place and not set back, so this call is what applies the
            // new margin.
            view.requestLayout()
        }
    }
}
