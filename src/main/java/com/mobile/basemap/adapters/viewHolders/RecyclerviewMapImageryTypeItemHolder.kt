/*
 * Shows one map imagery choice in a list: its name, a thumbnail, and overlays for paid or disabled
 * Google map types, plus a more-info button. The bound item is stored as the row's tag.
 */
package com.mobile.basemap.adapters.viewHolders

import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.adapters.MapImageryTypeAdapter
import com.mobile.basemap.datamodel.GoogleMapType
import com.mobile.basemap.libs.interfaces.IMap

class RecyclerviewMapImageryTypeItemHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The parcelable must implement IMap, or the cast throws.
     */
    fun bind(parcelable: Parcelable, listener: MapImageryTypeAdapter.MapImageryListener?) {
        val mapType = parcelable as IMap

        itemView.tag = mapType

        // Uses the fixed label when the map type has no name.
        view.findViewById<TextView>(R.id.tvLayerName).text = mapType.name?: "Google Satellite Imagery with Labels"

        // Thumbnails are cached on disk with DiskCacheStrategy.ALL, so later binds can load them
        // without a new fetch.
        Glide
            .with(view.findViewById<ImageView>(R.id.ivImageThumbNail).context)
            .asBitmap()
            .load(mapType.getThumbNailUri(view.context))
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(view.findViewById(R.id.ivImageThumbNail))

        // Both overlays are hidden first, because a recycled holder may still show them from an
        // earlier item.
        view.findViewById<RelativeLayout>(R.id.lytDisabled).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.lytPaid).visibility = View.GONE

        // Only GoogleMapType can show overlays, and a map that is both unsubscribed and disabled
        // shows both.
        if (mapType is GoogleMapType) {
            if (!mapType.isSubscribed) {
                view.findViewById<RelativeLayout>(R.id.lytPaid).visibility = View.VISIBLE
            }
            if (mapType.isDisabledNow) {
                view.findViewById<RelativeLayout>(R.id.lytDisabled).visibility = View.VISIBLE
            }
        }

        // Passes the map's id to the listener, and the click does nothing when no listener is set.
        view.findViewById<ImageButton>(R.id.btnMoreInfo).setOnClickListener {
            listener?.onMoreInfoClick(mapType.id)
        }
    }
}
