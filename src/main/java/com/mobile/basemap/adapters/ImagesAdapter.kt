/*
 * Shows ImageModel items in a carousel by reusing the generic carousel adapter over ServerObject.
 * Each bind sets the item's name. It loads the full image only when a thumbnail URL exists, and
 * passes along whether MapController reports that image as on the map.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.map.MapController

/**
 * Needed for the generic list cast. At runtime only the MutableList type is checked, not the
 * element type.
 */
@Suppress("UNCHECKED_CAST")
class ImagesAdapter(imageModels: ArrayList<out ServerObject>?, listener: IHorizontalRecyclerviewListener)
    : CarouselAdapter<ServerObject>(imageModels as? MutableList<ServerObject>, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.carousel_images_view, parent, false)

        return CarouselViewHolder(listener, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CarouselViewHolder) {
            // The nullable cast means a null entry leaves the row unbound.
            val imageModel = items[position] as ImageModel?
            imageModel?.let {
                val viewHolder = holder
                renderImageMarker(viewHolder, imageModel)
                viewHolder.view.findViewById<TextView>(R.id.tvItemName).text = it.name
            }
        }
    }

    private fun renderImageMarker(viewHolder: CarouselViewHolder, imageModel: ImageModel) {
        // A thumbnail URL only gates the load. The URL actually loaded is imageUrl.
        if (imageModel.thumbnailUrl != null) {
            viewHolder.loadImageView(imageModel.imageUrl, MapController.isImageOnMap(imageModel))
        }
    }
}
