/*
 * Binds one layer node as a child row of an expandable category list. It shows the node name in
 * green when the wrapper reports added layers and in gray otherwise. Glide loads the node's icon
 * URL into the image view, keeping both the source data and the decoded result in its disk cache.
 * Row clicks go to the optional listener along with the wrapper. Holders are recycled, so every
 * bind rewrites the color, the icon and the click handler rather than keeping a previous node's
 * state.
 */
package com.mobile.basemap.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.LayerNodeWrapper

class LayerNodeViewHolder(val view: View) : ChildViewHolder(view) {
    fun bind(layerNodeWrapper: LayerNodeWrapper, layerItemClickListener: LayerCategoryAdapter.NodeItemClickListener?) {
        val layerNode: LayerNode = layerNodeWrapper.layerNode

        view.findViewById<TextView>(R.id.tvLayerNodeName).text = layerNode.name

        // Both branches set a color, so a recycled row never keeps the color of the node it showed
        // before.
        if (layerNodeWrapper.hasAddedLayers()) {
            view.findViewById<TextView>(R.id.tvLayerNodeName).setTextColor(
                    ContextCompat.getColor(view.findViewById<TextView>(R.id.tvLayerNodeName).context, R.color.basemapGreen)
            )
        } else {
            view.findViewById<TextView>(R.id.tvLayerNodeName).setTextColor(
                    ContextCompat.getColor(view.findViewById<TextView>(R.id.tvLayerNodeName).context, R.color.basemapGray)
            )
        }
        Glide.with(view.findViewById<ImageView>(R.id.ivLayerIcon).context)
                .asBitmap()
                .load(layerNode.iconUrl)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(view.findViewById<ImageView>(R.id.ivLayerIcon))

        // The listener is captured afresh on each bind. When it is null, a tap does nothing.
        itemView.setOnClickListener {
            layerItemClickListener?.onClick(layerNodeWrapper)
        }
    }
}
