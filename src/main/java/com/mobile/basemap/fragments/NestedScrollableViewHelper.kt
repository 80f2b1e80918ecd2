/*
 * Reports a scroll position for NestedScrollView and RecyclerView to the sliding-up panel helper.
 * While sliding up it returns a fixed 100. Otherwise it returns the distance from the viewport
 * bottom to the bottom of the first child. Any other view type gets 0.
 */
package com.mobile.basemap.fragments

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.sothree.slidinguppanel.ScrollableViewHelper

class NestedScrollableViewHelper : ScrollableViewHelper() {

    override fun getScrollableViewScrollPosition(scrollableView: View, isSlidingUp: Boolean): Int {
        if (scrollableView is NestedScrollView || scrollableView is RecyclerView) {
            if (isSlidingUp) {
                return 100
            } else {
                var child: View? =
                        if (scrollableView is NestedScrollView)
                            scrollableView.getChildAt(0)
                        else
                            (scrollableView as RecyclerView).findChildViewUnder(0f, 0f)
                if (child == null) {
                    child = View(scrollableView.getContext())
                }

                // Example: a child bottom of 1500, a height of 1000 and scrollY 300 give 200. The
                // placeholder View has bottom 0, so the result is negative.
                return child!!.bottom - (scrollableView.height + scrollableView.getScrollY())
            }
        }
        return 0
    }
}
