/*
 * Builds a bottom drawer listing cached offline basemaps and switches it between collapsed,
 * expanded and full-screen layouts. The drawer state is applied through changeDrawerState, which
 * resizes the root and inner panel and swaps the RecyclerView layout manager. The state can change
 * by header swipes, the expand/collapse icons or the grid/single-column buttons. The adapter is
 * built or refilled in onStart from the injected data model, so mDataModel must be injected in
 * onCreate first. A more-menu dialog targets this fragment and forwards label, edit and delete
 * actions to the host Listener. A content observer redraws the row that dialog was opened for once
 * the cached-map provider reports an update.
 */
package com.mobile.basemap.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.VisibleRegion
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.R
import com.mobile.basemap.adapters.IHorizontalRecyclerviewListener
import com.mobile.basemap.adapters.OfflineModeAdapter
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.dialogs.MoreListDialog
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.CustomGestureListener
import com.mobile.basemap.ui.SwippeableRelativeLayout

import javax.inject.Inject

class OfflineModeBottomDrawerFragment : Fragment(), View.OnClickListener, MoreListDialogForCachedMap.CachedMapListener, MoreListDialog.Listener {

    /**
     * Last is never drawn as a layout of its own: changeDrawerState maps it to the companion's
     * lastState and leaves lastState unchanged.
     */
    enum class DrawerState {
        Expanded,
        Collapsed,
        FullScreen,
        Last
    }

