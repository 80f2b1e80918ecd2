/*
 * Lists one layer node as a header row with the node's name, one row per layer, and a trailing
 * footer row. The init block flattens the node into mItemList as a String followed by LayerWrapper
 * entries. The footer has no entry there and exists only through FOOTER_COUNT, which getItemCount
 * adds. getItemViewType chooses the row kind from position alone, and onBindViewHolder casts the
 * list entry according to the view holder class created for that kind.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.Layers.LayerItemViewHolder
import com.mobile.basemap.R
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.adapters.viewHolders.RecyclerViewFooterViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewItemHeader
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.LayerWrapper
import com.mobile.basemap.utils.LogUtil

class GroupedLayerNodeItemAdapter(
    mNode: LayerNode,
    private val mLayerItemClickListener: LayerItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This list is public and mutable. Index 0 must stay the header String and later entries must
     * be LayerWrappers, since binding casts by position.
     */
    var mItemList: MutableList<Any> = ArrayList<Any>()
    private val FOOTER_COUNT = 1

    /**
     * For example, 3 layers give mItemList a size of 4 and itemCount 5, so position 0 is the
     * header, 1 to 3 are items and 4 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return VIEW_TYPE_HEADER
        } else if (position > 0 && position < itemCount - FOOTER_COUNT
        ) {
            return VIEW_TYPE_ITEM
        }

        return VIEW_TYPE_FOOTER
    }

    init {

        mItemList.add(mNode.name)
        LogUtil.d("GroupedLayerNodeItemAdapter.node; " + mNode.name)
        // A disabled node, or one with null layers, adds no layer rows. That leaves only the
        // header and the footer, so itemCount is 2.
        if (mNode.enabled && mNode.layers != null) {
            for (layer in mNode.layers) {
                mItemList.add(LayerWrapper(layer))
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.recyclerview_header_item, viewGroup, false)
                return RecyclerViewItemHeader(view)

            }
            VIEW_TYPE_ITEM -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.recyclerview_layer_item, viewGroup, false)
                return LayerItemViewHolder(view)

            }
            VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.recyclerview_footer_item, viewGroup, false)
                return RecyclerViewFooterViewHolder(view)

            }
            else -> {
                // Any unrecognised view type falls back to a layer row.
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.recyclerview_layer_item, viewGroup, false)
                return LayerItemViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        when (viewHolder) {
            is RecyclerViewItemHeader -> {
                val header = mItemList[position] as String
                viewHolder.bind(header)
            }

            is LayerItemViewHolder -> {
                val layerWrapper =
                    mItemList[position] as LayerWrapper

                viewHolder.bind(layerWrapper.layer, mLayerItemClickListener)
            }
            is RecyclerViewFooterViewHolder -> {
                viewHolder.bind(
                    object : FooterItemClickListener {
                        override fun onClick() {
                        }
                    }
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mItemList.size + FOOTER_COUNT
    }

    interface FooterItemClickListener {
        fun onClick()
    }
    companion object {
        private val VIEW_TYPE_HEADER = 0
        private val VIEW_TYPE_ITEM = 1
        private val VIEW_TYPE_FOOTER = 2
    }
}
