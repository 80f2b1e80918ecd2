/*
 * Shows saved map content (locations, offline maps, photos, markers, tracks, shapes, hunt stands)
 * in a two-column RecyclerView, where subclasses supply the rows, the URI and the item-type code,
 * and this base class handles display, paging and content changes. setAdapter is called on every
 * onStart: it reads the first page from getItemsForAdapter(), pushes pending model updates to the
 * listener, resizes the holder, and either creates the adapter or refills it on the view's message
 * queue. Scrolling to the end appends the next page through LoadListTask and addItemsToEnd.
 * Between onResume and onPause a ContentObserver on getUri() applies deleted, loaded, updated and
 * inserted notifications to the adapter. Offline maps are reordered by distance to the camera
 * centre, and marker-style content uses mapObjectLocationList to sort, filter and build
 * comma-separated id pages.
 */
package com.mobile.basemap.fragments

import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.google.android.gms.maps.model.LatLngBounds
import com.mobile.basemap.R
import com.mobile.basemap.adapters.CarouselAdapter
import com.mobile.basemap.adapters.IHorizontalRecyclerviewListener
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MapObjectLocation
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.dialogs.MoreListDialog
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.dialogs.MoreListDialogMarkerGoTo
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.listeners.SavedContentFragmentListener
import com.mobile.basemap.show
import com.mobile.basemap.utils.IntersectionUtil
import kotlin.math.roundToInt

/**
 * Implements MoreListDialog.Listener, so the More dialogs (shown with this fragment as target)
 * send edit, delete and local-cache-delete actions back here.
 */
abstract class CarouselFragment<T : ServerObject> : Fragment(), MoreListDialog.Listener {

    /**
     * Content-type codes returned by getItemTypeClicked(); they choose the empty-list message and
     * the row count above which the carousel gets a fixed height.
     */
    companion object {
        const val LOCATIONS_SAVED_CONTENT = 1
        const val OFFLINE_MAPS_SAVED_CONTENT = 2
        const val PHOTOS_SAVED_CONTENT = 3
        const val MARKERS_SAVED_CONTENT = 4
        const val TRACKS_SAVED_CONTENT = 5
        const val SHAPES_SAVED_CONTENT = 6
        const val HUNT_STANDS_SAVED_CONTENT = 7
    }

    /**
     * Created once in onCreateView and registered in onResume, so onCreateView must run before the
     * first onResume.
     */
    private lateinit var observer: CarouselContentObserver

    /**
     * Built in onCreateView with Handler(), so it uses the looper of the thread that inflated the
     * view, and observer callbacks are delivered there.
     */
    private var mHandler: Handler? = null

    /**
     * Inflated once and kept, so later onCreateView calls return the same view with its layout
     * manager and scroll listener already attached.
     */
    var mView: View ?= null

    var adapter: CarouselAdapter<T> ?= null
        private set

    /**
     * Set in onAttach and cleared in onDetach; setAdapter does nothing while it is null, and the
     * observer ignores changes then.
     */
    var listener: GlobalDataFragment.Listener? = null
        private set

    var recyclerViewOnScrollListener: RecyclerView.OnScrollListener ?= null

    /**
     * Row count of the current first page; the scroll listener only asks for more rows once the
     * adapter holds at least this many. It is reset to 20 while loading or when the list is empty.
     */
    var pageSize = 20

    var orderType: Int = 0

    /**
     * Sorted, filtered and paged by sortByClosest, sortByFarthest and getObjectIds; subclasses
     * fill it.
     */
    var mapObjectLocationList: ArrayList<MapObjectLocation> = ArrayList()

    /**
     * Local ids of marker types flagged as hunt stands, appended by fillHuntStandTypeIds and used
     * as the filter in the two sort methods.
     */
    var huntStandTypeIds: ArrayList<Long> = arrayListOf()

    var huntStandsOnly = false