    /**
     * Declared inner so it can read and reset lastPostition and reach the adapter. It runs on the
     * Handler created in onCreateView, so onChange executes on that thread.
     */
    inner class CacheMapContentObserver(handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Only the second path segment of the changed URI is examined; a value of "updated"
            // marks a change worth redrawing.
            val maps = uri?.pathSegments?.get(1)
            // lastPostition is only set by onMoreClick, so only the row whose more-menu was opened
            // is refreshed.
            if (maps == "updated" && lastPostition != -1) {
                val adapter = adapter
                if (adapter != null && !adapter.items.isEmpty()) {
                    // Passing the item as payload lets the adapter rebind that row partially
                    // instead of redrawing the whole list.
                    adapter.notifyItemChanged(lastPostition, adapter.items[lastPostition])
                }
                // Reset so a later update notification does not redraw the same row again.
                lastPostition = -1
            }
        }
    }


    /** Fragment listener */
    interface Listener {
        /**
         * Host callbacks; onAttach casts the context to this type, so the host must implement it.
         */
        fun onSaveBasemapCache(cachedBasemap :CachedBasemap?)
        fun onDeleteCachedMap(cachedBasemap :CachedBasemap)
        fun getBottomTabHeight(): Int
        fun showOfflineCacheDetailFragment(parcelable :CachedBasemap,editMode:Boolean)
        fun onMapFragmentResume(tileCacheManager: LegacyOfflineCacheManager?)
        fun onTearDownOfflineModeBottomDrawerFragment()
        fun reRenderCachedMap(cachedMap:CachedBasemap)
    }

    /** Fragment listener */
    private var mListener: Listener? = null
    /**
     * Currently applied state; the swipe handlers read it to choose the next state.
     */
    private var mDrawerState = DrawerState.Expanded

    companion object {
        private const val EXTRA_BOTTOM_DRAWER_STATE = "extra_bottom_drawer_state"

        const val TAG = "OfflineModeBottomDrawerFragment"

        /**
         * Instance the object
         */
        fun newInstance(): OfflineModeBottomDrawerFragment {
            val myFragment = OfflineModeBottomDrawerFragment()
            val args = Bundle()
            // The ordinal of the process-wide lastState is stored so a new drawer opens in the
            // state the previous one ended in.
            args.putInt(EXTRA_BOTTOM_DRAWER_STATE, lastState.ordinal)
            myFragment.arguments = args
            return myFragment
        }

        /**
         * Updated by every changeDrawerState call except for Last, and kept in the companion so it
         * outlives any single fragment.
         */
        var lastState = DrawerState.Expanded
    }

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    private lateinit var mRootView: View
    private var mScrollDistance: Float = 0.toFloat()
    private var mTileCacheManager: LegacyOfflineCacheManager? = null
    private var mGestureDetector: GestureDetector? = null
    private var mHandler: Handler? = null
    private var mMapsContentObserver: CacheMapContentObserver? = null
    /**
     * Ordinal read from the arguments; 0, which is Expanded, when no arguments are present.
     */
    private var bottomDrawerState = 0
    /**
     * -1 means no row is waiting for a refresh from the content observer.
     */
    private var lastPostition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection only happens when the application is a BaseMap with a non-null netComponent;
        // otherwise mDataModel stays uninitialized and the first setAdapter call throws.
        activity?.applicationContext.let{(it as? BaseMap)?.netComponent?.inject(this)}
        // The camera idle callback keeps the adapter informed of the visible map bounds. The
        // adapter is null until onStart, so idle events before then are dropped.
        mTileCacheManager = LegacyOfflineCacheManager.getInstance(object : ICameraUpdateListener {
            override fun onCameraUpdate(maxZoom: Float) {}
            override fun onCameraIdle(basemapCameraPosition: BasemapCameraPosition, visibleRegion: VisibleRegion) {
                adapter?.setCurrentMapBounds(visibleRegion.latLngBounds)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_offline_mode_bottom_drawer, container, false)

        mRootView.findViewById<RecyclerView>(R.id.rvDataCarousel).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        // Single column is the starting style, so FullScreen first renders as a vertical list
        // until the grid button is pressed.
        mRootView.findViewById<Button>(R.id.btnStyleGrid).setSelected(false)
        mRootView.findViewById<Button>(R.id.btnStyleSingleCol).setSelected(true)
        mRootView.findViewById<ImageView>(R.id.ivExpandCarousel).setOnClickListener(this)
        mRootView.findViewById<ImageView>(R.id.ivCollapseCarousel).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnStyleGrid).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnStyleSingleCol).setOnClickListener(this)
        mHandler = Handler()
        mMapsContentObserver =  CacheMapContentObserver(mHandler)
        bottomDrawerState = arguments?.getInt(EXTRA_BOTTOM_DRAWER_STATE) ?: 0
        // Applied here, before onStart creates the adapter, so the adapter calls inside
        // changeDrawerState are skipped on this first pass. Only the views and layout params are
        // set.
        changeDrawerState(DrawerState.values()[bottomDrawerState])
        mGestureDetector = GestureDetector(activity, object : CustomGestureListener() {

            override fun onTouch(): Boolean {
                return false
            }

            // An upward swipe moves one step larger: Collapsed to Expanded, Expanded to
            // FullScreen. An upward swipe in FullScreen does nothing.
            override fun onSwipeUp(): Boolean {
                // Swipe to full
                when (mDrawerState) {
                    DrawerState.Expanded -> {
                        changeDrawerState(DrawerState.FullScreen)
                    }
                    DrawerState.Collapsed -> {
                        changeDrawerState(DrawerState.Expanded)
                    }
                    else -> {}
                }
                return false
            }

            // A downward swipe moves one step smaller: FullScreen to Expanded, Expanded to
            // Collapsed. A downward swipe in Collapsed does nothing.
            override fun onSwipeDown(): Boolean {
                when (mDrawerState) {
                    DrawerState.Expanded -> {
                        changeDrawerState(DrawerState.Collapsed)
                    }
                    DrawerState.FullScreen -> {
                        changeDrawerState(DrawerState.Expanded)
                    }
                    else -> {}
                }
                return false
            }

            override fun onDown(e: MotionEvent): Boolean {
                mScrollDistance = 0f
                return false
            }

            override fun onScroll(distanceX: Float, distanceY: Float): Boolean {
                return false
            }
        })

        // The listener returns the negation of the detector's result, so the header consumes a
        // touch exactly when the detector reports it unhandled.
        mRootView.findViewById<SwippeableRelativeLayout>(R.id.rlOfflineMapsCarouselHeader).setOnTouchListener { v, event -> !mGestureDetector!!.onTouchEvent(event) }
        mRootView.findViewById<SwippeableRelativeLayout>(R.id.rlOfflineMapsCarouselHeader).gestureDetector = mGestureDetector
        return mRootView
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context does not implement Listener.
        mListener = context as Listener
    }

    override fun onDetach() {
        super.onDetach()
        // The host is told about teardown before the reference is cleared, while mListener is
        // still set.
        mListener?.onTearDownOfflineModeBottomDrawerFragment()
        mListener = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the fragment reloads the list from the data model.
        setAdapter()
    }

    override fun onResume() {
        super.onResume()
        mListener?.onMapFragmentResume(mTileCacheManager)
        // Registered with notifyForDescendants true, so changes to any URI under the cached-map
        // content URI reach the observer.
        activity?.contentResolver?.registerContentObserver(BaseMapContract.CachedMap.CONTENT_URI, true, mMapsContentObserver as ContentObserver)
    }

    override fun onPause() {
        super.onPause()
        mMapsContentObserver?.let { activity?.contentResolver?.unregisterContentObserver(it) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivExpandCarousel -> {
                changeDrawerState(DrawerState.Expanded)
            }
            R.id.ivCollapseCarousel -> {
                changeDrawerState(DrawerState.Collapsed)
            }
            // Both style buttons live in llStyleView, which is shown only in FullScreen.
            // Re-entering FullScreen rebuilds the layout manager for the newly selected style.
            R.id.btnStyleGrid -> {
                mRootView.findViewById<Button>(R.id.btnStyleGrid).isSelected = true
                mRootView.findViewById<Button>(R.id.btnStyleSingleCol).isSelected = false
                changeDrawerState(DrawerState.FullScreen)

            }
            R.id.btnStyleSingleCol -> {
                mRootView.findViewById<Button>(R.id.btnStyleGrid).isSelected = false
                mRootView.findViewById<Button>(R.id.btnStyleSingleCol).isSelected = true
                changeDrawerState(DrawerState.FullScreen)
            }

        }
    }


    /**
     * The root's layout params are cast to RelativeLayout.LayoutParams, so the root must have been
     * inflated against a RelativeLayout container. rlExpandedView holds the list and is the part
     * that is resized.
     */
    private fun changeDrawerState(state: DrawerState) {
        val rlOfflineMapsCarousel: RelativeLayout.LayoutParams =
                mRootView.layoutParams as RelativeLayout.LayoutParams
        val lpRlExpandedView = mRootView.findViewById<RelativeLayout>(R.id.rlExpandedView).layoutParams
        var newState = state
        // Last restores the remembered state; any other value becomes the new remembered state.
        if (state == DrawerState.Last) {
            newState = lastState
        } else {
            lastState = state
        }

        when (newState) {

            DrawerState.Expanded -> {
                gone(mRootView.findViewById<ImageView>(R.id.ivExpandCarousel))
                show(mRootView.findViewById<ImageView>(R.id.ivCollapseCarousel))
                gone(mRootView.findViewById<LinearLayout>(R.id.llStyleView))
                rlOfflineMapsCarousel.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                rlOfflineMapsCarousel.setMargins(0,0,0,0)
                mRootView.layoutParams = rlOfflineMapsCarousel
                // Expanded animates the panel to the fixed drawer height. The list then becomes a
                // horizontal carousel with the large item height.
                animateDrawerView(resources.getDimensionPixelSize(R.dimen.offline_mode_drawer_height))
                mRootView.findViewById<RecyclerView>(R.id.rvDataCarousel).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                adapter?.updateStyle(resources.getDimensionPixelSize(R.dimen.offline_horizonal_recyclerview_large_height),false,true)
                adapter?.notifyDataSetChanged()

            }

            DrawerState.Collapsed -> {
                show(mRootView.findViewById<ImageView>(R.id.ivExpandCarousel))
                gone(mRootView.findViewById<ImageView>(R.id.ivCollapseCarousel))
                gone(mRootView.findViewById<LinearLayout>(R.id.llStyleView))
                rlOfflineMapsCarousel.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                rlOfflineMapsCarousel.setMargins(0,0,0,0)
                mRootView.layoutParams = rlOfflineMapsCarousel
                mRootView.findViewById<RecyclerView>(R.id.rvDataCarousel).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // Collapsed animates the panel down to 0 height, so only the header with the
                // expand icon stays visible. The adapter style is left as it was.
                animateDrawerView(0)
            }

            DrawerState.FullScreen -> {

                gone(mRootView.findViewById<ImageView>(R.id.ivExpandCarousel))
                show(mRootView.findViewById<ImageView>(R.id.ivCollapseCarousel))
                show(mRootView.findViewById<LinearLayout>(R.id.llStyleView))
                rlOfflineMapsCarousel.height = RelativeLayout.LayoutParams.MATCH_PARENT
                // The bottom margin keeps the full-screen drawer above the host's bottom tabs. It
                // falls back to 50 px when no listener is attached.
                rlOfflineMapsCarousel.setMargins(0,0,0,mListener?.getBottomTabHeight() ?: 50)
                mRootView.layoutParams = rlOfflineMapsCarousel
                lpRlExpandedView.height = RelativeLayout.LayoutParams.MATCH_PARENT
                mRootView.findViewById<RelativeLayout>(R.id.rlExpandedView).layoutParams = lpRlExpandedView
                val recyclerviewItemSpacing= resources.getDimensionPixelSize(R.dimen.spacing_bottom_sheet_items)
                // Item width comes from the panel's last measured width. For example, with a width
                // of 1080 and a spacing of 24, single column gives 1080 - 48 = 1032, and the
                // two-column grid gives 540 - 48 = 492.
                if (mRootView.findViewById<Button>(R.id.btnStyleSingleCol).isSelected) {
                    mRootView.findViewById<RecyclerView>(R.id.rvDataCarousel).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                    adapter?.updateStyle(mRootView.findViewById<RelativeLayout>(R.id.rlExpandedView).measuredWidth -(recyclerviewItemSpacing *2),true,false)
                    adapter?.notifyDataSetChanged()
                } else {
                    mRootView.findViewById<RecyclerView>(R.id.rvDataCarousel).layoutManager = GridLayoutManager(context, 2)
                    adapter?.updateStyle(mRootView.findViewById<RelativeLayout>(R.id.rlExpandedView).measuredWidth /2 -(recyclerviewItemSpacing *2),true,false)
                    adapter?.notifyDataSetChanged()
                }
            }

            else -> {}
        }


        mDrawerState = newState

    }

    private fun animateDrawerView(height: Int) {
        // The animation starts from the panel's current measured height, so switching between
        // states mid-animation continues from wherever the panel is.
        val animator = ValueAnimator.ofInt(mRootView.findViewById<RelativeLayout>(R.id.rlExpandedView).measuredHeight, height)
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val params = mRootView.findViewById<RelativeLayout>(R.id.rlExpandedView).layoutParams
            params.height = value
            // The layout params are reassigned on each frame so the view requests a new layout at
            // the interpolated height.
            mRootView.findViewById<RelativeLayout>(R.id.rlExpandedView).layoutParams = params
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The list is rebound once the panel reaches its final height, so items lay out
                // against the final size.
                adapter?.notifyDataSetChanged()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator.duration = 300
        animator.start()
    }

    private var adapter: OfflineModeAdapter? = null

    /**
     * Non-synchronizable maps are always listed, and synchronizable ones only once downloaded. For
     * example, a synchronizable map that is not yet downloaded is left out.
     */
    private fun getItemsForAdapter(): ArrayList<CachedBasemap> {
        val result = ArrayList<CachedBasemap>()
        for (cachedMap in mDataModel.allCachedMaps){
            if(!cachedMap.isSynchronizable)
                result.add(cachedMap)
            else if(cachedMap.isDownloaded)
                result.add(cachedMap)
        }
        return result
    }

    /**
     * The first call creates the adapter and attaches it to the RecyclerView. Later calls keep the
     * same adapter instance and replace its contents, so references held by the observer and the
     * camera callback stay valid.
     */
    private fun setAdapter() {
        if (adapter == null) {
            adapter = createAdapter()
            mRootView.findViewById<RecyclerView>(R.id.rvDataCarousel).adapter = adapter
        } else {
            adapter?.removeAll()
            adapter?.insertAll(getItemsForAdapter())
            adapter?.notifyDataSetChanged()
        }
    }

    fun refresh() {
        setAdapter()
    }

    fun createAdapter(): OfflineModeAdapter {
        // The initial search bounds come from MapController. Later bounds arrive through the
        // camera-idle callback set up in onCreate.
        return OfflineModeAdapter(getItemsForAdapter(), MapController.getLatLngBndsForSearching(), getRecyclerViewListener())
    }

    fun onItemClick(parcelable: CachedBasemap?) {
        // The location lock is released before zooming to the map's bounds. A map with no visible
        // region passes null to zoomTo.
        MapController.lockOnMyLocation(false)
        val latLngBounds = parcelable?.visibleRegion?.latLngBounds
        MapController.zoomTo(latLngBounds)
    }

    fun getRecyclerViewListener(): IHorizontalRecyclerviewListener {

        return object : IHorizontalRecyclerviewListener {
            override fun onRecyclerviewUnClick(rcPosition: Int) {}


            override fun onHeaderItemClick() {
            }

            override fun onCancelDownload(parcelable: CachedBasemap?) {}
            override fun onPauseDownload(parcelable: CachedBasemap) {}
            override fun onNonEmptyAdapter() {}
            override fun onEmptyAdapter() {}
            override fun onRecyclerviewClick(rcPosition: Int) {
                // The adapter is non-null here because this listener is only handed to the adapter
                // created in createAdapter.
                val parcelable = adapter!!.getItem(rcPosition)
                if (parcelable != null) {
                    onItemClick(parcelable as? CachedBasemap)
                }
            }

            override fun onMoreClick(position: Int) {
                // Remembered so the content observer can refresh this row after the dialog's
                // action updates the provider.
                lastPostition = position
                val fragmentManager = fragmentManager
                if (fragmentManager != null) {
                    val more = MoreListDialogForCachedMap.newInstance(adapter?.getItem(position), 0)
                    // The target fragment lets the dialog deliver its CachedMapListener and
                    // MoreListDialog.Listener callbacks to this fragment.
                    more.setTargetFragment(this@OfflineModeBottomDrawerFragment, 0)
                    more.show(fragmentManager, "MoreListDialogForCachedMap")
                }
            }
        }
    }

    /**
     * Hiding and showing the label are both persisted the same way, by passing the map to the
     * host's save callback. The cast throws for any Parcelable that is not a CachedBasemap.
     */
    override fun hideCachedMapLabel(cachedMap: Parcelable) {
        mListener?.onSaveBasemapCache(cachedMap as CachedBasemap)
    }

    override fun showCachedMapLabel(cachedMap: Parcelable) {
        mListener?.onSaveBasemapCache(cachedMap as CachedBasemap)
    }

    override fun goOffline(cachedMap: Parcelable?) {
    }

    override fun onConfirmCarouselObjectDelete(cachedMap: Parcelable) {
        // Deletion itself is left to the host. The list changes on the next refresh or setAdapter
        // call.
        mListener?.onDeleteCachedMap(cachedMap as CachedBasemap)
    }

    override fun onConfirmCarouselDeleteAll(type: Int) {}

    override fun onEditCarouselObject(cachedMap: Parcelable) {
        // true opens the host's detail screen in edit mode.
        mListener?.showOfflineCacheDetailFragment(cachedMap as CachedBasemap,true)
    }

    override fun onExportToGoogleEarth(parcelable: Parcelable) {

    }

    override fun onLocalDeleteCache(cachedMap: Parcelable) {
    }

    override fun reDownloadPressed(cachedBasemap: CachedBasemap) {
    }

}
