/*
 * Lists favourite layers in a RecyclerView. Each row is inflated from recyclerview_layer_item and
 * filled by LayerItemViewHolder, and all rows share one click listener.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.Layers.LayerItemViewHolder
import com.mobile.basemap.R
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.libs.maps.tiles.Layer

class FavoriteLayerRecyclerViewAdapter (items: ArrayList<Layer>, private val mListener: LayerItemClickListener):
        RecyclerView.Adapter<LayerItemViewHolder>() {

    /**
     * Points to the caller's list without copying it, so any change to either list shows up in the
     * other.
     */
    private val mLayers: MutableList<Layer> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayerItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recyclerview_layer_item, parent, false)
        return LayerItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: LayerItemViewHolder, position: Int) {
        holder.bind(mLayers[position], mListener)
    }

    override fun getItemCount() = mLayers.size

    /**
     * Replaces the whole contents and redraws every row, because no per-item change notifications
     * are sent.
     */
    fun setData(mFavoriteLayers: ArrayList<Layer>) {
        mLayers.clear()
        mLayers.addAll(mFavoriteLayers)
        notifyDataSetChanged()
    }

}
