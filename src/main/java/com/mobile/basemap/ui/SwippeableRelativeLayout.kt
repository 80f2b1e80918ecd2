/*
 * RelativeLayout for drawer headers: every touch inside it, also one that lands on a child view
 * such as a button, is shown to the gesture detector first, so a swipe over a child still moves the
 * drawer. The layout steals the gesture only when the detector reports it handled (a swipe); taps
 * stay with the children.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.RelativeLayout

class SwippeableRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var gestureDetector: GestureDetector? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val handled = gestureDetector?.onTouchEvent(ev) ?: false
        return handled || super.onInterceptTouchEvent(ev)
    }
}
