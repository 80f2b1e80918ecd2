/*
 * Holds a coverages row that needs no data, so bind does nothing.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CoveragesViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind() {
    }
}
