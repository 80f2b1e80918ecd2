/*
 * Binds tracks into a carousel, showing each track's thumbnail, name, total distance and the
 * current distance unit. Items typed as ServerObject that are not a Track bind as a null track:
 * their texts are set to null and their thumbnail is null.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.adapters.viewHolders.TrackViewHolder
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.map.MapController

class TrackAdapter(items: ArrayList<out ServerObject>?, listener: IHorizontalRecyclerviewListener?) : CarouselAdapter<ServerObject>(items as? MutableList<ServerObject>, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_track_item, parent, false)
        return TrackViewHolder(listener, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TrackViewHolder) {

            val trackObject = items[position]
            // Any entry that is not a Track, including null, counts as a missing track. For a real
            // track, the second image flag reports whether MapController has it on the map; with
            // no track that flag is true.
            val track = if (trackObject is Track) {
                trackObject
            } else {
                null
            }

            holder.loadImageView(
                track?.getThumbNailUri(holder.view.context),
                if(track != null) MapController.isTrackOnMap(track) else true,
                false,
                true)
            holder.view.findViewById<TextView>(R.id.tvItemName).text = track?.name
            holder.itemView.findViewById<TextView>(R.id.tvDistance).text =
                track?.totalDistanceText

            // The unit label comes from the shared UomManager instance and is the same for every
            // row, while the distance text comes from the track.
            holder.itemView.findViewById<TextView>(R.id.tvUom).text = UomManager.getInstance().distanceUnitText

        }
    }
}
