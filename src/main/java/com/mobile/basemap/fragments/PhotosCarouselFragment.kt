/*
 * Drives a paged carousel of photo markers, fetching each page from the host listener and passing
 * clicks, edits, deletes and exports back to it as ImageModel casts. The order mode decides how
 * pages are fetched. Modes 4 and 5 sort a cached list of marker locations by distance, fetch the
 * images for a slice of ids, and then re-sort that slice by distanceFromCameraLocation. All other
 * modes pass an SQL ORDER BY string with a numeric offset.
 */
package com.mobile.basemap.fragments

import android.net.Uri
import android.os.Parcelable
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.adapters.ImagesAdapter
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.dialogs.MoreListDialogMarkerGoTo
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import java.util.ArrayList
import java.util.Collections

class PhotosCarouselFragment : CarouselFragment<ServerObject>(), MoreListDialogMarkerGoTo.GoToListener {

    override fun getItemsForAdapter(): List<ServerObject>? {
        // Order types 4 and 5 sort by distance (closest / farthest)
        return if (orderType == 4 ||
                orderType == 5) {
            // The location list is loaded from the listener only on the first call while it is
            // empty; later pages depend on it being filled here.
            if (mapObjectLocationList.isEmpty() && listener != null) {
                mapObjectLocationList = listener!!.imageLocations
            }
            if (orderType == 4) {
                sortByClosest()
            }
            if (orderType == 5) {
                sortByFarthest()
            }
            // Re-sorting the fetched page keeps the display in distance order whatever order the
            // id-based fetch returns.
            val imageList= listener?.getPaginationImages(getObjectIds(0))
            if (imageList != null) {
                if (orderType == 4) {
                    sortByClosest(imageList)
                }
                if (orderType == 5) {
                    sortByFarthest(imageList)
                }
            }
            imageList
        } else {
            listener?.getPaginationImages(0, getOrder(orderType))
        }
    }

    /**
     * Loads the page starting at offset without reloading or re-sorting the location list, so the
     * first-page call must come first.
     */
    override fun getItemsForAdapter(offset: Int): List<ServerObject>? {
        return if (orderType == 4 ||
                orderType == 5) {
            val imageList = listener?.getPaginationImages(getObjectIds(offset))
            if (imageList != null) {
            if (orderType == 4) {
                sortByClosest(imageList)
            }
            if (orderType == 5) {
                sortByFarthest(imageList)
            }
            }
            imageList
        } else {
            listener?.getPaginationImages(offset, getOrder(orderType))
        }
    }

    override fun getItem(uri: Uri): ServerObject? {
        return listener?.getImageModel(uri)
    }

    override fun getUri(): Uri {
        return BaseMapContract.ImageModel.CONTENT_URI
    }

    override fun getItemTypeClicked(): Int {
        // Type 3 marks photos; onConfirmCarouselDeleteAll deletes all photos only when it gets
        // this same value.
        return PHOTOS_SAVED_CONTENT
    }

    override fun onItemClick( item: ServerObject? ) {
        listener?.onImageCarouselClick(item as ImageModel)
    }

    override fun onEditItem(item: Parcelable?) {
        if (item != null) {
            val model = item as ImageModel
            listener?.onEditCarouselImageMarker(model)
        }
    }

    override fun onGoToItem(item: Parcelable) {
        listener?.onGoToMarker(item as ImageModel)
    }

    override fun onConfirmCarouselDeleteAll(which: Int) {
        if (which == PHOTOS_SAVED_CONTENT) {
            listener?.deleteAllPhotos()
        }
    }

    override fun onDeleteItem(item: Parcelable?) {
        if (item != null) {
            val model = item as ImageModel
            listener?.deleteImage(model)
        }
    }

    override fun onExportToGoogleEarth(item: Parcelable) {
        listener?.onExportToGoogleEarth(item)
    }

    override fun createAdapter(): ImagesAdapter {
        return ImagesAdapter(getItemsForAdapter() as ArrayList<ServerObject>?, getRecyclerViewListener())
    }

    /**
     * Ascending by distance, nearest first. Every image must have distanceFromCameraLocation set,
     * or the !! throws during the sort.
     */
    private fun sortByClosest(imageModels: List<ImageModel>) {
        Collections.sort(imageModels) { imageModel1, imageModel2 ->
            imageModel1.distanceFromCameraLocation!!.compareTo(imageModel2.distanceFromCameraLocation!!)
        }
    }

    /**
     * Operands are swapped, so the largest distance comes first.
     */
    private fun sortByFarthest(imageModels: List<ImageModel>) {
        Collections.sort(imageModels) { imageModel1, imageModel2 ->
            imageModel2.distanceFromCameraLocation!!.compareTo(imageModel1.distanceFromCameraLocation!!)
        }
    }

    override fun onDeleteCacheLocally(item: Parcelable) {

    }

    override fun onCancelDownload(basemap: CachedBasemap?) {

    }

    override fun onPauseDownload(basemap: CachedBasemap) {

    }

    private fun getOrder(type: Int): String {
        // Mode 1 gives oldest first and modes 2 and 3 give names A–Z or Z–A, ignoring case; any
        // other value, including 0, 4 and 5, falls back to newest first.
        return when (type) {
            1 -> "column_create_date ASC"
            2 -> "name COLLATE NOCASE ASC"
            3 -> "name COLLATE NOCASE DESC"
            else -> "column_create_date DESC"
        }
    }

    companion object {
        const val TAG = "PhotosCarouselFragment"

        fun newInstance(orderType: Int): PhotosCarouselFragment {
            val fragment = PhotosCarouselFragment()
            // The order mode is set directly on the field rather than through the arguments
            // bundle.
            fragment.orderType = orderType
            return fragment
        }
    }
}
