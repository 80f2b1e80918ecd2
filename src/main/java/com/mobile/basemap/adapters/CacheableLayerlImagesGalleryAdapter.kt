/*
 * Shows map layers as a gallery of thumbnails with names. Layers whose shouldCache() is true are
 * outlined by a green border view. Each row is a CacheableItemViewHolder, which is a plain
 * CarouselViewHolder carrying the click listener. Binding loads the layer's thumbnail URI as a
 * bitmap through Glide, with the layer's default drawable as the placeholder. addAll puts new
 * layers at the front of the list.
 */
package com.mobile.basemap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.libs.maps.tiles.Layer

class CacheableLayerlImagesGalleryAdapter(
    private val context: Context,
    private val mLayerList: ArrayList<Layer>,
    private val listener: IHorizontalRecyclerviewListener
) : RecyclerView.Adapter<CarouselViewHolder?>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CarouselViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.horizontal_recyclerview_map_image_view,
            parent, false
        )
        // If the layout asks to match the parent, the width is switched to wrap content so each
        // item takes only its content's width.
        if (view.layoutParams.width == RecyclerView.LayoutParams.MATCH_PARENT)
            view.layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT

        return CacheableItemViewHolder(listener, view)
    }

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        val layer = mLayerList[position]

        Glide.with(holder.view.findViewById<ImageView>(R.id.ivHorizontalImage).context)
            .asBitmap()
            .load(layer.getThumbNailUri(holder.view.context))
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(layer.getDefaultDrawable())
            )
            .into(holder.view.findViewById(R.id.ivHorizontalImage))

        holder.view.findViewById<TextView>(R.id.tvItemName).text = layer.name

        // Both branches set visibility because a reused holder may still show the border from the
        // layer it was bound to before.
        if(layer.shouldCache()) holder.view.findViewById<View>(R.id.vGreenBoarder).visibility = View.VISIBLE
        else holder.view.findViewById<View>(R.id.vGreenBoarder).visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return mLayerList.size
    }

    fun addAll(newLayers: List<Layer>) {
        // New layers go in front, so existing items shift: with 3 layers and 2 added, the old ones
        // move to positions 2 to 4.
        mLayerList.addAll(0, newLayers)
        notifyItemRangeInserted(0, newLayers.size)
    }

    /**
     * Ids follow position, so after addAll prepends layers, an item's id changes with its new
     * position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every row has the same view type, so any holder can be reused for any position.
     */
    override fun getItemViewType(position: Int): Int {
        return ITEM_NOT_SELECTED
    }

    private class CacheableItemViewHolder(listener: IHorizontalRecyclerviewListener?, view: View) :
        CarouselViewHolder(listener, view)

    companion object {
        private const val ITEM_NOT_SELECTED = 1

    }
}
