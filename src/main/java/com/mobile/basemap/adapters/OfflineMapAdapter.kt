/*
 * Shows cached basemaps as carousel cards whose layout depends on their download state.
 * getItemViewType classifies each item and treats anything that is not a CachedBasemap as a
 * divider. onCreateViewHolder picks one of three layouts for those classes. onBindViewHolder binds
 * the state and wires the more button and card taps to the listener. It also passes whether the
 * item lies past the cache limit, as computed by isLimited.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.adapters.viewHolders.OfflineCacheViewHolder
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject

/**
 * The list is cast with as?, so a list that is not a MutableList at runtime reaches
 * CarouselAdapter as null.
 */
class OfflineMapAdapter (
    cachedMaps: List<out ServerObject>?,
    private val isCacheLimitExceeded: Boolean,
    private val cacheLimit: Int,
    listener: IHorizontalRecyclerviewListener
) : CarouselAdapter<ServerObject>(cachedMaps as? MutableList<ServerObject>, listener) {

    companion object {
        const val CACHE_AVAILABLE_ON_DEVICE = 0
        const val CACHE_AVAILABLE_ON_SERVER = 1
        const val CACHE_IN_PROGRESS = 2
        const val DIVIDER = 3
    }

    override fun getItemViewType(position: Int): Int {
        // Items of any other ServerObject type are shown as dividers.
        val cachedBasemap = items[position] as? CachedBasemap ?: return DIVIDER

        // Checks run in order. A non-synchronizable map is always on device. Otherwise an
        // incomplete map with downloads enabled, or one that is downloading, queued or downloaded,
        // is in progress, and the rest are on the server. For example, a synchronizable, complete,
        // queued map yields CACHE_IN_PROGRESS.
        return when {
            !cachedBasemap.isSynchronizable -> {
                CACHE_AVAILABLE_ON_DEVICE
            }

            !cachedBasemap.isComplete && cachedBasemap.isDownloadEnabled ->
                CACHE_IN_PROGRESS
            cachedBasemap.isDownloading || cachedBasemap.isDownloadingMapbox || cachedBasemap.isDownloaded || cachedBasemap.isQueued ->
                CACHE_IN_PROGRESS
            else -> {
                CACHE_AVAILABLE_ON_SERVER
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CACHE_AVAILABLE_ON_DEVICE, CACHE_IN_PROGRESS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.carousel_cachedmap_view, parent, false)
                OfflineCacheViewHolder(listener, view)
            }
            CACHE_AVAILABLE_ON_SERVER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.carousel_cachedmap_removed_view, parent, false)
                OfflineCacheViewHolder(listener, view)
            }
            DIVIDER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.carousel_cachedmap_divider_view, parent, false)
                OfflineCacheViewHolder(listener, view)
            }
            else -> {
                throw IllegalStateException("OfflineMapAdapter could not find viewType: $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OfflineCacheViewHolder) {
            val cachedBasemap = items[position] as? CachedBasemap

            // Divider items are bound with a null cachedBasemap.
            holder.bind(cachedBasemap, getItemViewType(position), isLimited(position), isCacheLimitExceeded, cacheLimit)

            val ivMore = holder.itemView.findViewById<ImageView>(R.id.ivMore)
            ivMore.setSafeOnClickListener {
                // Clicks report the position captured at bind time.
                listener?.onMoreClick(position)
            }

            // Only layouts that define this touch area get the extra listener.
            val ivMoreTouchArea: View? = holder.itemView.findViewById(R.id.ivMoreTouchArea)
            ivMoreTouchArea?.setSafeOnClickListener {
                listener?.onMoreClick(position)
            }

            holder.itemView.setOnClickListener {
                listener?.onRecyclerviewClick(position)
            }
        }
    }

    override fun isLimited(position: Int): Boolean {
        // Counts the items from this position to the end. With 5 items and a limit of 3, positions
        // 0 and 1 give 5 and 4 and are limited, while positions 2 to 4 are not, so the last
        // cacheLimit items are never limited.
        val number = itemCount - position

        return isCacheLimitExceeded && number > cacheLimit
    }
}
