/*
 * Fills one carousel row with a marker's name, icon, distance from the map camera and creation
 * date, and wires its clicks. The holder keeps an optional listener that gets the row's adapter
 * position. bind can also take a search listener that gets the marker itself. Views are looked up
 * by id on every bind call, so each recycled row is refilled from the model passed in.
 */
package com.mobile.basemap.adapters.viewHolders

import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.adapters.IHorizontalRecyclerviewListener
import com.mobile.basemap.adapters.SavedContentSearchAdapter
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.map.MapController
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.TimeUtil

class MarkerCarouselViewHolder(val listener: IHorizontalRecyclerviewListener?, itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(markerModel: MarkerModel, searchListener: SavedContentSearchAdapter.Listener? = null) {
        //MARKER NAME
        itemView.findViewById<TextView>(R.id.tvMarkerName).text = markerModel.name

        //MARKER ICON
        val markerType = markerModel.markerType
        // Markers shown on the map get their type's icon loaded by Glide, and hidden ones get a
        // crossed-eye drawable. When the type or its icon URL is null, nothing is loaded into the
        // view.
        if(MapController.isMarkerOnMap(markerModel)) {
            val markerIconUrl = markerType?.iconUrl
            markerIconUrl?.let { url ->
                Glide.with(itemView.findViewById<ImageView>(R.id.ivMarkerIcon))
                    .asBitmap()
                    .load(url)
                    .listener(object : RequestListener<Bitmap> {
                        // Returning false lets Glide go on with its default handling, so this
                        // listener changes nothing about what is shown.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(itemView.findViewById(R.id.ivMarkerIcon))
            }
        } else {
            itemView.findViewById<ImageView>(R.id.ivMarkerIcon).setImageDrawable(itemView.findViewById<ImageView>(R.id.ivMarkerIcon).context.getDrawable(R.drawable.ic_eye_slash_solid_959595_svg))
        }

        //DISTANCE
        MapController.getCameraPosition()?.let {
            // distanceTo gives metres from the marker to the camera target, using a temporary
            // Location that has only latitude and longitude set.
            val distance = markerModel.location.distanceTo(Location(LocationManager.GPS_PROVIDER).also { location ->
                location.latitude = it.latitude
                location.longitude = it.longitude
            })
            // The pattern gets the value from DistanceUtil and the unit label from UomManager.
            itemView.findViewById<TextView>(R.id.tvDistance).text = String.format(itemView.context.getString(R.string.distance_pattern), DistanceUtil.getDistance(distance.toDouble()), UomManager.getInstance().distanceUnitText)
        } ?: run {
            // With no camera position, the text is cleared so a reused row does not show a stale
            // distance.
            itemView.findViewById<TextView>(R.id.tvDistance).text = ""
        }


        //DATE
        itemView.findViewById<TextView>(R.id.tvDate).text =
            TimeUtil.formattedShortDateStringWithCustomPattern(markerModel.createdLocal, "MM/dd/yy  hh:mma")

        //MORE IMAGE VIEW
        itemView.findViewById<ImageView>(R.id.ivMore).setSafeOnClickListener {
            // adapterPosition is read at click time, not at bind time. When both listeners are
            // set, both fire, the row listener first.
            listener?.onMoreClick(adapterPosition)
            searchListener?.onMoreClick(markerModel)
        }

        //ITEM CLICK
        itemView.setOnClickListener {
            listener?.onRecyclerviewClick(adapterPosition)
            searchListener?.onItemClick(markerModel)
        }
    }

}
