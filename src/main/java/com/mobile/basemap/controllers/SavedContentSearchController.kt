/*
 * Drives the saved-content search box in the bottom sheet. Text changes from searchTextListener
 * start a background search through the fragment's BasemapDataModel, one category at a time. Each
 * category's results are merged into one shared SavedContentSearchModel and pushed to the results
 * RecyclerView's SavedContentSearchAdapter on the UI thread. The "more" menu on a row opens one of
 * several dialogs, and the dialog callbacks implemented here forward edits, deletes and
 * offline-cache actions to the fragment listener. onResume registers a ContentObserver that
 * refreshes offline-map rows; onPause must undo it, and it also detaches the adapter.
 */
package com.mobile.basemap.controllers

import android.content.ContentUris
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.adapters.SavedContentSearchAdapter
import com.mobile.basemap.adapters.SavedContentSearchModel
import com.mobile.basemap.adapters.viewHolders.OfflineCacheViewHolder
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.dialogs.BaseMapDialog
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.dialogs.MoreListDialog
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.dialogs.MoreListDialogMarkerGoTo
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.fragments.IFragmentListenerProvider
import com.mobile.basemap.gone
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager
import com.mobile.basemap.listeners.SavedContentFragmentListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.show
import com.mobile.basemap.ui.CircleProgressBar
import com.mobile.basemap.utils.SettingsUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the callback interfaces of every dialog it opens, passing itself as their listener.
 * Dialog actions therefore come back here and are forwarded to the GlobalDataFragment.Listener or
 * to MapController. All view access goes through the weakly held fragment, and nearly every entry
 * point returns early once that fragment has been collected.
 */
