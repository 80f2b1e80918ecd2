/*
 * Makes the whole footer row clickable and forwards each tap to the adapter's footer listener.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.adapters.GroupedLayerNodeItemAdapter

class RecyclerViewFooterViewHolder(val view: View) : RecyclerView.ViewHolder(view){
    /**
     * Replaces any earlier click listener, so only the most recently bound listener receives taps.
     */
    fun bind(footerItemClickListener: GroupedLayerNodeItemAdapter.FooterItemClickListener){
        view.setOnClickListener {
            footerItemClickListener.onClick()
        }
    }
}
