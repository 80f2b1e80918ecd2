/*
 * Keeps the comment box above the soft keyboard on screens where adjustResize has no effect (a
 * full-screen or translucent window). Created with the host activity, it watches the activity's
 * content view and, whenever the visible part of the window changes, sizes the content to the
 * visible height, so the content shrinks while the keyboard is up and grows back when it closes.
 * The listener lives as long as the content view; nothing needs to keep the instance.
 */
package com.mobile.basemap.fragments

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class CommentKeyboardFix(activity: Activity) {

    private val childOfContent: View? =
        activity.findViewById<FrameLayout>(android.R.id.content)?.getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val child = childOfContent ?: return
        val usableHeightNow = computeUsableHeight(child)
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = child.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            val params = child.layoutParams ?: return
            // More than a quarter of the screen hidden means the keyboard is showing.
            params.height = if (heightDifference > usableHeightSansKeyboard / 4) {
                usableHeightSansKeyboard - heightDifference
            } else {
                usableHeightSansKeyboard
            }
            child.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(view: View): Int {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }
}
