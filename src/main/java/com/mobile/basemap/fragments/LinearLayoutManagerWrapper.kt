package com.mobile.basemap.fragments

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical LinearLayoutManager for lists whose adapter is refilled while a layout may be pending
 * (the saved-content search results): predictive item animations are turned off, so RecyclerView
 * does not lay out against positions of the previous data set.
 */
class LinearLayoutManagerWrapper(context: Context) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
