/*
 * Binds an activity-log row about a map marker on top of the shared layout from
 * AbstractLogViewHolder. Depending on the viewer and on the marker's coordinates, bind shows
 * either a static map thumbnail with the marker-type icon, or a secret-spot placeholder. It
 * records that choice in isLimitedPost. The marker image's tap handler reads that flag, so limited
 * posts never open the log on the map. Notes come from the first marker.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContract
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.libs.maps.tiles.Layer

class MarkerLogViewHolder(
    val presenter: ActivityLogContract.Presenter?,
    view: View,
    val listener: ActivityLogFragment.IListener?,
    friendProfile: Boolean
) : AbstractLogViewHolder(
    presenter,
    view,
    view.context.getString(R.string.marker_log),
    friendProfile
) {

    fun bind(
        singleActivityLog: ActivityLog,
        markerType: MarkerType?,
        onClickListener: View.OnClickListener?
    ) {

        // The base binding of the shared parts runs only when a click listener is passed.
        if (onClickListener != null) {
            super.bind(singleActivityLog, onClickListener)
        }

        // Only the first marker is shown, and an empty marker list throws here.
        val markerModel = singleActivityLog.getMarkers()[0]

        // The type icon starts cleared and hidden, so each bind shows only its own marker type.
        Glide
            .with(itemView.findViewById<ImageView>(R.id.ivMarkerIcon).context)
            .clear(itemView.findViewById<ImageView>(R.id.ivMarkerIcon))
        itemView.findViewById<ImageView>(R.id.ivMarkerIcon).visibility = View.INVISIBLE

        // A log with visibilityId 2 is shown limited only to users other than its author. Without
        // a presenter, the full marker is always loaded.
        if (singleActivityLog.visibilityId == 2 &&
            presenter != null && !presenter.isCurrentUser(singleActivityLog.userId)
        ) {
            loadLimitedActivityLogMarker(markerModel)
        } else {
            loadActivityLogMarker(markerModel, markerType)
        }

        itemView.findViewById<ImageView>(R.id.ivMarker).setOnClickListener {
            // Read at tap time, so it reflects the most recent bind of this recycled holder.
            if (!isLimitedPost) {
                // The second argument tells the listener whether the viewer wrote the log, and it
                // defaults to false without a presenter.
                listener?.onViewActivityLogOnMapClick(
                    singleActivityLog,
                    presenter?.isCurrentUser(singleActivityLog.userId) ?: false
                )
            }
        }

        setNotes(markerModel.getNotes())
    }

    /**
     * Written by every load path, so each bind decides anew whether a tap may open the map.
     */
    private var isLimitedPost = false

    private fun loadActivityLogMarker(markerModel: MarkerModel, markerType: MarkerType?) {

        val googleMapThumbnailURL = Layer.getStaticGoogleMapThumbnailUrl(
            markerModel.latLng,
            600,
            800, "YOUR_GOOGLE_MAPS_API_KEY"
        )

        // A position of exactly 0,0 is treated as hidden: the placeholder replaces the map
        // thumbnail and the post counts as limited.
        if (markerModel.latitude == 0.0 && markerModel.longitude == 0.0) {
            Glide
                .with(itemView.findViewById<ImageView>(R.id.ivMarker).context)
                .load(R.drawable.secret_spot_hdpi)
                .apply(RequestOptions().centerCrop())
                .into(itemView.findViewById<ImageView>(R.id.ivMarker))
            isLimitedPost = true

        } else {
            Glide
                .with(itemView.findViewById<ImageView>(R.id.ivMarker).context)
                .load(googleMapThumbnailURL)
                .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(itemView.findViewById<ImageView>(R.id.ivMarker))
            isLimitedPost = false

            // The type icon is loaded and made visible only when a marker type is supplied.
            if (markerType != null) {
                Glide
                    .with(itemView.findViewById<ImageView>(R.id.ivMarkerIcon).context)
                    .load(markerType.iconUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(itemView.findViewById<ImageView>(R.id.ivMarkerIcon))
                itemView.findViewById<ImageView>(R.id.ivMarkerIcon).visibility = View.VISIBLE
            }
        }
        itemView.findViewById<TextView>(R.id.tvMarkerName).text = markerModel.name
    }

    /**
     * Shows only the placeholder and the name. No map thumbnail or type icon is loaded.
     */
    private fun loadLimitedActivityLogMarker(markerModel: MarkerModel) {
        Glide
            .with(itemView.findViewById<ImageView>(R.id.ivMarker).context)
            .load(R.drawable.secret_spot_hdpi)
            .apply(RequestOptions().centerCrop())
            .into(itemView.findViewById<ImageView>(R.id.ivMarker))
        itemView.findViewById<TextView>(R.id.tvMarkerName).text = markerModel.name
        isLimitedPost = true
    }
}
