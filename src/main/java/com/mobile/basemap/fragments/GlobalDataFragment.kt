/*
 * Drives a sliding bottom sheet that lists saved content in seven collapsible groups: offline
 * maps, favorite maps, photos, markers, hunt stands, shapes and tracks. Each group has a holder
 * layout that shows a carousel child fragment. The expanded flags, visibility flags and sort
 * choice live in a SavedContentState taken from BasemapDataModel, and that state is written back
 * when the panel collapses, on teardown and on saveState. onAttach must run first to get the
 * Listener, and onCreate injects basemapDataModel and builds the search controller. onViewCreated
 * then wires clicks, replays saved group clicks and loads counts off the main thread. A search
 * mode swaps the grouped scroll view for a results list fed by SavedContentSearchController, while
 * header gestures expand or collapse the drawer.
 */
package com.mobile.basemap.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLngBounds
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MapObjectLocation
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.SavedContentState
import com.mobile.basemap.dialogs.MoreListDialog
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.listeners.SavedContentFragmentListener
import com.mobile.basemap.controllers.SavedContentSearchController
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.CustomGestureListener
import com.mobile.basemap.ui.SwippeableRelativeLayout
import com.mobile.basemap.gone
import com.mobile.basemap.hideKeyboard
import com.mobile.basemap.invisible
import com.mobile.basemap.show
import com.mobile.basemap.toPx
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The fragment is its own click listener for every group header, menu icon, sort option and search
 * control, and onClick switches on the view id.
 */
class GlobalDataFragment : BaseBottomSheetFragment(), View.OnClickListener {

