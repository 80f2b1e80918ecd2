/*
 * Shows saved-content search results as one flat RecyclerView list of seven sections in fixed
 * order: offline maps, map boundaries, markers, photos, shapes, hunt stands and tracks, each able
 * to have a header row. No position table is stored; every position is mapped on demand from the
 * list sizes and header counts in searchModel through the getLast…Index helpers, which
 * getItemCount, getItemViewType and onBindViewHolder all depend on. onCreateViewHolder picks a
 * layout per view type, and onBindViewHolder fills the row and routes taps either to the fragment
 * listener or to controllerListener for the more-info button. Because positions are derived live,
 * any change to searchModel must be followed by a notify call.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.adapters.viewHolders.MarkerCarouselViewHolder
import com.mobile.basemap.adapters.viewHolders.OfflineCacheViewHolder
import com.mobile.basemap.adapters.viewHolders.TrackViewHolder
import com.mobile.basemap.controllers.SavedContentSearchController
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.map.MapController
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.TimeUtil

/**
 * searchModel is mutable and read on every layout pass, so assigning a new model or changing its
 * lists without notifying the adapter leaves RecyclerView with a stale item count and mismatched
 * positions.
 */
class SavedContentSearchAdapter(
    var searchModel : SavedContentSearchModel,
    val listener: GlobalDataFragment.Listener?,
    val controllerListener: SavedContentSearchController.Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row view types; they must stay distinct because getItemViewType, onCreateViewHolder and the
     * header branch of onBindViewHolder all switch on these values. Types 0 to 8 are content rows
     * and 9 to 15 are section headers.
     */
    companion object {
        private const val OFFLINE_MAPS = 0
        private const val OFFLINE_MAPS_REMOVED = 1
        private const val OFFLINE_MAPS_ACTION_REQUIRED = 2
        private const val MARKERS = 3
        private const val IMAGES = 4
        private const val MAP_BOUNDARIES = 5
        private const val SHAPES = 6
        private const val HUNT_STANDS = 7
        private const val TRACKS = 8

        private const val OFFLINE_MAPS_HEADER = 9
        private const val MAP_BOUNDARIES_HEADER = 10
        private const val MARKERS_HEADER = 11
        private const val IMAGES_HEADER = 12
        private const val SHAPES_HEADER = 13
        private const val HUNT_STANDS_HEADER = 14
        private const val TRACKS_HEADER = 15
    }

    /**
     * Click callbacks handed to the view holders; the download callbacks have empty default
     * bodies, so the marker and hunt stand listeners below implement only the two abstract
     * methods.
     */
    interface Listener {
        fun onItemClick(item: ServerObject)
        fun onMoreClick(item: ServerObject)
        fun onCancelDownload(basemap : CachedBasemap?) {}
        fun onPauseDownload(cachedBasemap: CachedBasemap) {}
    }

    /**
     * Each header field is added as a row count, so 1 shows a header and 0 hides it. Example: an
     * offline header of 1 with 2 maps and a tracks header of 1 with 4 tracks, with every other
     * section and header at 0, gives 1 + 2 + 1 + 4 = 8 rows.
     */
    override fun getItemCount(): Int {
        return searchModel.offlineMapsHeader + (searchModel.offlineMaps?.size ?: 0) +
                        searchModel.mapBoundariesHeader + (searchModel.mapBoundaries?.size ?: 0) +
                        searchModel.markersHeader + (searchModel.markers?.size ?: 0) +
                        searchModel.photosHeader + (searchModel.photos?.size ?: 0) +
                        searchModel.shapesHeader + (searchModel.shapes?.size ?: 0) +
                        searchModel.huntStandsHeader + (searchModel.huntStands?.size ?: 0) +
                        searchModel.tracksHeader + (searchModel.tracks?.size ?: 0)
    }

    /**
     * Dispatches first on the holder class and then on the view type, because one holder class
     * serves several sections. The specific holder classes are tested before CarouselViewHolder,
     * so a holder that matches one of them takes its own branch even if it is also a
     * CarouselViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MarkerCarouselViewHolder) {
            if (getItemViewType(position) == MARKERS) {
                // getLastMapBoundaryIndex is the position of the markers header, so subtracting it
                // and one more turns the position into a zero-based index into markers.
                val marker = searchModel.markers?.get(position - getLastMapBoundaryIndex() - 1) ?: return
                holder.bind(
                    marker,
                    object : Listener {
                        override fun onItemClick(serverObject: ServerObject) {
                            listener?.onCarouselMarkerClick(serverObject as? MarkerModel)
                        }

                        override fun onMoreClick(serverObject: ServerObject) {
                            controllerListener.onMoreInfoClick(serverObject)
                        }
                    }
                )
            } else if (getItemViewType(position) == HUNT_STANDS) {
                // Hunt stands reuse the marker holder and click routing; the offset starts after
                // the hunt stands header, which sits at getLastShapeIndex.
                val marker = searchModel.huntStands?.get(position - getLastShapeIndex() - 1) ?: return
                holder.bind(
                    marker,
                    object : Listener {
                        override fun onItemClick(serverObject: ServerObject) {
                            listener?.onCarouselMarkerClick(serverObject as? MarkerModel)
                        }

                        override fun onMoreClick(serverObject: ServerObject) {
                            controllerListener.onMoreInfoClick(serverObject)

                        }
                    }
                )
            }
        } else if (holder is TrackViewHolder) {
            // Unlike the other sections there is no early return here, so a missing track still
            // binds the row with null text.
            val track = searchModel.tracks?.get(position - getLastHuntStandIndex() - 1)
            val carouselViewHolder = holder

            // When there is no track, the on-map flag passed to loadImageView falls back to true.
            carouselViewHolder.loadImageView(track?.getThumbNailUri(carouselViewHolder.view.context), track?.let { MapController.isTrackOnMap(it) } ?: true)
            holder.view.findViewById<TextView>(R.id.tvItemName).text = track?.name
            holder.itemView.findViewById<TextView>(R.id.tvDistance).text = track?.totalDistanceText
            holder.itemView.findViewById<TextView>(R.id.tvUom).text = UomManager.getInstance().getDistanceUnitText()

            // Click handlers are installed only when a track exists.
            track?.let { trackItem ->
                holder.view.findViewById<ImageView>(R.id.ivMore).setSafeOnClickListener { controllerListener.onMoreInfoClick(trackItem) }
                holder.view.setSafeOnClickListener { listener?.onTrackClick(trackItem) }
            }

        } else if (holder is OfflineCacheViewHolder) {
            // Offline rows start at position 1 because the offline header always occupies position
            // 0 in getItemViewType, so position 1 maps to index 0.
            val basemap = searchModel.offlineMaps?.get(position - 1) ?: return
            holder.bind(basemap, getItemViewType(position), false,false, -1, object : Listener {
                override fun onItemClick(serverObject: ServerObject) {
                    // A tap opens the cache only when it is not synchronizable or is already
                    // downloaded, so a synchronizable cache still in progress or removed does
                    // nothing here.
                    if (!basemap.isSynchronizable || basemap.isDownloaded) {
                        listener?.onOfflineCacheMapClick(basemap)
                    }
                }

                override fun onCancelDownload(basemap: CachedBasemap?) {
                    if (basemap == null) return
                    listener?.onCancelCachedMap(basemap)
                }

                override fun onPauseDownload(cachedBasemap: CachedBasemap) {
                    listener?.onPauseDownload(cachedBasemap)
                }

                // The more-info action for caches is wired directly on ivMore below rather than
                // through this callback.
                override fun onMoreClick(serverObject: ServerObject) {}
            })
            holder.itemView.findViewById<ImageView>(R.id.ivMore).setSafeOnClickListener { controllerListener.onMoreInfoClick(basemap) }
            holder.itemView.setSafeOnClickListener {
                listener?.onCachedMapClick(basemap)
            }
        } else if (holder is CarouselViewHolder) {
            if (getItemViewType(position) == IMAGES) {
                // Photos start right after the images header, which sits at getLastMarkerIndex.
                val image = searchModel.photos?.get(position - getLastMarkerIndex() - 1) ?: return
                val carouselViewHolder = holder
                // only want to load a real image view and not the thumbnail
                if (image.thumbnailUrl != null) {
                    carouselViewHolder.loadImageView(image.imageUrl, MapController.isImageOnMap(image))
                }
                holder.view.findViewById<TextView>(R.id.tvItemName).setText(image.name)
                holder.view.findViewById<TextView>(R.id.tvCreatedDate).setText(TimeUtil.formattedShortDateString(image.created))
                holder.view.findViewById<ImageView>(R.id.ivMore).setSafeOnClickListener { controllerListener.onMoreInfoClick(image) }
                holder.view.setSafeOnClickListener { listener?.onImageCarouselClick(image) }
            } else if (getItemViewType(position) == MAP_BOUNDARIES) {
                // Map boundaries start right after their header, which sits at
                // getLastOfflineCacheIndex.
                val mapBoundary = searchModel.mapBoundaries?.get(position - getLastOfflineCacheIndex() - 1) ?: return
                val carouselViewHolder = holder
                carouselViewHolder.loadImageView(mapBoundary.getThumbNailUri(carouselViewHolder.view.context), true)
                holder.view.findViewById<TextView>(R.id.tvItemName).setText(mapBoundary.name)
                holder.view.findViewById<TextView>(R.id.tvCreatedDate).setText(TimeUtil.formattedShortDateString(mapBoundary.created))
                holder.view.findViewById<ImageView>(R.id.ivMore).setSafeOnClickListener { controllerListener.onMoreInfoClick(mapBoundary) }
                holder.view.setSafeOnClickListener {
                    listener?.onMapBoundaryClick(mapBoundary)
                }
            } else if (getItemViewType(position) == SHAPES) {
                // Shapes start right after their header, which sits at getLastPhotoIndex.
                val measurement = searchModel.shapes?.get(position - getLastPhotoIndex() - 1) ?: return
                val carouselViewHolder = holder
                carouselViewHolder.loadImageView(measurement.getThumbNailUri(carouselViewHolder.view.context), MapController.isMeasurementOnMap(measurement))
                holder.view.findViewById<TextView>(R.id.tvItemName).setText(measurement.name)
                holder.view.findViewById<TextView>(R.id.tvCreatedDate).setText(TimeUtil.formattedShortDateString(measurement.created))
                holder.view.findViewById<ImageView>(R.id.ivMore).setSafeOnClickListener { controllerListener.onMoreInfoClick(measurement) }
                holder.view.setSafeOnClickListener {
                    listener?.onMeasurementClick(measurement)
                }
            }
        } else if (holder is SavedContentResultHeader) {
            // All headers share one layout, so the view type alone decides which section title is
            // shown.
            when (getItemViewType(position)) {
                OFFLINE_MAPS_HEADER -> {
                    holder.view.findViewById<TextView>(R.id.tvLabel).text = holder.itemView.context.getString(R.string.offline_caches)
                }

                MAP_BOUNDARIES_HEADER -> {
                    holder.view.findViewById<TextView>(R.id.tvLabel).text = holder.itemView.context.getString(R.string.my_content_favorite_maps)
                }

                MARKERS_HEADER -> {
                    holder.view.findViewById<TextView>(R.id.tvLabel).text = holder.itemView.context.getString(R.string.markers)
                }

                IMAGES_HEADER -> {
                    holder.view.findViewById<TextView>(R.id.tvLabel).text = holder.itemView.context.getString(R.string.photos)
                }

                SHAPES_HEADER -> {
                    holder.view.findViewById<TextView>(R.id.tvLabel).text = holder.itemView.context.getString(R.string.shapes)
                }

                HUNT_STANDS_HEADER -> {
                    holder.view.findViewById<TextView>(R.id.tvLabel).text = holder.itemView.context.getString(R.string.whitetail_hunt_stands)
                }

                TRACKS_HEADER -> {
                    holder.view.findViewById<TextView>(R.id.tvLabel).text = holder.itemView.context.getString(R.string.tracks)
                }
            }
        }
    }

    /**
     * Layouts are chosen per view type; sections with matching rows share a layout, and any value
     * outside the constants throws instead of returning an unbound holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Plain offline caches and those needing action share one layout; only removed caches
            // get their own.
            OFFLINE_MAPS, OFFLINE_MAPS_ACTION_REQUIRED -> {
                OfflineCacheViewHolder(
                    null,
                    LayoutInflater.from(parent.context).inflate(R.layout.carousel_cachedmap_view,
                            parent,
                        false)
                )
            }

            OFFLINE_MAPS_REMOVED -> {
                OfflineCacheViewHolder(
                    null,
                    LayoutInflater.from(parent.context).inflate(R.layout.carousel_cachedmap_removed_view,
                            parent,
                        false)
                )
            }

            // Markers and hunt stands are both bound by MarkerCarouselViewHolder in
            // onBindViewHolder.
            MARKERS, HUNT_STANDS -> {
                MarkerCarouselViewHolder(
                    null,
                    LayoutInflater.from(parent.context).inflate(R.layout.carousel_marker_item,
                            parent,
                        false)
                )
            }

            IMAGES -> {
                CarouselViewHolder(
                    null,
                    LayoutInflater.from(parent.context).inflate(R.layout.carousel_images_search_view,
                            parent,
                        false)
                )
            }

            // Boundaries and shapes share a layout and are told apart only by view type when
            // binding.
            MAP_BOUNDARIES, SHAPES -> {
                CarouselViewHolder(
                    null,
                    LayoutInflater.from(parent.context).inflate(R.layout.carousel_map_boundary,
                            parent,
                        false)
                )
            }

            TRACKS -> {
                TrackViewHolder(
                    null,
                    LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_track_item,
                            parent,
                        false)
                )
            }

            // Every header type inflates the same header layout; the label is set when binding.
            OFFLINE_MAPS_HEADER, MAP_BOUNDARIES_HEADER, MARKERS_HEADER, IMAGES_HEADER, SHAPES_HEADER, HUNT_STANDS_HEADER, TRACKS_HEADER -> {
                SavedContentResultHeader(LayoutInflater.from(parent.context).inflate(R.layout.saved_content_result_header, parent, false))
            }

            else -> throw IllegalStateException("Invalid view type: $viewType")
        }
    }

    /**
     * Section starts are tested from the last section backwards, so when an empty section with no
     * header has the same start as the next one, the later section correctly claims the position.
     * Example with only offline maps (header 1, 2 maps) and tracks (header 1, 4 tracks): every
     * start from getLastOfflineCacheIndex to getLastHuntStandIndex equals 3, so position 3 is
     * TRACKS_HEADER, positions 4 to 7 are TRACKS, 0 is OFFLINE_MAPS_HEADER and 1 to 2 are cache
     * rows.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= getLastHuntStandIndex()) {
            return if (position == getLastHuntStandIndex()) TRACKS_HEADER
            else TRACKS
        } else if (position >= getLastShapeIndex()) {
            return if (position == getLastShapeIndex()) HUNT_STANDS_HEADER
            else HUNT_STANDS
        } else if (position >= getLastPhotoIndex()) {
            return if (position == getLastPhotoIndex()) SHAPES_HEADER
            else SHAPES
        } else if (position >= getLastMarkerIndex()) {
            return if (position == getLastMarkerIndex()) IMAGES_HEADER
            else IMAGES
        } else if (position >= getLastMapBoundaryIndex()) {
            return if (position == getLastMapBoundaryIndex()) MARKERS_HEADER
            else MARKERS
        } else if (position >= getLastOfflineCacheIndex()) {
            return if (position == getLastOfflineCacheIndex()) MAP_BOUNDARIES_HEADER
            else MAP_BOUNDARIES
        } else if (position == 0) {
            return OFFLINE_MAPS_HEADER
        } else {
            // Cache rows use one of three types computed from the cache state; a missing entry
            // falls back to 0, the value of OFFLINE_MAPS.
            val cache = searchModel.offlineMaps?.get(position - 1)
            return cache?.let {
                getCacheViewType(it)
            } ?: 0
        }
    }

    /**
     * Empties the shared model and then forces a full rebind, because item count and every
     * position are recomputed from the model.
     */
    fun clear() {
        searchModel.clear()
        notifyDataSetChanged()
    }



    /**
     * Despite the name, this returns the first position after the offline section, which is where
     * the map boundaries header goes; each later helper adds its own section's items and header to
     * the previous result.
     */
    private fun getLastOfflineCacheIndex() : Int {
        return searchModel.offlineMapsHeader + (searchModel.offlineMaps?.size ?: 0)
    }

    /**
     * First position after the map boundaries section, where the markers header goes.
     */
    private fun getLastMapBoundaryIndex() : Int {
        return getLastOfflineCacheIndex() + (searchModel.mapBoundaries?.size ?: 0) + searchModel.mapBoundariesHeader
    }

    /**
     * First position after the markers section, where the images header goes.
     */
    private fun getLastMarkerIndex() : Int {
        return getLastMapBoundaryIndex() + (searchModel.markers?.size ?: 0) + searchModel.markersHeader
    }

    /**
     * First position after the photos section, where the shapes header goes.
     */
    private fun getLastPhotoIndex() : Int {
        return getLastMarkerIndex() + (searchModel.photos?.size ?: 0) + searchModel.photosHeader
    }

    /**
     * First position after the shapes section, where the hunt stands header goes.
     */
    private fun getLastShapeIndex() : Int {
        return getLastPhotoIndex() + (searchModel.shapes?.size ?: 0) + searchModel.shapesHeader
    }

    /**
     * First position after the hunt stands section, where the tracks header goes; everything from
     * here to the end of the list is tracks.
     */
    private fun getLastHuntStandIndex() : Int {
        return getLastShapeIndex() + (searchModel.huntStands?.size ?: 0) + searchModel.huntStandsHeader
    }

    /**
     * Caches that are not synchronizable always show as plain offline maps; synchronizable ones
     * are split into removed or action-required rows, and this choice also sets which layout
     * onCreateViewHolder inflates.
     */
    private fun getCacheViewType(cache: CachedBasemap) : Int {
        return if (!cache.isSynchronizable) {
            OFFLINE_MAPS
        } else {
            // A removed cache is one that is complete but neither downloading (by either path) nor
            // downloaded; any other synchronizable state, such as one still downloading, needs
            // action.
            if (cache.isComplete && !cache.isDownloading && !cache.isDownloadingMapbox && !cache.isDownloaded) {
                OFFLINE_MAPS_REMOVED
            } else {
                OFFLINE_MAPS_ACTION_REQUIRED
            }
        }
    }
}