class SavedContentSearchController(globalDataFragment: GlobalDataFragment) : MoreListDialogMarkerGoTo.GoToListener,
    MoreListDialog.Listener, MoreListDialogForCachedMap.CachedMapListener,
    MapNameConfirmationDialog.Listener, BaseMapDialog.CachedMapListener {
    /**
     * Row callback handed to SavedContentSearchAdapter; savedContentSearchControllerListener is
     * the only implementation, and it chooses which dialog to show for the tapped object.
     */
    interface Listener {
        fun onMoreInfoClick(serverObject: ServerObject)
    }

    /**
     * Weak so that this controller does not keep the fragment and its views alive after the
     * fragment is destroyed. Callers must cope with get() returning null at any time.
     */
    private val fragmentRef: WeakReference<GlobalDataFragment> = WeakReference(globalDataFragment)
    /**
     * True while the background search coroutine runs its six category queries; text typed in that
     * window is parked in nextSearchRequest instead of starting a second search.
     */
    private var searchInProgress = false

    /**
     * Holds only the latest query typed during a running search; earlier parked queries are
     * overwritten, so at most one follow-up search runs.
     */
    private var nextSearchRequest: String? = null

    /**
     * The no-argument Handler binds to the looper of the thread that builds this controller, so
     * the controller has to be constructed on a looper thread for the observer callbacks to be
     * delivered.
     */
    val mHandler = Handler()
    /**
     * Posts change notifications through mHandler; it is registered in onResume and unregistered
     * in onPause.
     */
    private var observer: SavedContentSearchObserver = SavedContentSearchObserver(mHandler)
    /**
     * Stays null when the host context does not implement IFragmentListenerProvider; every use is
     * a safe call, so forwarding then silently does nothing.
     */
    var listener: GlobalDataFragment.Listener? = null
    /**
     * Accumulates results across categories and across queries; it is created lazily by whichever
     * post method runs first and is never reset to null.
     */
    private var savedContentSearchModel: SavedContentSearchModel? = null
    /**
     * Category codes passed to BasemapDataModel.searchForItems. They are a different numbering
     * from the objectType codes used in onConfirmCarouselDeleteAll and onHideAllObjects.
     */
    companion object {
        const val MARKER_ITEMS = 0
        const val PHOTO_ITEMS = 1
        const val MAP_BOUNDARY_ITEMS = 2
        const val MEASUREMENT_ITEMS = 3
        const val TRACK_ITEMS = 4
        const val OFFLINE_MAP_ITEMS = 5
    }

    /**
     * Resolves the fragment listener once, at construction, from the fragment's context. A
     * fragment that is not yet attached has no context, so listener would stay null for the life
     * of this controller.
     */
    init {
        val activity = globalDataFragment.context
        if (activity is IFragmentListenerProvider) {
            listener =
                activity.getFragmentListener(
                    "GlobalDataFragment",
                    SavedContentFragmentListener::class.java
                ) as GlobalDataFragment.Listener?
        }

    }

    /**
     * Keeps a visible offline-map row in step with database changes to cached maps while the
     * results list is showing.
     */
    inner class SavedContentSearchObserver(handler: Handler) : ContentObserver(handler) {

        /**
         * Acts only on URIs whose third path segment is "updated". It re-reads that cached map
         * through the listener, finds the entry with the same localId in the adapter's
         * offlineMaps, and swaps in the fresh object, so the row reflects the new download state.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Notifications can arrive after the fragment is gone; the weak reference is checked
            // first.
            val fragment = fragmentRef.get()?: return
            // Nothing to refresh until a search has created the adapter, and after onPause has
            // cleared it.
            if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results) != null
                && fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter != null
            ) {
                val path: String? = uri?.getPathSegments()?.get(2)
                if (path == "updated") {
                    // Rebuilds a plain CachedMap item URI from the numeric id at the end of the
                    // notified URI, so the lookup does not depend on the extra path segments.
                    var updatedMap: ServerObject? = listener?.getCachedBaseMap(
                        ContentUris.withAppendedId(BaseMapContract.CachedMap.CONTENT_URI, ContentUris.parseId(uri!!))
                    )
                    if (updatedMap == null) {
                        return
                    }
                    if (updatedMap is CachedBasemap) {
                        // A foreign adapter type leaves nothing to update.
                        val adapter: SavedContentSearchAdapter = (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?:return
                        // Matches by localId rather than by object identity, because the object
                        // just loaded is a new instance.
                        var cachedBasemap: CachedBasemap? = adapter.searchModel.offlineMaps?.firstOrNull { it.localId ==  updatedMap.localId}
                        if (cachedBasemap == null) {
                            return
                        }

                        // indexOf uses equality, so it finds the entry that firstOrNull just
                        // returned.
                        val indexOfObject =  adapter.searchModel.offlineMaps?.indexOf(cachedBasemap)
                        if (indexOfObject!=null) {
                            adapter.searchModel.offlineMaps?.set(indexOfObject, updatedMap)
                            // The adapter position is the list index plus one;
                            // updateCacheServerProgress and updateCacheProgress apply the same
                            // offset when they look up view holders.
                            adapter.notifyItemChanged(indexOfObject + 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Attached to the search field by the fragment; only onTextChanged does any work.
     */
    val searchTextListener: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // count is the number of characters inserted by this edit. For example, typing "a" gives
        // count 1 and starts or queues a search for the whole text. Deleting a character gives
        // count 0, which clears the results without searching again.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val fragment = fragmentRef.get()
            // Clearing needs the fragment view, but queuing the search below does not, so the two
            // checks are separate.
            if (fragment != null && count == 0 ) {
                val view = fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results)
                val adapter = view?.adapter
                (adapter as? SavedContentSearchAdapter)?.clear()
            }
            if (count > 0) {
                // A search is already running, so the text is parked for the end of that coroutine
                // rather than starting a parallel search that would write to the same shared
                // model.
                if (!searchInProgress) {
                    searchForContent(s.toString())
                } else {
                    nextSearchRequest = s.toString()
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    /**
     * Chooses the dialog from the runtime type of the tapped object: markers get the go-to dialog,
     * cached basemaps get the cache dialog with a download state, and everything else gets the
     * generic dialog. The controller is set as listener on each dialog, so their actions come back
     * through the override methods below.
     */
    private val savedContentSearchControllerListener = object : Listener {
        override fun onMoreInfoClick(serverObject: ServerObject) {
            val fragment = fragmentRef.get() ?: return
            if (serverObject is MarkerModel) {
                val fm = fragment.activity?.supportFragmentManager
                if (fm != null) {
                    val dialog = MoreListDialogMarkerGoTo.newInstance(serverObject as Parcelable)
                    dialog.setListeners(this@SavedContentSearchController, this@SavedContentSearchController)
                    dialog.show(fm, "MoreListDialogMarkerGoTo")
                }
            } else if (serverObject is CachedBasemap) {
                // 0: no download state, 1: ready to download, 3: download pending or incomplete
                var state = 0
                // For example, a synchronizable map that is not downloaded, not downloading by
                // either path and complete gets state 1. The same map while downloading gets 3. A
                // map that is already downloaded, or not synchronizable, keeps 0.
                if (serverObject.isSynchronizable && !serverObject.isDownloaded) {
                    state = if (!serverObject.isDownloading && !serverObject.isDownloadingMapbox && serverObject.isComplete) 1 else 3
                }
                val fm = fragment.activity?.supportFragmentManager
                if (fm != null) {
                    val dialog = MoreListDialogForCachedMap.newInstance(serverObject as Parcelable, state)
                    dialog.setListener(this@SavedContentSearchController)
                    dialog.cachedMapListener = this@SavedContentSearchController
                    dialog.show(fm, "MoreListDialogForCachedMap")
                }
            } else {
                val fm = fragment.activity?.supportFragmentManager
                if (fm != null) {
                    val dialog = MoreListDialog.newInstance(serverObject as Parcelable)
                    dialog.setListener(this@SavedContentSearchController)
                    dialog.show(fm, "MoreListDialog")
                }
            }
        }
    }

    /**
     * Runs six category queries one after another on the IO dispatcher. After each non-null result
     * the matching post method runs on the UI thread, where it merges the result into
     * savedContentSearchModel and refreshes the list, so the adapter never reads a half-changed
     * model and rows appear category by category. A null result skips that category's
     * post, and that category's entries from the previous query remain in the model.
     */
    private fun searchForContent(query: String) {
        val fragment = fragmentRef.get()?: return
        val dataModel: BasemapDataModel? = fragment.basemapDataModel
        if (dataModel == null) {
            return
        }


        // Shows the progress overlay before the queries start. The empty click listener makes the
        // overlay take taps, so rows under it cannot be pressed during a search.
        fragmentRef.get()?.apply {
            activity?.runOnUiThread {
                if (requireView().findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress) == null) {
                    return@runOnUiThread
                }
                requireView().findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress).show()
                requireView().findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress).setOnClickListener { }
            }
        }

        // GlobalScope is not tied to the fragment's lifecycle, so the queries finish even if the
        // fragment goes away; the post methods then return early when fragmentRef is empty.
        // The flag is set before launch, on the calling thread, so a keystroke that arrives
        // before the IO thread starts this block already sees the search as running.
        searchInProgress = true
        GlobalScope.launch(Dispatchers.IO) {
            var markers = dataModel.searchForItems<MarkerModel>(query, MARKER_ITEMS)
            if (markers != null) {
                withContext(Dispatchers.Main) { postMarkerProgress(markers) }
            }

            var images = dataModel.searchForItems<ImageModel>(query, PHOTO_ITEMS)
            if (images != null) {
                withContext(Dispatchers.Main) { postPhotoProgress(images) }
            }
            var shapes = dataModel.searchForItems<Measurement>(query, MEASUREMENT_ITEMS)
            if (shapes != null) {
                withContext(Dispatchers.Main) { postShapesProgress(shapes) }
            }
            var tracks = dataModel.searchForItems<Track>(query, TRACK_ITEMS)
            if (tracks != null) {
                withContext(Dispatchers.Main) { postTracksProgress(tracks) }
            }
            var mapBoundaries = dataModel.searchForItems<MapBoundary>(query, MAP_BOUNDARY_ITEMS)
            if (mapBoundaries != null) {
                withContext(Dispatchers.Main) { postMapBoundariesProgress(mapBoundaries) }
            }

            var offlineMaps = dataModel.searchForItems<CachedBasemap>(query, OFFLINE_MAP_ITEMS)
            if (offlineMaps != null) {
                withContext(Dispatchers.Main) { postOfflineCachesProgress(offlineMaps) }
            }

            fragmentRef.get()?.apply {
                activity?.runOnUiThread {
                    if (requireView().findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress) == null) {
                        return@runOnUiThread
                    }
                    requireView().findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress).gone()
                }
            }
            // The flag is cleared and the parked query taken on the main thread, where typing also
            // reads and writes them, so the recursive call below starts a real search instead of
            // re-parking itself and no query typed meanwhile is lost.
            withContext(Dispatchers.Main) {
                searchInProgress = false
                val parked = nextSearchRequest
                nextSearchRequest = null
                if (parked != null) {
                    searchForContent(parked)
                }
            }
        }

    }

    /**
     * Splits the markers by isHuntStand into two model lists, which the adapter shows separately.
     * Both lists are replaced with new ArrayLists on every call, so a query with no hunt-stand
     * matches leaves huntStands empty rather than null.
     */
    private fun postMarkerProgress(markers: List<MarkerModel>) {
        val fragment = fragmentRef.get() ?: return

        // Markers are searched first, so on the very first search this call normally creates the
        // shared model.
        if (savedContentSearchModel == null) {
            savedContentSearchModel = SavedContentSearchModel()
        }

        val huntStandsList = ArrayList<MarkerModel>()
        for (marker in markers) {
            if (marker.isHuntStand) {
                huntStandsList.add(marker)
            }
        }

        val markersList = ArrayList<MarkerModel>()
        for (marker in markers) {
            if (!marker.isHuntStand) {
                markersList.add(marker)
            }
        }

        if (!huntStandsList.isNullOrEmpty()) {
            savedContentSearchModel?.huntStands = ArrayList()
            savedContentSearchModel?.huntStands?.addAll(huntStandsList)
        } else {
            savedContentSearchModel?.huntStands = ArrayList()
        }
        if (!markersList.isNullOrEmpty()) {
            savedContentSearchModel?.markers = ArrayList()
            savedContentSearchModel?.markers?.addAll(markersList)
        } else {
            savedContentSearchModel?.markers = ArrayList()
        }

        // The first post after the adapter is cleared (initially, or after onPause) installs a new
        // adapter around the shared model. Later posts re-point the existing adapter at it and
        // redraw everything. The !! is covered because the model was assigned above on the same
        // path.
        fragment.activity?.runOnUiThread {
            if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter == null) {
                fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter = SavedContentSearchAdapter(savedContentSearchModel!!, listener, savedContentSearchControllerListener)
            } else {
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).searchModel = savedContentSearchModel!!
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).notifyDataSetChanged()
            }
        }
    }

    /**
     * Same merge-then-refresh pattern as the other category posts: create the model if needed,
     * empty and refill only this category's list, then hand the model to the adapter on the UI
     * thread.
     */
    private fun postPhotoProgress(images: List<ImageModel>) {
        val fragment = fragmentRef.get() ?: return

        if (savedContentSearchModel == null) {
            savedContentSearchModel = SavedContentSearchModel()
            savedContentSearchModel?.photos = ArrayList()
            savedContentSearchModel?.photos?.addAll(images)
        } else {
            if (savedContentSearchModel?.photos == null) {
                savedContentSearchModel?.photos = ArrayList()
            }
            // The existing list is cleared and refilled in place, so any object that already holds
            // this list, such as the adapter's searchModel, sees the new contents.
            savedContentSearchModel?.photos?.clear()
            savedContentSearchModel?.photos?.addAll(images)
        }


        fragment.activity?.runOnUiThread {
            if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter == null) {
                fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter = SavedContentSearchAdapter(savedContentSearchModel!!, listener, savedContentSearchControllerListener)
            }  else {
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).searchModel = savedContentSearchModel!!
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).notifyDataSetChanged()
            }
        }
    }

    /**
     * Measurement results go into the model's shapes list; otherwise this is the same sequence as
     * postPhotoProgress.
     */
    private fun postShapesProgress(shapes: List<Measurement>) {
        val fragment = fragmentRef.get() ?: return

        if (savedContentSearchModel == null) {
            savedContentSearchModel = SavedContentSearchModel()
            savedContentSearchModel?.shapes = ArrayList()
            savedContentSearchModel?.shapes?.addAll(shapes)
        } else {
            if (savedContentSearchModel?.shapes == null) {
                savedContentSearchModel?.shapes = ArrayList()
            }
            savedContentSearchModel?.shapes?.clear()
            savedContentSearchModel?.shapes?.addAll(shapes)
        }


        fragment.activity?.runOnUiThread {
            if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter == null) {
                fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter = SavedContentSearchAdapter(savedContentSearchModel!!, listener, savedContentSearchControllerListener)
            } else {
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).searchModel = savedContentSearchModel!!
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).notifyDataSetChanged()
            }
        }
    }

    /**
     * Track results replace the model's tracks list in place, then the adapter is created or
     * refreshed.
     */
    private fun postTracksProgress(tracks: List<Track>) {
        val fragment = fragmentRef.get() ?: return

        if (savedContentSearchModel == null) {
            savedContentSearchModel = SavedContentSearchModel()
            savedContentSearchModel?.tracks = ArrayList()
            savedContentSearchModel?.tracks?.addAll(tracks)
        } else {
            if (savedContentSearchModel?.tracks == null) {
                savedContentSearchModel?.tracks = ArrayList()
            }
            savedContentSearchModel?.tracks?.clear()
            savedContentSearchModel?.tracks?.addAll(tracks)
        }


        fragment.activity?.runOnUiThread {
            if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter == null) {
                fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter = SavedContentSearchAdapter(savedContentSearchModel!!, listener, savedContentSearchControllerListener)
            } else {
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).searchModel = savedContentSearchModel!!
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).notifyDataSetChanged()
            }
        }
    }

    /**
     * Map-boundary results replace the model's mapBoundaries list in place, then the adapter is
     * created or refreshed.
     */
    private fun postMapBoundariesProgress(mapBoundaries: List<MapBoundary>) {
        val fragment = fragmentRef.get() ?: return

        if (savedContentSearchModel == null) {
            savedContentSearchModel = SavedContentSearchModel()
            savedContentSearchModel?.mapBoundaries = ArrayList()
            savedContentSearchModel?.mapBoundaries?.addAll(mapBoundaries)
        } else {
            if (savedContentSearchModel?.mapBoundaries == null) {
                savedContentSearchModel?.mapBoundaries = ArrayList()
            }
            savedContentSearchModel?.mapBoundaries?.clear()
            savedContentSearchModel?.mapBoundaries?.addAll(mapBoundaries)
        }


        fragment.activity?.runOnUiThread {
            if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter == null) {
                fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter = SavedContentSearchAdapter(savedContentSearchModel!!, listener, savedContentSearchControllerListener)
            } else {
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).searchModel = savedContentSearchModel!!
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).notifyDataSetChanged()
            }
        }
    }

    /**
     * Offline-map results fill offlineMaps, the list that the observer and the two progress
     * updaters search by localId. They are only found there after this post has run.
     */
    private fun postOfflineCachesProgress(offlineMaps: List<CachedBasemap>) {
        val fragment = fragmentRef.get() ?: return
        if (savedContentSearchModel == null) {
            savedContentSearchModel = SavedContentSearchModel()
            savedContentSearchModel?.offlineMaps = ArrayList()
            savedContentSearchModel?.offlineMaps?.addAll(offlineMaps)
        } else {
            if (savedContentSearchModel?.offlineMaps == null) {
                savedContentSearchModel?.offlineMaps = ArrayList()
            }
            savedContentSearchModel?.offlineMaps?.clear()
            savedContentSearchModel?.offlineMaps?.addAll(offlineMaps)
        }


        // Runs last in each search, so it also performs the final full redraw for the query.
        fragment.activity?.runOnUiThread {
            if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter == null) {
                fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter = SavedContentSearchAdapter(savedContentSearchModel!!, listener, savedContentSearchControllerListener)
            } else {
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).searchModel = savedContentSearchModel!!
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as SavedContentSearchAdapter).notifyDataSetChanged()
            }
        }
    }

    /**
     * A null parcelable is sent to MainActivity's savedContentController with null; a non-null one
     * must be a CachedBasemap and goes to the fragment listener.
     */
    override fun goOffline(parcelable: Parcelable?) {
        if (parcelable == null) {
            val mainActivity = fragmentRef.get()?.activity as? MainActivity ?: return
            mainActivity.savedContentController.onOfflineCacheMapClick(null)
        } else {
            listener?.onOfflineCacheMapClick(parcelable as CachedBasemap)
        }
    }
    /**
     * Both hiding and showing the label call onSaveBasemapCache with the same map, so any
     * visibility change is expected to already be on the object.
     */
    override fun hideCachedMapLabel(parcelable: Parcelable) {
        listener?.onSaveBasemapCache(parcelable as CachedBasemap)
    }

    override fun showCachedMapLabel(parcelable: Parcelable) {
        listener?.onSaveBasemapCache(parcelable as CachedBasemap)
    }

    /**
     * Name confirmation is not handled here; renames arrive through onMapUpdateConfirmed instead.
     */
    override fun onConfirmSaveMap(name: String) {}

    override fun onDiscardSaveMap(mapBoundary: IMap) {}

    /**
     * The nullable cast lets a null parcelable through to onDeleteCachedMap; any other
     * non-CachedBasemap throws ClassCastException.
     */
    override fun deleteMap(parcelable: Parcelable?) {
        listener?.onDeleteCachedMap(parcelable as CachedBasemap?)
    }

    /**
     * Enables downloading on the map, then chooses the listener call. For example, a map with
     * isOnError true and isComplete false is resent through onOfflineCacheRepeat; any other
     * combination goes to onOfflineCacheDownload. The whole list is redrawn afterwards so the row
     * shows the new state.
     */
    override fun download(parcelable: Parcelable?) {
        val fragment = fragmentRef.get()?: return
        if (parcelable != null) {
            (parcelable as CachedBasemap).isDownloadEnabled = true
            if (parcelable.isOnError && !parcelable.isComplete) {
                listener?.onOfflineCacheRepeat(parcelable)
            } else {
                listener?.onOfflineCacheDownload(parcelable )
            }
            (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.notifyDataSetChanged()
        }
    }

    /**
     * Unlike download, this does not set isDownloadEnabled or redraw the list.
     */
    override fun repeatMap(parcelable: Parcelable?) {
        if (parcelable != null) {
            listener?.onOfflineCacheRepeat(parcelable as CachedBasemap)
        }
    }

    /**
     * Returns the stored offline-map-visibility setting for any value of labels, and true when no
     * context is available.
     */
    override fun getMapBoundariesLabelsVisibility(labels: Boolean): Boolean {
        return SettingsUtils.getOfflineMapVisibilityInOnline(fragmentRef.get()?.context?:return true)
    }

    /**
     * Stores the setting, then clears and redraws the cached-map content from all cached maps, so
     * the map reflects the change at once. Nothing is saved when the fragment or its data model is
     * missing.
     */
    override fun setMapBoundariesLabelsVisibility(labels: Boolean, visible: Boolean) {
        val fragment = fragmentRef.get()?: return
        val dataModel = fragment.basemapDataModel ?: return
        SettingsUtils.saveOfflineMapVisibilityInOnline(fragmentRef.get()?.context?:return, visible)
        MapController.removeCachedMapContent(false)
        MapController.addOfflineMapBoundaries(dataModel.getAllCachedMaps(), false)
    }

    /**
     * Exposes the parked query so callers can read it while a search is running.
     */
    fun getNextSearchRequest(): String? {
        return nextSearchRequest
    }

    /**
     * Lets callers set or cancel the follow-up search; a null value means none runs after the
     * current one.
     */
    fun setNextSearchRequest(nextSearchRequest: String?) {
        this.nextSearchRequest = nextSearchRequest
    }
    /**
     * Calls download only when the map is neither downloaded nor downloading by either path, so
     * pressing during an active download does nothing.
     */
    override fun reDownloadPressed(cachedBasemap: CachedBasemap) {
        val fragmentActivity = fragmentRef.get()?.activity?: return
        if (fragmentActivity != null && fragmentActivity?.supportFragmentManager != null && !cachedBasemap.isDownloaded && !cachedBasemap.isDownloading && !cachedBasemap.isDownloadingMapbox) {
            download(cachedBasemap)
        }
    }



    /**
     * Non-CachedBasemap parcelables are ignored; otherwise the local-only delete goes to the
     * listener and the list is redrawn.
     */
    override fun onLocalDeleteCache(parcelable: Parcelable) {
            val fragment = fragmentRef.get()?: return
            if (parcelable is CachedBasemap) {
                listener?.onLocalDeleteCachedMap(parcelable)
                (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.notifyDataSetChanged()
            }

    }


    /**
     * Updates a visible offline-map row in place during the server-side stage, without a rebind.
     * progress is an integer percentage, and the circle bar takes a fraction, so 40 becomes 0.4.
     * Rows that are scrolled off screen have no view holder, and then the model's
     * serverPercentComplete is not updated either.
     */
    fun updateCacheServerProgress(cacheId: Long, progress: Int) {
        val fragment = fragmentRef.get()?: return
        // Returns quietly until a search has installed the adapter.
        val adapter = (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter) ?: return
        val cachedBasemap = adapter.searchModel.offlineMaps?.firstOrNull { it.localId ==  cacheId}
        if (cachedBasemap != null) {
            val index = adapter.searchModel.offlineMaps?.indexOf(cachedBasemap)
            if (index != null) {
                val viewHolder =
                    fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results)
                        .findViewHolderForAdapterPosition(index + 1)
                if (viewHolder != null) {
                    cachedBasemap.serverPercentComplete = progress
                    // Change progress indicator
                    val progressBar = (viewHolder as? OfflineCacheViewHolder)?.itemView?.findViewById<CircleProgressBar>(R.id.circle_progress)
                    progressBar?.progress = progress.toFloat() / 100f

                    // Change text
                    val progressText = (viewHolder as? OfflineCacheViewHolder)?.itemView?.findViewById<TextView>(R.id.tvOfflineCacheProgress)
                    progressText?.text = "0MB (0 %)"
                }
            }
        }

    }
    /**
     * Updates a visible offline-map row in place during the download. progress is a fraction from
     * 0 to 1: the bar gets it directly and downloadProgress stores it times 100. The size text
     * estimates cached bytes as estimateDownloadBytes times progress times two thirds.
     */
    fun updateCacheProgress(cacheId: Long, progress: Double, filesize: Long) {
        val fragment = fragmentRef.get()?: return
        val adapter = (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter) ?: return
        var cachedBasemap = adapter.searchModel.offlineMaps?.firstOrNull { it.localId ==  cacheId}
        if (cachedBasemap != null) {
            val index = adapter.searchModel.offlineMaps?.indexOf(cachedBasemap)
            if (index != null) {
                val viewHolder =
                    fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results)
                        .findViewHolderForAdapterPosition(index + 1)
                if (viewHolder != null) {
                    // Stored on the model before the estimate so that zipFileSize below is
                    // non-null.
                    cachedBasemap.zipFileSize = filesize

                    cachedBasemap.downloadProgress = progress * 100

                    // Without a non-zero cacheSizeEstimate, the estimate is the current file size.
                    // Otherwise it becomes zipFileSize plus (cacheSizeEstimate minus filesize),
                    // which is cacheSizeEstimate because zipFileSize was just set to filesize. For
                    // example, filesize 30 MB and estimate 90 MB give 90 MB.
                    var estimateDownloadBytes = filesize
                    if (cachedBasemap.cacheSizeEstimate != null && cachedBasemap.cacheSizeEstimate != 0L) {

                        estimateDownloadBytes =
                            cachedBasemap.zipFileSize!! + (cachedBasemap.cacheSizeEstimate!! - filesize)
                    }

                    if (cachedBasemap.zipFileSize != null) {
                        // Continuing the example, progress 0.5 gives 90 MB × 0.5 × 2 / 3 = 30 MB,
                        // and downloadProgress 50 gives the text: size of 30 MB from bytesToHuman
                        // followed by " (50%)".
                        val estimateCacheSize = estimateDownloadBytes * progress * 2 / 3
                        val bytesCached = estimateCacheSize.toLong()
                        val bytes = FileUtil.bytesToHuman(bytesCached)
                        if (bytes != null) {
                            // Change progress indicator
                            val progressBar = (viewHolder as? OfflineCacheViewHolder)?.itemView?.findViewById<CircleProgressBar>(R.id.circle_progress)
                            // The bar is only updated when bytesToHuman returns text, so bar and
                            // label always change together.
                            progressBar?.progress = progress.toFloat()

                            // Change text
                            val progressText = (viewHolder as? OfflineCacheViewHolder)?.itemView?.findViewById<TextView>(R.id.tvOfflineCacheProgress)
                            val progressNum = cachedBasemap.downloadProgress.toInt()
                            val percentText = " ($progressNum%)"
                            val context = fragment.context
                            if (context != null) {
                                // The size string always begins styledText, so findAll matches at
                                // least at position 0, and that span is colored basemapGreen.
                                val styledText = bytes.plus(percentText)
                                val spannable = Spannable.Factory.getInstance().newSpannable(styledText)
                                // Highlight the size part of the text
                                for (match in Regex(bytes).findAll(styledText)) {
                                    val matchStart = match.range.first
                                    spannable.setSpan(
                                        ForegroundColorSpan(
                                            ContextCompat.getColor(
                                                context,
                                                R.color.basemapGreen
                                            )
                                        ),
                                        matchStart, matchStart + bytes.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                                progressText?.text = spannable
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Anything other than a CachedBasemap is ignored.
     */
    override fun cancelCache(parcelable: Parcelable?) {
        val basemap = parcelable as? CachedBasemap ?: return
        listener?.onCancelCachedMap(basemap)
    }

    /**
     * Tracks and measurements are marked dirty = 1 before they are passed to their update methods;
     * map boundaries are passed without that flag. Measurements also get their name refreshed on
     * the map. The whole list is redrawn afterwards.
     */
    override fun onMapUpdateConfirmed(mapBoundary: IMap, continueToAddLog: Boolean) {
        val fragment = fragmentRef.get()?:return

        if (mapBoundary is Track) {
            val track  = mapBoundary
            track.isDirty = 1
            listener?.updateTrack(track)
        } else if (mapBoundary is Measurement) {
            val measurement = mapBoundary
            measurement.isDirty = 1
            listener?.updateMeasurement(measurement)
            MapController.setMeasurementName(measurement)
        } else if (mapBoundary is MapBoundary) {
            listener?.updateMapBoundary(mapBoundary)
        }
        (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.notifyDataSetChanged()

    }

    /**
     * For each type the object is removed from the map (where applicable), deleted through its
     * content URI or deleteImage, and removed from the adapter's matching list; one full redraw
     * follows. Removal from the list uses equals on the model object, so the parcelable must
     * compare equal to the listed entry to disappear.
     */
    override fun onConfirmCarouselObjectDelete(parcelable: Parcelable) {
        val fragment = fragmentRef.get()?:return
        if (parcelable is MarkerModel) {
            val marker = parcelable
            MapController.removeMarker(marker)
            // Markers, measurements and map boundaries use the CONTENT_URI_DELETED form with
            // localId, while tracks build their delete URI from id.
            val uri = ContentUris.withAppendedId(BaseMapContract.Marker.CONTENT_URI_DELETED, marker.localId)
            listener?.delete(uri)

            (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.searchModel?.markers?.remove(parcelable)
        } else if (parcelable is ImageModel) {
            val image = parcelable
            listener?.deleteImage(image)

            (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.searchModel?.photos?.remove(parcelable)
        } else if (parcelable is Track) {
            val track = parcelable
            val uri = BaseMapContract.Track.getDeleteUri(track.id)
            listener?.delete(uri)
            MapController.removeTrack(track)

            (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.searchModel?.tracks?.remove(parcelable)
        } else if (parcelable is Measurement) {
            val measurement = parcelable
            val uri =
                ContentUris.withAppendedId(BaseMapContract.Measurement.CONTENT_URI_DELETED, measurement.localId)
            // The drawn shape is removed directly before MapController removal and the database
            // delete.
            measurement.shape?.remove()
            MapController.removeMeasurement(measurement)
            listener?.delete(uri)

            (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.searchModel?.shapes?.remove(parcelable)
        } else if (parcelable is MapBoundary) {
            val mapBoundary = parcelable
            val uri =
                ContentUris.withAppendedId(BaseMapContract.MapBoundary.CONTENT_URI_DELETED, mapBoundary.localId)
            listener?.delete(uri)

            (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.searchModel?.mapBoundaries?.remove(parcelable)
        }

        (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter as? SavedContentSearchAdapter)?.notifyDataSetChanged()
    }

    /**
     * Markers and images are edited through the listener. Tracks, measurements and boundaries open
     * MapNameConfirmationDialog with this controller as listener, so a confirmed edit returns
     * through onMapUpdateConfirmed. Cached basemaps open their detail fragment.
     */
    override fun onEditCarouselObject(parcelable: Parcelable) {
        val fragment = fragmentRef.get()?:return
        if (parcelable is MarkerModel) {
            listener?.onEditCarouselMarker(parcelable)
        } else if (parcelable is ImageModel) {
            listener?.onEditCarouselImageMarker(parcelable)
        } else if (parcelable is Track || parcelable is Measurement || parcelable is MapBoundary) {
            val fm = fragment.activity?.supportFragmentManager ?: return
            val dialogSaveMap = MapNameConfirmationDialog.newInstance(parcelable)
            dialogSaveMap.setListener(this)
            dialogSaveMap.show(fm, "MapNameConfirmationDialog")
        } else if (parcelable is CachedBasemap) {
            listener?.showOfflineCacheDetailFragment(parcelable , true)
        }
    }

    override fun onExportToGoogleEarth(parcelable: Parcelable) {
        listener?.onExportToGoogleEarth(parcelable)
    }

    /**
     * Only markers and images can be navigated to; other types are ignored.
     */
    override fun onGoToItem(parcelable: Parcelable) {
        if (parcelable is MarkerModel || parcelable is ImageModel) {
            listener?.onGoToMarker(parcelable as IBasemapObject)
        }
    }

    /**
     * objectType uses the dialog numbering: 4 markers, 3 photos, 6 shapes, 5 tracks, 1 map
     * boundaries, 7 hunt stands. Any other value does nothing.
     */
    override fun onConfirmCarouselDeleteAll(objectType: Int) {
        when (objectType) {
            4 ->
                listener?.deleteAllMarkers()
            3 ->
                listener?.deleteAllPhotos()
            6 ->
                listener?.deleteAllShapes()
            5 ->
                listener?.deleteAllTracks()
            1 ->
                listener?.deleteAllMapBoundaries()
            7 ->
                listener?.deleteAllHuntStands()
        }
    }

    /**
     * Each objectType writes !hide into one slot of mapObjectState, updates the matching header
     * icon, and stores the flag in savedContentState. For example, type 4 with hide true sets slot
     * 0 to false and markersVisible to false. Unknown types change nothing but still save and
     * refetch.
     */
    override fun onHideAllObjects(hide: Boolean, objectType: Int) {
        val fragment = fragmentRef.get()?:return
        when (objectType) {
            4 -> {
                fragment.mapObjectState.set(0, !hide)
                fragment.updateIcon(
                    fragment.requireView().findViewById<ImageView>(R.id.ivMarkerIcon),
                    fragment.savedContentState?.markersExpanded ?: false,
                    !hide
                )
                fragment.savedContentState?.markersVisible = !hide
            }
            3 -> {
                fragment.mapObjectState.set(1, !hide)
                fragment.updateIcon(
                    fragment.requireView().findViewById<ImageView>(R.id.ivPhotosIcon),
                    fragment.savedContentState?.imagesExpanded ?: false,
                    !hide
                )
                fragment.savedContentState?.imagesVisible = !hide
            }
            6 -> {
                fragment.mapObjectState.set(3, !hide)
                fragment.updateIcon(
                    fragment.requireView().findViewById<ImageView>(R.id.ivShapeIcon),
                    fragment.savedContentState?.shapesExpanded ?: false,
                    !hide
                )
                fragment.savedContentState?.shapesVisible = !hide
            }
            5 -> {
                fragment.mapObjectState.set(4, !hide)
                fragment.updateIcon(
                    fragment.requireView().findViewById<ImageView>(R.id.ivTrackIcon),
                    fragment.savedContentState?.tracksExpanded ?: false,
                    !hide
                )
                fragment.savedContentState?.tracksVisible = !hide
            }
            7 -> {
                fragment.mapObjectState.set(2, !hide)
                fragment.updateIcon(
                    fragment.requireView().findViewById<ImageView>(R.id.ivHuntStandIcon),
                    fragment.savedContentState?.huntStandsExpanded ?: false,
                    !hide
                )
                fragment.savedContentState?.huntStandsVisible = !hide
            }
        }
        // The state is saved before fetchMapObjectsState, so the refetch reads the new visibility.
        fragment.saveState()
        fragment.fetchMapObjectsState()
    }

    /**
     * Goes over all cached maps from getAllCachedMaps(false). Synchronizable ones stop any tile or
     * Mapbox download, reset their download fields, and are saved with needsToBeCleared and
     * localDeleteOnly set, so the record stays but the data is removed. Non-synchronizable ones
     * are deleted outright through MainActivity.
     */
    override fun onRemoveAllCachesFromDevice() {
        val mainActivity = fragmentRef.get()?.activity as? MainActivity ?: return
        val allPendingCaches = mainActivity.dataModel.getAllCachedMaps(false)
        // Map overlays are removed once, before the loop, instead of once per cache.
        MapController.removeCachedMapContent()
        for (cachedBasemap in allPendingCaches) {
            if (cachedBasemap.isSynchronizable) {
                if (cachedBasemap.isDownloading) {
                    DownLoadService.cancelDownloadCache()
                }
                if (cachedBasemap.isDownloadingMapbox) {
                    OfflineCacheManager.cancelDownload(mainActivity.applicationContext)
                }
                cachedBasemap.isDownloading = false
                cachedBasemap.isDownloaded = false
                cachedBasemap.setDownloadProgress(0.0)
                cachedBasemap.setDownloadedBytes(0)
                cachedBasemap.setNeedsToBeCleared(true)
                cachedBasemap.setLocalDeleteOnly(true)
                cachedBasemap.isDownloadEnabled = false
                cachedBasemap.setUpdatedFrom("removeAllCaches")
                mainActivity.dataModel.updateCachedMap(cachedBasemap)
            } else {
                mainActivity.onDeleteCachedMap(cachedBasemap)
            }
        }
        // The cache list is owned by the GlobalDataFragment found by tag; it is refreshed after
        // every record has been updated.
        var fragment = mainActivity.fragmentManager?.findFragmentByTag("GlobalDataFragment")
        (fragment as? GlobalDataFragment)?.refreshCachedMapsAdapter()
    }

    /**
     * notifyForDescendants is true, so changes to any URI under the CachedMap content URI,
     * including the per-item "updated" paths the observer checks, are delivered.
     */
    fun onResume() {
        fragmentRef.get()?.activity?.contentResolver?.registerContentObserver(
            BaseMapContract.CachedMap.CONTENT_URI, true, observer
        )
    }

    /**
     * Unregisters the observer first, then detaches the adapter. The next search post will
     * therefore build a fresh SavedContentSearchAdapter, and the progress updaters do nothing
     * until then.
     */
    fun onPause() {
        val activity = fragmentRef.get()?.activity ?: return
        activity.contentResolver?.unregisterContentObserver(observer)
        val fragment = fragmentRef.get()?: return
        if (fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results) != null
            && fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter != null
        ) {
            fragment.requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).adapter = null
        }
    }
}
