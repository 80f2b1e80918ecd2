/*
 * Shows a carousel of tracks by fetching pages of them through the listener, and turns clicks,
 * deletes and renames into listener and MapController calls. Order types 4 and 5 are distance
 * orders: the location list is loaded from the listener once, getObjectIds picks the ids for a
 * page, and each fetched page is sorted in memory by distanceFromCameraLocation. Other order types
 * become an SQL ORDER BY clause sent with the offset. A rename opens MapNameConfirmationDialog,
 * which calls back into onMapUpdateConfirmed, where the track is saved.
 */
package com.mobile.basemap.fragments

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.Track
import com.mobile.basemap.adapters.CarouselAdapter
import com.mobile.basemap.adapters.TrackAdapter
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.map.MapController

import java.util.Collections

class TracksCarouselFragment : CarouselFragment<ServerObject>(),
    MapNameConfirmationDialog.Listener{

    /**
     * Built in onCreate, so it is null before then; callers use ?. for that reason.
     */
    private var mSessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSessionManager = SessionManager(activity?.applicationContext)
    }

    // Order type 4 sorts by closest distance, 5 by farthest distance.
    override fun getItemsForAdapter(): List<ServerObject>? {
        return if (orderType == 4 || orderType == 5) {
            // The location list is filled only while it is empty, which in practice means on the
            // first load. The offset overload never fills it, so it relies on this call having run
            // first.
            if (mapObjectLocationList.isEmpty() && listener != null) {
                mapObjectLocationList = listener!!.trackLocations
            }

            if (orderType == 4) {
                sortByClosest()
            }

            if (orderType == 5) {
                sortByFarthest()
            }

            // Each fetched page is sorted again by its own distances, so the order shown does not
            // depend on the order the listener returns.
            val objects = listener?.getPaginationTracks(getObjectIds(0))
            if (objects != null) {

                if (orderType == 4) {
                    sortByClosest(objects)
                }

                if (orderType == 5) {
                    sortByFarthest(objects)
                }
            }

            objects
        } else {
            // For non-distance orders the first page is offset 0, sorted by the clause from
            // getOrder.
            if (listener != null) {
                listener!!.getPaginationTracks(0, getOrder(orderType))
            } else null
        }

    }

    override fun getItemsForAdapter(offset: Int): List<ServerObject>? {
        return if (orderType == 4 || orderType == 5) {

            // Uses whatever location list and sort the first load left behind.
            val objects = listener?.getPaginationTracks(getObjectIds(offset))
            if (objects != null) {
                if (orderType == 4) {
                    sortByClosest(objects)
                }
                if (orderType == 5) {
                    sortByFarthest(objects)
                }
            }

            objects
        } else {
            if (listener != null) {
                listener!!.getPaginationTracks(offset, getOrder(orderType))
            } else null
        }
    }

    override fun getItem(uri: Uri): ServerObject? {
        return if (listener != null)
            listener!!.getTrack(uri)
        else null
    }

    override fun getItemTypeClicked(): Int
        = TRACKS_SAVED_CONTENT

    override fun createAdapter(): CarouselAdapter<ServerObject> {
        // A null list passes through the cast, but a non-ArrayList list makes it throw
        // ClassCastException.
        return TrackAdapter(getItemsForAdapter() as ArrayList<ServerObject>?,
            getRecyclerViewListener())
    }

    override fun getUri(): Uri {
        return BaseMapContract.Track.CONTENT_URI
    }

    override fun onItemClick(item: ServerObject?) {
        // Clears the started-from-feed flag before handing the track on.
        mSessionManager?.updateTrackingStartedFromFeed(false)
        val track = item as Track

        if (listener != null) {
            listener!!.onTrackClick(track)
        }
    }

    override fun onDeleteItem(parcelable: Parcelable?) {
        // A null parcelable does nothing, but a non-Track one throws at this cast.
        val track = parcelable as Track?

        if (track != null) {
            val uri = BaseMapContract.Track.getDeleteUri(track.id)

            if (listener != null) {
                listener!!.delete(uri)
            }
            // The track is removed from the map controller even when there is no listener to
            // delete the stored row.
            MapController.removeTrack(track)
        }
    }

    override fun onConfirmCarouselDeleteAll(objectType: Int) {
        // Type 5 is the same value itemTypeClicked returns; other object types are ignored.
        if (objectType == TRACKS_SAVED_CONTENT) {
            listener?.deleteAllTracks()
        }
    }

    override fun onEditItem(parcelable: Parcelable?) {
        if (fragmentManager != null) {
            parcelable?.let {
                val dialog = MapNameConfirmationDialog.newInstance(parcelable)
                // Makes this fragment the dialog's target, so its Listener callbacks come back
                // here.
                dialog.setTargetFragment(this@TracksCarouselFragment, 0)
                dialog.show(fragmentManager!!, "MapNameConfirmationDialog")
            }
        }
    }

    override fun onExportToGoogleEarth(parcelable: Parcelable) {

    }

    override fun onDeleteCacheLocally(parcelable: Parcelable) {

    }

    override fun onConfirmSaveMap(name: String) {

    }

    override fun onMapUpdateConfirmed(mapObject: IMap, continueToAddLog: Boolean) {
        val track = mapObject as Track
        // Sets the dirty flag to 1 on the edited track before it is passed to updateTrack.
        track.isDirty = 1
        listener!!.updateTrack(track)
    }

    override fun onCancelDownload(cachedBasemap: CachedBasemap?) {

    }

    override fun onPauseDownload(cachedBasemap: CachedBasemap) {

    }

    override fun onDiscardSaveMap(mapBoundary: IMap) {

    }

    /**
     * Sorts in place, nearest first. Any track with a null distance throws at the !!.
     */
    private fun sortByClosest(tracks: List<Track>) {
        Collections.sort<Track>(tracks,
            Comparator { object1, object2 ->
                object1.distanceFromCameraLocation!!
                    .compareTo(object2.distanceFromCameraLocation!!)
            })

    }

    private fun sortByFarthest(tracks: List<Track>) {
        Collections.sort<Track>(tracks,
            Comparator { object1, object2 ->
                object2.distanceFromCameraLocation!!
                    .compareTo(object1.distanceFromCameraLocation!!)
            })

    }

    /**
     * For example, type 2 gives "name COLLATE NOCASE ASC". Types 0, 4, 5 and any unknown value
     * fall back to newest first.
     */
    private fun getOrder(orderType: Int): String {
        var order = "column_create_date DESC"
        when (orderType) {
            1 -> order = "column_create_date ASC"
            2 -> order = "name COLLATE NOCASE ASC"
            3 -> order = "name COLLATE NOCASE DESC"
        }
        return order
    }

    companion object {
        const val TAG = "TracksCarouselFragment"

        fun newInstance(orderType: Int): TracksCarouselFragment {
            val fragment =
                TracksCarouselFragment()
            // Set right after construction, so every load sees it.
            fragment.orderType = orderType
            return fragment
        }
    }
}
