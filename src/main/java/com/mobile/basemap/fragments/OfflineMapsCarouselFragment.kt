/*
 * Lists the user's cached offline basemaps in a vertical carousel and passes each row or dialog
 * action (download, pause, cancel, delete, edit, go offline) to the inherited listener. Items come
 * from that listener in one of two ways: orders 4 and 5 fetch everything and sort it in memory by
 * distance from the map camera, and every other order fetches rows already sorted by a query
 * clause. The result is then regrouped: active downloads come first, followed by a marker object
 * and then entries not yet downloaded. Actions that change download state call setAdapter to
 * rebuild this list. updateProgress writes progress straight into the visible row's views.
 */
package com.mobile.basemap.fragments

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.R
import com.mobile.basemap.adapters.OfflineMapAdapter
import com.mobile.basemap.adapters.viewHolders.OfflineCacheViewHolder
import com.mobile.basemap.dialogs.BaseMapDialog
import com.mobile.basemap.dialogs.CacheNameConfirmationDialog
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.CircleProgressBar
import java.util.Collections

/**
 * Implements the dialog listener interfaces so the adapter's rows and dialogs report actions back
 * here; listener, adapter, mView, orderType and setAdapter are inherited from CarouselFragment.
 */
class OfflineMapsCarouselFragment: CarouselFragment<ServerObject>(), MoreListDialogForCachedMap.CachedMapListener, CacheNameConfirmationDialog.Listener, BaseMapDialog.CachedMapListener {
    private var offlineCacheDetailListener : OfflineCacheDetailListener? = null
    /**
     * Filled from the arguments in onCreate and passed unchanged to OfflineMapAdapter in
     * createAdapter; it stays 0 or false when no arguments were set.
     */
    private var cacheLimit = 0
    private var isCacheLimitExceeded = false

    companion object {
        const val TAG = "OfflineMapsCarouselFragment"

        const val EXTRA_CACHE_EXCEEDED = "extra_is_cache_exceeded"
        const val EXTRA_CACHE_LIMIT = "extra_cache_limit"

        /**
         * The two limit values travel in the argument bundle, but orderType is assigned directly
         * on the new instance rather than stored there.
         */
        fun newInstance(isCacheLimitExceeded: Boolean, cacheLimit: Int, orderType: Int): OfflineMapsCarouselFragment {
            val fragment = OfflineMapsCarouselFragment()
            val bundle = Bundle()
            bundle.putBoolean(EXTRA_CACHE_EXCEEDED, isCacheLimitExceeded)
            bundle.putInt(EXTRA_CACHE_LIMIT, cacheLimit)
            fragment.arguments = bundle
            fragment.orderType = orderType
            return fragment
        }
    }

    interface OfflineCacheDetailListener {
        fun showOfflineCacheDetailFragment(cachedBasemap: CachedBasemap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            isCacheLimitExceeded = it.getBoolean(EXTRA_CACHE_EXCEEDED)
            cacheLimit = it.getInt(EXTRA_CACHE_LIMIT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // For scrolling
        val manager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.layoutManager = manager

        // For scrolling
        recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // childCount counts attached row views, so childCount plus the first visible
                // position reaching itemCount means the last row is on screen; for example, 20
                // items, first visible 14 and 6 attached rows gives 20 >= 20. The load also needs
                // at least 20 items and a first position that isn't -1, which is what is returned
                // when nothing is visible.
                val lastVisibleItem = manager.childCount
                val totalItemCount = manager.itemCount
                val firstVisibleItem = manager.findFirstVisibleItemPosition()

                // if the following are the case, load more items into the data carousel
                if (lastVisibleItem + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= 20) {
                    adapter?.itemCount?.let { LoadListTask(it).execute() }
                }
            }
        }

        // The listener was assigned just above, so the non-null assertion holds here.
        view?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.addOnScrollListener(recyclerViewOnScrollListener!!)

        return view
    }


    override fun getItemTypeClicked(): Int = OFFLINE_MAPS_SAVED_CONTENT

