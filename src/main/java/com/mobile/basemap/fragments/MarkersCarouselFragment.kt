/*
 * Shows a vertical, paged list of map markers or, when huntStandsOnly is set, only hunt stands,
 * loading rows through the listener. onCreateView attaches a scroll listener that fetches the next
 * page at the list's end, and builds comma-joined marker type id filters from the listener's
 * marker types. The getItemsForAdapter pair either passes an SQL order clause to the listener, or
 * for orders 4 and 5 fetches rows by object ids and sorts each page by distance from the camera.
 * Item actions cast the item to MarkerModel and forward it to the listener. orderType and
 * huntStandsOnly must be set, as newInstance does, before the view is created, because the filters
 * depend on them.
 */
package com.mobile.basemap.fragments

import android.content.ContentUris
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.R
import com.mobile.basemap.adapters.CarouselAdapter
import com.mobile.basemap.adapters.MarkersAdapter
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.dialogs.MoreListDialogMarkerGoTo
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.map.MapController
import java.util.Collections

class MarkersCarouselFragment : CarouselFragment<ServerObject>(), MoreListDialogMarkerGoTo.GoToListener {

    /**
     * Comma-joined local ids of the listed marker types, for example "3,5". Stays empty unless
     * onCreateView finds a listener with marker types.
     */
    var markerTypeIds = ""
    /**
     * In hunt-stand mode this equals markerTypeIds. Otherwise it holds the hunt-stand type ids and
     * is passed to getMarkers next to markerTypeIds.
     */
    var huntStandIds = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The scroll listener below captures this same layout manager to read its counts.
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        view?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.layoutManager = layoutManager

        recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // For example, with 20 items loaded, first visible 14 and 6 visible, 14 + 6 >= 20
                // loads the page at offset 20. The firstVisibleChild >= 0 check rejects the -1
                // that an empty list returns.
                val visibleChildren = layoutManager.childCount
                val allChildren = layoutManager.itemCount
                val firstVisibleChild = layoutManager.findFirstVisibleItemPosition()
                // Load the next page once the end of a list of at least 20 items is reached
                if (visibleChildren + firstVisibleChild >= allChildren && firstVisibleChild >= 0
                    && allChildren >= 20 && adapter != null
                ) {
                    addItemsToEnd(getItemsForAdapter(adapter!!.itemCount))
                }
            }
        }

        view?.findViewById<RecyclerView>(R.id.rvDataCarousel)
            ?.addOnScrollListener(recyclerViewOnScrollListener!!)

        listener?.getMarkerTypes()?.let {
            // Hunt-stand mode keeps only types with isHuntStand set. Marker mode keeps the others.
            val markerTypesT = if (huntStandsOnly) it.filter { markerType ->
                markerType.isHuntStand
            } else it.filterNot { markerType -> markerType.isHuntStand }
            markerTypeIds = markerTypesT.map { markerType -> markerType.localId.toString() }.joinToString(",")
            huntStandIds = if (huntStandsOnly) {
                markerTypeIds
            } else it.filter { markerType -> markerType.isHuntStand }.map { markerType ->
                markerType.localId.toString()
            }.joinToString(",")
        }

        return view
    }

    // Maps the order type to an SQL order clause; closest (4) and farthest (5) are passed through as their number
    private fun getOrder(orderType: Int): String {
        return when(orderType) {
            1 -> {
                "column_create_date ASC"
            }
            2 -> {
                "name COLLATE NOCASE ASC"
            }
            3 -> {
                "name COLLATE NOCASE DESC"
            }
            4 -> {
                4.toString()
            }
            5 -> {
                5.toString()
            }
            else -> {
                "column_create_date DESC"
            }
        }
    }
    override fun getItemsForAdapter(): List<ServerObject>? {
        // Clears lastSearchedString before the list reloads from offset 0.
        lastSearchedString = ""
        if (orderType == 4 || orderType == 5) {
            // The location list is fetched once and reused. Paging through
            // getItemsForAdapter(offset) depends on it being filled here first.
            if (mapObjectLocationList.isEmpty() && listener != null) {
                mapObjectLocationList = listener!!.markerLocations
            }
            if (huntStandTypeIds.isEmpty() && listener != null)
                fillHuntStandTypeIds()
            if (orderType == 4) sortByClosest(huntStandsOnly)
            if (orderType == 5) sortByFarthest(huntStandsOnly)
            // The page fetched by ids is sorted again by distanceFromCameraLocation, so its rows
            // follow the chosen direction.
            val result = listener?.getMarkers(getObjectIds(0))
            result?.let {
                if (orderType == 4) sortByClosest(it)
                if (orderType == 5) sortByFarthest(it)
            }
            return result
        }
        return if (huntStandsOnly) listener?.getHuntStands(0, markerTypeIds, getOrder(orderType))
        else listener?.getMarkers(0, markerTypeIds, huntStandIds, getOrder(orderType))
    }

    /**
     * Paging variant. In distance mode it neither refreshes the location list nor re-reads
     * hunt-stand type ids; it only takes the ids for this offset.
     */
    override fun getItemsForAdapter(offset: Int): List<ServerObject>? {
        if (orderType == 4 || orderType == 5) {
            val result = listener?.getMarkers(getObjectIds(offset))
            result?.let {
                if (orderType == 4) sortByClosest(it)
                if (orderType == 5) sortByFarthest(it)
            }
            return result
        }
        return if (huntStandsOnly) listener?.getHuntStands(
            offset,
            markerTypeIds,
            getOrder(orderType)
        ) else listener?.getMarkers(offset, markerTypeIds, huntStandIds, getOrder(orderType))
    }

    override fun getItem(uri: Uri): ServerObject? {
        return listener?.getMarkerModel(uri)
    }

    override fun createAdapter(): CarouselAdapter<ServerObject> {
        // The first page must be an ArrayList or null, or this cast throws ClassCastException.
        return MarkersAdapter(
            getItemsForAdapter() as ArrayList<ServerObject>?,
            getRecyclerViewMarkerListener()
        )
    }

    override fun getUri() = BaseMapContract.Marker.CONTENT_URI

    override fun onItemClick(item: ServerObject?) {
        // Throws if no listener is attached. Only MarkerModel items can be passed.
        listener!!.onCarouselMarkerClick(item as MarkerModel?)
    }

    /**
     * Removes the marker from MapController first. It is then deleted through CONTENT_URI_DELETED
     * with its localId appended, for example localId 42 gives that URI ending in /42.
     */
    override fun onDeleteItem(parcelable: Parcelable?) {
        val markerModel = parcelable as MarkerModel?
        MapController.removeMarker(markerModel)
        listener!!.delete(
            ContentUris.withAppendedId(
                BaseMapContract.Marker.CONTENT_URI_DELETED,
                markerModel!!.localId
            )
        )
    }

    /**
     * Markers keep no local cache, so this does nothing.
     */
    override fun onDeleteCacheLocally(parcelable: Parcelable) {}

    override fun onEditItem(parcelable: Parcelable?) {
        val markerModel = parcelable as MarkerModel?
        listener?.onEditCarouselMarker(markerModel!!)
    }

    override fun onGoToItem(parcelable: Parcelable) {
        val markerModel = parcelable as MarkerModel
        listener?.onGoToMarker(markerModel)
    }

    override fun onExportToGoogleEarth(parcelable: Parcelable) {
        listener?.onExportToGoogleEarth(parcelable)
    }

    /**
     * Markers have no downloads to cancel.
     */
    override fun onCancelDownload(cachedBasemap: CachedBasemap?) {}

    // 7 is the hunt stand object type, 4 the marker object type
    override fun getItemTypeClicked(): Int {
        return if(huntStandsOnly) HUNT_STANDS_SAVED_CONTENT else MARKERS_SAVED_CONTENT
    }

    /**
     * Sorts in place, nearest first. Collections.sort is stable, so equal distances keep their
     * order.
     */
    private fun sortByClosest (markerModel: List<MarkerModel>) {
        Collections.sort(markerModel) { o1, o2 ->
            o1.distanceFromCameraLocation.compareTo(
                o2.distanceFromCameraLocation
            )
        }
    }

    /**
     * Same as sortByClosest with the comparison operands swapped, so the farthest marker comes
     * first.
     */
    private fun sortByFarthest (markerModel: List<MarkerModel>) {
        Collections.sort(markerModel) { o1, o2 ->
            o2.distanceFromCameraLocation.compareTo(
                o1.distanceFromCameraLocation
            )
        }
    }

    /**
     * Markers have no downloads to pause.
     */
    override fun onPauseDownload(cachedBasemap: CachedBasemap) {}

    /**
     * objectType uses the same values that getItemTypeClicked returns. Any other value is ignored.
     */
    override fun onConfirmCarouselDeleteAll(objectType: Int) {
        when (objectType) {
            MARKERS_SAVED_CONTENT -> listener?.deleteAllMarkers()
            HUNT_STANDS_SAVED_CONTENT -> listener?.deleteAllHuntStands()
        }
    }

    companion object {
        const val TAG = "MarkersCarouselFragment"
        const val HUNT_STANDS_TAG = "HuntStandsCarouselFragment"

        /**
         * Sets both fields before the fragment is attached, so onCreateView builds the matching
         * type filters.
         */
        fun newInstance(orderType: Int, huntStandsOnly: Boolean): MarkersCarouselFragment {
            val fragment = MarkersCarouselFragment()
            fragment.orderType = orderType
            fragment.huntStandsOnly = huntStandsOnly
            return fragment
        }
    }

}