    /**
     * Last id string handed out by getObjectIds for markers and hunt stands, used to avoid
     * returning an overlapping id page twice.
     */
    var lastSearchedString: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A retained view skips this whole block, so the handler, observer, layout manager and
        // scroll listener are set up only once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.carousel_layout, container, false)
            mHandler = Handler()
            observer = CarouselContentObserver(mHandler!!)

            // Two columns in a grid; it is typed as LinearLayoutManager because only childCount,
            // itemCount and findFirstVisibleItemPosition are needed below.
            val gridLayoutManager: LinearLayoutManager = GridLayoutManager(activity, 2)
            mView?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.layoutManager = gridLayoutManager

            recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val visibleItemCount = gridLayoutManager.childCount
                    val totalItemCount = gridLayoutManager.itemCount
                    val firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition()

                    // Loads more when the last visible row reaches the adapter's end. Example: 8
                    // visible from position 12 with 20 items gives 20 >= 20, so the next page is
                    // requested at offset 20. The position check skips the -1 an empty grid
                    // returns, and totalItemCount >= pageSize stops paging when the first page was
                    // already short.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0 && totalItemCount >= pageSize
                    ) adapter?.itemCount?.let { LoadListTask(it).execute() }
                }
            }
            // The listener is stored in a field as well as added here, so it can be reached by
            // that field later.
            mView?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.addOnScrollListener(recyclerViewOnScrollListener!!)
        }
        return mView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement IFragmentListenerProvider, otherwise this cast throws;
        // the listener is looked up under the "GlobalDataFragment" key.
        listener = (context as IFragmentListenerProvider).getFragmentListener(
            "GlobalDataFragment",
            SavedContentFragmentListener::class.java
        )
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Refreshes the list every time the fragment becomes visible, so data changed while it was
     * stopped is shown again.
     */
    override fun onStart() {
        super.onStart()
        setAdapter()
    }

    private fun displayLoader(toDisplay: Boolean) {
        if (toDisplay) {
            mView?.findViewById<ProgressBar>(R.id.pbCarousel)?.visibility = View.VISIBLE
        } else {
            mView?.findViewById<ProgressBar>(R.id.pbCarousel)?.visibility = View.GONE
        }

    }

    /**
     * Asks the listener for a sync without touching the adapter; the observer then picks up the
     * resulting changes.
     */
    fun resume() {
        listener?.triggerSync()
    }

    /**
     * Passing mapBounds makes a refill go through onMapCameraIdle, so offline maps are put in
     * distance order instead of the provider's order.
     */
    fun setAdapter(mapBounds : LatLngBounds? = null) {
        // Returns quietly before onCreateView or after detach, so callers may call it at any time.
        if (mView == null || context == null) return
        mView!!.findViewById<TextView>(R.id.tvNoItems).visibility = View.GONE
        if (listener != null) {
            // A null result means the data is not ready yet: the progress bar stays visible and
            // the list is left untouched until a later call, for example from the observer's
            // "loaded" branch.
            val items = getItemsForAdapter()
            if(items == null) {
                pageSize = 20
                displayLoader(true)
                return
            } else pageSize = items.size
            displayLoader(false)
            // Markers show up to 15 rows before the carousel gets a fixed height, and other
            // content types show up to 6; at or below that, the holder wraps its content.
            val minItemSize = if (getItemTypeClicked() == MARKERS_SAVED_CONTENT)
                15
            else 6

            if(items.size > minItemSize) {
                // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so without resources the
                // holder wraps its content.
                val carouselHeight = if (context != null && context!!.resources != null)
                    context!!.resources.getDimension(R.dimen.saved_carousel_height).toInt()
                else -2

                mView?.findViewById<RelativeLayout>(R.id.rlCarouselHolder)?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, carouselHeight)
            } else {
                mView?.findViewById<RelativeLayout>(R.id.rlCarouselHolder)?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            // Models flagged for an update are sent to the listener once. The flag is cleared
            // first, so a later refresh of the same instance does not send it again.
            for (item in items) {
                when(item) {
                    is ImageModel -> {
                        if (item.shouldUpdate()) {
                            item.setShouldUpdate(false)
                            listener?.updateImageModel(item)
                        }
                    }
                    is Measurement -> {
                        if (item.shouldUpdate()) {
                            item.setShouldUpdate(false)
                            listener?.updateMeasurement(item)
                        }
                    }
                    is MarkerModel -> {
                        if (item.shouldUpdate()) {
                            item.setShouldUpdate(false)
                            listener?.updateMarkerModel(item)
                        }
                    }
                    is MapBoundary -> {
                        if (item.shouldUpdate()) {
                            item.setShouldUpdate(false)
                            listener?.updateMapBoundary(item)
                        }
                    }
                }
            }

            // An empty list shows the message for the current content type and resets the paging
            // threshold to 20, so that an empty page size does not allow paging at zero rows.
            if (items.isEmpty()) {
                when (getItemTypeClicked()) {
                    LOCATIONS_SAVED_CONTENT -> mView!!.findViewById<TextView>(R.id.tvNoItems).setText(R.string.empty_locations)
                    OFFLINE_MAPS_SAVED_CONTENT -> mView!!.findViewById<TextView>(R.id.tvNoItems).setText(R.string.empty_offline_maps)
                    PHOTOS_SAVED_CONTENT -> mView!!.findViewById<TextView>(R.id.tvNoItems).setText(R.string.empty_photos)
                    MARKERS_SAVED_CONTENT -> mView!!.findViewById<TextView>(R.id.tvNoItems).setText(R.string.empty_markers)
                    TRACKS_SAVED_CONTENT -> mView!!.findViewById<TextView>(R.id.tvNoItems).setText(R.string.empty_tracks)
                    SHAPES_SAVED_CONTENT -> mView!!.findViewById<TextView>(R.id.tvNoItems).setText(R.string.empty_shapes)
                    HUNT_STANDS_SAVED_CONTENT -> mView!!.findViewById<TextView>(R.id.tvNoItems).setText(R.string.empty_hunt_stands)
                }
                mView!!.findViewById<TextView>(R.id.tvNoItems).show()
                pageSize = 20
            }
            // The first call only creates the adapter through createAdapter(); the items loaded
            // above are not inserted into it here.
            if (adapter == null) {
                adapter = createAdapter()
                mView?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.adapter = adapter
            }
            else {
                // The refill is posted to the RecyclerView's queue so that it does not run during
                // a layout or scroll pass; clearing first prevents duplicates, because insertAll
                // and onMapCameraIdle only add.
                mView?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.post {
                    adapter?.removeAll()

                    if(mapBounds != null) {
                        onMapCameraIdle(mapBounds, items)
                    } else {
                        adapter?.insertAll(items)
                    }

                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Builds the adapter on the first setAdapter call; it is then kept for the fragment's
     * lifetime.
     */
    abstract fun createAdapter(): CarouselAdapter<T>?

    /**
     * First page of items, or null while the data is still loading; an empty list means nothing is
     * saved.
     */
    abstract fun getItemsForAdapter(): List<T> ?

    abstract fun getItemsForAdapter(offset : Int): List<T>?

    /**
     * Base content URI, observed with descendants between onResume and onPause and extended with
     * item ids to read single rows through getItem.
     */
    abstract fun getUri(): Uri

    /**
     * Reads one item from an id-appended content URI; null means the row could not be read, and
     * the observer then skips it.
     */
    abstract fun getItem(uri: Uri): T?

    abstract fun onItemClick(item: T?)

    /**
     * Returns one of the *_SAVED_CONTENT codes from the companion object.
     */
    abstract fun getItemTypeClicked(): Int

    abstract fun onEditItem(serverObj: Parcelable?)

    abstract fun onDeleteItem(serverObj: Parcelable?)

    abstract fun onDeleteCacheLocally(serverObj: Parcelable)

    abstract fun onCancelDownload(cachedBasemap: CachedBasemap?)

    abstract fun onPauseDownload(cachedBasemap: CachedBasemap)

    /**
     * should apply to basemaps only
     */
    private fun sortItemsByDistance(activeMaps: ArrayList<T>, mapBounds: LatLngBounds): ArrayList<T> {
        // Sorts in place and returns the same list. The distance from each map's envelope to the
        // centre point of mapBounds is scaled by 100 and rounded before subtracting, so 0.123 and
        // 0.456 give 12 - 46 = -34 and the first map comes first. Gaps under about 0.005 may round
        // to a tie, and pairs that are not both CachedBasemap always compare equal.
        if (activeMaps.size > 0) {
            val visibleRegionGeometry = IntersectionUtil.getAGSPointFromLatLng(mapBounds.center)
            activeMaps.sortWith(Comparator { o1, o2 ->
                if (o1 is CachedBasemap && o2 is CachedBasemap) {
                    val o1CurrentEnvelope = IntersectionUtil.getAGSEnveloperFromBounds(o1.visibleRegion.latLngBounds)
                    val o2CurrentEnvelope = IntersectionUtil.getAGSEnveloperFromBounds(o2.visibleRegion.latLngBounds)
                    val distanceBetweenO1AndVisibleRegion = GeometryEngine.distanceBetween(
                        o1CurrentEnvelope,
                        visibleRegionGeometry
                    )
                    val distanceBetweenO2AndVisibleRegion = GeometryEngine.distanceBetween(
                        o2CurrentEnvelope,
                        visibleRegionGeometry
                    )
                    // Multiplier that turns fractional distances into integers the Comparator can
                    // return.
                    val bonusDistanceThreshold = 100
                    ((distanceBetweenO1AndVisibleRegion * bonusDistanceThreshold).roundToInt()) - ((distanceBetweenO2AndVisibleRegion * bonusDistanceThreshold).roundToInt())
                } else 0
            })
        }
        return activeMaps
    }

    /**
     * update the map recycler view, rearrange items for offline maps
     */
    fun onMapCameraIdle(mapBounds: LatLngBounds?, newItems: List<T>? = null) {
        // Without bounds nothing is added to the adapter, so a posted setAdapter refill that
        // reaches here with null would leave the list empty.
        if(mapBounds == null) return

        adapter?.let { mAdapter ->
            val list = newItems?.toMutableList() ?: mAdapter.items.toMutableList()
            var fileBondsInsideVisibleRegion: ArrayList<T> = ArrayList()
            list.forEach {
                if (it is CachedBasemap) {
                    // Maps that could be downloaded but are not yet stay in their original place;
                    // downloaded maps and maps that cannot be synchronised are moved.
                    if (it.isSynchronizable && !it.isDownloaded) return@forEach
                    fileBondsInsideVisibleRegion.add(it)
                }
            }
            fileBondsInsideVisibleRegion = sortItemsByDistance(fileBondsInsideVisibleRegion, mapBounds)
            // Moves the selected maps to the front in distance order, with the rest after them in
            // their original order. Example: [A(not downloaded), B(5), C(1)] becomes [C, B, A].
            list.removeAll { fileBondsInsideVisibleRegion.contains(it) }
            list.addAll(0, fileBondsInsideVisibleRegion)
            // Only adds; the caller has to clear the adapter first, or every row appears twice.
            mAdapter.insertAll(list)
        }
    }

    /**
     * Appends a page from LoadListTask; null means there is nothing to add.
     */
    fun addItemsToEnd(
        items: List<T>?
    ) {
        if(items == null) return
        items.forEach {
            // Each row is posted separately to the RecyclerView's queue, so the rows are inserted
            // in list order after the current layout pass. The same once-only update push as
            // setAdapter runs first, but without the MapBoundary case.
            mView?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.post {

                when(it) {
                    is ImageModel -> {
                        if (it.shouldUpdate()) {
                            it.setShouldUpdate(false)
                            listener?.updateImageModel(it)
                        }
                    }
                    is Measurement -> {
                        if (it.shouldUpdate()) {
                            it.setShouldUpdate(false)
                            listener?.updateMeasurement(it)
                        }
                    }
                    is MarkerModel -> {
                        if (it.shouldUpdate()) {
                            it.setShouldUpdate(false)
                            listener?.updateMarkerModel(it)
                        }
                    }
                }

                // insertToEnd keeps the existing order, so paging never reshuffles rows already
                // shown.
                adapter?.insertToEnd(it)
            }
        }
    }

    /**
     * Default row callbacks: a tap opens the item, and More opens the general MoreListDialog with
     * the row's model and the adapter. Download callbacks are ignored here.
     */
    fun getRecyclerViewListener(): IHorizontalRecyclerviewListener {
        return object : IHorizontalRecyclerviewListener {
                override fun onRecyclerviewClick(position: Int) {
                    // Null rows from the adapter are skipped so onItemClick never gets null.
                    if (adapter?.getItem(position) != null)
                        onItemClick(adapter?.getItem(position)!!)
                }

                override fun onEmptyAdapter() {
                    mView?.findViewById<TextView>(R.id.tvNoItems)?.show()
                }

                /**
                 * Nothing happens without a fragment manager; setting this fragment as target
                 * routes the dialog's choices to the MoreListDialog.Listener overrides below.
                 */
                override fun onMoreClick(position: Int) {
                    fragmentManager?.let {
                        MoreListDialog.newInstance(
                            adapter?.getItem(position),
                            adapter
                        ).apply {
                            setTargetFragment(this@CarouselFragment, 0)
                            show(it, "MoreListDialog")
                        }
                    }
                }

                override fun onNonEmptyAdapter() {
                    mView?.findViewById<TextView>(R.id.tvNoItems)?.visibility = View.INVISIBLE
                }

                override fun onHeaderItemClick() {}

                override fun onRecyclerviewUnClick(position: Int) {}

                override fun onCancelDownload(cachedBasemap: CachedBasemap?) {}

                override fun onPauseDownload(cachedBasemap: CachedBasemap) {}
            }
    }

    /**
     * Callbacks for marker rows; they differ from the default only in opening
     * MoreListDialogMarkerGoTo without the adapter.
     */
    fun getRecyclerViewMarkerListener(): IHorizontalRecyclerviewListener {
        return object : IHorizontalRecyclerviewListener {
            override fun onRecyclerviewClick(position: Int) {
                if (adapter?.getItem(position) != null)
                    onItemClick(adapter?.getItem(position)!!)
            }

            override fun onEmptyAdapter() {
                mView?.findViewById<TextView>(R.id.tvNoItems)?.show()
            }

            override fun onMoreClick(position: Int) {
                fragmentManager?.let {
                    MoreListDialogMarkerGoTo.newInstance(
                        adapter?.getItem(position)
                    ).apply {
                        setTargetFragment(this@CarouselFragment, 0)
                        show(it, "MoreListDialogMarkerGoTo")
                    }
                }
            }

            override fun onNonEmptyAdapter() {
                mView?.findViewById<TextView>(R.id.tvNoItems)?.visibility = View.INVISIBLE
            }

            override fun onHeaderItemClick() {}

            override fun onRecyclerviewUnClick(position: Int) {}

            override fun onCancelDownload(cachedBasemap: CachedBasemap?) {}

            override fun onPauseDownload(cachedBasemap: CachedBasemap) {}

        }
    }

    /**
     * Callbacks for offline-map rows; they tie taps to download state and forward cancel and pause
     * requests to the subclass.
     */
    fun getRecyclerViewCachedMapListener(): IHorizontalRecyclerviewListener {
        return object : IHorizontalRecyclerviewListener {
            /**
             * Rows that are not CachedBasemap are ignored; a map that can be downloaded but is not
             * yet opens the More dialog instead of the map.
             */
            override fun onRecyclerviewClick(position: Int) {
                if (adapter?.getItem(position) != null) {
                    val cachedMap = adapter?.getItem(position) as? CachedBasemap ?: return
                    if (cachedMap.isSynchronizable && !cachedMap.isDownloaded) onMoreClick(position)
                    else onItemClick(cachedMap as T)
                }
            }

            override fun onEmptyAdapter() {
                mView?.findViewById<TextView>(R.id.tvNoItems)?.show()
            }

            override fun onMoreClick(position: Int) {
                fragmentManager?.let {
                    val cachedMap = adapter?.getItem(position) as? CachedBasemap
                        ?: return
                    // 0 - downloaded, 1 - can be downloaded, 3 - downloading
                    val downloadState = if(cachedMap.isSynchronizable && !cachedMap.isDownloaded) {
                        // A not-downloaded synchronisable map that is downloading, queued or
                        // incomplete gets state 3, or 1 if it is on error; an idle one gets 1.
                        // Example: queued and not on error gives 3; every downloaded or
                        // non-synchronisable map gives 0.
                        if(cachedMap.isDownloading || cachedMap.isDownloadingMapbox || !cachedMap.isComplete || cachedMap.isQueued) {
                            if (!cachedMap.isOnError)
                                3
                            else
                                1
                        } else {
                            1
                        }
                    } else 0
                    // The dialog gets the map and its state code, and this fragment as target for
                    // the follow-up action.
                    MoreListDialogForCachedMap.newInstance(
                        cachedMap, downloadState
                    ).apply {
                        setTargetFragment(this@CarouselFragment, 0)
                        show(it, "MoreListDialogForCachedMap")
                    }
                }
            }

            override fun onNonEmptyAdapter() {
                mView?.findViewById<TextView>(R.id.tvNoItems)?.visibility = View.INVISIBLE
            }

            override fun onHeaderItemClick() {}

            override fun onRecyclerviewUnClick(position: Int) {}

            override fun onCancelDownload(cachedBasemap: CachedBasemap?) {
                this@CarouselFragment.onCancelDownload(cachedBasemap)
            }

            override fun onPauseDownload(cachedBasemap: CachedBasemap) {
                this@CarouselFragment.onPauseDownload(cachedBasemap)
            }
        }
    }

    /**
     * Loads the next page at offset adapter.itemCount. Example: 20 rows loaded means
     * getItemsForAdapter(20) is requested and appended.
     */
    inner class LoadListTask(private val offset: Int? = null) : AsyncTask<Void, Void, Void>() {
        public override fun doInBackground(vararg params: Void?): Void? {
            // Without an adapter there is no offset to page from, so nothing is loaded. An
            // executed task gets its offset read on the UI thread, where the adapter changes.
            val nxtAdapter = adapter ?: return null
            addItemsToEnd(getItemsForAdapter(offset ?: nxtAdapter.itemCount))
            return null
        }
    }

    /**
     * Registration here and removal in onPause pair up, so changes only reach the adapter while
     * the fragment is resumed; the sync request then reports changes made while it was paused.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null && activity?.contentResolver != null)
            // notifyForDescendants true also delivers changes on child URIs such as the deleted,
            // loaded, updated and inserted paths parsed by the observer.
            activity?.contentResolver!!.registerContentObserver(getUri(), true, observer)
        listener?.triggerSync()
    }

    override fun onPause() {
        super.onPause()
        if (activity != null && activity?.contentResolver != null)
            activity?.contentResolver!!.unregisterContentObserver(observer)
    }

    /**
     * Target-fragment callbacks from MoreListDialog, each passed on to the matching subclass hook.
     */
    override fun onConfirmCarouselObjectDelete(serverObj: Parcelable) {
        onDeleteItem(serverObj)
    }

    override fun onEditCarouselObject(serverObj: Parcelable) {
        onEditItem(serverObj)
    }

    /**
     * The subclass deletes the local cache first; only CachedBasemap objects are then removed from
     * the adapter.
     */
    override fun onLocalDeleteCache(serverObj: Parcelable) {
        onDeleteCacheLocally(serverObj)
        val cache = serverObj as? CachedBasemap ?: return
        // The position is looked up by localId, and nothing is removed when no position was found.
        // The adapter refreshes the list itself.
        val index = adapter?.getPositionOfModel(cache.localId) ?: return
        if (index == -1) return
        adapter?.remove(index)
    }

    /*
    * Checks if a CachedBasemap item from adapter can be updated or not
    * @param updatedCache - can be any state (updated, inserted, etc.)
    * @param presentCache - the cache item stored locally
    * */
    private fun canUpdateItem(updatedCache: CachedBasemap, presentCache: CachedBasemap): Boolean {
        // return true to update item when sync
        when {
            // Decides whether an observer notification may replace a map already shown. A paused
            // update, status value 5, a resume from pause, or the start of a download always pass.
            updatedCache.isPaused -> return true
            // Status value 5 always lets the update through, whatever the other flags are.
            updatedCache.cacheStatus == 5 -> {
                return true
            }
            !updatedCache.isPaused && presentCache.isPaused -> {
                return true
            }
            // Only the switch into downloading passes here; later progress while both copies are
            // downloading falls through to the checks below.
            updatedCache.isDownloading && !presentCache.isDownloading -> {
                return true
            }
            updatedCache.isOnError -> return true
            updatedCache.isDownloaded -> return true
            updatedCache.isDeleted -> return true
            !updatedCache.isDownloadEnabled -> return true
            updatedCache.isQueued -> return true
            // The final fallback lets any update through while the shown copy is not downloading,
            // so only updates to a downloading row that match none of the cases above are dropped.
            !presentCache.isDownloading -> return true
            else -> return false
        }
    }

    /**
     * Receives provider notifications whose second path segment names the change and whose last
     * segment is the row id, as parsed by ContentUris.parseId.
     */
    inner class CarouselContentObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Ignores changes before the view and adapter exist, while detached, or when no URI is
            // given.
            if (adapter != null && mView != null && mView?.findViewById<RecyclerView>(R.id.rvDataCarousel) != null && listener != null && uri != null) {
                // The item is re-read from getUri() plus the id so that its current state can be
                // compared with the shown row.
                val itemUri = ContentUris.withAppendedId(getUri(), ContentUris.parseId(uri))
                val updateCache = getItem(itemUri)
                // Only offline maps already in the adapter are filtered; a false canUpdateItem
                // drops the whole notification, including deletes and inserts.
                if (updateCache is CachedBasemap) {

                    val currentAdapterPosition = adapter?.getPositionOfModel(ContentUris.parseId(uri))
                    if (currentAdapterPosition != null) {
                        val adapterItem = adapter?.getItem(currentAdapterPosition) as? CachedBasemap
                        if(adapterItem != null && !canUpdateItem(updatedCache = updateCache, presentCache = adapterItem)) return
                    }
                }

                // Expects at least two path segments; a URI with fewer throws here.
                if (uri.pathSegments[1] == "deleted") {
                    val adapterPosition = adapter?.getPositionOfModel(ContentUris.parseId(uri))
                    if (adapterPosition != null && adapterPosition != -1) {
                        adapter?.remove(adapterPosition)
                        adapter?.notifyDataSetChanged()
                    }
                } else if (uri.pathSegments[1] == "loaded") {
                    // A "loaded" notification reruns setAdapter, which replaces the loader with
                    // the first page once getItemsForAdapter stops returning null.
                    setAdapter()
                } else if (uri.pathSegments[1] == "updated") {
                    // An "updated" notification re-reads the row and replaces it in place.
                    // Example: an id 42 at adapter position 3 replaces row 3 and leaves the order
                    // as it is.
                    val localUri = ContentUris.withAppendedId(getUri(), ContentUris.parseId(uri))
                    val cachedBasemap = getItem(localUri) ?: return

                    val position = adapter?.getPositionOfModel(ContentUris.parseId(uri))

                    if (position != null) {
                        adapter?.updateItem(
                            position,
                            cachedBasemap
                        )
                    }

                } else if (uri.pathSegments[1] == "inserted") {
                    // An inserted row is read with the last path segment as its id, added through
                    // adapter.insert, and the list scrolls to the top to show it.
                    if (adapter != null && uri.lastPathSegment != null) {
                        val localUri = ContentUris.withAppendedId(getUri(), uri.lastPathSegment!!.toLong())
                        val cachedBasemap = getItem(localUri)
                        if (cachedBasemap != null) {
                            adapter?.insert(cachedBasemap)
                            mView?.findViewById<RecyclerView>(R.id.rvDataCarousel)?.scrollToPosition(0)
                        }
                    } else if (adapter == null) {
                        setAdapter()
                    }
                }
            }
        }
    }

    /**
     * Sorts mapObjectLocationList in place, nearest first. true keeps only hunt-stand marker types
     * and false removes them, both for good; null keeps the list as it is. fillHuntStandTypeIds
     * has to run first, or true empties the list.
     */
    fun sortByClosest(huntStandsFilter: Boolean? = null) {

        huntStandsFilter?.let { isHuntStandOnly ->
            mapObjectLocationList.removeAll { mapObjectLocation ->
                if(isHuntStandOnly) {
                    !huntStandTypeIds.contains(mapObjectLocation.markerTypeId)
                } else {
                    huntStandTypeIds.contains(mapObjectLocation.markerTypeId)
                }
            }
        }

        mapObjectLocationList.sortBy {
            it.distance
        }
    }

    /**
     * Same filtering as sortByClosest, but the list ends farthest first.
     */
    fun sortByFarthest(huntStandsFilter: Boolean? = null) {

        huntStandsFilter?.let { isHuntStandOnly ->
            mapObjectLocationList.removeAll { mapObjectLocation ->
                if(isHuntStandOnly) {
                    !huntStandTypeIds.contains(mapObjectLocation.markerTypeId)
                } else {
                    huntStandTypeIds.contains(mapObjectLocation.markerTypeId)
                }
            }
        }

        mapObjectLocationList.sortByDescending {
            it.distance
        }
    }

    /**
     * Returns ids from offset to offset + 20 inclusive as "a,b,c", or an empty string past the end
     * of the list. Example: five locations and offset 0 give toIndex 4 and all five ids.
     */
    fun getObjectIds(offset: Int): String {
        if(offset >= mapObjectLocationList.size) return ""
        // The end index is clamped to the last element, and toIndex + 1 is used below because
        // subList's end is exclusive.
        val toIndex = if(offset + 20 >= mapObjectLocationList.size) mapObjectLocationList.size - 1
        else offset + 20
        val mapObjectLocationList = mapObjectLocationList.subList(offset, toIndex + 1)
        val stringBuilder = StringBuilder()
        for(mapObjectLocation in mapObjectLocationList) {
            stringBuilder.append("${mapObjectLocation.id},")
        }
        // Drops the trailing comma; the sublist always has at least one element here, so the
        // string is never empty.
        val id = stringBuilder.toString().let {
            it.substring(0, it.length - 1)
        }

        if(getItemTypeClicked() == MARKERS_SAVED_CONTENT || getItemTypeClicked() == HUNT_STANDS_SAVED_CONTENT) {
            // For markers and hunt stands, an id list that contains or lies inside the previous
            // one gives an empty result; otherwise it is remembered as the new previous string.
            // Other content types never use this check.
            val lastIds = lastSearchedString.split(",")
            val ids = id.split(",")
            if(lastSearchedString.isNotEmpty() && (lastIds.containsAll(ids) || ids.containsAll(lastIds))) {
                return ""
            } else {
                lastSearchedString = id
            }
        }
        return id
    }

    /**
     * Does nothing without a listener; the hunt-stand ids are added to what is already in
     * huntStandTypeIds without clearing it first.
     */
    fun fillHuntStandTypeIds() {
        val markerTypes : List<MarkerType> = listener?.getMarkerTypes() ?: return
        for(markerType in markerTypes) {
            if(markerType.isHuntStand) huntStandTypeIds.add(markerType.localId)
        }
    }

}
