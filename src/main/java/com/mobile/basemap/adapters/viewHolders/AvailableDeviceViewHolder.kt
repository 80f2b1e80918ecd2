/*
 * Renders a device row: the display name as text and an image loaded by Glide from imageUrl. Disk
 * caching is on, and the range-finder placeholder shows while the image loads.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.DeviceId
import com.mobile.basemap.R

class AvailableDeviceViewHolder(val view: View): RecyclerView.ViewHolder(view) {

    fun bind(device: DeviceId) {
        view.findViewById<TextView>(R.id.tvDeviceName).text = device.displayName
        // Casting to View picks the Glide.with(View) overload, which ties the request to the
        // lifecycle of whatever hosts that view.
        Glide.with(itemView.findViewById<ImageView>(R.id.ivDevice))
            .load(device.imageUrl)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.range_finder_default))
            .into(itemView.findViewById<ImageView>(R.id.ivDevice))
    }

}
