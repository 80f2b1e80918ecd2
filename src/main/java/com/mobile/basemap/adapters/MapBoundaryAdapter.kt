/*
 * Shows map boundaries as carousel cards, each with a thumbnail, a name and a short creation date.
 * CarouselAdapter stores the items as ServerObject, and binding casts each one back to
 * MapBoundary.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.utils.TimeUtil

import java.util.ArrayList

/**
 * An ArrayList is a MutableList and generic arguments are erased, so the safe cast passes the same
 * list instance to the base class, not null.
 */
class MapBoundaryAdapter(maps: ArrayList<out ServerObject>?, listener: IHorizontalRecyclerviewListener) :
  CarouselAdapter<ServerObject>(maps as? MutableList<ServerObject>, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.carousel_map_boundary, parent, false)
        return CarouselViewHolder(listener, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only CarouselViewHolder rows are filled. Any other holder type is left untouched.
        if (holder is CarouselViewHolder) {
            val item = (items[position] as MapBoundary)
            holder.loadImageView(item.getThumbNailUri(holder.view.context), true)
            holder.view.findViewById<TextView>(R.id.tvItemName).text = item.name
            holder.view.findViewById<TextView>(R.id.tvCreatedDate).text = TimeUtil.formattedShortDateString(item.created)
        }
    }
}
