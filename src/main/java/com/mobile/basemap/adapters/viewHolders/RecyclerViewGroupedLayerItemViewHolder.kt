/*
 * Shows one grouped layer row as a nested vertical RecyclerView whose items come from a
 * GroupedLayerNodeItemAdapter built from the given LayerNode. Clicks on the nested items go to the
 * LayerItemClickListener passed at construction.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.GroupedLayerNodeItemAdapter
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.libs.ui.RecyclerViewItemDecoration

class RecyclerViewGroupedLayerItemViewHolder(val view : View, private val mLayerClickListener: LayerItemClickListener) : RecyclerView.ViewHolder(view){

    /**
     * Every call builds a new layout manager and a new adapter, so the nested list is rebuilt from
     * layerNode on each bind.
     */
    fun bind(layerNode: LayerNode){
        if (view.findViewById<RecyclerView>(R.id.rvGroupedLayerNodes).itemDecorationCount == 0) {
            val itemDecoration = RecyclerViewItemDecoration(itemView.context)
            view.findViewById<RecyclerView>(R.id.rvGroupedLayerNodes).addItemDecoration(itemDecoration)
        }
        view.findViewById<RecyclerView>(R.id.rvGroupedLayerNodes).layoutManager = LinearLayoutManager(itemView.context)
        view.findViewById<RecyclerView>(R.id.rvGroupedLayerNodes).adapter = GroupedLayerNodeItemAdapter(layerNode, mLayerClickListener)
    }
}
