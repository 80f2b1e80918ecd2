/*
 * Draws a bottom border image under every row of a grid RecyclerView except the last. The base
 * divider is not drawn. Its intrinsic height sets the border's thickness, and nothing is drawn
 * when the base has no divider. The row check casts the layout manager to GridLayoutManager.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R

class ItemDecorator(context: Context, orientation: Int = DividerItemDecoration.VERTICAL) :
    DividerItemDecoration(context, orientation) {

    val borderDrawable: Drawable?

    init {
        borderDrawable = ContextCompat.getDrawable(context, R.drawable.celestial_bottom_border)
    }


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The border starts just below the child's bottom margin.
            val top = child.bottom + params.bottomMargin

            val divider = drawable
            if (divider != null) {
                val bottom: Int = top + divider.intrinsicHeight
                borderDrawable?.setBounds(left, top, right, bottom)
                if (!isLastRow(parent, parent.getChildAdapterPosition(child))) {
                    borderDrawable?.draw(c)
                }
            }
        }

    }

    private fun isLastRow(parent: RecyclerView, position: Int): Boolean {
        val lm = parent.layoutManager as GridLayoutManager
        // With 10 items and 3 spans, the threshold is 10 - (9 % 3 + 1) = 9, so only index 9 counts
        // as the last row; with 9 items it is 9 - (8 % 3 + 1) = 6.
        return position >= lm.itemCount - ((lm.itemCount - 1) % lm.spanCount + 1)
    }
}
