/*
 * Shows map boundaries as a vertically scrolling, paged list and routes the user's actions on them
 * to the host listener. Pages come from the listener, either by offset with an SQL order clause
 * or, for the distance orders, by the ids that getObjectIds picks from a location list loaded once
 * and then sorted. A scroll listener asks for the next page when the end of the list is on screen.
 * Editing goes through MapNameConfirmationDialog, which calls back into onMapUpdateConfirmed.
 * Deleting one boundary or all of them is passed to the listener.
 */
package com.mobile.basemap.fragments

import android.content.ContentUris
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.R
import com.mobile.basemap.adapters.MapBoundaryAdapter
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.libs.interfaces.IMap
import java.util.ArrayList
import java.util.Collections

class MapsCarouselFragment : CarouselFragment<ServerObject>(), MapNameConfirmationDialog.Listener {

    private var pageLoadTask: AsyncTask<*, *, *>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The scroll listener below captures this manager, so its counts always describe this
        // RecyclerView.
        val verticalLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.layoutManager = verticalLayoutManager
        recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = verticalLayoutManager.childCount
                val totalItemCount = verticalLayoutManager.itemCount
                val firstVisibleItemPosition = verticalLayoutManager.findFirstVisibleItemPosition()
                // Load the next page once the end of the list is reached
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= 20
                ) {
                    // This runs when the last row is on screen. For example, 8 visible rows from
                    // position 12 of 20 give 20 >= 20. It does not run for lists under 20 rows, or
                    // when no row is laid out and the first visible position is -1. A new page
                    // load starts only once the previous one has finished.
                    val previousTask = pageLoadTask
                    if (previousTask == null || previousTask.status == AsyncTask.Status.FINISHED) {
                        pageLoadTask = adapter?.itemCount?.let { LoadListTask(it).execute() }
                    }
                }
            }
        }
        // The field was assigned just above, so the non-null assertion holds here.
        view?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.addOnScrollListener(recyclerViewOnScrollListener!!)
        return view
    }

    // Order types 4 and 5 sort by distance (closest / farthest)
    override fun getItemsForAdapter(): List<ServerObject>? {
        return if (orderType == 4 || orderType == 5) {
            // The location list is fetched only while it is empty and a listener exists. Later
            // pages reuse it without fetching again.
            if (mapObjectLocationList.isEmpty() && listener != null) {
                mapObjectLocationList = listener!!.mapBoundaryLocations
            }
            if (orderType == 4) {
                sortByClosest()
            }
            if (orderType == 5) {
                sortByFarthest()
            }
            // The fetched page is sorted again, so its rows follow the same distance order as the
            // location list.
            val items = listener?.getPaginationMapBoundaries(getObjectIds(0))
            if (items != null) {
                if (orderType == 4) {
                    sortByClosest(items)
                }
                if (orderType == 5) {
                    sortByFarthest(items)
                }
            }
            items
        } else {
            // Every other order type sorts in SQL, starting at offset 0.
            listener?.getPaginationMapBoundaries(0, getOrder(orderType))
        }
    }

    /**
     * This loads later pages. For the distance orders it depends on the first-page call having
     * filled the location list.
     */
    override fun getItemsForAdapter(offset: Int): List<ServerObject>? {
        return if (orderType == 4 || orderType == 5) {
            val items = listener?.getPaginationMapBoundaries(getObjectIds(offset))
            if (items != null) {
                if (orderType == 4) {
                    sortByClosest(items)
                }
                if (orderType == 5) {
                    sortByFarthest(items)
                }
            }
            items
        } else {
            listener?.getPaginationMapBoundaries(offset, getOrder(orderType))
        }
    }

    override fun getItem(uri: Uri): ServerObject? {
        return listener?.getMapBoundary(uri)
    }

    /**
     * The cast requires getItemsForAdapter to return an ArrayList. A null result or any other list
     * type throws here.
     */
    override fun createAdapter(): MapBoundaryAdapter {
        @Suppress("UNCHECKED_CAST")
        val dataSet = getItemsForAdapter() as ArrayList<ServerObject>
        return MapBoundaryAdapter(dataSet, getRecyclerViewListener())
    }

    override fun getUri(): Uri {
        return BaseMapContract.MapBoundary.CONTENT_URI
    }

    /**
     * The cast assumes every item in this list is a MapBoundary.
     */
    override fun onItemClick(item: ServerObject?) {
        listener?.onMapBoundaryClick(item as MapBoundary)
    }

    override fun onDeleteCacheLocally(parcelable: Parcelable) { }

    override fun onExportToGoogleEarth(parcelable: Parcelable) {}

    /**
     * A null sender or any other type is ignored. Otherwise the boundary's localId is appended to
     * the deleted-content URI, so localId 42 gives that URI with /42 added.
     */
    override fun onDeleteItem(sender: Parcelable?) {
        val mapBoundary = sender as? MapBoundary
        if (mapBoundary != null) {
            val uri = ContentUris.withAppendedId(BaseMapContract.MapBoundary.CONTENT_URI_DELETED, mapBoundary.localId)
            listener?.delete(uri)
        }
    }

    /**
     * The dialog is shown only when the fragment has a fragment manager and the item is not null.
     * Setting this fragment as its target routes the confirmation back to onMapUpdateConfirmed.
     */
    override fun onEditItem(item: Parcelable?) {
        val supportFragmentManager = this.fragmentManager
        if (supportFragmentManager != null && item != null) {
            val dialog = MapNameConfirmationDialog.newInstance(item)
            dialog.setTargetFragment(this, 0)
            dialog.show(supportFragmentManager, "MapNameConfirmationDialog")
        }
    }

    /**
     * The continueToAddLog flag plays no part here.
     */
    override fun onMapUpdateConfirmed(mapObject: IMap, continueToAddLog: Boolean) {
        val updatedMapBoundary = mapObject as MapBoundary
        listener?.updateMapBoundary(updatedMapBoundary)
    }

    /**
     * Only object type 1 deletes anything. This is the same value that getItemTypeClicked reports
     * for this list.
     */
    override fun onConfirmCarouselDeleteAll(objectType: Int) {
        if (objectType == LOCATIONS_SAVED_CONTENT) {
            listener?.deleteAllMapBoundaries()
        }
    }

    /**
     * Sorts in place by ascending distanceFromCameraLocation.
     */
    private fun sortByClosest(mapBoundaries: List<MapBoundary>) {
        Collections.sort(mapBoundaries) { o1, o2 ->
            val o1Dist = o1.distanceFromCameraLocation
            val o2Dist = o2.distanceFromCameraLocation
            o1Dist.compareTo(o2Dist)
        }
    }

    /**
     * The comparison arguments are swapped, which gives descending distance.
     */
    private fun sortByFarthest(mapBoundaries: List<MapBoundary>) {
        Collections.sort(mapBoundaries) { o1, o2 ->
            val o1Dist = o1.distanceFromCameraLocation
            val o2Dist = o2.distanceFromCameraLocation
            o2Dist.compareTo(o1Dist)
        }
    }

    /**
     * Maps an order type to an ORDER BY clause. For example, 3 sorts by name, descending and
     * ignoring case. Types 4 and 5 never reach this method from the callers above, and any
     * unmatched value falls back to newest first.
     */
    private fun getOrder(orderType: Int): String {
        return when (orderType) {
            1 -> "column_create_date ASC"
            2 -> "name COLLATE NOCASE ASC"
            3 -> "name COLLATE NOCASE DESC"
            else -> "column_create_date DESC"
        }
    }

    /**
     * The value 1 identifies map boundaries.
     */
    override fun getItemTypeClicked(): Int {
        return LOCATIONS_SAVED_CONTENT
    }

    override fun onCancelDownload(cachedBasemap: CachedBasemap?) {}

    override fun onConfirmSaveMap(name: String) {}

    override fun onDiscardSaveMap(mapBoundary: IMap) {}

    override fun onPauseDownload(cachedBasemap: CachedBasemap) {}

    companion object {

        const val TAG = "MapsCarouselFragment"

        /**
         * The order type is set before the fragment is attached, so the first page load already
         * sees it.
         */
        fun newInstance(orderType: Int) =
            MapsCarouselFragment().apply {
                this.orderType = orderType
            }
    }
}
