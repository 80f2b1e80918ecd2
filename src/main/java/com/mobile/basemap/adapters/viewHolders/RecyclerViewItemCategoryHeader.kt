/*
 * Renders one expandable category header row: its name, an optional remote icon, and an up or down
 * arrow that reflects the category's expanded state. Taps are forwarded with the whole
 * LayerCategoryHeader to the adapter's listener, and this holder never changes isExpanded itself.
 * The adapter can call setArrow on its own to update the arrow without a full rebind.
 */
package com.mobile.basemap.adapters.viewHolders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.adapters.LayerCategoryAdapter
import com.mobile.basemap.datamodel.LayerCategoryHeader

class RecyclerViewItemCategoryHeader(itemView: View) :  RecyclerView.ViewHolder(itemView) {
    /**
     * Both arrows are loaded once per holder in init and reused on every bind.
     */
    private var arrowUp : Drawable? = null
    private var arrowDown : Drawable? = null

    init {
        arrowUp = ContextCompat.getDrawable(itemView.context, android.R.drawable.arrow_up_float)
        arrowDown = ContextCompat.getDrawable(itemView.context, android.R.drawable.arrow_down_float)
    }

    /**
     * Resets the arrow to down and hides the bottom line before setArrow runs, so a recycled
     * holder does not keep the state of a previous row.
     */
    fun bind(layerCategoryHeader: LayerCategoryHeader, layerItemClickListener : LayerCategoryAdapter.CategoryHeaderClickListener) {
        val layerNode = layerCategoryHeader.layerNode
        itemView.findViewById<TextView>(R.id.tvHeaderName).text = layerNode.name
        itemView.findViewById<TextView>(R.id.tvHeaderName).setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null)
        itemView.findViewById<View>(R.id.header_bottom_line).visibility = View.GONE
        setArrow(layerCategoryHeader.isExpanded)
        itemView.setOnClickListener {
            layerItemClickListener.onClick(layerCategoryHeader)
        }
        // A null or empty iconUrl hides the icon; otherwise Glide loads it as a bitmap and caches
        // it on disk with DiskCacheStrategy.ALL.
        if (layerNode.iconUrl.isNullOrEmpty()){
            itemView.findViewById<ImageView>(R.id.ivLayerIcon).visibility = View.GONE
        }else{
            itemView.findViewById<ImageView>(R.id.ivLayerIcon).visibility = View.VISIBLE
            Glide.with(itemView.findViewById<ImageView>(R.id.ivLayerIcon).context)
                .asBitmap()
                .load(layerNode.iconUrl)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(itemView.findViewById<ImageView>(R.id.ivLayerIcon))
        }
    }

    /**
     * Collapsed shows the down arrow and header_bottom_line, and expanded shows the up arrow and
     * hides header_bottom_line.
     */
    fun setArrow(expanded : Boolean){
        if(!expanded){
            itemView.findViewById<TextView>(R.id.tvHeaderName).setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null)
            itemView.findViewById<View>(R.id.header_bottom_line).visibility = View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.tvHeaderName).setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null)
            itemView.findViewById<View>(R.id.header_bottom_line).visibility = View.GONE

        }
    }


}
