/*
 * Shows saved measurements in a vertical carousel and pages them in from the host's listener.
 * Order types 0 to 3 become an SQL ORDER BY string passed with an offset. Types 4 and 5 page by
 * object ids taken from a distance-sorted location list, then sort each fetched page by distance
 * from the camera. Deleting removes the shape from the map and from MapController, then deletes it
 * in storage through a deletion URI. Editing opens a name dialog whose confirmation returns
 * through onMapUpdateConfirmed.
 */
package com.mobile.basemap.fragments

import android.content.ContentUris
import android.content.Context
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
import com.mobile.basemap.adapters.MeasurementAdapter
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.map.MapController
import java.util.Collections

class MeasurementCarouselFragment : CarouselFragment<ServerObject>(), MapNameConfirmationDialog.Listener {

    companion object {
        const val TAG = "MeasurementCarouselFragment"
        /**
         * Sets orderType directly on the new instance; it picks the query order in getOrder and
         * the distance branch for values 4 and 5.
         */
        fun newInstance(orderType: Int) = MeasurementCarouselFragment().apply {
            this.orderType = orderType
        }
    }

    interface Listener {
        fun onEditMeasurement(measurement: Measurement)
    }

    private var mListener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        with(view?.findViewById<RecyclerView>(R.id.rvDataCarousel)) {
            this?.layoutManager = linearLayoutManager
        }
        // Requests more items when the last visible row reaches the end of the list. Example: 5
        // children visible, first visible position 15 and 20 items in total gives 5 + 15 >= 20, so
        // a load runs. With fewer than 20 items, or position -1 when nothing is laid out, no load
        // runs.
        recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                    if (pastVisibleItems >= 0 && totalItemCount >= 20) {
                        adapter?.itemCount?.let { LoadListTask(it).execute() }
                    }
                }
            }
        }
        view?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.addOnScrollListener(recyclerViewOnScrollListener!!)
        return view
    }

    // Order types 4 and 5 sort by distance (closest first / farthest first)
    override fun getItemsForAdapter(): List<ServerObject>? {
        return if (orderType == 4 || orderType == 5) {
            // The shape locations are fetched only while the list is still empty. The list is then
            // sorted, so page ids can be taken from offset 0 in distance order.
            if (mapObjectLocationList.isEmpty() && listener != null) {
                mapObjectLocationList = listener!!.shapeLocations
            }
            if (orderType == 4) {
                sortByClosest()
            }
            if (orderType == 5) {
                sortByFarthest()
            }
            // The page returned for these ids is sorted again by the same distance rule before it
            // is returned.
            var measurements = listener?.getPaginationMeasurements(getObjectIds(0))
            if (measurements != null) {
                if (orderType == 4) {
                    sortByClosest(measurements)
                }
                if (orderType == 5) {
                    sortByFarthest(measurements)
                }
            }
            measurements
        } else {
            listener?.getPaginationMeasurements(0, getOrder(orderType))
        }
    }

    /**
     * For distance orders this relies on the location list that getItemsForAdapter() has already
     * filled and sorted.
     */
    override fun getItemsForAdapter(offset: Int): List<ServerObject>? {
        return if (orderType == 4 || orderType == 5) {
            val measurements = listener?.getPaginationMeasurements(getObjectIds(offset))
            if (measurements != null) {
                if (orderType == 4) {
                    sortByClosest(measurements)
                }
                if (orderType == 5) {
                    sortByFarthest(measurements)
                }
            }
            measurements
        } else {
            listener?.getPaginationMeasurements(offset, getOrder(orderType))
        }
    }

    override fun getItem(uri: Uri): ServerObject? {
        return listener?.getMeasurement(uri)
    }

    override fun createAdapter(): MeasurementAdapter {
        // The cast requires the listener to return an ArrayList or null; any other list type
        // throws here.
        return MeasurementAdapter(getItemsForAdapter() as ArrayList<ServerObject>?, getRecyclerViewListener())
    }

    override fun getUri(): Uri {
        return BaseMapContract.Measurement.CONTENT_URI
    }

    override fun onItemClick(item: ServerObject?) {
        listener?.onMeasurementClick(item as Measurement)
    }

    // Item type of measurements
    override fun getItemTypeClicked(): Int {
        // Same value that onConfirmCarouselDeleteAll checks before deleting all shapes.
        return SHAPES_SAVED_CONTENT
    }

    override fun onDeleteItem(parcelable: Parcelable?) {
        // Anything that is not a Measurement, including null, is ignored.
        val measurement = parcelable as? Measurement ?: return
        // Appends the measurement's localId to the deleted-content URI, e.g. localId 42 gives
        // CONTENT_URI_DELETED/42.
        val shapeDeletedUri = ContentUris.withAppendedId(BaseMapContract.Measurement.CONTENT_URI_DELETED, measurement.localId)
        // The map shape and the controller entry are removed before the stored row is deleted.
        measurement.shape?.remove()
        MapController.removeMeasurement(measurement)
        listener?.delete(shapeDeletedUri)
    }

    override fun onEditItem(parcelable: Parcelable?) {
        fragmentManager?.run {
            parcelable?.let { parcel ->
                MapNameConfirmationDialog.newInstance(parcel).apply {
                    // Making this fragment the target lets the dialog deliver its result to the
                    // MapNameConfirmationDialog.Listener methods here. Nothing happens without a
                    // fragment manager or a parcel.
                    setTargetFragment(this@MeasurementCarouselFragment, 0)
                }.show(this, "MapNameConfirmationDialog")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement Listener.
        mListener = context as Listener
    }

    override fun onCancelDownload(cachedBasemap: CachedBasemap?) {

    }

    override fun onPauseDownload(cachedBasemap: CachedBasemap) {

    }

    override fun onDiscardSaveMap(mapBoundary: IMap) {

    }

    override fun onDeleteCacheLocally(parcelable: Parcelable) {

    }

    override fun onExportToGoogleEarth(parcelable: Parcelable) {

    }

    override fun onConfirmSaveMap(name: String) {

    }

    override fun onConfirmCarouselDeleteAll(objectType: Int) {
        // Acts only for object type 6, the type this fragment reports in getItemTypeClicked.
        if (objectType == SHAPES_SAVED_CONTENT) {
            listener?.deleteAllShapes()
        }
    }

    override fun onMapUpdateConfirmed(mapObject: IMap, continueToAddLog: Boolean) {
        (mapObject as Measurement).apply {
            isDirty = 1
            listener?.updateMeasurement(this)
            MapController.setMeasurementName(this)
        }
    }

    /**
     * Sorts the given list in place by ascending distance. The list must be mutable, and every
     * distance must be non-null or the comparator throws.
     */
    private fun sortByClosest(measurements: List<Measurement>) {
        Collections.sort(measurements) { measurement1: Measurement, measurement2: Measurement ->
            measurement1.distanceFromCameraLocation!!.compareTo(measurement2.distanceFromCameraLocation!!)
        }
    }

    private fun sortByFarthest(measurements: List<Measurement>) {
        // The operands are swapped relative to sortByClosest, giving descending distance.
        Collections.sort(measurements) { measurement1: Measurement, measurement2: Measurement ->
            measurement2.distanceFromCameraLocation!!.compareTo(measurement1.distanceFromCameraLocation!!)
        }
    }

    /**
     * Maps order types to SQL ORDER BY clauses: 1 is oldest first, 2 and 3 are case-insensitive
     * name A to Z and Z to A, and any other value, including 0, is newest first.
     */
    private fun getOrder(orderBy: Int): String {
        return when (orderBy) {
            1 -> "column_create_date ASC"
            2 -> "name COLLATE NOCASE ASC"
            3 -> "name COLLATE NOCASE DESC"
            else -> "column_create_date DESC"
        }
    }
}
