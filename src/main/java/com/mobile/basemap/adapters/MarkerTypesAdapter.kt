/*
 * Shows the enabled marker types in a RecyclerView, sorted, with each row's icon loaded from a
 * local cache file and at most one row highlighted as the active type. The constructor copies
 * enabled entries from the root list into the displayed list. Binding draws the icon and picks the
 * highlight by comparing remote ids against the adapter's initialActiveMarkerType and
 * MapController's active type. A row click writes the chosen type to both places, highlights its
 * holder and reports the position to the listener. The adapter and its view holders share
 * activeMarkerTypesViewHolder, which each highlight call replaces after clearing the previous
 * holder.
 */
package com.mobile.basemap.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.adapters.filters.MarkerAdapterFilter
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.LogUtil

import java.util.Collections
import java.util.Comparator

/**
 * Recyclerview adapter for the marker type list
 */
class MarkerTypesAdapter(
        private val context: Context,
        private val markerTypesRoot: ArrayList<MarkerType>,
        private val listener: IHorizontalRecyclerviewListener,
        private var initialActiveMarkerType: MarkerType?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows actually shown: the enabled types from markerTypesRoot, sorted; the root list itself is
     * never modified here.
     */
    private val markerTypes = ArrayList<MarkerType>()
    /**
     * The one holder currently drawn as selected, shared with the view holders; it is set by
     * setActiveMarkerTypeItem and by renderMarker.
     */
    private var activeMarkerTypesViewHolder: MarkerTypesViewHolder? = null

    init {
        setHasStableIds(true)
        populateMarkerTypesList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = MarkerTypesAdapter.MarkerTypesViewHolder(
            listener,
            LayoutInflater.from(parent.context).inflate(R.layout.marker_type_item, parent, false),
            this)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is MarkerTypesAdapter.MarkerTypesViewHolder) return

        val markerType = markerTypes[position]
        // A recycled holder may still carry the highlight from its previous row, so it is cleared
        // when the new row's remoteId differs from the active one, e.g. active id 3 and a row with
        // id 8.
        if (activeMarkerTypesViewHolder === holder) {
            if (initialActiveMarkerType != null && markerType.remoteId != initialActiveMarkerType!!.remoteId)
                activeMarkerTypesViewHolder!!.unsetActiveMarkerTypeItem()
        }
        renderMarker(holder, markerType, position)
        holder.markerTypeName.text = markerType.name
    }

    private fun renderMarker(viewHolder: MarkerTypesViewHolder, markerType: MarkerType?, position: Int) {
        // getDimension returns pixels as a float and toInt truncates, so 48.6 becomes 48.
        val width = context.resources.getDimension(R.dimen.marker_type_width).toInt()
        val height = context.resources.getDimension(R.dimen.marker_type_height).toInt()

        if (markerType != null && markerType.iconUrl != null) {
            val localFileName = markerType.getLocalPath(viewHolder.itemView.context)

            // The icon is downloaded into the marker type cache only when no local file exists,
            // and Glide is pointed at the local path either way.
            if (!FileUtil.localFileExists(localFileName))
                ImageUtils.downloadImage(
                        FileUtil.getMarkerTypeCache(context),
                        markerType.iconUrl,
                        markerType.cachedFileName)

            Glide.with(viewHolder.markerTypeIcon.context)
                    .load(localFileName)
                    .apply(
                            RequestOptions()
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .override(width, height)
                    )
                    .into(viewHolder.markerTypeIcon)
        }

        // compares against the active type as it was before this call
        val initialActiveMarkerType = this.initialActiveMarkerType
        // With no initial active type, nothing is highlighted during binding.
        if (initialActiveMarkerType != null) {
            val activeMarkerType = MapController.getActiveMarkerType()

            if (activeMarkerType != null) {
                // If MapController's active type changed elsewhere, e.g. from id 5 to 7, the field
                // moves to 7 and the old highlight is cleared, and this bind matches rows against 7
                // through the field.
                if (activeMarkerType.remoteId != initialActiveMarkerType.remoteId) {
                    this.initialActiveMarkerType = activeMarkerType
                    if (activeMarkerTypesViewHolder != null)
                        activeMarkerTypesViewHolder!!.unsetActiveMarkerTypeItem()
                }
            }

            if (markerType != null && markerType.remoteId == this.initialActiveMarkerType?.remoteId) {
                activeMarkerTypesViewHolder = viewHolder
                viewHolder.setActiveMarkerTypeItem()
            }
        }
    }

    fun remove(index: Int) {
        // index must be within 0 until itemCount, otherwise removeAt throws.
        markerTypes.removeAt(index)
        notifyItemRemoved(index)
    }

    fun insert(markerType: MarkerType) {
        // New entries go to the top without re-sorting.
        markerTypes.add(0, markerType)
        notifyItemInserted(0)
    }

    fun getItem(position: Int): MarkerType {
        return markerTypes[position]
    }

    fun removeAll() {
        val count = markerTypes.size
        if (count > 0) {
            // Always removes index 0, count times, then sends a single range notification covering
            // the old positions 0 until count.
            for (i in 0 until count)
                markerTypes.removeAt(0)
            notifyItemRangeRemoved(0, count)
        }
    }

    /**
     * Sorts the caller's list in place before copying it; a null argument leaves the adapter
     * empty.
     */
    fun insertAll(markerTypes: List<MarkerType>?) {
        this.markerTypes.clear()
        if (markerTypes != null) {
            Collections.sort(markerTypes, MarkerTypeComparator())
            this.markerTypes.addAll(markerTypes)
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return markerTypes.size
    }

    override fun getFilter(): Filter {
        // A new filter object is returned on every call.
        return MarkerAdapterFilter()
    }

    private fun populateMarkerTypesList() {
        markerTypes.clear()

        for (markerType in markerTypesRoot) {
            if (markerType.isEnabled)
                markerTypes.add(markerType)
            else LogUtil.d("markerType disabled, it will not be added to the list: ${markerType.name}")

            if (activeMarkerTypesViewHolder != null)
                activeMarkerTypesViewHolder!!.unsetActiveMarkerTypeItem()
        }

        Collections.sort(markerTypes, MarkerTypeComparator())
    }

    override fun getItemId(position: Int): Long {
        // With stable ids switched on, ids are just positions, so an id follows the slot rather
        // than the marker type.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Every position reports its own view type.
        return position
    }

    class MarkerTypesViewHolder(internal var listener: IHorizontalRecyclerviewListener, view: View, var markerTypesAdapter: MarkerTypesAdapter) : RecyclerView.ViewHolder(view) {
        private var markerTypeItem: LinearLayout? = null
        internal var markerTypeIcon: ImageView
        internal var markerTypeName: TextView

        init {

            markerTypeItem = view.findViewById(R.id.markerTypeItem)
            markerTypeIcon = view.findViewById(R.id.markerTypeIcon)
            markerTypeName = view.findViewById(R.id.markerTypeName)

            view.setOnClickListener { onItemClick() }
        }

        private fun onItemClick() {
            if (adapterPosition == RecyclerView.NO_POSITION) return

            val markerType = markerTypesAdapter.getItem(adapterPosition)
            if (markerType != null) {
                // The adapter field is updated before MapController, so a later renderMarker sees
                // both with the same remoteId and keeps this row highlighted.
                markerTypesAdapter.initialActiveMarkerType = markerType

                MapController.setActiveMarkerType(markerType)
            }
            setActiveMarkerTypeItem()
            // adapterPosition is read at click time, so it reflects inserts and removals made
            // after binding.
            listener.onRecyclerviewClick(adapterPosition)
        }

        fun unsetActiveMarkerTypeItem() {
            if (markerTypeItem != null)
                // Resource 0 removes the background.
                markerTypeItem!!.setBackgroundResource(0)
            markerTypeName.setTextColor(Color.BLACK)

        }

        fun setActiveMarkerTypeItem() {
            // Clears whichever other holder was highlighted, so only one row shows as selected.
            if (markerTypesAdapter.activeMarkerTypesViewHolder != null) {
                if (markerTypesAdapter.activeMarkerTypesViewHolder !== this) {
                    markerTypesAdapter.activeMarkerTypesViewHolder!!.unsetActiveMarkerTypeItem()
                }
            }

            // The holder becomes the shared active one only when its markerTypeItem layout was
            // found.
            if (markerTypeItem != null) {
                markerTypesAdapter.activeMarkerTypesViewHolder = this
                markerTypeItem!!.setBackgroundResource(R.drawable.selected_marker_background)
                markerTypeName.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * Orders by MarkerType's own compareTo; used when the list is first filled and by insertAll.
     */
    private inner class MarkerTypeComparator : Comparator<MarkerType> {
        override fun compare(markerOne: MarkerType, markerTwo: MarkerType): Int {
            return markerOne.compareTo(markerTwo)
        }

    }
}