    override fun
            /**
             * Fetches cached maps from the listener, then rebuilds them as synced entries, a
             * marker and local entries. It returns null only when the listener gives no list.
             */
            getItemsForAdapter(): List<ServerObject>? {
        var retList : List<CachedBasemap>? = null
        when (orderType) {
            4/* OrderType.CLOSEST_TO_YOU */,
            5/* OrderType.FARTHEST_TO_YOU*/-> {
                // Distance depends on the current camera position, so these orders can't be
                // expressed as a query clause and are sorted after loading.
                retList = listener?.getAllCachedBasemaps()

                retList?.let {
                    if (orderType == 4 /* OrderType.CLOSEST_TO_YOU */) {
                        // Both sort helpers reorder the list in place and return nothing, so the
                        // caller relies on that mutation.
                        sortByClosest(it)
                    }

                    if (orderType == 5 /*OrderType.FARTHEST_TO_YOU*/) {
                        sortByFarthest(it)
                    }
                }
            }
            else -> {
                retList = listener?.getCachedMapsOrdered(getOrder(orderType))
            }
        }

        // The predicate keeps every item that isn't synchronizable, plus synchronizable items that
        // have some download state (enabled, downloading, queued or downloaded) and aren't flagged
        // to be cleared. For example, a synchronizable item with all of those flags false is
        // dropped here.
        val syncedList = retList?.filterNot { it.isSynchronizable && (!it.isSynchronizable || (!it.isDownloadEnabled && !it.isDownloading && !it.isQueued && !it.isDownloaded) || it.isNeedsToBeCleared) }
        // These are synchronizable items that download was never enabled for and that aren't
        // downloaded or downloading by either route.
        val localList = retList?.filter { it.isSynchronizable  && !it.isDownloadEnabled && !it.isDownloaded && !it.isDownloading && !it.isDownloadingMapbox }

        val combinedList = arrayListOf<ServerObject>()
        retList?.let {
            // sortedBy is stable, so within each group (downloading 0, queued 1, the rest 2) the
            // date, name or distance order from above is kept.
            syncedList?.sortedBy {
                    when {
                        it.isDownloading -> 0
                        it.isQueued -> 1
                        else -> 2
                    }
            }?.let { combinedList.addAll(it) }

            // The marker is a plain ServerObject, not a CachedBasemap, so any code that handles
            // list items must tolerate it; updateProgress does so with a safe cast.
            if (localList?.isNotEmpty() == true) {
                combinedList.add(
                    ServerObject().apply {
                        action = "inserted"
                    }
                )
                combinedList += localList
            }
        }

        return if (retList != null) {
            combinedList.toMutableList()
        } else retList
    }

    /**
     * The paged overload always returns an empty list, so paging through the base class adds no
     * rows here.
     */
    override fun getItemsForAdapter(offset: Int): MutableList<ServerObject> {
        return arrayListOf()
    }

    override fun createAdapter(): OfflineMapAdapter? {
        // A null item list produces no adapter at all.
        val itemsList = getItemsForAdapter() ?: return null

        return OfflineMapAdapter(itemsList, isCacheLimitExceeded, cacheLimit, getRecyclerViewCachedMapListener())
    }

    /**
     * getUri and getItem pair up: the base class can resolve a changed row from this content URI
     * back to a cached map through the listener.
     */
    override fun getUri(): Uri {
        return BaseMapContract.CachedMap.CONTENT_URI
    }

    override fun getItem(uri: Uri): ServerObject? {
        return listener?.getCachedBaseMap(uri)
    }

    override fun onItemClick(item: ServerObject?) {
        // The cast accepts null, but it throws for any non-CachedBasemap item such as the marker
        // object.
        val cachedBasemap = item as CachedBasemap?
        listener?.onCachedMapClick(cachedBasemap)
    }

    override fun onDeleteItem(parcelable: Parcelable?) {
        listener?.onDeleteCachedMap(parcelable as CachedBasemap?)

        // The row's position is looked up by localId. The adapter refreshes the list itself, as
        // in CarouselFragment's delete.
        val cachedMap = parcelable as? CachedBasemap
        if (cachedMap != null) {
            adapter?.let { currentAdapter ->
                currentAdapter.remove(currentAdapter.getPositionOfModel(cachedMap.localId))
            }
        }
    }
    override fun onExportToGoogleEarth(parcelable: Parcelable) {}
    override fun onConfirmCarouselDeleteAll(objectType: Int) {}

    override fun onEditItem(parcelable: Parcelable?) {
        listener?.showOfflineCacheDetailFragment(parcelable as CachedBasemap?, true)
    }

    /**
     * Only the basemap is forwarded; the size and zoom arguments are not used here.
     */
    override fun onConfirmedCachedSave(
        cachedBasemap: CachedBasemap,
        cacheSizeBytes: Long,
        maxRasterCacheZoom: Int
    ) {
        listener?.onSaveBasemapCache(cachedBasemap)
    }

