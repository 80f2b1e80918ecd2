/*
 * Carousel adapter that shows marker models by inflating carousel_marker_item rows and binding
 * each one through MarkerCarouselViewHolder; the list and the listener are handed to
 * CarouselAdapter as ServerObject items.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.MarkerCarouselViewHolder
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.libs.datamodel.ServerObject

class MarkersAdapter(markerModels: ArrayList<out ServerObject>?, listener: IHorizontalRecyclerviewListener)
    : CarouselAdapter<ServerObject>(markerModels as? MutableList<ServerObject>, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MarkerCarouselViewHolder(listener,
                LayoutInflater.from(parent.context).inflate(R.layout.carousel_marker_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MarkerCarouselViewHolder) return

        val carouselItem = items[position]
        // Items are held as ServerObject, so only MarkerModel entries are bound, and any other
        // item leaves the holder unbound.
        if (carouselItem is MarkerModel)
            holder.bind(carouselItem)
    }
}