    /**
     * Set in onAttach from the host. loadCounts, both sync triggers and every teardown call go
     * through it, so any of them running before onAttach would hit an uninitialised lateinit and
     * throw.
     */
    private lateinit var mListener: Listener
    /**
     * Assigned in onViewCreated by casting the application context to BaseMap; the cast throws if
     * the application is another class.
     */
    private var applicationAnalytics: BaseMap? = null
    /**
     * Shared with the search controller and other callers because it is public. It is null only
     * until onViewCreated fills it from the data model or with a fresh instance, and every write
     * uses ?. so writes made earlier are silently dropped.
     */
    var savedContentState: SavedContentState? = null
    /**
     * Stays false after the restoreView(true) call in onViewCreated and becomes true only when
     * restoreView runs with onCreate false. The R.id.ic branch sets it false again, and
     * updateCacheProgress ignores progress while it is false.
     */
    var mIsVisible: Boolean = false
    /**
     * Holds one of the ORDER_BY constants, apart from a brief -1 inside restoreView that forces
     * onSortSelected to treat the restored order as new.
     */
    private var mOrderType: Int = 0
    /**
     * Becomes true the first time the sort order actually changes, and no shown code resets it.
     * From then on every load function pushes mOrderType into an existing child carousel and
     * rebuilds its adapter before resuming it.
     */
    private var mOrderChanged: Boolean = false
    /**
     * The guideline percent used by the next restoreView and by changeDrawerState on expand.
     * openAtPercent overrides it, and restoreView puts it back to the default after using it.
     */
    private var mPercent: Float = DEFAULT_GUIDELINE_PERCENT
    /**
     * Holds DRAWER_STATE_EXPANDED or DRAWER_STATE_COLLAPSED and is only written at the end of
     * changeDrawerState. The header gestures read it to decide which way to toggle.
     */
    private var mDrawerState: Int = DRAWER_STATE_COLLAPSED
    /**
     * Five visibility flags indexed 0 markers, 1 photos, 2 hunt stands, 3 shapes, 4 tracks,
     * matching fetchMapObjectsState. They all start true. A false flag blocks expanding that group
     * in onClick and makes updateIcon show the eye-slash icon.
     */
    val mapObjectState = arrayListOf(true, true, true, true, true)
    /**
     * The last camera bounds from onMapCameraIdle. It is passed to the offline carousel when that
     * carousel's adapter is rebuilt or refreshed, and updateOfflineCachesAdapter does nothing
     * while it is null.
     */
    private var mCurrentMapBounds: LatLngBounds? = null
    /**
     * True between opening and closing the search field. While true, cache download progress is
     * also forwarded to the search controller.
     */
    private var mIsSearchMode: Boolean = false
    /**
     * Built in onViewCreated and shared by the header's touch listener and the header view itself.
     */
    private var mGestureDetector: GestureDetector? = null
    private var mSyncHandler: Handler? = null
    private val mSyncRunnable = Runnable { mListener.triggerSync() }
    /**
     * Filled by injection in onCreate only when the application context is a BaseMap whose
     * netComponent is non-null; otherwise the first access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var basemapDataModel: BasemapDataModel
    /**
     * Built in onCreate with this fragment. It receives results from the more-list dialogs,
     * supplies the search text watcher, and is paused and resumed with search mode.
     */
    private lateinit var savedContentSearchController: SavedContentSearchController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // let is called without ?., so the block also runs when activity is null; the is-check
        // then fails and injection is skipped.
        activity?.applicationContext.let {
            if (it is BaseMap) {
                it.netComponent?.inject(this@GlobalDataFragment)
            }
        }
        // Created before any view exists, so it is ready when onViewCreated wires the menus and
        // search controls to it.
        savedContentSearchController = SavedContentSearchController(this@GlobalDataFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_global_data, container, false)
    }

    /**
     * Order matters here. Clicks are wired first, and then the panel is forced open. Saved state
     * is restored by replaying clicks, the restored state is persisted, and only then are counts
     * loaded and header gestures attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every group header, sort option, menu icon and search control is routed to this
        // fragment's onClick, which decides by view id.
        with(requireView()) {
            findViewById<ConstraintLayout>(R.id.clMarkers).setOnClickListener(this@GlobalDataFragment)
            findViewById<ConstraintLayout>(R.id.clPhotos).setOnClickListener(this@GlobalDataFragment)
            findViewById<ConstraintLayout>(R.id.clOfflineMaps).setOnClickListener(this@GlobalDataFragment)
            findViewById<ConstraintLayout>(R.id.clTracks).setOnClickListener(this@GlobalDataFragment)
            findViewById<ConstraintLayout>(R.id.clFavoriteMaps).setOnClickListener(this@GlobalDataFragment)
            findViewById<ConstraintLayout>(R.id.clShapes).setOnClickListener(this@GlobalDataFragment)
            findViewById<ConstraintLayout>(R.id.clHuntStands).setOnClickListener(this@GlobalDataFragment)
            findViewById<ConstraintLayout>(R.id.clSortView).setOnClickListener(this@GlobalDataFragment)
            findViewById<TextView>(R.id.tvOldToNew).setOnClickListener(this@GlobalDataFragment)
            findViewById<TextView>(R.id.tvNewToOld).setOnClickListener(this@GlobalDataFragment)
            findViewById<TextView>(R.id.tvAtoZ).setOnClickListener(this@GlobalDataFragment)
            findViewById<TextView>(R.id.tvZtoA).setOnClickListener(this@GlobalDataFragment)
            findViewById<TextView>(R.id.tvClosest).setOnClickListener(this@GlobalDataFragment)
            findViewById<TextView>(R.id.tvFarthest).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageView>(R.id.ivOfflineIconMenu).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageView>(R.id.ivMarkerIconMenu).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageView>(R.id.ivFavoriteIconMenu).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageView>(R.id.ivPhotoIconMenu).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageView>(R.id.ivShapeIconMenu).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageView>(R.id.ivHuntStandIconMenu).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageView>(R.id.ivTrackIconMenu).setOnClickListener(this@GlobalDataFragment)
            findViewById<RelativeLayout>(R.id.main_bottom_sheet_content_search).setOnClickListener(this@GlobalDataFragment)
            findViewById<TextView>(R.id.main_bottom_sheet_content_search_label).setOnClickListener(this@GlobalDataFragment)
            findViewById<ImageButton>(R.id.main_bottom_sheet_content_search_close).setOnClickListener(this@GlobalDataFragment)
        }

        // Forces the panel to EXPANDED before any state is restored, so the collapse listener
        // below does not fire during restoration.
        resetFragmentState()

        with(requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)) {
            setCoveredFadeColor(Color.TRANSPARENT)
            addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelSlide(panel: View?, slideOffset: Float) {
                }

                // Only the transition to COLLAPSED matters. The state is persisted first, and then
                // changeDrawerState tells the listener to tear the fragment down.
                override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        basemapDataModel.saveSavedContentState(savedContentState)
                        changeDrawerState(DRAWER_STATE_COLLAPSED)
                    }
                }
            })
        }

        context?.let {
            applicationAnalytics = it.applicationContext as BaseMap
        }

        // Takes the stored state, or a fresh SavedContentState when the model has none, so the
        // state is non-null from here on.
        savedContentState = basemapDataModel.savedContentState
        savedContentState = savedContentState ?: SavedContentState()

        savedContentState?.let { state ->
            mOrderType = state.selectedSortType

            restoreView(true)

            // Each replayed onClick first collapses all other groups and clears their expanded
            // flags in this same state object, so later checks see the cleared flags. For example,
            // with offline and favorite both saved as expanded, only offline reopens. In effect
            // the first expanded group in this order wins.
            if (state.offlineMapsExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clOfflineMaps).also {
                    onClick(it)
                }
            }
            if (state.favoriteLocationsExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMaps).also {
                    onClick(it)
                }
            }

            if (state.imagesExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clPhotos).also {
                    onClick(it)
                }

            }

            if (state.markersExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clMarkers).also {
                    onClick(it)
                }
            }

            if (state.tracksExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clTracks).also {
                    onClick(it)
                }
            }

            if (state.shapesExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clShapes).also {
                    onClick(it)
                }
            }

            if (state.huntStandsExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clHuntStands).also {
                    onClick(it)
                }
            }

            // Kinds saved as hidden on the map get the eye-slash icon. Passing visible = false
            // forces that icon, and updateIcon also collapses the holder when the group is
            // expanded and its mapObjectState flag is already false.
            if (!state.markersVisible) {
                requireView().findViewById<ImageView>(R.id.ivMarkerIcon).also {
                    updateIcon(it,state.markersExpanded,false)
                }
            }

            if (!state.imagesVisible) {
                requireView().findViewById<ImageView>(R.id.ivPhotosIcon).also {
                    updateIcon(it,state.imagesExpanded,false)
                }
            }

            if (!state.shapesVisible) {
                requireView().findViewById<ImageView>(R.id.ivShapeIcon).also {
                    updateIcon(it,state.shapesExpanded,false)
                }
            }

            if (!state.huntStandsVisible) {
                requireView().findViewById<ImageView>(R.id.ivHuntStandIcon).also {
                    updateIcon(it,state.huntStandsExpanded,false)
                }
            }

            if (!state.tracksVisible) {
                requireView().findViewById<ImageView>(R.id.ivTrackIcon).also {
                    updateIcon(it,state.tracksExpanded,false)
                }
            }
            // Installs NestedScrollableViewHelper as the panel's scrollable-view helper.
            requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).setScrollableViewHelper(NestedScrollableViewHelper())
        }

        // Opens the offline maps group when the model asks for the offline cache tab. The check on
        // offlineMapsExpanded is needed because onClick on a group that is already open would
        // collapse it.
        if (basemapDataModel.showOfflineCacheTabSavedContent) {
            basemapDataModel.setShowOfflineCacheTabSelectedSavedContent(false)

            if(savedContentState?.offlineMapsExpanded != true) {
                requireView().findViewById<ConstraintLayout>(R.id.clOfflineMaps).also {
                    onClick(it)
                }
            }
        }

        // Persists again because the replayed clicks and icon updates above may have changed the
        // expanded flags.
        basemapDataModel.saveSavedContentState(savedContentState)
        // showLoading(true) only reveals the overlay while a sync is in progress and the last sync
        // date still equals the literal it compares.
        showLoading(true)
        loadCounts()

        // Swipe up expands only from collapsed, swipe down collapses only from expanded, and a tap
        // toggles. Every callback returns false, so the detector never reports these events as
        // consumed.
        mGestureDetector = GestureDetector(activity, object : CustomGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return false
            }

            override fun onScroll(distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onSwipeUp(): Boolean {
                if (mDrawerState == DRAWER_STATE_COLLAPSED) changeDrawerState(DRAWER_STATE_EXPANDED)
                return false
            }

            override fun onSwipeDown(): Boolean {
                if (mDrawerState == DRAWER_STATE_EXPANDED) changeDrawerState(DRAWER_STATE_COLLAPSED)
                return false
            }

            override fun onTouch(): Boolean {
                when (mDrawerState) {
                    DRAWER_STATE_EXPANDED -> changeDrawerState(DRAWER_STATE_COLLAPSED)
                    DRAWER_STATE_COLLAPSED -> changeDrawerState(DRAWER_STATE_EXPANDED)
                }
                return false
            }
        })
        // The listener returns the inverse of the detector's result. An event the detector does
        // not consume is reported as handled, so the header's own touch handling does not run for
        // it.
        requireView().findViewById<SwippeableRelativeLayout>(R.id.saved_content_header).setOnTouchListener { _, event ->
            return@setOnTouchListener !mGestureDetector!!.onTouchEvent(event)
        }
        requireView().findViewById<SwippeableRelativeLayout>(R.id.saved_content_header).gestureDetector = mGestureDetector
        // The click path toggles exactly like the gesture tap. Expanding goes through
        // changeDrawerState, which also refreshes the offline adapter and the map object flags.
        requireView().findViewById<SwippeableRelativeLayout>(R.id.saved_content_header).setOnClickListener {
            when (mDrawerState) {
                DRAWER_STATE_EXPANDED -> changeDrawerState(DRAWER_STATE_COLLAPSED)
                DRAWER_STATE_COLLAPSED -> changeDrawerState(DRAWER_STATE_EXPANDED)
            }
        }
        context?.let {
            // Only set when a context is available; without it the search results list keeps its
            // layout-defined manager, if any.
            requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).layoutManager = LinearLayoutManagerWrapper(it)
        }
    }

    /**
     * The host context must implement IFragmentListenerProvider, or the cast throws. The listener
     * is looked up by TAG and the SavedContentFragmentListener type.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mListener = (context as IFragmentListenerProvider).getFragmentListener(TAG, SavedContentFragmentListener::class.java)
        // A sync is requested 5000 ms after attach on a Handler bound to the calling thread's
        // looper, unless the fragment detaches first.
        mSyncHandler = Handler()
        mSyncHandler?.postDelayed(mSyncRunnable, 5000)
    }

    override fun onDetach() {
        mSyncHandler?.removeCallbacks(mSyncRunnable)
        super.onDetach()
    }

    /**
     * Re-applies the saved sort, requests a sync if needed, applies the pending guideline percent
     * and reloads counts. Callers pass onCreate = true only from onViewCreated, so that first call
     * does not mark the fragment visible.
     */
    fun restoreView(onCreate: Boolean = false) {
        resetFragmentState()
        val orderType = mOrderType
        // Clearing mOrderType first makes onSortSelected see a change. For example, a saved 3 (Z
        // to A) is compared against -1, so mOrderChanged becomes true, the sort is persisted and
        // any open holders reload. An unknown value matches no branch and leaves mOrderType at -1.
        mOrderType = -1
        when (orderType) {
            ORDER_BY_NEW_TO_OLD -> requireView().findViewById<TextView>(R.id.tvNewToOld).also { onSortSelected(it) }
            ORDER_BY_OLD_TO_NEW -> requireView().findViewById<TextView>(R.id.tvOldToNew).also { onSortSelected(it) }
            ORDER_BY_A_TO_Z -> requireView().findViewById<TextView>(R.id.tvAtoZ).also { onSortSelected(it) }
            ORDER_BY_Z_TO_A -> requireView().findViewById<TextView>(R.id.tvZtoA).also { onSortSelected(it) }
            ORDER_BY_CLOSEST -> requireView().findViewById<TextView>(R.id.tvClosest).also { onSortSelected(it) }
            ORDER_BY_FARTHEST -> requireView().findViewById<TextView>(R.id.tvFarthest).also { onSortSelected(it) }
        }

        // A sync is requested only when none is running and lastSyncDate still equals the literal
        // compared here; showLoading uses the same literal with the opposite sync condition.
        if (!BaseMap.isSyncInProgress && basemapDataModel.lastSyncDate == "1967/1/1T00:00:00") {
            mListener.triggerSync()
        }
        showLoading(true)
        if(!onCreate) {
            mIsVisible = true
        }
        // The optional lookup lets layouts without this guideline skip the call.
        requireView().findViewById<Guideline?>(R.id.main_bottom_sheet_content_top_guide)?.setGuidelinePercent(mPercent)
        // A percent left at the default expands the drawer. For example, after openAtPercent(0.5f)
        // the guideline is placed at 0.5 and changeDrawerState is not called here. Either way
        // mPercent then returns to 0.04 for the next call.
        if(mPercent == DEFAULT_GUIDELINE_PERCENT){
            changeDrawerState(DRAWER_STATE_EXPANDED)
        }
        mPercent = DEFAULT_GUIDELINE_PERCENT
        loadCounts()
    }

    /**
     * Persists the current expanded flags and sort, then hides the soft keyboard.
     */
    fun saveState() {
        basemapDataModel.saveSavedContentState(savedContentState)
        this.hideKeyboard()
    }

    /**
     * Progress is dropped while the fragment is not visible. In search mode it also goes to the
     * search controller, and it always reaches the offline carousel when that child exists under
     * its tag.
     */
    fun updateCacheProgress(cacheId: Long, progress: Double, filesize: Long) {
        if (!mIsVisible) return

        if (mIsSearchMode) {
            savedContentSearchController.updateCacheProgress(cacheId, progress, filesize)
        }

        (childFragmentManager.findFragmentByTag("OfflineMapsCarouselFragment") as OfflineMapsCarouselFragment?)?.updateProgress(cacheId, progress, filesize)
    }

    // Collapses every group except the one that was tapped
    private fun resetGroups(id: Int) {
        // Ids other than the seven group headers, such as sort, menu and search controls, match no
        // branch, so those taps leave every group as it is.
        when (id) {
            R.id.clFavoriteMaps -> {
                resetOfflineMapsGroup()
                resetPhotosGroup()
                resetHuntStandsGroup()
                resetMarkersGroup()
                resetTracksGroup()
                resetShapesGroup()
            }
            R.id.clHuntStands -> {
                resetOfflineMapsGroup()
                resetMarkersGroup()
                resetPhotosGroup()
                resetFavoriteMapsGroups()
                resetShapesGroup()
                resetTracksGroup()
            }
            R.id.clMarkers -> {
                resetOfflineMapsGroup()
                resetHuntStandsGroup()
                resetPhotosGroup()
                resetFavoriteMapsGroups()
                resetShapesGroup()
                resetTracksGroup()
            }
            R.id.clOfflineMaps -> {
                resetMarkersGroup()
                resetHuntStandsGroup()
                resetPhotosGroup()
                resetFavoriteMapsGroups()
                resetShapesGroup()
                resetTracksGroup()
            }
            R.id.clPhotos -> {
                resetOfflineMapsGroup()
                resetHuntStandsGroup()
                resetMarkersGroup()
                resetShapesGroup()
                resetTracksGroup()
                resetFavoriteMapsGroups()
            }
            R.id.clShapes -> {
                resetOfflineMapsGroup()
                resetPhotosGroup()
                resetHuntStandsGroup()
                resetMarkersGroup()
                resetFavoriteMapsGroups()
                resetTracksGroup()
            }
            R.id.clTracks -> {
                resetShapesGroup()
                resetOfflineMapsGroup()
                resetPhotosGroup()
                resetHuntStandsGroup()
                resetMarkersGroup()
                resetFavoriteMapsGroups()
            }
        }
    }

    private fun resetOfflineMapsGroup() {
        requireView().findViewById<ImageView>(R.id.ivOfflineIcon).also { resetOfflineMapsGroup(it) }
    }

    /**
     * Each reset overload restores the collapsed icon, hides the holder and clears the persisted
     * expanded flag. updateIcon is called with visible left null, so for marker, photo, hunt
     * stand, shape and track icons a false mapObjectState flag still yields the eye-slash icon
     * instead of the plus.
     */
    private fun resetOfflineMapsGroup(ivOfflineIcon: ImageView) {
        updateIcon(ivOfflineIcon, false)
        requireView().findViewById<ConstraintLayout>(R.id.clOffineMapsHolder).visibility = View.GONE
        savedContentState?.offlineMapsExpanded = false
    }

    private fun resetFavoriteMapsGroups() {
        requireView().findViewById<ImageView>(R.id.ivFavoriteIcon).also { resetFavoriteMapsGroups(it) }
    }

    private fun resetFavoriteMapsGroups(ivFavoriteIcon: ImageView) {
        updateIcon(ivFavoriteIcon, false)
        requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMapsHolder).visibility = View.GONE
        savedContentState?.favoriteLocationsExpanded = false
    }

    private fun resetMarkersGroup() {
        requireView().findViewById<ImageView>(R.id.ivMarkerIcon).also { resetMarkersGroup(it) }
    }

    private fun resetMarkersGroup(ivMarkerIcon: ImageView) {
        updateIcon(ivMarkerIcon, false)
        requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).visibility = View.GONE
        savedContentState?.markersExpanded = false
    }

    private fun resetPhotosGroup() {
        requireView().findViewById<ImageView>(R.id.ivPhotosIcon).also { resetPhotosGroup(it) }
    }

    private fun resetPhotosGroup(ivPhotosIcon: ImageView) {
        updateIcon(ivPhotosIcon, false)
        requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).visibility = View.GONE
        savedContentState?.imagesExpanded = false
    }

    private fun resetShapesGroup() {
        requireView().findViewById<ImageView>(R.id.ivShapeIcon).also { resetShapesGroup(it) }
    }

    private fun resetShapesGroup(ivShapeIcon: ImageView) {
        updateIcon(ivShapeIcon, false)
        requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).visibility = View.GONE
        savedContentState?.shapesExpanded = false
    }

    private fun resetHuntStandsGroup() {
        requireView().findViewById<ImageView>(R.id.ivHuntStandIcon).also { resetHuntStandsGroup(it) }
    }

    private fun resetHuntStandsGroup(ivHuntStandIcon: ImageView) {
        updateIcon(ivHuntStandIcon, false)
        requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).visibility = View.GONE
        savedContentState?.huntStandsExpanded = false
    }

    private fun resetTracksGroup() {
        requireView().findViewById<ImageView>(R.id.ivTrackIcon).also { resetTracksGroup(it) }
    }

    private fun resetTracksGroup(ivTrackIcon: ImageView) {
        updateIcon(ivTrackIcon, false)
        requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).visibility = View.GONE
        savedContentState?.tracksExpanded = false
    }

    /**
     * The seven group headers share one pattern after resetGroups. A collapsed holder expands only
     * when its mapObjectState flag is true (offline and favorite maps have no flag): the icon
     * switches, the holder shows, the carousel loads and the flag is saved. An open holder
     * collapses instead. With the flag false the tap only collapses the other groups.
     */
    override fun onClick(view: View) {
        resetGroups(view.id)
        when (view.id) {
            R.id.clMarkers -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).visibility == View.GONE) {
                    if (mapObjectState[0]) {
                        requireView().findViewById<ImageView>(R.id.ivMarkerIcon).also {
                            updateIcon(it, true)
                            requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).visibility = View.VISIBLE
                            loadSavedMarkersFragment()
                            savedContentState?.markersExpanded = true
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.ivMarkerIcon).also { resetMarkersGroup(it) }
                }
            }
            R.id.clHuntStands -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).visibility == View.GONE) {
                    if (mapObjectState[2]) {
                        requireView().findViewById<ImageView>(R.id.ivHuntStandIcon).also {
                            updateIcon(it, true)
                            requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).visibility = View.VISIBLE
                            loadSavedHuntStandsFragment()
                            savedContentState?.huntStandsExpanded = true
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.ivHuntStandIcon).also { resetHuntStandsGroup(it) }
                }
            }
            R.id.clTracks -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).visibility == View.GONE) {
                    if (mapObjectState[4]) {
                        requireView().findViewById<ImageView>(R.id.ivTrackIcon).also {
                            updateIcon(it, true)
                            requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).visibility = View.VISIBLE
                            loadTracksFragment()
                            savedContentState?.tracksExpanded = true
                            // Tracks and shapes scroll their holder into view because they sit low
                            // in the list; focusOnView waits briefly so the freshly shown holder
                            // has its position.
                            focusOnView(requireView().findViewById(R.id.clTracksHolder))
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.ivTrackIcon).also { resetTracksGroup(it) }
                }
            }
            R.id.clOfflineMaps -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clOffineMapsHolder).visibility == View.GONE) {
                    requireView().findViewById<ImageView>(R.id.ivOfflineIcon).also {
                        updateIcon(it, true)
                        requireView().findViewById<ConstraintLayout>(R.id.clOffineMapsHolder).visibility = View.VISIBLE
                        loadSavedOfflineMapsFragment()
                        savedContentState?.offlineMapsExpanded = true
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.ivOfflineIcon).also { resetOfflineMapsGroup(it) }
                }
            }
            R.id.clPhotos -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).visibility == View.GONE) {
                    if (mapObjectState[1]) {
                        requireView().findViewById<ImageView>(R.id.ivPhotosIcon).also {
                            updateIcon(it, true)
                            requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).visibility = View.VISIBLE
                            loadSavedImagesFragment()
                            savedContentState?.imagesExpanded = true
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.ivPhotosIcon).also { resetPhotosGroup(it) }
                }
            }
            R.id.clFavoriteMaps -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMapsHolder).visibility == View.GONE) {
                    requireView().findViewById<ImageView>(R.id.ivFavoriteIcon).also {
                        updateIcon(it, true)
                        requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMapsHolder).visibility = View.VISIBLE
                        loadSavedMapsFragment()
                        savedContentState?.favoriteLocationsExpanded = true
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.ivFavoriteIcon).also { resetFavoriteMapsGroups(it) }
                }
            }
            R.id.clShapes -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).visibility == View.GONE) {
                    if (mapObjectState[3]) {
                        requireView().findViewById<ImageView>(R.id.ivShapeIcon).also {
                            updateIcon(it, true)
                            requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).visibility = View.VISIBLE
                            loadMeasurementFragment()
                            savedContentState?.shapesExpanded = true
                            focusOnView(requireView().findViewById(R.id.clShapesHolder))
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.ivShapeIcon).also { resetShapesGroup(it) }
                }
            }
            // Toggles the sort option list; choosing an option hides it again through
            // onSortSelected.
            R.id.clSortView -> {
                if (requireView().findViewById<ConstraintLayout>(R.id.clSortItems).visibility == View.GONE) {
                    requireView().findViewById<ConstraintLayout>(R.id.clSortItems).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.clSortItems).visibility = View.GONE
                }
            }
            //ORDER BY
            R.id.tvOldToNew, R.id.tvNewToOld, R.id.tvAtoZ, R.id.tvZtoA, R.id.tvClosest, R.id.tvFarthest -> {
                // The cast holds because these six ids were registered as TextViews in
                // onViewCreated.
                onSortSelected(view as TextView)
            }

            R.id.ivOfflineIconMenu -> {
                // The menu dialogs need the activity's fragment manager, so nothing is shown when
                // the fragment is detached. Offline maps use the cached-map dialog, with the
                // search controller as its cached-map listener.
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val dialog = MoreListDialogForCachedMap.newInstance(null, 2)
                    dialog.setCachedMapListener(savedContentSearchController)
                    dialog.show(fragmentManager, "MoreListDialogForCachedMap")
                }
            }

            R.id.ivMarkerIconMenu -> {
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val dialog = MoreListDialog.newInstance(1, 4)
                    dialog.setListener(savedContentSearchController)
                    dialog.show(fragmentManager, "MoreListDialog")
                }
            }

            R.id.ivFavoriteIconMenu -> {
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val dialog = MoreListDialog.newInstance(1, 1)
                    dialog.setListener(savedContentSearchController)
                    dialog.show(fragmentManager, "MoreListDialog")
                }
            }

            R.id.ivPhotoIconMenu -> {
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val dialog = MoreListDialog.newInstance(1, 3)
                    dialog.setListener(savedContentSearchController)
                    dialog.show(fragmentManager, "MoreListDialog")
                }
            }

            R.id.ivShapeIconMenu -> {
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val dialog = MoreListDialog.newInstance(1, 6)
                    dialog.setListener(savedContentSearchController)
                    dialog.show(fragmentManager, "MoreListDialog")
                }
            }

            R.id.ivHuntStandIconMenu -> {
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val dialog = MoreListDialog.newInstance(1, 7)
                    dialog.setListener(savedContentSearchController)
                    dialog.show(fragmentManager, "MoreListDialog")
                }
            }

            R.id.ivTrackIconMenu -> {
                activity?.supportFragmentManager?.let { fragmentManager ->
                    val dialog = MoreListDialog.newInstance(1, 5)
                    dialog.setListener(savedContentSearchController)
                    dialog.show(fragmentManager, "MoreListDialog")
                }
            }

            R.id.main_bottom_sheet_content_search -> {
                // Guards layouts that lack the search field, since everything below uses it.
                if (requireView().findViewById<EditText?>(R.id.main_bottom_sheet_content_et_search) == null) {
                    return
                }

                val params = requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).layoutParams as RelativeLayout.LayoutParams
                // Animates the field's end margin from its current value to 5.toPx(). Reassigning
                // layoutParams on each frame makes the new margin take effect. Focus and the
                // forced soft keyboard wait for the end so they apply to the widened field.
                val anim = ValueAnimator.ofInt(params.marginEnd, 5.toPx())
                anim.addUpdateListener { valueAnimator ->
                    params.marginEnd = valueAnimator.animatedValue as Int
                    requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).layoutParams = params
                }
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).requestFocus()
                        context?.let {
                            (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                anim.start()

                // The sort control and search box become invisible rather than gone, so their
                // space is kept. The grouped scroll view is removed entirely and replaced by the
                // results list.
                requireView().findViewById<ConstraintLayout>(R.id.clSortView).also { it.invisible() }
                requireView().findViewById<RelativeLayout>(R.id.main_bottom_sheet_content_search).also { it.invisible() }
                requireView().findViewById<NestedScrollView>(R.id.svContent).also { it.gone() }
                requireView().findViewById<ImageButton>(R.id.main_bottom_sheet_content_search_close).also { it.show() }
                requireView().findViewById<TextView>(R.id.main_bottom_sheet_content_search_label).also { it.show() }
                requireView().findViewById<TextView>(R.id.tvBottomSheetTitle).also { it.invisible() }
                requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).also { it.show() }
                with(requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search)) {
                    // Close removes whatever getSearchTextListener() returns, so both calls must
                    // yield the same watcher for removal to take effect.
                    addTextChangedListener(savedContentSearchController.searchTextListener)
                }

                mIsSearchMode = true

                // Search mode is flagged before the controller resumes, so progress updates from
                // this point on also reach the controller.
                savedContentSearchController.onResume()
            }

            R.id.main_bottom_sheet_content_search_close, R.id.main_bottom_sheet_content_search_label -> {
                if (requireView().findViewById<EditText?>(R.id.main_bottom_sheet_content_et_search) == null) {
                    return
                }

                val params = requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).layoutParams as RelativeLayout.LayoutParams
                // The reverse animation returns the end margin to 170.toPx(). Clearing the text
                // and showing the sort control wait for the end, so the sort control does not
                // overlap the shrinking field.
                val anim = ValueAnimator.ofInt(params.marginEnd, 170.toPx())
                anim.addUpdateListener { valueAnimator ->
                    params.marginEnd = valueAnimator.animatedValue as Int
                    view?.findViewById<EditText>(R.id.main_bottom_sheet_content_et_search)?.layoutParams = params
                }
                anim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        val root = view ?: return
                        root.findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).text.clear()
                        root.findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).apply {
                            text = null
                        }
                        root.findViewById<ConstraintLayout>(R.id.clSortView).also { it.show() }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                anim.start()

                requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).apply {
                    // Resets the field background, then detaches the watcher and drops focus
                    // before the grouped views come back.
                    background = ResourcesCompat.getDrawable(resources, R.drawable.gray_back_ground_rounded_corners, null)
                }
                requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).apply {
                    removeTextChangedListener(savedContentSearchController.searchTextListener)
                }
                requireView().findViewById<EditText>(R.id.main_bottom_sheet_content_et_search).apply {
                    clearFocus()
                }

                requireView().findViewById<RelativeLayout>(R.id.main_bottom_sheet_content_search).also { it.show() }
                requireView().findViewById<NestedScrollView>(R.id.svContent).also { it.show() }
                requireView().findViewById<ImageButton>(R.id.main_bottom_sheet_content_search_close).also { it.gone() }
                requireView().findViewById<TextView>(R.id.main_bottom_sheet_content_search_label).also { it.gone() }
                requireView().findViewById<TextView>(R.id.tvBottomSheetTitle).also { it.show() }
                requireView().findViewById<RecyclerView>(R.id.main_bottom_sheet_content_search_results).also { it.gone() }

                // The keyboard is hidden and search mode cleared before the controller pauses, so
                // later progress updates go only to the offline carousel.
                hideKeyboard()
                mIsSearchMode = false
                savedContentSearchController.onPause()
            }

            R.id.ic -> {
                // State is persisted before the listener tears the fragment down. The fragment is
                // then marked not visible so cache progress is ignored.
                basemapDataModel.saveSavedContentState(savedContentState)
                mListener.onTearDownGlobalDataFragment()
                mIsVisible = false
            }
        }
    }

    /**
     * Only the panel state is reset here; groups, sort and search mode stay as they are.
     */
    private fun resetFragmentState() {
        requireView().findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /**
     * Makes sure the offline maps group is open (clicking it while open would close it), then
     * scrolls to its header.
     */
    fun readyOpenFromDownload() {
        val state = savedContentState
        if (state?.offlineMapsExpanded != true) {
            requireView().findViewById<ConstraintLayout>(R.id.clOfflineMaps).also {
                onClick(it)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clOfflineMaps).also {
            focusOnView(it)
        }
    }

    /**
     * Updates the label, hides the option list and maps the tapped id to an ORDER_BY constant. For
     * example, going from A to Z (2) to Closest (4) differs, so the order is saved and every
     * visible holder is hidden and reloaded. Tapping Closest again changes nothing.
     */
    private fun onSortSelected(v: TextView) {
        requireView().findViewById<TextView>(R.id.tvSortType).text = v.text
        requireView().findViewById<ConstraintLayout>(R.id.clSortItems).visibility = View.GONE
        val currentOrderType = mOrderType
        when (v.id) {
            R.id.tvOldToNew -> mOrderType = ORDER_BY_OLD_TO_NEW
            R.id.tvNewToOld -> mOrderType = ORDER_BY_NEW_TO_OLD
            R.id.tvAtoZ -> mOrderType = ORDER_BY_A_TO_Z
            R.id.tvZtoA -> mOrderType = ORDER_BY_Z_TO_A
            R.id.tvClosest -> mOrderType = ORDER_BY_CLOSEST
            R.id.tvFarthest -> mOrderType = ORDER_BY_FARTHEST
        }
        if (mOrderType != currentOrderType) {
            mOrderChanged = true
            savedContentState?.also {
                it.selectedSortType = mOrderType
            }
            // Each open holder is hidden first because its load function shows it again after
            // pushing the new order into the existing carousel and recommitting it.
            if (requireView().findViewById<ConstraintLayout>(R.id.clOffineMapsHolder).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clOffineMapsHolder).visibility = View.GONE
                loadSavedOfflineMapsFragment()
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMapsHolder).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMapsHolder).visibility = View.GONE
                loadSavedMapsFragment()
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).visibility = View.GONE
                loadSavedImagesFragment()
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).visibility = View.GONE
                loadSavedMarkersFragment()
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).visibility = View.GONE
                loadTracksFragment()
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).visibility = View.GONE
                loadMeasurementFragment()
            }
            if (requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).also { it.gone() }
                loadSavedHuntStandsFragment()
            }
        }
    }

    /**
     * The icon shows minus when expanded and plus when collapsed (favorites use a star minus). The
     * eye-slash icon replaces both when visible is false, or when visible is null and the icon's
     * mapObjectState flag is false. Icons with no flag, such as offline and favorites, never get
     * eye-slash with visible null.
     */
    fun updateIcon(imageView: ImageView, expand: Boolean, visible: Boolean? = null) {
        var isEyeState = false
        if(visible != null && !visible){
            isEyeState = true
        } else if (visible == null){
            if (imageView == requireView().findViewById<ImageView>(R.id.ivMarkerIcon)) {
                if (!mapObjectState[0]) isEyeState = true
            } else if (imageView == requireView().findViewById<ImageView>(R.id.ivPhotosIcon)) {
                if (!mapObjectState[1]) isEyeState = true
            } else if (imageView == requireView().findViewById<ImageView>(R.id.ivHuntStandIcon)) {
                if (!mapObjectState[2]) isEyeState = true
            } else if (imageView == requireView().findViewById<ImageView>(R.id.ivShapeIcon)) {
                if (!mapObjectState[3]) isEyeState = true
            }else if (imageView == requireView().findViewById<ImageView>(R.id.ivTrackIcon)) {
                if (!mapObjectState[4]) isEyeState = true
            }
        }
        val context = context
        if (expand) {
            if(!isEyeState) {
                if (imageView != requireView().findViewById<ImageView>(R.id.ivFavoriteIcon)) {
                    imageView.setImageDrawable(context?.getDrawable(R.drawable.ic_green_minus))
                } else {
                    imageView.setImageDrawable(context?.getDrawable(R.drawable.ic_green_star_minus))
                }
            }else {
                imageView.setImageDrawable(context?.getDrawable(R.drawable.ic_eye_slash_circle))
            }
        } else {
            if(!isEyeState) {
                imageView.setImageDrawable(context?.getDrawable(R.drawable.ic_green_plus))
            }else {
                imageView.setImageDrawable(context?.getDrawable(R.drawable.ic_eye_slash_circle))
            }
        }
        // In eye state an expanded group is collapsed only if its mapObjectState flag is also
        // false. For example, visible = false with the marker flag still true changes the icon but
        // leaves the open holder alone.
        if(isEyeState){
            if(imageView == requireView().findViewById<ImageView>(R.id.ivMarkerIcon)){
                if(!mapObjectState[0]){
                    if(savedContentState?.markersExpanded == true){
                        requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).visibility = View.GONE
                        savedContentState?.markersExpanded = false
                    }
                }
            }else if(imageView == requireView().findViewById<ImageView>(R.id.ivHuntStandIcon)){
                if(!mapObjectState[2]){
                    if(savedContentState?.huntStandsExpanded == true){
                        requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).visibility = View.GONE
                        savedContentState?.huntStandsExpanded = false
                    }
                }
            }else if(imageView == requireView().findViewById<ImageView>(R.id.ivPhotosIcon)){
                if(!mapObjectState[1]){
                    if(savedContentState?.imagesExpanded == true){
                        requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).visibility = View.GONE
                        savedContentState?.imagesExpanded = false
                    }
                }
            }else if(imageView == requireView().findViewById<ImageView>(R.id.ivShapeIcon)){
                if(!mapObjectState[3]){
                    if(savedContentState?.shapesExpanded == true){
                        requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).visibility = View.GONE
                        savedContentState?.shapesExpanded = false
                    }
                }
            }else if(imageView == requireView().findViewById<ImageView>(R.id.ivTrackIcon)){
                if(!mapObjectState[4]){
                    if(savedContentState?.tracksExpanded == true){
                        requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).visibility = View.GONE
                        savedContentState?.tracksExpanded = false
                    }
                }
            }
        }
    }

    /**
     * Reuses the child carousel found under its tag, pushing a changed order into it and resuming
     * it. The holder is then replaced with that same instance, or a new one built with mOrderType,
     * and the transaction is added to the back stack and committed. commit() only schedules the
     * transaction, so a new child is attached after this returns.
     */
    private fun loadSavedMarkersFragment() {
        (childFragmentManager.findFragmentByTag("MarkersCarouselFragment") as MarkersCarouselFragment?)?.also {
            if (mOrderChanged) {
                it.orderType = mOrderType
                it.setAdapter()
            }
            it.resume()
        }
        childFragmentManager.beginTransaction().replace(requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).id,
                (childFragmentManager.findFragmentByTag("MarkersCarouselFragment") as MarkersCarouselFragment?) ?: MarkersCarouselFragment.newInstance(mOrderType, false), "MarkersCarouselFragment").addToBackStack("MarkersCarouselFragment").commit()
        requireView().findViewById<ConstraintLayout>(R.id.clMarkersHolder).visibility = View.VISIBLE
    }

    /**
     * Hunt stands use MarkersCarouselFragment too, told apart by its own tag and the true argument
     * to newInstance.
     */
    private fun loadSavedHuntStandsFragment() {
        (childFragmentManager.findFragmentByTag("HuntStandsCarouselFragment") as MarkersCarouselFragment?)?.also {
            if (mOrderChanged) {
                it.orderType = mOrderType
                it.setAdapter()
            }
            it.resume()
        }
        childFragmentManager.beginTransaction().replace(requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).id,
                (childFragmentManager.findFragmentByTag("HuntStandsCarouselFragment") as MarkersCarouselFragment?) ?: MarkersCarouselFragment.newInstance(mOrderType, true), "HuntStandsCarouselFragment").addToBackStack("HuntStandsCarouselFragment").commit()
        requireView().findViewById<ConstraintLayout>(R.id.clHuntStandsHolder).visibility = View.VISIBLE
    }

    /**
     * The cache limit values only matter when a new carousel is created. An existing one gets the
     * current map bounds when its adapter is rebuilt.
     */
    private fun loadSavedOfflineMapsFragment() {
        val cacheLimitExceeded = basemapDataModel.isCacheLimitExceeded
        val cacheLimit = basemapDataModel.cacheLimit

        (childFragmentManager.findFragmentByTag("OfflineMapsCarouselFragment") as OfflineMapsCarouselFragment?)?.also {
            if (mOrderChanged) {
                it.orderType = mOrderType
                it.setAdapter(mCurrentMapBounds)
            }
            it.resume()
        }
        childFragmentManager.beginTransaction().replace(requireView().findViewById<ConstraintLayout>(R.id.clOffineMapsHolder).id,
                (childFragmentManager.findFragmentByTag("OfflineMapsCarouselFragment") as OfflineMapsCarouselFragment?) ?: OfflineMapsCarouselFragment.newInstance(cacheLimitExceeded, cacheLimit, mOrderType), "OfflineMapsCarouselFragment").addToBackStack("OfflineMapsCarouselFragment").commit()
        requireView().findViewById<ConstraintLayout>(R.id.clOffineMapsHolder).visibility = View.VISIBLE
    }

    private fun loadTracksFragment() {
        (childFragmentManager.findFragmentByTag("TracksCarouselFragment") as TracksCarouselFragment?)?.also {
            if (mOrderChanged) {
                it.orderType = mOrderType
                it.setAdapter()
            }
            it.resume()
        }
        childFragmentManager.beginTransaction().replace(requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).id,
                (childFragmentManager.findFragmentByTag("TracksCarouselFragment") as TracksCarouselFragment?) ?: TracksCarouselFragment.newInstance(mOrderType), "TracksCarouselFragment").addToBackStack("TracksCarouselFragment").commit()
        requireView().findViewById<ConstraintLayout>(R.id.clTracksHolder).visibility = View.VISIBLE
    }

    private fun loadMeasurementFragment() {
        (childFragmentManager.findFragmentByTag("MeasurementCarouselFragment") as MeasurementCarouselFragment?)?.also {
            if (mOrderChanged) {
                it.orderType = mOrderType
                it.setAdapter()
            }
            it.resume()
        }
        childFragmentManager.beginTransaction().replace(requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).id,
                (childFragmentManager.findFragmentByTag("MeasurementCarouselFragment") as MeasurementCarouselFragment?) ?: MeasurementCarouselFragment.newInstance(mOrderType), "MeasurementCarouselFragment").addToBackStack("MeasurementCarouselFragment").commit()
        requireView().findViewById<ConstraintLayout>(R.id.clShapesHolder).visibility = View.VISIBLE
    }

    /**
     * Public, unlike the other loaders; it follows the same reuse-or-create pattern for the
     * favorite maps holder.
     */
    fun loadSavedMapsFragment() {
        (childFragmentManager.findFragmentByTag("MapsCarouselFragment") as MapsCarouselFragment?)?.also {
            if (mOrderChanged) {
                it.orderType = mOrderType
                it.setAdapter()
            }
            it.resume()
        }
        childFragmentManager.beginTransaction().replace(requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMapsHolder).id,
                (childFragmentManager.findFragmentByTag("MapsCarouselFragment") as MapsCarouselFragment?) ?: MapsCarouselFragment.newInstance(mOrderType), "MapsCarouselFragment").addToBackStack("MapsCarouselFragment").commit()
        requireView().findViewById<ConstraintLayout>(R.id.clFavoriteMapsHolder).visibility = View.VISIBLE
    }

    private fun loadSavedImagesFragment() {
        (childFragmentManager.findFragmentByTag("PhotosCarouselFragment") as PhotosCarouselFragment?)?.also {
            if (mOrderChanged) {
                it.orderType = mOrderType
                it.setAdapter()
            }
            it.resume()
        }
        childFragmentManager.beginTransaction().replace(requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).id,
                (childFragmentManager.findFragmentByTag("PhotosCarouselFragment") as PhotosCarouselFragment?) ?: PhotosCarouselFragment.newInstance(mOrderType), "PhotosCarouselFragment").addToBackStack("PhotosCarouselFragment").commit()
        requireView().findViewById<ConstraintLayout>(R.id.clPhotosHolder).visibility = View.VISIBLE
    }

    /**
     * The scroll runs 100 ms later, so the holder just made visible has been laid out and view.top
     * is its final position. The scroll view is looked up again at that point because the layout
     * may lack it.
     */
    private fun focusOnView(view: View) {
        if (requireView().findViewById<NestedScrollView?>(R.id.svContent) == null) return
        requireView().findViewById<NestedScrollView>(R.id.svContent).postDelayed({
            val root = this@GlobalDataFragment.view
            if (root?.findViewById<NestedScrollView?>(R.id.svContent) != null) {
                root.findViewById<NestedScrollView>(R.id.svContent).scrollTo(0, view.top)
            }
        }, 100)
    }

    /**
     * Showing needs a running sync and a last sync date still equal to the compared literal;
     * otherwise the call leaves the overlay unchanged. Hiding always hides both the overlay and
     * the spinner.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            if (BaseMap.isSyncInProgress && basemapDataModel.lastSyncDate == "1967/1/1T00:00:00") {
                requireView().findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
        }
    }

    private fun loadCounts() {
        GlobalScope.launch(Dispatchers.IO) {
            // Slots follow the order of the text views below: offline, favorite, photos, markers,
            // hunt stands, shapes, tracks. Every listener call runs on an IO thread.
            val counts = arrayListOf(0, 0, 0, 0, 0, 0, 0)
            counts[0] = mListener.offlineMapsCount
            counts[1] = mListener.favoriteMapsCount
            counts[2] = mListener.photosCount
            counts[3] = mListener.markersCount
            counts[4] = mListener.huntStandsCount
            counts[5] = mListener.shapesCount
            counts[6] = mListener.tracksCount
            // The view may already be destroyed once the counts are loaded
            activity?.runOnUiThread {
                if (view?.findViewById<TextView>(R.id.tvOfflineCount) == null) return@runOnUiThread
                val textViews = arrayListOf<TextView>(
                        requireView().findViewById(R.id.tvOfflineCount),
                        requireView().findViewById(R.id.tvFavoriteCount),
                        requireView().findViewById(R.id.tvPhotoCount),
                        requireView().findViewById(R.id.tvMarkerCount),
                        requireView().findViewById(R.id.tvStandCount),
                        requireView().findViewById(R.id.tvShapeCount),
                        requireView().findViewById(R.id.tvTrackCount)
                )
                // Each text view gets the count at its own index. The UI change itself is posted to
                // the main thread by setCount.
                textViews.forEach { textView ->
                    setCount(textView, counts[textViews.indexOf(textView)])
                }
            }
        }
    }

    /**
     * Runs on the UI thread and only while the fragment is added and has a context. For example, 0
     * shows the empty-category string, 1 shows "1 Item" and 12 shows "12 Items".
     */
    private fun setCount(textView: TextView, count: Int) {
        activity?.let {
            it.runOnUiThread {
                if (isAdded && context != null) {
                    when (count) {
                        0 -> textView.text = context?.getString(R.string.empty_content_category)
                        1 -> textView.text = "1 Item"
                        else -> textView.text = "$count Items"
                    }
                }
            }
        }
    }

    /**
     * Collapsing hands teardown to the listener. Expanding applies mPercent to the guideline,
     * refreshes the offline carousel for the current bounds and re-reads the map object flags. The
     * new state is recorded last, after these side effects.
     */
    private fun changeDrawerState(state: Int) {
        if (state == DRAWER_STATE_COLLAPSED) {
            mListener.onTearDownGlobalDataFragment()
        }
        if (state == DRAWER_STATE_EXPANDED) {
            requireView().findViewById<Guideline?>(R.id.main_bottom_sheet_content_top_guide)?.setGuidelinePercent(mPercent)
            updateOfflineCachesAdapter()
            fetchMapObjectsState()
        }
        mDrawerState = state
    }

    /**
     * Takes effect only on the next restoreView or expand, and restoreView then resets it to the
     * default.
     */
    fun openAtPercent(percent: Float) {
        mPercent = percent
    }

    fun refreshCachedMapsAdapter() {
        // Posted to the UI thread because callers may be on another thread. The safe cast yields
        // null when no offline carousel is attached, so the call is skipped.
        activity?.runOnUiThread {
            (childFragmentManager.findFragmentByTag("OfflineMapsCarouselFragment") as? OfflineMapsCarouselFragment)?.setAdapter()
        }
    }

    fun onMapCameraIdle(mapBounds: LatLngBounds?) {
        // The bounds are kept even when the refresh below is skipped, so a later expand can use
        // them.
        mCurrentMapBounds = mapBounds
        updateOfflineCachesAdapter()
    }

    private fun updateOfflineCachesAdapter() {
        // The offline carousel is told about camera moves only in offline mode, with known bounds,
        // and while its group is expanded.
        if (!basemapDataModel.isOffline) return
        if (mCurrentMapBounds == null) return
        if (savedContentState?.offlineMapsExpanded == true) {
            (childFragmentManager.findFragmentByTag("OfflineMapsCarouselFragment") as OfflineMapsCarouselFragment?)?.onMapCameraIdle(mCurrentMapBounds)
        }
    }

    fun fetchMapObjectsState() {
        // Reads the map on an IO thread and writes the shared flags on the UI thread. A click or
        // icon update just after an expand may still see the previous values.
        GlobalScope.launch(Dispatchers.IO) {
            val states = listOf(
                    MapController.areMarkersOnMap(),
                    MapController.areImagesOnMap(),
                    MapController.areHuntStandsOnMap(),
                    MapController.areShapesOnMap(),
                    MapController.areTracksOnMap()
            )
            activity?.runOnUiThread {
                states.forEachIndexed { index, state -> mapObjectState[index] = state }
            }
        }
    }

    override fun showBottomSheetParalaxView(): Boolean {
        return false
    }

    /**
     * The host-side contract obtained in onAttach. In this fragment only the count getters,
     * triggerSync and onTearDownGlobalDataFragment are called; the remaining members are there for
     * the child carousels, dialogs and search controller that act on saved content.
     */
    interface Listener : IBottomSheetFragmentListener {

        fun getAllCachedBasemaps(): List<CachedBasemap>?

        fun onCachedMapClick(item: CachedBasemap?)

        fun onOfflineCacheDownload(cachedBasemap: CachedBasemap?)

        fun onCancelCachedMap(cachedBasemap: CachedBasemap?)

        fun onPauseDownload(cachedBasemap: CachedBasemap)

        fun onDeleteCachedMap(cachedBasemap: CachedBasemap?)

        fun onExportToGoogleEarth(parcelable: Parcelable)

        fun reRenderCachedMap(cachedBasemap: CachedBasemap)

        fun onCarouselMarkerClick(markerModel: MarkerModel?)

        fun onEditCarouselMarker(markerModel: MarkerModel)

        fun onEditCarouselImageMarker(imageModel: ImageModel)

        fun onImageCarouselClick(imageModel: ImageModel?)

        fun onMapBoundaryClick(mapBoundary: MapBoundary?)

        fun onMeasurementClick(item: Measurement?)

        fun onTrackClick(track: Track?)

        fun onOfflineCacheRepeat(cachedBasemap: CachedBasemap)

        fun delete(uri: Uri)

        fun onSavedContentSwitch(isChecked: Boolean)

        fun onGoToMarker(markerModel: IBasemapObject)

        fun onTapEvent()

        fun onOfflineCacheMapClick(cachedBasemap: CachedBasemap?)

        fun onLocalDeleteCachedMap(cachedBasemap: CachedBasemap)

        fun onSaveBasemapCache(cachedBasemap: CachedBasemap?)

        /**
         * The count getters and properties are read together on an IO thread by loadCounts, so
         * implementations must tolerate being called off the main thread.
         */
        val favoriteMapsCount: Int

        val photosCount: Int

        val markersCount: Int

        val huntStandsCount: Int

        val shapesCount: Int

        val tracksCount: Int

        val offlineMapsCount: Int
        fun getCachedBaseMap(uri: Uri): CachedBasemap?
        fun getImageModel(uri: Uri): ImageModel?
        fun getMeasurement(uri: Uri): Measurement?
        fun getTrack(uri: Uri): Track?
        fun getMapBoundary(uri: Uri): MapBoundary?
        fun updateImageModel(imageModel: ImageModel)
        fun updateMarkerModel(markerModel: MarkerModel)
        fun updateMeasurement(measurement: Measurement)
        fun updateTrack(track: Track)
        fun updateMapBoundary(mapBoundary: MapBoundary)
        fun getMarkerModel(uri: Uri): MarkerModel?
        /**
         * Called 5000 ms after attach, and from restoreView when no sync is running and the last
         * sync date still equals the compared literal.
         */
        fun triggerSync()

        fun shouldShowSavedContent(): Boolean

        fun showOfflineCacheDetailFragment(cachedBasemap: CachedBasemap?, editMode: Boolean)

        /**
         * Called when the drawer collapses and from the R.id.ic branch of onClick; the fragment
         * persists its state before the latter call.
         */
        fun onTearDownGlobalDataFragment()

        fun deleteImage(imageModel: ImageModel)

        fun getCachedMapsOrdered(orderBy: String): List<CachedBasemap>?

        val images: List<ImageModel>?

        fun getTracks(): MutableList<Track>?

        fun getMeasurements(): MutableList<Measurement>?

        fun getMapBoundaries(): MutableList<MapBoundary>?

        fun getMarkerTypes(): MutableList<MarkerType>?

        /**
         * Paged marker query; offset is the starting position, and the id strings and orderBy are
         * passed through from the calling carousel unchanged here.
         */
        fun getMarkers(offset: Int, markerTypeIds: String, huntStandIds: String, orderBy: String): List<MarkerModel>?

        fun getMarkers(objectIds: String): List<MarkerModel>?

        fun getHuntStands(offset: Int, markerTypeIds: String, orderBy: String): List<MarkerModel>?

        fun getPaginationImages(objectIds: String): List<ImageModel>?

        fun getPaginationImages(offset: Int, orderBy: String): List<ImageModel>?

        fun getPaginationMeasurements(objectIds: String): List<Measurement>?

        fun getPaginationMeasurements(offset: Int, orderBy: String): List<Measurement>?

        fun getPaginationTracks(objectIds: String): List<Track>?

        fun getPaginationTracks(offset: Int, orderBy: String): List<Track>?

        fun getPaginationMapBoundaries(objectIds: String): List<MapBoundary>

        fun getPaginationMapBoundaries(offset: Int, orderBy: String): List<MapBoundary>

        val imageLocations: ArrayList<MapObjectLocation>

        val markerLocations: ArrayList<MapObjectLocation>

        val shapeLocations: ArrayList<MapObjectLocation>

        val trackLocations: ArrayList<MapObjectLocation>

        val mapBoundaryLocations: ArrayList<MapObjectLocation>

        fun deleteAllMapBoundaries()

        fun deleteAllShapes()

        fun deleteAllTracks()

        fun deleteAllHuntStands()

        fun deleteAllPhotos()

        fun deleteAllMarkers()
    }

    /**
     * The ORDER_BY values are stored in SavedContentState.selectedSortType and passed to every
     * carousel, so changing them changes how persisted sort choices are read back.
     */
    companion object {
        fun newInstance() = GlobalDataFragment()

        /**
         * The key under which onAttach asks the host for this fragment's listener.
         */
        const val TAG = "GlobalDataFragment"
        const val ORDER_BY_NEW_TO_OLD: Int = 0
        const val ORDER_BY_OLD_TO_NEW: Int = 1
        const val ORDER_BY_A_TO_Z: Int = 2
        const val ORDER_BY_Z_TO_A: Int = 3
        const val ORDER_BY_CLOSEST: Int = 4
        const val ORDER_BY_FARTHEST: Int = 5
        /**
         * Only these two values are ever stored in mDrawerState.
         */
        const val DRAWER_STATE_EXPANDED = 0
        const val DRAWER_STATE_COLLAPSED = 1
        /**
         * The guideline percent restoreView treats as "no custom opening", which also makes it
         * expand the drawer; it is the value mPercent returns to after each restoreView.
         */
        const val DEFAULT_GUIDELINE_PERCENT = 0.04f
    }
}