    override fun goOffline(parcelable: Parcelable?) {
        if (parcelable == null) return

        listener?.onOfflineCacheMapClick(parcelable as CachedBasemap)
    }

    override fun onDeleteCacheLocally(parcelable: Parcelable) {
        if (parcelable is CachedBasemap) {
            listener?.onLocalDeleteCachedMap(parcelable)
            // Rebuilding reloads from the listener, so the row reappears in whichever group its
            // new flags select.
            setAdapter() // Reset the adapter
        }
    }

    /**
     * Hiding and showing the label both just persist the object through the same save call.
     */
    override fun hideCachedMapLabel(parcelable: Parcelable) {
        listener?.onSaveBasemapCache(parcelable as CachedBasemap)
    }

    override fun showCachedMapLabel(parcelable: Parcelable) {
        listener?.onSaveBasemapCache(parcelable as CachedBasemap)
    }

    override fun onCancelDownload(cachedBasemap: CachedBasemap?) {
        if (cachedBasemap == null) return

        listener?.onCancelCachedMap(cachedBasemap)
    }

    override fun onPauseDownload(cachedBasemap: CachedBasemap) {
        listener?.onPauseDownload(cachedBasemap)
    }

    override fun download(parcelable: Parcelable?) {
        parcelable?.let {
            val cachedBasemap = it as CachedBasemap
            // The flag is set before forwarding, so the setAdapter rebuild moves the item out of
            // the local group. For example, a synchronizable, undownloaded map moves from
            // localList to syncedList. A map that is on error and not complete is retried;
            // otherwise a fresh download starts.
            cachedBasemap.isDownloadEnabled = true
            if (cachedBasemap.isOnError && !cachedBasemap.isComplete) {
                listener?.onOfflineCacheRepeat(cachedBasemap)
            } else {
                listener?.onOfflineCacheDownload(cachedBasemap)
            }
            setAdapter()
        }
    }

    override fun repeatMap(parcelable: Parcelable?) {
        parcelable?.let {
            listener?.onOfflineCacheRepeat(it as CachedBasemap)
        }
    }

    override fun deleteMap(parcelable: Parcelable?) {
        listener?.onDeleteCachedMap(parcelable as CachedBasemap?)
    }

    override fun reDownloadPressed(cachedBasemap: CachedBasemap) {
        // Nothing happens without a host activity or for a map that is already downloaded. A
        // download already running by either route is not started a second time.
        if (activity == null || activity?.supportFragmentManager == null || cachedBasemap.isDownloaded) return

        if (!cachedBasemap.isDownloading && !cachedBasemap.isDownloadingMapbox) {
            download(cachedBasemap)
        }
    }

    override fun cancelCache(parcelable: Parcelable?) {
        val cachedBasemap = parcelable as? CachedBasemap
        // A null or non-CachedBasemap value is ignored.
        cachedBasemap?.let { onCancelDownload(it) }
    }

