/*
 * Lets the user pick a map area and a range of zoom levels to save for offline use, and estimates
 * how many tiles and bytes that would take. Two tabs, high resolution and wide view topo, each set
 * their own zoom range, area slider scale and default layer selection. The area slider, the camera
 * callbacks from LegacyOfflineCacheManager and the tab listener all update the shared mZoomLevel
 * and mCurrentDepth. They then run adjustMaxDepth, setMaxDetail and calculateTileEstimate in that
 * order, and the download button passes the result to the hosting Listener.
 */
package com.mobile.basemap.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.add
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.CacheSize
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.gone
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager
import com.mobile.basemap.map.MapController
import com.mobile.basemap.show
import com.mobile.basemap.utils.BaseMapToast
import java.util.Locale
import javax.inject.Inject
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The host activity must implement Listener; most map work and layer lookups go through that
 * interface or through MapController.
 */
class CustomOfflineMapFragment : Fragment(), View.OnClickListener {
    private var mHandler: Handler? = null
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel
    /**
     * Registered in onResume and unregistered in onPause, so it only receives layer table changes
     * while the fragment is resumed.
     */
    private var mLayersContentObserver: LayersContentObserver? = null
    private var mListener: Listener? = null
    private var mTileCacheManager: LegacyOfflineCacheManager? = null
    /**
     * Layers marked for caching by loadLayerList. getTileEstimate and isWithinLimit use it, so it
     * drives every size and limit check.
     */
    private val mClickedList: MutableList<Layer> = ArrayList()
    /**
     * Every offline-capable layer offered in the current tab, whether or not it is selected;
     * startCache walks this list and keeps only layers whose shouldCache flag is set.
     */
    private var mLayerList: MutableList<Layer> = ArrayList()
    /**
     * Camera zoom the cache starts from. Its integer part is the lowest zoom level cached.
     */
    private var mZoomLevel  = 0f
    /**
     * Number of zoom levels cached, counted from mZoomLevel upward. Depth 6 at zoom 14 means
     * levels 14 to 19 before adjustMaxDepth clamps it.
     */
    private var mCurrentDepth = 6
    /**
     * Recomputed by adjustMaxDepth as the number of levels from the current zoom up to 18,
     * inclusive.
     */
    private var mMaximumDepth = 12
    /**
     * Per-area tile cap. isWithinLimit allows only 95% of it: 50000 / 100 * 95 = 47500 tiles.
     */
    private var mTileLimit = 50000
    /**
     * Cap on the summed tile count from getTileEstimate across all selected layers and overlays.
     */
    private val mTotalTileLimit = 500000
    private var mCacheSize: CacheSize? = null
    private var mCacheSizeReadable : String? = null
    /**
     * Estimated cache size in bytes, set by calculateTileEstimate and passed on when caching
     * starts.
     */
    private var mCacheSizeLong : Long = 0
    private var mMapBoundary: MapBoundary? = null

