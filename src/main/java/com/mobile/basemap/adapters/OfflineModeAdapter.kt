/*
 * Shows cached offline basemaps in a carousel, ordered either by distance from the current map
 * view or by id, and marks which of them overlap that view. The bounds passed to the constructor,
 * or later to setCurrentMapBounds, drive both the distance sort and the border drawn on each item.
 * updateStyle sets the item size, whether the more button is shown and the sort mode, then resorts
 * at once. Sorting builds a new sorted copy and hands it to insertAll, so the order changes only
 * through those calls and never during binding.
 */
package com.mobile.basemap.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.google.android.gms.maps.model.LatLngBounds
import com.mobile.basemap.R
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.utils.IntersectionUtil
import kotlin.math.roundToInt

class OfflineModeAdapter(cachedMaps: ArrayList<CachedBasemap>?, mapBounds: LatLngBounds?, listener: IHorizontalRecyclerviewListener?) : CarouselAdapter<ServerObject>(cachedMaps as? MutableList<ServerObject>, listener) {

    /**
     * Holds the last non-null bounds received. It stays null until such bounds arrive, and while
     * it is null every item shows the selected border.
     */
    private var mCurrentMapBounds: LatLngBounds? = null
    private var mShowMoreButton: Boolean = false
    /**
     * Item width and height in pixels; null leaves the inflated layout size untouched.
     */
    private var mItemSize: Int? = null
    /**
     * Starts true, so the init block, which runs after these initializers, sorts by distance when
     * the constructor is given bounds.
     */
    private var mSortByDistance = true

    init {
        this.setCurrentMapBounds(mapBounds)
    }

    fun updateStyle(itemSize: Int, showMoreButton: Boolean, sortByDistance: Boolean) {
        this.mItemSize = itemSize
        this.mShowMoreButton = showMoreButton
        this.mSortByDistance = sortByDistance

        if (mSortByDistance && mCurrentMapBounds == null) {
            notifyDataSetChanged()
        } else if (mSortByDistance) {
            sortItemsByDistance()
        } else {
            sortItemsByCreateDate()
        }
    }

    /**
     * A null argument is ignored and the previous bounds stay. When not sorting by distance the
     * items are only redrawn, because their borders depend on the bounds.
     */
    fun setCurrentMapBounds(mapBound: LatLngBounds?) {
        if(mapBound != null) {
            this.mCurrentMapBounds = mapBound

            if (mSortByDistance) {
                sortItemsByDistance()
            } else {
                notifyDataSetChanged()
            }
        }
    }

    private fun sortItemsByDistance() {
        val caches = ArrayList(this.items) as ArrayList<CachedBasemap>
        if(caches.size > 0 && this.mCurrentMapBounds != null) {
            val locationGeometry = IntersectionUtil.getAGSPointFromLatLng(this.mCurrentMapBounds!!.center)
            // Distances are scaled by 100 and rounded so the comparator can return an Int. For
            // example, distances 0.123 and 0.5 become 12 and 50, giving -38, so the first map
            // sorts ahead. Maps whose scaled distances round to the same value compare equal and
            // keep their existing order.
            val list = caches.sortedWith { first, second ->
                (100 * GeometryEngine.distanceBetween(IntersectionUtil.getAGSEnveloperFromBounds(first.visibleRegion.latLngBounds), locationGeometry)).roundToInt() -
                        (100 * GeometryEngine.distanceBetween(IntersectionUtil.getAGSEnveloperFromBounds(second.visibleRegion.latLngBounds), locationGeometry)).roundToInt()
            }

            this.insertAll(list)
        }
    }

    private fun sortItemsByCreateDate() {
        val caches = ArrayList(this.items) as ArrayList<CachedBasemap>
        if(caches.size > 0) {
            // Orders ascending by id.
            val list = caches.sortedWith { first, second ->
                (first.id).compareTo(second.id)
            }

            this.insertAll(list)
        }
    }

    override fun isLimited(position: Int): Boolean {
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.carousel_offlinemode_drawer_view, parent, false)
        return CarouselViewHolder(this.listener, view)
    }

    /**
     * A null entry binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CarouselViewHolder) {
            val cachedBasemap = items[position] as CachedBasemap?
            cachedBasemap?.let {
                renderCachedBaseMap(holder, cachedBasemap, isLimited(position))

                if (isLimited(position)) {
                    holder.view.findViewById<TextView>(R.id.tvItemName).setTextColor(Color.LTGRAY)
                }

                holder.view.findViewById<TextView>(R.id.tvItemName).text = cachedBasemap.name
            }
        }
    }

    private fun renderCachedBaseMap(viewHolder: CarouselViewHolder, cachedBasemap: CachedBasemap, isLimited: Boolean) {
        viewHolder.loadCachedMapImageView(cachedBasemap, false, 0, isLimited)

        // With no known bounds every map gets the selected border. With bounds, only maps whose
        // visible region intersects them get it.
        if (mCurrentMapBounds != null) {
            if (!IntersectionUtil.hasIntersection(cachedBasemap.visibleRegion.latLngBounds, mCurrentMapBounds!!)) {
                viewHolder.view.findViewById<View>(R.id.vGreenBoarder).setBackgroundResource(R.drawable.cache_deselected_offline_mode)
            } else {
                viewHolder.view.findViewById<View>(R.id.vGreenBoarder).setBackgroundResource(R.drawable.cache_selected_offline_mode)
            }
        } else {
            viewHolder.view.findViewById<View>(R.id.vGreenBoarder).setBackgroundResource(R.drawable.cache_selected_offline_mode)
        }

        if (mShowMoreButton) {
            viewHolder.view.findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
            // The safe call lets a layout without the touch area still bind.
            viewHolder.view.findViewById<View>(R.id.ivMoreTouchArea)?.visibility = View.VISIBLE
        } else {
            viewHolder.view.findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            viewHolder.view.findViewById<View>(R.id.ivMoreTouchArea)?.visibility = View.GONE
        }

        // Applies mItemSize to both sides, which makes the item square.
        mItemSize?.let {
            val layoutParams = viewHolder.itemView.findViewById<RelativeLayout>(R.id.lytRecyclerViewItem).layoutParams
            layoutParams.height = it
            layoutParams.width = it
            viewHolder.view.findViewById<RelativeLayout>(R.id.lytRecyclerViewItem).layoutParams = layoutParams
        }
    }
}