    /**
     * progress is a fraction that is stored as a percentage, so 0.42 becomes 42.0. The update
     * stops silently if the adapter isn't an OfflineMapAdapter, no item has this id, the row isn't
     * on screen, or the item isn't a CachedBasemap.
     */
    fun updateProgress(cacheId: Long, progress: Double, filesize: Long) {
        val offlineCacheAdapter = adapter as? OfflineMapAdapter ?: return

        val cachedMap = offlineCacheAdapter.items.firstOrNull { it.localId == cacheId } ?: return
        val idx = offlineCacheAdapter.items.indexOf(cachedMap)
        val vh = mView?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.findViewHolderForAdapterPosition(idx) ?: return
        val cachedBasemap = cachedMap as? CachedBasemap ?: return

        // Don't go backwards in progress
        val lastProgress: Double = cachedBasemap.totalProgress
        // Equal values pass; with 50.0 stored, an incoming 0.4 (40.0) is dropped.
        if (lastProgress > progress * 100) {
            return
        }

        cachedBasemap.zipFileSize = filesize
        cachedBasemap.totalProgress = progress * 100

        // Estimate the total size from the zip size and the remaining part of the cache size estimate
        var totalFileSize: Long? = cachedBasemap.zipFileSize
        if (cachedBasemap.cacheSizeEstimate == 0L || cachedBasemap.cacheSizeEstimate == null) {

        } else {

            // zipFileSize was just set to filesize, so this sum equals cacheSizeEstimate; for
            // example, 30 MB downloaded with a 100 MB estimate gives 30 + 70 = 100 MB. When the
            // estimate is 0 or null, the total stays at the zip size.
            totalFileSize = cachedBasemap.zipFileSize!! + (cachedBasemap.cacheSizeEstimate!! - filesize)

        }
        // Skip the update when the size can't be formatted
        if (cachedBasemap.zipFileSize == null || FileUtil.bytesToHuman((totalFileSize!! * progress * 2/3).toLong()) == null) {
            return
        }

        (vh as? OfflineCacheViewHolder)?.itemView?.findViewById<CircleProgressBar>(R.id.circle_progress)?.progress = progress.toFloat()

        val ctx = context ?: return
        // The text reads as the formatted size followed by the percent in parentheses. The regex
        // below matches that size text so that only the size part is colored.
        val fileSizeString = "${FileUtil.bytesToHuman((totalFileSize * progress * 2/3).toLong())} (${cachedBasemap.totalProgress.toInt()}%)"

        val regex = Regex("${FileUtil.bytesToHuman((totalFileSize * progress * 2/3).toLong())}")
        val spans = regex.findAll(fileSizeString)

        val wordToSpan = Spannable.Factory.getInstance().newSpannable(fileSizeString)
        for (span in spans) {
            wordToSpan.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.basemapGreen)),
                span.range.first,
                span.range.first + FileUtil.bytesToHuman((totalFileSize * progress * 2/3).toLong())!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        (vh as? OfflineCacheViewHolder)?.itemView?.findViewById<CircleProgressBar>(R.id.circle_progress)?.changeProgressColor(ContextCompat.getColor(ctx, R.color.basemapGreen))
        (vh as? OfflineCacheViewHolder)?.itemView?.findViewById<TextView>(R.id.tvOfflineCacheProgress)?.text = wordToSpan
        // Reaching 100 percent switches the status text to complete; the status color is set to
        // green in either case.
        if (cachedBasemap.totalProgress >= 100) {
            (vh as? OfflineCacheViewHolder)?.itemView?.findViewById<TextView>(R.id.tvOfflineCacheStatus)?.text = ctx.getString(R.string.my_content_cache_status_complete)
        } else {
            (vh as? OfflineCacheViewHolder)?.itemView?.findViewById<TextView>(R.id.tvOfflineCacheStatus)?.text = ctx.getString(R.string.my_content_cache_status_downloading)
        }
        (vh as? OfflineCacheViewHolder)?.itemView?.findViewById<TextView>(R.id.tvOfflineCacheStatus)?.setTextColor(ContextCompat.getColor(ctx, R.color.basemapGreen))
    }
    /**
     * Sort by the closest basemap to you
     */
    private fun sortByClosest(list: List<CachedBasemap>) {
        // Only items that have a location and a currentDistance of exactly 0.0 get a distance
        // computed, and none are computed when there is no camera location. Items left at 0.0 sort
        // to the front in ascending order.
        val cameraLocation = MapController.getCameraLocation()

        // calculate current distance where it isn't set yet
        cameraLocation?.let {
            list.forEach {
                if (it.location == null || it.currentDistance != 0.0) {
                    return@forEach
                }

                it.currentDistance = cameraLocation.distanceTo(it.location).toDouble()
            }
        }

        Collections.sort(list) { first, second -> first.currentDistance.compareTo(second.currentDistance) }
    }

    /**
     * Sort by the furthest basemap from you
     */
    private fun sortByFarthest(list: List<CachedBasemap>) {
        // This follows the same rule as sortByClosest, but sorts in descending order, so items
        // without a computed distance end up last.
        val cameraLocation = MapController.getCameraLocation()

        // calculate current distance where it isn't set yet
        cameraLocation?.let {
            for (cachedMap in list) {
                if (cachedMap.location == null) {
                    continue
                }

                if (cachedMap.currentDistance == 0.0) {
                    cachedMap.currentDistance = cameraLocation.distanceTo(cachedMap.location).toDouble()
                }
            }
        }

        Collections.sort(list) { first, second -> second.currentDistance.compareTo(first.currentDistance) }
    }

    /**
     * Builds the order clause passed to getCachedMapsOrdered: 0 and 1 sort by creation date, and 2
     * and 3 sort by name case-insensitively. Any other value, including 4 and 5, which never reach
     * here, sorts by descending _id.
     */
    private fun getOrder(orderType: Int): String {
        return when (orderType) {
            0 -> "column_create_date DESC"
            1 -> "column_create_date ASC"
            2 -> "name COLLATE NOCASE ASC"
            3 -> "name COLLATE NOCASE DESC"
            else -> "_id DESC"
        }
    }
}
