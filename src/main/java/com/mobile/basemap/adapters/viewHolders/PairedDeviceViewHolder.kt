/*
 * Binds a paired-device row: the device name, coloured by selection, and its picture loaded with
 * Glide.
 */
package com.mobile.basemap.adapters.viewHolders

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.DeviceInfo
import com.mobile.basemap.R

class PairedDeviceViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(device: DeviceInfo, selected: Boolean) {
        view.findViewById<TextView>(R.id.tvDeviceName).text = device.id.displayName

        // The selected device gets a highlight colour and all others are drawn white. Both are set
        // on each bind, so recycled rows lose an old highlight.
        if(selected){
            view.findViewById<TextView>(R.id.tvDeviceName).setTextColor(Color.parseColor("#00BDFF"))
        } else {
            view.findViewById<TextView>(R.id.tvDeviceName).setTextColor(Color.parseColor("#FFFFFF"))
        }

        val deviceInfoResponse = device.deviceInfoResponse
        var url: String? = null

        // The image URL in deviceInfoResponse takes priority. The URL on the device id is used
        // when that response or its URL is null.
        if (deviceInfoResponse != null) {
            url = deviceInfoResponse.imageUrl
        }

        if (url == null) {
            url = device.id.imageUrl
        }

        // Glide is scoped to the image view itself, and the default range-finder drawable shows
        // while loading or when no URL was found.
        Glide
            .with(itemView.findViewById<ImageView>(R.id.ivDevice))
            .load(url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.range_finder_default))
            .into(itemView.findViewById<ImageView>(R.id.ivDevice))
    }
}
