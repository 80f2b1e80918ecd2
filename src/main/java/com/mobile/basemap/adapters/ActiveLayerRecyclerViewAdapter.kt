/*
 * Lists active map layers in a RecyclerView, with one LayerItemViewHolder per layer. Each bound
 * row gets its vendor, if the layer has one, and a click listener. That listener forwards events
 * to the outer LayerItemClickListener and tells the fragment listener that layer data changed.
 * setData replaces the contents of the held list in place and then refreshes every row.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.Layers.LayerItemViewHolder
import com.mobile.basemap.R
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.fragments.ActiveLayersFragment
import com.mobile.basemap.libs.maps.tiles.Layer

/**
 * [RecyclerView.Adapter] that can display a [Layer].
 * **/
class ActiveLayerRecyclerViewAdapter(
    items: ArrayList<Layer>,
    listener: LayerItemClickListener?,
    dataModel: BasemapDataModel,
    activeLayerFragmentListener: ActiveLayersFragment.Listener
) : RecyclerView.Adapter<LayerItemViewHolder>() {

    /**
     * This holds the caller's list itself, so setData also changes that list. Passing this same
     * list to setData would leave it empty, because clear runs before addAll.
     */
    private val mValues: MutableList<Layer>? = items
    private val activeLayerFragmentListener: ActiveLayersFragment.Listener
    private val mListener: LayerItemClickListener?
    private val mDataModel: BasemapDataModel

    init {
        mListener = listener
        mDataModel = dataModel
        this.activeLayerFragmentListener = activeLayerFragmentListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayerItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_layer_item, parent, false)
        return LayerItemViewHolder(view)
    }


    override fun onBindViewHolder(holder: LayerItemViewHolder, position: Int) {

        if (mValues == null) return

        val layerWrapper = mValues[position]
        // The vendor is looked up by id only when the layer carries one.
        if (layerWrapper.vendorId != null) holder.setVendor(mDataModel.getVendorById(layerWrapper.vendorId!!))

        holder.bind(layerWrapper, object : LayerItemClickListener {
            override fun onClick(layer: Layer) {
                // The outer listener runs before isDisabledNow is read, so the check sees any
                // state change that listener made.
                if (null != mListener) mListener.onClick(layer)
                if (!layer.isDisabledNow) {
                    // The row is removed at the holder's current adapter position, not at the
                    // position it was bound with.
                    notifyItemRemoved(holder.adapterPosition)
                    activeLayerFragmentListener.onLayerDataChanged()
                }
            }

            override fun onRemoveLayerFromList(adapterPosition: Int) {
                // Only the fragment is notified here; the row position is not passed on.
                activeLayerFragmentListener.onLayerDataChanged()
            }

            override fun onVendorLocationClick(vendorId: Int, layerNodeId: Int?) {
                if (null != mListener) mListener.onVendorLocationClick(vendorId, layerNodeId)
            }

            override fun onMoreLayerInformationClick(layerWrapper: Layer) {
                if (null != mListener) mListener.onMoreLayerInformationClick(layerWrapper)
            }

            override fun onVendorInfoClick(vendorId: Int, layerNodeId: Int?) {
                if (null != mListener) mListener.onVendorInfoClick(vendorId, layerNodeId)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return mValues?.size ?: 0
    }

    fun setData(mActiveLayers: ArrayList<Layer>) {
        mValues?.clear()
        mValues?.addAll(mActiveLayers)
        // The whole list is refreshed because its contents were replaced at once.
        notifyDataSetChanged()
    }
}
