/*
 * Touch listener that returns false, so every touch passes on unconsumed.
 */
package com.mobile.basemap

import android.view.MotionEvent
import android.view.View

object NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent) =
        false
}
