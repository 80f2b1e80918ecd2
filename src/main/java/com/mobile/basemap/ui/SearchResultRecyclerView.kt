/*
 * Caps the list's height at 310 dp: the list wraps its content up to that height, while the width
 * spec passes through unchanged.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.utils.StyleUtils

class SearchResultRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {

        // The parent's height spec is replaced by AT_MOST even when it was EXACTLY; it is used
        // only in the null-context branch.
        val heightMeasureSpec: Int = if (context != null) {
            MeasureSpec.makeMeasureSpec(StyleUtils.dpToPx(310, context), MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }

        super.onMeasure(widthSpec, heightMeasureSpec)
    }
}