    /**
     * Listens for the two layer-loading actions that onResume registers through
     * LocalBroadcastManager. A successful load refreshes the layer list and estimate; a failure
     * builds a warning through BaseMapToast.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "action_layers_loaded") {
                reloadLayers()
            } else if (intent.action == "action_layers_failed") {
                BaseMapToast.makeText(
                    context,
                    getString(R.string.layer_load_warning),
                    Toast.LENGTH_SHORT
                )
            }
        }
    }

    /**
     * Dependencies must be injected before basemapDataModel is touched. Both tab selections are
     * reset to their defaults each time the fragment is created, so earlier choices do not carry
     * over.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity().applicationContext as BaseMap).netComponent.inject(this)
        basemapDataModel.saveSelectedHighResBaseMapOptionTypes(defaultListHighResSelected)
        basemapDataModel.saveSelectedWideViewTopoBaseMapOptionTypes(defaultListWideViewTopoSelected)
        // The arguments bundle is absent when the argument-less newInstance is used, so either
        // parcelable may be null.
        mMapBoundary = arguments?.getParcelable(EXTRA_MAP_BOUNDARY)
        mCacheSize = arguments?.getParcelable(EXTRA_CACHE_SIZE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_custom_offline_map, container, false)
    }

    /**
     * Sets initial labels, builds the tabs, wires the sliders and camera callbacks, then attaches
     * the tab listener. Because the listener is added after setupTabs, selecting the first tab on
     * creation does not fire it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHandler = Handler()
        mLayersContentObserver = LayersContentObserver(mHandler)
        requireView().findViewById<EditText>(R.id.etOfflineCacheName).setText(getString(R.string.offline_cache))
        requireView().findViewById<TextView>(R.id.tvZoomLevel).text = getString(R.string.zoom_depth_0)
        requireView().findViewById<TextView>(R.id.tvEstimatedFileSizeValue).text = getString(R.string.estimate_unknown)
        if (!basemapDataModel.hasPro()) {
            val tv = requireView().findViewById<TextView>(R.id.tvProSubscriptionRequired)
            // show() is an extension from com.mobile.basemap; onResume hides this label again once
            // hasPro() is true.
            tv.show()
        }
        setupTabs()
        calculateTileEstimate()
        requireView().findViewById<Button>(R.id.btnBack).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.mainFabMyLocation)
            .setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.fabLayers).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMoreInfo).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnDownload).setOnClickListener(this)

        updateDistanceLabel()

        requireView().findViewById<SeekBar>(R.id.sbMapArea)
            .setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
                // The area slider is stored inverted, so progress = max - (zoom - minZoom) * 100.
                // On the high-res tab (max 800, min 10), progress 300 gives 800 - 300 = 500, and
                // 500 / 100 + 10 = zoom 15. Moving the slider up lowers the zoom and widens the
                // area. Only user drags are handled here; the fromUser check ignores progress set
                // from code.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout) == null) return
                    if (fromUser) {
                        // Inverted map area progress of the slider
                        val maxProgress =
                            getMapAreaProgress()
                        val zoomMin =
                            if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).selectedTabPosition == TAB_POSITION_HIGH_RES) HIGH_RES_MIN_ZOOM else WIDE_VIEW_TOPO_MIN_ZOOM

                        // Convert progress to zoom level
                        val progressZoomLevel =
                            maxProgress / 100f + zoomMin

                        // Set the new zoom level
                        MapController.setZoom(progressZoomLevel)
                        // Must be stored before adjustMaxDepth, which reads mZoomLevel to cap the
                        // depth.
                        mZoomLevel= progressZoomLevel

                        // Adjust the maximum depth based on the current zoom level
                        adjustMaxDepth()

                        // Set the maximum detail based on the adjusted maximum depth
                        setMaxDetail()

                        // Update the map detail slider's progress
                        val maxViableDepth =
                            mZoomLevel.toInt() + mCurrentDepth - 13

                        requireView().findViewById<SeekBar>(R.id.sbMapDetail)
                            .setProgress(maxViableDepth)

                        // Finally, calculate the tile estimate
                        calculateTileEstimate()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Intentionally left empty
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Intentionally left empty
                }
            })

        // The detail slider only displays the depth chosen by setMaxDetail; the user cannot drag
        // it.
        requireView().findViewById<SeekBar>(R.id.sbMapDetail).isEnabled = false
        mTileCacheManager =
            LegacyOfflineCacheManager.getInstance(object : ICameraUpdateListener {
                // Runs when the camera moves, for example after a pinch zoom. It brings the area
                // slider in line with the new zoom, the reverse of onProgressChanged. At maxZoom
                // 15.5 on the high-res tab, (15.5 - 10) * 100 = 550, so the slider progress
                // becomes 800 - 550 = 250. The isAdded check stops requireView from throwing once
                // the fragment has left its activity.
                override fun onCameraUpdate(maxZoom: Float) {
                    if(!isAdded){
                        return
                    }
                    if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout) == null) return

                    updateDistanceLabel()
                    setMapAreaProgress(
                        if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).selectedTabPosition == TAB_POSITION_HIGH_RES)
                            (((maxZoom - HIGH_RES_MIN_ZOOM ) * 100).roundToInt())
                        else
                            (((maxZoom - WIDE_VIEW_TOPO_MIN_ZOOM ) * 100).roundToInt()))
                    requireView().findViewById<TextView>(R.id.tvZoomLevel).text =
                        String.format(Locale.US, getString(R.string.zoom_level), maxZoom.toInt().toString())
                    // The zoom is stored after the slider is set and before the depth is
                    // recomputed, because adjustMaxDepth and setMaxDetail both read mZoomLevel.
                    mZoomLevel = maxZoom


                    adjustMaxDepth()
                    setMaxDetail()
                    requireView().findViewById<SeekBar>(R.id.sbMapDetail).progress =
                        mZoomLevel.toInt() +mCurrentDepth-13
                    calculateTileEstimate()


                }

                // The idle callback is not used; all work happens in onCameraUpdate.
                override fun onCameraIdle(
                    basemapCameraPosition: BasemapCameraPosition,
                    visibleRegion: VisibleRegion
                ) {
                }
            })
        requireView().findViewById<EditText>(R.id.etOfflineCacheName)
            .addTextChangedListener(object : TextWatcher {
                // Any edit to the name field makes the cursor visible again after a Done action
                // hid it.
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    requireView().findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = true
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    requireView().findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = true
                }

                override fun afterTextChanged(s: Editable) {
                    requireView().findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = true
                }
            })
        // Hides the cursor on Done. Returning false lets the system keep its default Done
        // handling, such as closing the keyboard.
        requireView().findViewById<EditText>(R.id.etOfflineCacheName).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = false
            }
            false
        }

        if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout) == null) return

        requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout)
            .addOnTabSelectedListener(object : OnTabSelectedListener {
                // Switching tab resets the zoom and the area slider scale so the range always ends
                // at 18. High res spans 10 plus 800 / 100 levels, and wide view topo spans 6 plus
                // 1200 / 100 levels. setMaxMinPreferencesBasedOnTab reads the newly selected
                // position, so it must run after the tab change.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        TAB_POSITION_HIGH_RES -> {
                            setTabsRoundedBackgroundState(
                                R.drawable.left_tab_selected_offline_cache,
                                R.drawable.right_tab_unselected_offline_cache
                            )
                            mTileLimit= 50000
                            MapController.setZoom(14f)
                            setMaxMinPreferencesBasedOnTab()
                            requireView().findViewById<SeekBar>(R.id.sbMapArea).max = 800
                            // Option type id 7006 matches the high-res default in
                            // defaultListHighResSelected.
                            mListener!!.setTemporaryBaseMapOptionType(7006)
                            reloadLayers()
                        }

                        TAB_POSITION_WIDE_VIEW_TOPO -> {
                            setTabsRoundedBackgroundState(
                                R.drawable.left_tab_unselected_offline_cache,
                                R.drawable.right_tab_selected_offline_cache
                            )
                            mTileLimit= 50000
                            MapController.setZoom(12f)
                            setMaxMinPreferencesBasedOnTab()
                            requireView().findViewById<SeekBar>(R.id.sbMapArea).max = 1200
                            // The saved wide-view selection falls back to the defaults when it is
                            // null or empty, so index 0 always exists here.
                            var wideViewTopoBaseMapOptionTypes =
                                basemapDataModel.selectedWideViewTopoBaseMapOptionTypes
                            if (wideViewTopoBaseMapOptionTypes == null || wideViewTopoBaseMapOptionTypes.isEmpty()) {
                                wideViewTopoBaseMapOptionTypes =
                                    ArrayList(defaultListWideViewTopoSelected)
                            }
                            // Option ids are stored as strings; toInt throws if the first entry is
                            // not numeric.
                            mListener!!.setTemporaryBaseMapOptionType(wideViewTopoBaseMapOptionTypes[0].toInt())
                            reloadLayers()
                        }
                    }
                    requireView().findViewById<SeekBar>(R.id.sbMapDetail).max = 6
                    // Gives the cache manager the zoom left after the tab's setZoom call.
                    if (mTileCacheManager != null) mTileCacheManager!!.onCameraMove(
                        MapController.currentZoomLevel
                    )
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })

        if (requireView().findViewById<SeekBar>(R.id.sbMapArea) == null) return
        if (requireView().findViewById<SeekBar>(R.id.sbMapDetail) == null) return


        // Initial state matches the high-res tab. Progress 400 of 800 gives 800 - 400 = 400, and
        // 400 / 100 + 10 = 14, the same as this zoom. Setting progress from code has fromUser
        // false, so the slider listener ignores it.
        MapController.setZoom(14f)
        mZoomLevel = 14f

        requireView().findViewById<SeekBar>(R.id.sbMapArea).max = 800
        requireView().findViewById<SeekBar>(R.id.sbMapArea).progress = requireView().findViewById<SeekBar>(R.id.sbMapArea).max/2
        requireView().findViewById<SeekBar>(R.id.sbMapDetail).max = 6

        if (mListener != null) mListener!!.setTemporaryBaseMapOptionType(7006)

    }


    /**
     * When the host is recreated with saved state, this screen pops itself off the back stack
     * instead of restoring.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState?.takeIf { activity != null } != null) {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    override fun onStart() {
        super.onStart()
        if (mListener != null) mListener!!.setupMapCacheScreen(true)
        // Zoom preferences are set again on every start, because onDetach resets the minimum and
        // other screens may change them.
        setMaxMinPreferencesBasedOnTab()
    }

    /**
     * These bounds match the tab constants: tab 0 lets the camera zoom from 10 to 18, any other
     * tab from 6 to 18. A missing tab layout falls into the wider range.
     */
    private fun setMaxMinPreferencesBasedOnTab(){
        val offlineCacheDetailsTabLayout = requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout)
        if (offlineCacheDetailsTabLayout != null && offlineCacheDetailsTabLayout.selectedTabPosition == 0) {
            MapController.setMinZoomPreference(10.0f)
            MapController.setMaxZoomPreference(18f)
        }else{
            MapController.setMinZoomPreference(6.0f)
            MapController.setMaxZoomPreference(18.0f)
        }
    }

    /**
     * Undoes the slider inversion and gives (zoom - minZoom) * 100. For example, max 1200 with
     * progress 200 gives 1000.
     */
    private fun getMapAreaProgress() : Int {
        return (requireView().findViewById<SeekBar>(R.id.sbMapArea).max - requireView().findViewById<SeekBar>(R.id.sbMapArea).progress)
    }

    /**
     * Inverse of getMapAreaProgress. Passing 550 on a slider with max 800 stores 250.
     */
    private fun setMapAreaProgress(newProgress: Int){
        val sbMapAreaMax = requireView().findViewById<SeekBar>(R.id.sbMapArea).max
        requireView().findViewById<SeekBar>(R.id.sbMapArea).progress = sbMapAreaMax - newProgress
    }

    /**
     * Shows the estimated size next to the device's total internal storage. It colours the bar by
     * the estimate's share of that storage: below 50% green, 50 to 99% yellow, and 100% or more
     * red. For example, 2 GB of 64 GB rounds to 3%, so the bar is green.
     */
    private fun loadFileSizeAndAvailableSpace() {
        // Returns early when the view is gone, because this also runs from delayed callbacks.
        if(view?.findViewById<ProgressBar>(R.id.pbEstimatedFileSize) == null) return
        requireView().findViewById<TextView>(R.id.tvEstimatedFileSizeValue).text = String.format(
            Locale.US,
            getString(R.string.available_storage_formatted),
            mCacheSizeReadable, FileUtil.getTotalInternalMemorySize()
        )
        val progress = ((mCacheSizeLong.toDouble() / FileUtil.getTotalInternalMemorySizeAsLong() * 100).roundToInt())
        if (progress in 0..49) requireView().findViewById<ProgressBar>(R.id.pbEstimatedFileSize)
            .progressTintList = ColorStateList.valueOf(Color.GREEN) else if (50 <= progress && progress < 100) requireView().findViewById<ProgressBar>(
            R.id.pbEstimatedFileSize
        ).progressTintList = ColorStateList.valueOf(Color.YELLOW) else requireView().findViewById<ProgressBar>(R.id.pbEstimatedFileSize).progressTintList =
            ColorStateList.valueOf(
                Color.RED
            )
        requireView().findViewById<ProgressBar>(R.id.pbEstimatedFileSize).progress = progress
    }

    /**
     * The cast throws ClassCastException if the host does not implement Listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as Listener
        if (mListener != null) mListener!!.onSetupCustomOfflineMapFragment()
    }

    override fun onDetach() {
        super.onDetach()
        // Removes the zoom floor set by setMaxMinPreferencesBasedOnTab so the rest of the map is
        // not limited by it.
        MapController.setMinZoomPreference(0f)
        if (mListener != null) {
            mListener!!.onTeardownCustomOfflineMapFragment()
        }
    }

    /**
     * Adds the high-res tab first and the wide-view topo tab second, matching
     * TAB_POSITION_HIGH_RES and TAB_POSITION_WIDE_VIEW_TOPO. It then gives the left tab the
     * selected background to match the default selection.
     */
    private fun setupTabs() {
        if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout) == null) return

        requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout)
            .addTab(requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).newTab().setText(getString(R.string.high_res_custom_offline_map)))
        requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout)
            .addTab(requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).newTab().setText(getString(R.string.wide_view_topo_custom_offline_map)))
        setTabsRoundedBackgroundState(
            R.drawable.left_tab_selected_offline_cache,
            R.drawable.right_tab_unselected_offline_cache
        )
    }

    /**
     * TabLayout's first child holds the individual tab views, and setting a background drawable
     * can replace a view's padding with the drawable's own. Each tab's padding is read first and
     * put back afterwards so the tab keeps its size. Missing tabs are skipped.
     */
    private fun setTabsRoundedBackgroundState(idLeft: Int, idRight: Int) {
        if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout) == null) return

        val tabs = requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).getChildAt(0) as ViewGroup
        val firstTab = tabs.getChildAt(0)
        val secondTab = tabs.getChildAt(1)
        if (firstTab != null) {
            val paddingStart = firstTab.paddingStart
            val paddingTop = firstTab.paddingTop
            val paddingEnd = firstTab.paddingEnd
            val paddingBottom = firstTab.paddingBottom
            ViewCompat.setBackground(
                firstTab,
                AppCompatResources.getDrawable(firstTab.context, idLeft)
            )
            ViewCompat.setPaddingRelative(
                firstTab,
                paddingStart,
                paddingTop,
                paddingEnd,
                paddingBottom
            )
        }
        if (secondTab != null) {
            val paddingStart = secondTab.paddingStart
            val paddingTop = secondTab.paddingTop
            val paddingEnd = secondTab.paddingEnd
            val paddingBottom = secondTab.paddingBottom
            ViewCompat.setBackground(
                secondTab,
                AppCompatResources.getDrawable(secondTab.context, idRight)
            )
            ViewCompat.setPaddingRelative(
                secondTab,
                paddingStart,
                paddingTop,
                paddingEnd,
                paddingBottom
            )
        }
    }

    /**
     * Builds the cache request. It needs at least one layer and one selected layer. Every layer
     * flagged shouldCache is kept, plus each overlay it names. The overlay is looked up through
     * the Listener, disabled, and added only once, matched by id. Nothing is sent when the visible
     * region cannot be computed.
     */
    private fun startCache() {
        if (mLayerList == null || mLayerList.isEmpty()) {
            // No layers to cache
            BaseMapToast.makeText(context, getString(R.string.layer_load_warning), Toast.LENGTH_SHORT)
            return
        }

        if (mClickedList.isEmpty()) {
            // No selected layers to cache
            BaseMapToast.makeText(context, getString(R.string.layer_load_warning), Toast.LENGTH_SHORT)
            return
        }

        val mSelectedLayerList: MutableList<Layer> = ArrayList()

        for (layer in mLayerList) {
            if (layer.shouldCache()) {
                mSelectedLayerList.add(layer)
                val overlayLayerId = layer.overlayLayerId
                if (overlayLayerId != null) {
                    if (overlayLayerId > 0) {
                        var lFound: Layer? = null
                        if (mListener != null) {
                            lFound = mListener!!.getLayerById(overlayLayerId.toString())
                        }
                        if (lFound != null) {
                            if (!isAlreadyAdded(
                                    mSelectedLayerList,
                                    lFound
                                )
                            ) {
                                lFound.setEnabled(false)
                                mSelectedLayerList.add(lFound)
                            }
                        }
                    }
                }
            }
        }
        if (visibleRegion != null) {
            val minMax = getMinMax()
            // Despite its name, this list holds the id of each selected layer parsed as an Int;
            // toInt throws on a non-numeric id.
            val zoomLevels = ArrayList<Int>()
            for (layer in mSelectedLayerList) {
                val layerId = layer.id
                zoomLevels.add(layerId.toInt())
            }
            if (mListener != null) {
                // A null map boundary is sent as local id 0 and a missing cache size title as
                // "Custom". The last argument is the highest zoom level to cache, from getMinMax.
                mListener!!.onStartMapCacheProcess(
                    CachedBasemap.newInstance(
                        visibleRegion!!,
                        minMax[0],
                        minMax[1],
                        zoomLevels,
                        ArrayList(mSelectedLayerList),
                        requireView().findViewById<EditText>(R.id.etOfflineCacheName).text.toString(),
                        if(mMapBoundary == null) 0 else mMapBoundary!!.localId,
                        mCacheSize?.title?:"Custom",
                    ),
                    requireView().findViewById<EditText>(R.id.etOfflineCacheName).text.toString(),
                    mCacheSizeLong,
                    minMax[1]
                )
            }
        }
    }

    /**
     * Returns the minimum and maximum zoom levels to cache, based on the current zoom and depth.
     */
    private fun getMinMax(): IntArray {
        // Both ends are inclusive. Zoom 14.6 with depth 3 gives [14, 16].
        val zMin = mZoomLevel.toInt()
        return intArrayOf(zMin, zMin + mCurrentDepth - 1)
    }

    /**
     * Compares by id, not by object, so a copy of a layer already in the list counts as added.
     */
    private fun isAlreadyAdded(layers: List<Layer>, layer: Layer): Boolean {
        for (l in layers) {
            if (layer.id == l.id) return true
        }
        return false
    }

    /**
     * Registers the layer observer and broadcast receiver, which onPause unregisters, and reloads
     * layers so selections added elsewhere appear. The Pro label is hidden here as well, so a
     * subscription bought while the screen was paused takes effect on return.
     */
    override fun onResume() {
        super.onResume()
        if (mLayersContentObserver != null) {
            requireActivity().contentResolver.registerContentObserver(
                BaseMapContract.Layers.CONTENT_URI, true,
                mLayersContentObserver!!
            )
        }
        if (mListener != null) mListener!!.onMapFragmentResume(mTileCacheManager)
        if (mLayerList != null) reloadLayers()
        if (basemapDataModel.hasPro()) {
            requireView().findViewById<TextView>(R.id.tvProSubscriptionRequired).gone()
        }
        MapController.setDefaultRotation()
            activity?.let{
                LocalBroadcastManager.getInstance(it)
                    .registerReceiver(mBroadcastReceiver, IntentFilter("action_layers_loaded").add("action_layers_failed"))
            }
    }

    /**
     * Rebuilds both lists from the Listener's layers, keeping only offline-capable layers. Type 5
     * layers are selected when their id appears in the current tab's saved selection, or in the
     * defaults when that is empty. Other types are selected when active. Every entry must be
     * non-null, because the !! throws otherwise. Duplicates are skipped with contains.
     */
    private fun loadLayerList(layersForCaching: List<Layer?>) {
        if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout) == null) return

        mClickedList.clear()
        if (mLayerList != null) mLayerList.clear()
        if (mLayerList == null) return
        for (i in layersForCaching.indices) {
            if (layersForCaching[i]!!.isAvailableOffline()) {
                val layer = layersForCaching[i]
                if (!mLayerList.contains(layer)) {
                    mLayerList.add(layer!!)
                    if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).selectedTabPosition == 0) {
                        var listSelectedHighRes =
                            basemapDataModel.selectedHighResBaseMapOptionTypes
                        if (listSelectedHighRes == null || listSelectedHighRes.isEmpty()) {
                            listSelectedHighRes = ArrayList(defaultListHighResSelected)
                        }
                        if (layer.type == 5 && listSelectedHighRes.contains(layer.id) || layer.type != 5 && layer.isActive) {
                            layer.setShouldCache(true)
                            mClickedList.add(layer)
                        } else layer.setShouldCache(false)
                    } else {
                        var listSelectedWideViewTopo =
                            basemapDataModel.selectedWideViewTopoBaseMapOptionTypes
                        if (listSelectedWideViewTopo == null || listSelectedWideViewTopo.isEmpty()) {
                            listSelectedWideViewTopo =
                                ArrayList(defaultListWideViewTopoSelected)
                        }
                        if (layer.type == 5 && listSelectedWideViewTopo.contains(layer.id) || layer.type != 5 && layer.isActive) {
                            layer.setShouldCache(true)
                            mClickedList.add(layer)
                        } else layer.setShouldCache(false)
                    }
                }
            }
        }
    }

    /**
     * If the Listener or its layer list is missing, the previous lists are kept, but the estimate
     * is still recomputed.
     */
    private fun reloadLayers() {
        val layersForCaching = if (mListener != null) mListener!!.getLayersForCaching() else null
        if (layersForCaching != null) loadLayerList(layersForCaching)
        calculateTileEstimate()
    }

    override fun onPause() {
        super.onPause()
        if (mLayersContentObserver != null) {
            requireActivity().contentResolver.unregisterContentObserver(mLayersContentObserver!!)
        }
        activity?.let {
            LocalBroadcastManager.getInstance(
                it
            ).unregisterReceiver(mBroadcastReceiver)
        }
    }

    /**
     * Clears the cache window flag that the two-argument newInstance set.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mListener != null) mListener!!.setupMapCacheScreen(false)
        MapController.setCacheWindowShown(false)
    }


    /**
     * Checks the selected area against the tile count, storage and total tile limits.
     *
     * @return true if the area is within all limits, false otherwise.
     */
    private fun isWithinLimit(): Boolean {
        // Checks the zoom range from mZoomLevel and mCurrentDepth, with the top capped at 18.
        var zMin = mZoomLevel.toInt()
        var zMax = zMin + mCurrentDepth - 1
        // adjustMaxDepth also lowers mCurrentDepth. The local zMax becomes zMin + (18 - zMin),
        // which is 18.
        if (zMax > 18){
            adjustMaxDepth()
            zMax = zMin + (18-zMin)
        }

        if (zMin > zMax) zMin = zMax
        val max = FileUtil.getTotalInternalMemorySizeAsLong()
        // Check for vector
        var isVectorTime = false
        // Whether any selected layer has id 7006, 7007 or 7009 decides whether the zoom 16 cap
        // below is applied.
        for (layer in mClickedList) {
            if (layer.id == "7006" || layer.id == "7007" || layer.id == "7009"
            ) {
                isVectorTime = true
                break
            }
        }

        //estimate file size
        val vr = visibleRegion ?: return false
        val estimate = getTileEstimate(vr)

        // If no selected layer matches those ids, the tile count only covers zoom 16 and below. A
        // range starting above 16 collapses to the single level 16.
        if (!isVectorTime) {
            if (zMax > 16) zMax = 16
            if (zMin > 16) zMax = 16.also { zMin = it }
        }

        // All three checks must pass. The area's tiles must be at most 95% of mTileLimit (47500
        // for 50000). The estimated bytes must be at most 95% of total internal storage. The
        // summed tile count must be below mTotalTileLimit.
        return LegacyOfflineCacheManager.estimateTileCountOfArea(vr, zMin, zMax) <= mTileLimit / 100 * 95 && estimate.first <= (max / 100 * 95) && estimate.second < mTotalTileLimit
    }

    /**
     * Allows depth up to zoom 18. At zoom 14: 18 - 14 + 1 = 5 levels (14 to 18). A larger current
     * depth is cut down to this.
     */
    private fun adjustMaxDepth(){
        mMaximumDepth= 18-mZoomLevel.toInt() + 1
        mCurrentDepth = min(mMaximumDepth, mCurrentDepth)
        requireView().findViewById<TextView>(R.id.tvZoomDepth).setText(
            String.format(
                Locale.US,
                getString(R.string.zoom_depth),
                mCurrentDepth.toString()
            )
        )
    }

    /**
     * First raises the depth while the area is within limits and below the maximum, then lowers it
     * until the limits pass or depth reaches 1. The first loop can stop one level too high; the
     * second loop brings it back. Each isWithinLimit call recomputes the estimate, so this can run
     * several full estimates per update.
     */
    private fun setMaxDetail() {
        while (isWithinLimit() && mCurrentDepth < mMaximumDepth) {
            mCurrentDepth++
            requireView().findViewById<TextView>(R.id.tvZoomDepth).setText(
                String.format(
                    Locale.US,
                    getString(R.string.zoom_depth),
                    mCurrentDepth.toString()
                )
            )
        }
        while (!isWithinLimit() && mCurrentDepth > 1) {
            mCurrentDepth--
            requireView().findViewById<TextView>(R.id.tvZoomDepth).setText(
                String.format(
                    Locale.US,
                    getString(R.string.zoom_depth),
                    mCurrentDepth.toString()
                )
            )

        }
    }

    /**
     * Converts the screen positions of two marker views to map coordinates and shows their
     * great-circle distance in meters, converted by UomManager to the user's unit. The label is
     * blanked if either point cannot be converted.
     */
    private fun updateDistanceLabel() {
        val startLocation = IntArray(2)
        val endLocation = IntArray(2)
        requireView().findViewById<View>(R.id.vDistanceStart).getLocationOnScreen(startLocation)
        requireView().findViewById<View>(R.id.vDistanceEnd).getLocationOnScreen(endLocation)
        val startLatLng =
            MapController.latLngFromScreenLocation(Point(startLocation[0], startLocation[1]))
        val endLatLng =
            MapController.latLngFromScreenLocation(Point(endLocation[0], endLocation[1]))
        if (startLatLng != null && endLatLng != null) {
            val distance = SphericalUtil.computeDistanceBetween(startLatLng, endLatLng)
            requireView().findViewById<TextView>(R.id.tvMiles).text =
                UomManager.getInstance().getDistance(distance)
                    .toString() + " " + UomManager.getInstance().getDistanceUnitText()
        } else {
            requireView().findViewById<TextView>(R.id.tvMiles).text = ""
        }
    }


    /**
     * Returns a pair: the first value is used as the byte size and the second as the tile count.
     * Mapbox vector layers, and non-basemap layers when vector caching is on, are capped at zoom
     * 16 in the same way as in isWithinLimit.
     */
    private fun getEstimatedBytesForLayer(layer: Layer, visibleRegion: VisibleRegion?): Pair<Long, Long> {
        var minZoom = mZoomLevel.toInt()
        var maxZoom = mZoomLevel.toInt() + mCurrentDepth - 1

        // Vector tiles are limited to zoom 16
        if (layer.isMapBoxVector || (basemapDataModel.isVectorCacheEnabled && !layer.isBasemap)) {
            if (maxZoom > 16) maxZoom = 16
            if (minZoom > 16) minZoom = 16.also { maxZoom = it }
        }

        // Crop the visible region to fit the local extent
        var localizedVisibleRegion = visibleRegion
        // A layer with an extent is only estimated over the part of the region it covers. If the
        // two do not overlap, the layer adds nothing.
        if (layer.extent != null) {
            localizedVisibleRegion = layer.extent.getIntersectionWith(localizedVisibleRegion)
            if (localizedVisibleRegion == null) {
                return Pair.create(0L, 0L)
            }
        }

        // Return the estimated cache size
        return LegacyOfflineCacheManager.estimateTileCacheSize(
            localizedVisibleRegion,
            minZoom,
            maxZoom,
            if (basemapDataModel.isVectorCacheEnabled) layer.hmVectorTileSize else layer.tileMap
        )
    }

    /**
     * Sums the estimates of every selected layer. Each overlay id above 0 is added once, even when
     * several layers share it. If the Listener cannot find the overlay, the layer's own estimate
     * is added a second time in its place. The Listener must be set, because it is dereferenced
     * with !! here.
     */
    private fun getTileEstimate(vr: VisibleRegion): Pair<Long, Long> {
        var size = 0L
        var tileSize = 0L
        val overlayLayers = HashSet<Int>()

        for (layer in mClickedList) {
            val layerEstimate = getEstimatedBytesForLayer(layer, vr)

            size += layerEstimate.first
            tileSize += layerEstimate.second

            val overlayLayerId = layer.overlayLayerId
            if (overlayLayerId != null && overlayLayerId > 0 && !overlayLayers.contains(overlayLayerId)) {
                overlayLayers.add(overlayLayerId)

                val overlay = mListener!!.getLayerById(overlayLayerId.toString())
                if (overlay != null) {
                    val overlayEstimate = getEstimatedBytesForLayer(overlay, vr)

                    size += overlayEstimate.first
                    tileSize += overlayEstimate.second
                } else {
                    // Overlay not found, use the same size as the original layer
                    size += layerEstimate.first
                    tileSize += layerEstimate.second
                }
            }
        }

        return Pair.create(size, tileSize)
    }

    /**
     * Based on the current visible region (per tab), the call will estimate the tile count and local storage usage
     */
    private fun calculateTileEstimate() {
        // The estimate needs the viewport laid out so that the marker views have real screen
        // positions.
        if (requireView().findViewById<RelativeLayout>(R.id.lytMapCacheViewPort) == null) return

        // Not laid out yet; retry shortly
        if (requireView().findViewById<RelativeLayout>(R.id.lytMapCacheViewPort).right == 0) {
            // Retries every 100 ms until the viewport has a width. On each retry the high-res
            // tab's area slider is reset to its midpoint, which is zoom 14. A retry does nothing
            // if the view is gone by then.
            Handler().postDelayed({
                if (view == null) return@postDelayed
                calculateTileEstimate()

                if (requireView().findViewById<SeekBar>(R.id.sbMapArea) == null) return@postDelayed

                if (requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout) != null && requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).selectedTabPosition == 0) {
                    requireView().findViewById<SeekBar>(R.id.sbMapArea).progress =
                        requireView().findViewById<SeekBar>(R.id.sbMapArea).max/2
                }
            }, 100)
            return
        }
        // The region comes from the Listener; if it is missing, the labels keep their last values.
        val vr = visibleRegion ?: return
        val estimate = getTileEstimate(vr)

        // Stored for startCache and the storage bar; only the byte half of the pair is kept.
        mCacheSizeLong = estimate.first
        mCacheSizeReadable = FileUtil.bytesToHuman(mCacheSizeLong)
        updateDistanceLabel()

        requireView().findViewById<TextView>(R.id.tvZoomLevel).text =
            String.format(Locale.US, getString(R.string.zoom_level), mZoomLevel.toInt().toString())
        requireView().findViewById<TextView>(R.id.tvZoomDepth).text =
            String.format(Locale.US, getString(R.string.zoom_depth), mCurrentDepth.toString())
        // Needs mCacheSizeReadable and mCacheSizeLong set above before it formats the storage
        // line.
        loadFileSizeAndAvailableSpace()
    }

    /**
     * Get visible region
     *
     * @return screen view visible region
     */
    val visibleRegion: VisibleRegion?
        get() {
            // Reads the screen position of four corner marker views and converts each to a LatLng
            // through the Listener. The bounds are built from the bottom-left and top-right
            // corners only. The result is null when the Listener is missing or any corner cannot
            // be converted.
            val topRightLocation = IntArray(2)
            val topLeftLocation = IntArray(2)
            val bottomRightLocation = IntArray(2)
            val bottomLeftLocation = IntArray(2)
            requireView().findViewById<View>(R.id.topRight).getLocationOnScreen(topRightLocation)
            requireView().findViewById<View>(R.id.topLeft).getLocationOnScreen(topLeftLocation)
            requireView().findViewById<View>(R.id.bottomRight).getLocationOnScreen(bottomRightLocation)
            requireView().findViewById<View>(R.id.bottomLeft).getLocationOnScreen(bottomLeftLocation)
            val topLeft =
                mListener?.latLngFromScreenLocation(Point(topLeftLocation[0], topLeftLocation[1]))
            val topRight =
                mListener?.latLngFromScreenLocation(Point(topRightLocation[0], topRightLocation[1]))
            val bottomLeft =
                mListener?.latLngFromScreenLocation(Point(bottomLeftLocation[0], bottomLeftLocation[1]))
            val bottomRight =
                mListener?.latLngFromScreenLocation(Point(bottomRightLocation[0], bottomRightLocation[1]))
            if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
                val bounds = LatLngBounds.Builder()
                bounds.include(bottomLeft).include(topRight)
                return VisibleRegion(bottomLeft, bottomRight, topLeft, topRight, bounds.build())
            }
            return null
        }

    /**
     * Handles every button click, since onViewCreated sets this fragment as the click listener for
     * each of them.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                // Pops the back stack and also calls the teardown callback, which onDetach will
                // call again.
                requireActivity().supportFragmentManager.popBackStack()
                if (mListener != null) {
                    mListener!!.onTeardownCustomOfflineMapFragment()
                }
            }

            R.id.btnDownload -> {
                // Without Pro, the subscription dialog opens instead of the download.
                if (basemapDataModel.hasPro()) {
                    startCache()
                } else {
                    if (mListener != null) mListener!!.launchProSubscriptionRequiredDialog(
                        null,
                        null
                    )
                }
            }

            R.id.ivMoreInfo -> if (mListener != null) mListener!!.launchMoreInfoCustomOfflineCacheDialog()

            // Sends the zoom levels the cache would cover, for example [14, 15, 16] for getMinMax
            // of [14, 16]. With depth 1 both ends match, so only the truncated zoom is sent. The
            // mode is 3 on the high-res tab and 4 otherwise.
            R.id.fabLayers -> {
                val zoomLevelsList = ArrayList<Int>()
                val zoomArrayInts = getMinMax()

                if (zoomArrayInts[0] < zoomArrayInts[1]) {
                    for (i in zoomArrayInts[0]..zoomArrayInts[1]) {
                        zoomLevelsList.add(i)
                    }
                } else {
                    zoomLevelsList.add(zoomArrayInts[0])
                }

                val offlineCacheDetailsTabLayout = requireView().findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout)
                if (offlineCacheDetailsTabLayout != null && offlineCacheDetailsTabLayout.selectedTabPosition == 0) {
                    if (mListener != null) mListener!!.onLayersClick(
                        3,
                        zoomLevelsList
                    )
                } else {
                    if (mListener != null) mListener!!.onLayersClick(
                        4,
                        zoomLevelsList
                    )
                }
            }

            R.id.mainFabMyLocation -> if (mListener != null) mListener!!.centerOnMyLocation(true)
        }
    }



    /**
     * When the layer table changes, it reorders mLayerList so layers with id 10 or 13 come first.
     * The rest keep their order. Among the moved layers, each one goes in front of the previous
     * one.
     */
    inner class LayersContentObserver(handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            if (mLayerList != null) {
                val logos = ArrayList<Layer>()
                for (layer in mLayerList) {
                    if (layer.id == 10.toString() || layer.id == 13.toString()
                    ) logos.add(0, layer) else logos.add(
                        layer
                    )
                }
                mLayerList.clear()
                mLayerList.addAll(logos)
            }
        }
    }

    /**
     * Callbacks the host activity provides. The fragment relies on it for map coordinates, layer
     * lookup, dialogs and starting the cache job.
     */
    interface Listener {
        fun onSetupCustomOfflineMapFragment()
        fun onTeardownCustomOfflineMapFragment()
        fun onStartMapCacheProcess(baseMapTileInfo: CachedBasemap, cacheName: String, cacheSizeBytes: Long, maxRasterCacheZoom: Int)
        fun onMapFragmentResume(tileCacheManager: LegacyOfflineCacheManager?)
        fun onLayersClick(modeStandardMap: Int, zoomLevels: ArrayList<Int>)
        /**
         * May return null; reloadLayers then keeps the current layer lists.
         */
        fun getLayersForCaching(): List<Layer?>?
        fun getLayerById(id: String): Layer?
        fun latLngFromScreenLocation(point: Point): LatLng?
        fun setTemporaryBaseMapOptionType(basemapOptionTypeId: Int)
        fun centerOnMyLocation(animate: Boolean)
        fun setupMapCacheScreen(turnOn: Boolean)
        fun launchProSubscriptionRequiredDialog(message: String?, rightButtonText: String?)
        fun launchMoreInfoCustomOfflineCacheDialog()
    }

    companion object {
        const val TAG = "CustomOfflineMapFragment"
        private const val TAB_POSITION_HIGH_RES = 0
        private const val TAB_POSITION_WIDE_VIEW_TOPO = 1
        private const val HIGH_RES_MIN_ZOOM = 10
        private const val WIDE_VIEW_TOPO_MIN_ZOOM = 6
        private const val EXTRA_MAP_BOUNDARY = "extra_map_boundary"
        private const val EXTRA_CACHE_SIZE = "extra_cache_size"
        private const val CUSTOM_MAP_MAX_ZOOM_LEVEL = 18

        /**
         * Shared and mutable. onCreate saves these as the tab selections, and loadLayerList and
         * the tab listener fall back to them when a saved list is empty.
         */
        var defaultListHighResSelected: ArrayList<String> = arrayListOf("7006")
        var defaultListWideViewTopoSelected: ArrayList<String> = arrayListOf("7005")

        /**
         * Sets no arguments; onCreate then leaves the map boundary and cache size null.
         */
        fun newInstance(): CustomOfflineMapFragment {
            return CustomOfflineMapFragment()
        }

        /**
         * Also marks the cache window as shown in MapController, before the fragment is attached;
         * onDestroy clears the flag.
         */
        fun newInstance(mapBoundary: MapBoundary?, cacheSize: CacheSize?): CustomOfflineMapFragment {
            val fragment = CustomOfflineMapFragment()

            val args = Bundle()
            args.putParcelable(EXTRA_MAP_BOUNDARY, mapBoundary)
            args.putParcelable(EXTRA_CACHE_SIZE, cacheSize)
            args.putInt("arg_layer_node", 1)
            fragment.arguments = args

            MapController.setCacheWindowShown(true)
            return fragment
        }
    }
}
