/*
 * Lets the user frame a map region inside an on-screen viewport, pick one of three resolution
 * tiers, see an estimated download size and then start an offline tile cache. The host activity
 * implements Listener and supplies screen-to-map conversion, the layers that can be cached,
 * overlay lookup and the callback that starts the cache. The CacheSize tier arrives in the
 * arguments and sets the map's zoom limits. The size estimate is recomputed whenever the tier
 * changes or the camera zoom changes. Each estimate converts the viewport corners to LatLng, sums
 * per-layer tile sizes over them, and then recolours the progress bars and enables or disables
 * Download. onAttach must run before onCreateView, because the listener is used there, and the
 * content observer and broadcast receiver are registered in onResume and removed in onPause.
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
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import com.google.android.material.tabs.TabLayout
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.add
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.CacheSize
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * The host context must implement Listener, because onAttach casts to it unconditionally. The
 * fragment handles its own button clicks through onClick.
 */
class StandardOfflineMapFragment : Fragment(), View.OnClickListener {
    // region Properties

    @Inject
    internal lateinit var dataModel: BasemapDataModel

    /**
     * Bytes from the last tile estimate. It stays 0 until calculateTileEstimate succeeds, drives
     * the file-size bar, and is passed to the host as cacheSizeBytes when caching starts.
     */
    private var mCacheSizeLong: Long = 0
    /**
     * Human-readable form of mCacheSizeLong from FileUtil.bytesToHuman, shown in the estimated
     * file size label.
     */
    private var mCacheSizeReadable: String? = null
    /**
     * Inflated once per fragment instance; the isInitialized check in onCreateView returns this
     * same view on later calls without repeating setup.
     */
    private lateinit var mRootView: View
    /**
     * Host callbacks; assigned in onAttach and used with ?. in most places.
     */
    private var mListener: Listener? = null
    /**
     * Optional boundary from the arguments; its localId goes into the CachedBasemap, or 0L when it
     * is absent.
     */
    private var mMapBoundary: MapBoundary? = null
    /**
     * Obtained in onCreateView with a camera listener, and handed to the host on every onResume.
     */
    private var mTileCacheManager: LegacyOfflineCacheManager? = null
    /**
     * Layers picked for caching. The estimate sums over every entry, while startCache keeps only
     * those whose shouldCache() is true.
     */
    var mClickedList: ArrayList<Layer> = ArrayList()
    /**
     * Created in onCreateView on the main thread, so the content observer's onChange callbacks are
     * delivered on that thread's looper.
     */
    private var mHandler: Handler? = null
    private var mLayersContentObserver: LayersContentObserver? = null
    /**
     * Current resolution tier. It is first read from the arguments and replaced on tab selection;
     * its min and max drive the zoom limits, the estimates, the cache levels and the layer zoom
     * list.
     */
    private lateinit var mCacheSize: CacheSize

    // Layers available for offline caching
    private val mLayerList = ArrayList<Layer>()
    // endregion


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)

        // All setup sits inside this guard, so listeners and tabs are attached only once even if
        // the view is requested again.
        if (!::mRootView.isInitialized) {
            mRootView = inflater.inflate(R.layout.fragment_standard_offline_map, container, false)

            mRootView.findViewById<View>(R.id.btnBack).setOnClickListener(this)
            mRootView.findViewById<View>(R.id.mainFabMyLocation)
                .setOnClickListener(this)
            mRootView.findViewById<View>(R.id.fabLayers).setOnClickListener(this)
            mRootView.findViewById<View>(R.id.ivMoreInfo).setOnClickListener(this)
            mRootView.findViewById<View>(R.id.btnDownload).setOnClickListener(this)

            mMapBoundary = arguments?.getParcelable(EXTRA_MAP_BOUNDARY)
            // A CacheSize argument is required. The no-argument newInstance sets no arguments, so
            // a fragment built that way throws here.
            mCacheSize = arguments?.getParcelable<CacheSize>(EXTRA_CACHE_SIZE)
                ?: throw Exception("Standard map - cache size not specified!")
            // The no-argument Handler binds to the current thread's looper, which here is the main
            // thread.
            mHandler = Handler()
            mLayersContentObserver = LayersContentObserver(mHandler)

            // Default name is the offline_cache string plus the count of existing cached maps,
            // e.g. "<offline_cache> 3" when three maps are cached.
            mRootView.findViewById<TextView>(R.id.etOfflineCacheName).text = cacheName
            updateDistanceLabel()
            setupTabs()
            loadAvailableSpaceOnDeviceProgressBarLogic()
            // The estimate readout starts empty at 0 until the first calculateTileEstimate fills
            // it.
            mRootView.findViewById<TextView>(R.id.tvEstimatedFileSizeValue).text = ""
            mRootView.findViewById<ProgressBar>(R.id.pbEstimatedFileSize).progress = 0

            // Only zoom changes matter here: every onCameraUpdate recomputes the estimate, and
            // onCameraIdle is left empty.
            mTileCacheManager = LegacyOfflineCacheManager.getInstance(object : ICameraUpdateListener {
                override fun onCameraIdle(
                    basemapCameraPosition: BasemapCameraPosition,
                    visibleRegion: VisibleRegion
                ) {
                }

                override fun onCameraUpdate(zoom: Float) {
                    calculateTileEstimate()
                }
            })

            // Show the cursor while the user is typing
            mRootView.findViewById<EditText>(R.id.etOfflineCacheName).addTextChangedListener(
                object : TextWatcher {
                    // All three stages re-show the cursor, which undoes the hiding done when the
                    // user presses Done.
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                        mRootView.findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = true
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        mRootView.findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = true
                    }

                    override fun afterTextChanged(s: Editable) {
                        mRootView.findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = true
                    }
                })

            // Hide the cursor when user presses "done"
            mRootView.findViewById<EditText>(R.id.etOfflineCacheName).setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mRootView.findViewById<EditText>(R.id.etOfflineCacheName).isCursorVisible = false
                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // handling still runs.
                false
            }

            // Tabs were added in the order low, medium, high, so positions map to tiers in
            // reverse: low (0) becomes CacheSize(2), medium (1) becomes CacheSize(1) and high (2)
            // becomes CacheSize(0).
            val listener = object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        0 -> {
                            // Only the selected segment gets a selected drawable; the left and
                            // right ends have their own rounded drawables and the middle uses the
                            // plain select/unselect pair.
                            setTabsRoundedBackgroundState(
                                R.drawable.left_tab_selected_offline_cache,
                                R.drawable.tab_unselect,
                                R.drawable.right_tab_unselected_offline_cache
                            )
                            // mCacheSize must be replaced before selectedResolutionChanged, which
                            // reads it for zoom limits and the estimate.
                            mCacheSize = CacheSize(2)
                            selectedResolutionChanged()
                        }
                        1 -> {
                            setTabsRoundedBackgroundState(
                                R.drawable.left_tab_unselected_offline_cache,
                                R.drawable.tab_select,
                                R.drawable.right_tab_unselected_offline_cache
                            )
                            mCacheSize = CacheSize(1)
                            selectedResolutionChanged()
                        }
                        2 -> {
                            setTabsRoundedBackgroundState(
                                R.drawable.left_tab_unselected_offline_cache,
                                R.drawable.tab_unselect,
                                R.drawable.right_tab_selected_offline_cache
                            )
                            mCacheSize = CacheSize(0)
                            selectedResolutionChanged()
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            }
            // The listener is attached after setupTabs, so the automatic selection of the first
            // added tab fires no callback. mCacheSize keeps the argument value until the user taps
            // a tab.
            mRootView.findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout)
                .addOnTabSelectedListener(listener)

            // Switch to basemap type 13 while caching if another type is active
            if (dataModel.currentBasemapTypeId != 13) {
                // When the current basemap type differs, the host is asked to switch temporarily
                // and the cachable layers are reloaded at once.
                mListener?.setTemporaryBaseMapOptionType(13)
                refreshData()
            }
            // Applies the argument tier's zoom limits, zooms out to the tier's lowest level and
            // computes the first estimate.
            selectedResolutionChanged()
            // The superclass result is discarded; mRootView is what gets returned.
            super.onCreateView(inflater, view as ViewGroup?, savedInstanceState)
        }

        return mRootView
    }

    /**
     * setupMapCacheScreen(true) here is balanced by setupMapCacheScreen(false) in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        mListener?.setupMapCacheScreen(true)
        // Reapplies only the zoom limits on each start, without moving the camera as
        // selectedResolutionChanged does.
        setMaxMinZoomPreferences()
    }

    /**
     * The map may zoom one level below the tier minimum. For example, a tier of 10..15 allows zoom
     * 9 through 15.
     */
    private fun setMaxMinZoomPreferences() {
        MapController.setMinZoomPreference(
            mCacheSize.cacheResolution.min - 1.0f
        )
        MapController.setMaxZoomPreference(mCacheSize.cacheResolution.max.toFloat())
    }

    /**
     * Sets the same limits as setMaxMinZoomPreferences, then jumps to min - 1, the widest allowed
     * view, and estimates straight away instead of waiting for the camera callback.
     */
    private fun selectedResolutionChanged() {
        MapController.setMinZoomPreference(
            mCacheSize.cacheResolution.min - 1.0f
        )
        MapController.setMaxZoomPreference(mCacheSize.cacheResolution.max.toFloat())
        // force update
        MapController.setZoom(
            mCacheSize.cacheResolution.min - 1.0f,
            false
        )
        calculateTileEstimate()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When restored from saved state, pop the back stack
        if (savedInstanceState != null) {
            // A recreated instance removes itself rather than showing the screen again.
            activity?.supportFragmentManager?.popBackStack()
        }
    }


    /**
     * A host that does not implement Listener causes a ClassCastException here. The setup notice
     * is balanced by onTeardownStandardOfflineMapFragment in onDetach and on Back.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as Listener
        mListener!!.onSetupStandardOfflineMapFragment()
    }

    /**
     * The first 3, 6 and 4 characters of the three labels are enlarged by 1.5x. Each string
     * resource must be at least that long, or setSpan throws.
     */
    private fun setupTabs() {
        val lowTab = SpannableString(getString(R.string.low_tab))
        lowTab.setSpan(RelativeSizeSpan(1.5f), 0, 3, 0)
        val mediumTab = SpannableString(getString(R.string.medium_tab))
        mediumTab.setSpan(RelativeSizeSpan(1.5f), 0, 6, 0)
        val highTab = SpannableString(getString(R.string.high_tab))
        highTab.setSpan(RelativeSizeSpan(1.5f), 0, 4, 0)

        mRootView.findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout).apply {
            addTab(newTab().setText(lowTab))
            addTab(newTab().setText(mediumTab))
            addTab(newTab().setText(highTab)) }
        // addTab selects the first tab silently, so its selected background is applied here by
        // hand.
        setTabsRoundedBackgroundState(
            R.drawable.left_tab_selected_offline_cache,
            R.drawable.tab_unselect,
            R.drawable.right_tab_unselected_offline_cache
        )
    }

    /**
     * Colours the estimate bar by the share of one GB, as FileUtil.getUnitInBytes defines it. An
     * estimate of 0.3 GB gives 30 (green), 0.7 GB gives 70 (yellow), and anything rounding to 100
     * or more turns red, shows the warning and pinch hint, and detaches the Download handler.
     */
    private fun loadEstimateFileSizeProgressBarLogic(){
        // This can run from a delayed handler or a camera callback after the fragment has left its
        // activity. getString needs an attached context, so it returns early in that case.
        if (!isAdded) {
            return
        }

        mRootView.findViewById<TextView>(R.id.tvEstimatedFileSizeValue).text =
            String.format(Locale.US, getString(R.string.file_size_formatted), mCacheSizeReadable)
        var percent =
            (mCacheSizeLong.toDouble() / FileUtil.getUnitInBytes(FileUtil.UnitOfCapacity.GB) * 100).roundToInt()
        when (percent) {
            in 0..49 -> {
                mRootView.findViewById<ProgressBar>(R.id.pbEstimatedFileSize)
                    .progressTintList = ColorStateList.valueOf(Color.GREEN)
                mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort)
                    .setBackgroundResource(R.drawable.map_cache_view_port)
                mRootView.findViewById<RelativeLayout>(R.id.rlUhOhBadCache).gone()
                mRootView.findViewById<Button>(R.id.btnDownload)
                    .setBackgroundResource(R.drawable.background_green_rounded)
                // Registering the handler again re-enables Download after an earlier red result,
                // or after the storage check, had removed it.
                mRootView.findViewById<Button>(R.id.btnDownload).setOnClickListener(this)
                mRootView.findViewById<ImageView>(R.id.ivPinchAsset).gone()
            }
            in 50..99 -> {
                mRootView.findViewById<ProgressBar>(R.id.pbEstimatedFileSize)
                    .progressTintList = ColorStateList.valueOf(Color.YELLOW)
                mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort)
                    .setBackgroundResource(R.drawable.map_cache_view_port)
                mRootView.findViewById<RelativeLayout>(R.id.rlUhOhBadCache).gone()
                mRootView.findViewById<Button>(R.id.btnDownload)
                    .setBackgroundResource(R.drawable.background_green_rounded)
                mRootView.findViewById<Button>(R.id.btnDownload).setOnClickListener(this)
                mRootView.findViewById<ImageView>(R.id.ivPinchAsset).gone()
            }
            else -> {
                mRootView.findViewById<ProgressBar>(R.id.pbEstimatedFileSize)
                    .progressTintList = ColorStateList.valueOf(Color.RED)
                mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort)
                    .setBackgroundResource(R.drawable.map_cache_view_port_red)
                mRootView.findViewById<RelativeLayout>(R.id.rlUhOhBadCache).show()
                mRootView.findViewById<Button>(R.id.btnDownload)
                    .setBackgroundResource(R.drawable.light_gray_inactive_button)
                // With a null listener the button stays visible but taps do nothing until a later
                // green or yellow estimate restores the handler.
                mRootView.findViewById<Button>(R.id.btnDownload).setOnClickListener(null)
                mRootView.findViewById<ImageView>(R.id.ivPinchAsset).show()
            }
        }
        // ProgressBar clamps values above its maximum, so oversized estimates simply show a full
        // bar.
        mRootView.findViewById<ProgressBar>(R.id.pbEstimatedFileSize).progress = percent
    }

    /**
     * The used figure is total internal size minus the space FileUtil reports as available for map
     * caches. With 64 GB total and 16 GB available, 48 GB counts as used, which gives 75 percent
     * and a yellow bar.
     */
    private fun loadAvailableSpaceOnDeviceProgressBarLogic() {
        val totalSpace = FileUtil.getTotalInternalMemorySize()
        val totalSpaceLong = FileUtil.getTotalInternalMemorySizeAsLong()
        FileUtil.getAvailableMapsCacheStorageForHuman(context!!)
        val availableMapSpaceBytes = FileUtil.getAvailableMapsCacheStorage(context!!)
        val mapsUsedSpaceBytes = totalSpaceLong - availableMapSpaceBytes
        val mapsUsedSpace = FileUtil.bytesToHuman(mapsUsedSpaceBytes)

        mRootView.findViewById<TextView>(R.id.tvAvailableStorageValue).text =
            String.format(Locale.US, getString(R.string.available_storage_formatted), mapsUsedSpace, totalSpace)

        // Share of the total storage in use, in percent
        var percent = Math.round(mapsUsedSpaceBytes.toDouble() / totalSpaceLong * 100).toInt()

        // This method and the estimate method both write the viewport background and the Download
        // handler, so whichever runs last decides what is shown.
        when (percent) {
            in 0..49 -> {
                mRootView.findViewById<ProgressBar>(R.id.pbAvailableStorage)
                    .progressTintList = ColorStateList.valueOf(Color.GREEN)
                mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort)
                    .setBackgroundResource(R.drawable.map_cache_view_port)
            }
            in 50..99 -> {
                mRootView.findViewById<ProgressBar>(R.id.pbAvailableStorage)
                    .progressTintList = ColorStateList.valueOf(Color.YELLOW)
                mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort)
                    .setBackgroundResource(R.drawable.map_cache_view_port)
            }
            else -> {
                mRootView.findViewById<ProgressBar>(R.id.pbAvailableStorage)
                    .progressTintList = ColorStateList.valueOf(Color.RED)
                mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort)
                    .setBackgroundResource(R.drawable.map_cache_view_port_red)
                mRootView.findViewById<Button>(R.id.btnDownload).setOnClickListener(null)
            }
        }
        mRootView.findViewById<ProgressBar>(R.id.pbAvailableStorage).progress = percent
    }

    /**
     * Does nothing without a context. An empty selection only shows a toast, and a null
     * visibleRegion makes the call a silent no-op.
     */
    private fun startCache() {
        val ctx = context ?: return

        if (mClickedList.isEmpty()) {
            BaseMapToast.makeText(
                ctx,
                getString(R.string.layer_load_warning),
                Toast.LENGTH_SHORT
            )
            return
        }

        // Get all the selected layers to cache, each followed by its overlay layer
        val layers = ArrayList<Layer>()

        // Each cached layer is followed by its overlay. For example, if layers A and B share
        // overlay 7, the list becomes A, 7, B.
        mClickedList.filter { it -> it.shouldCache() }.forEach {
            layers.add(it)
            // A null or non-positive overlayLayerId means the layer has no overlay.
            if (it.overlayLayerId != null && it.overlayLayerId!! > 0) {
                // Add the overlay layer disabled, unless it is already in the list
                val overlayLayer = mListener?.getLayerById(it.overlayLayerId.toString())
                // Duplicates are detected by id through isAlreadyAdded, so an overlay shared by
                // several layers, or one that was already picked, appears only once.
                if (overlayLayer != null && !isAlreadyAdded(layers, overlayLayer)) {
                    overlayLayer.isEnabled = false
                    layers.add(overlayLayer)
                }
            }
        }

        if (visibleRegion != null) {
            // minMax holds the tier's min and max levels, and the max is also passed separately as
            // maxRasterZoomLevel. The cache name text is read twice, once for the CachedBasemap
            // and once as the cacheName argument.
            val minMax = getMinMax()

            // Collect the layer ids
            val layerIds = ArrayList<Int>()
            for (layer in layers) {
                // Layer ids are strings; toInt throws NumberFormatException for a non-numeric id.
                layerIds.add(layer.id.toInt())
            }

            // Trigger callback
            mListener?.onStartMapCacheProcess(
                CachedBasemap.newInstance(
                    visibleRegion,
                    minMax[0],
                    minMax[1],
                    layerIds,
                    ArrayList(layers),
                    mRootView.findViewById<EditText>(R.id.etOfflineCacheName).text.toString(),
                    if (mMapBoundary != null) mMapBoundary!!.localId else 0L,
                    mCacheSize.title
                ),
                mRootView.findViewById<EditText>(R.id.etOfflineCacheName).text.toString(),
                mCacheSizeLong,
                minMax[1]
            )
        }
    }

    /**
     * Packs the tier range as [min, max] for CachedBasemap.newInstance.
     */
    private fun getMinMax(): IntArray {
        val values = IntArray(2)
        values[0] = mCacheSize.cacheResolution.min
        values[1] = mCacheSize.cacheResolution.max
        return values
    }

    /**
     * Linear scan that compares ids rather than object equality.
     */
    private fun isAlreadyAdded(layers: List<Layer>, layer: Layer): Boolean {
        for (l in layers) {
            if (layer.id == l.id) {
                return true
            }
        }

        return false
    }

    /**
     * Relies on TabLayout's first child being the strip ViewGroup whose children are the tab views
     * in order; missing children are skipped.
     */
    private fun setTabsRoundedBackgroundState(
        tab1: Int,
        tab2: Int,
        tab3: Int
    ) {
        val tabLayout = mRootView.findViewById<TabLayout>(R.id.offlineCacheDetailsTabLayout)
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup
        val linearLayout1 = tabStrip.getChildAt(0)
        val linearLayout2 = tabStrip.getChildAt(1)
        val linearLayout3 = tabStrip.getChildAt(2)
        if (linearLayout1 != null) {
            // Setting a background drawable can replace a view's padding with the drawable's own
            // padding, so the relative padding is saved first and restored afterwards.
            val padding =
                Rect(
                    linearLayout1.paddingStart, linearLayout1.paddingTop,
                    linearLayout1.paddingEnd, linearLayout1.paddingBottom
                )
            ViewCompat.setBackground(
                linearLayout1,
                AppCompatResources.getDrawable(linearLayout1.context, tab1)
            )
            ViewCompat.setPaddingRelative(
                linearLayout1, padding.left, padding.top, padding.right, padding.bottom
            )
        }
        if (linearLayout2 != null) {
            val padding =
                Rect(
                    linearLayout2.paddingStart, linearLayout2.paddingTop,
                    linearLayout2.paddingEnd, linearLayout2.paddingBottom
                )
            ViewCompat.setBackground(
                linearLayout2,
                AppCompatResources.getDrawable(linearLayout2.context, tab2)
            )
            ViewCompat.setPaddingRelative(
                linearLayout2, padding.left, padding.top, padding.right, padding.bottom
            )
        }
        if (linearLayout3 != null) {
            val padding =
                Rect(
                    linearLayout3.paddingStart, linearLayout3.paddingTop,
                    linearLayout3.paddingEnd, linearLayout3.paddingBottom
                )
            ViewCompat.setBackground(
                linearLayout3,
                AppCompatResources.getDrawable(linearLayout3.context, tab3)
            )
            ViewCompat.setPaddingRelative(
                linearLayout3, padding.left, padding.top, padding.right, padding.bottom
            )
        }
    }

    /**
     * Tells the host the screen is gone whenever the fragment detaches, however it was closed.
     */
    override fun onDetach() {
        super.onDetach()
        mListener?.onTeardownStandardOfflineMapFragment()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnDownload -> startCache()
            R.id.btnBack -> {
                // Remove from back stack
                fragmentManager?.popBackStack()
                mListener?.onTeardownStandardOfflineMapFragment()
            }
            // The map recentres on the user's position with animation.
            R.id.mainFabMyLocation -> mListener!!.centerOnMyLocation(true)
            R.id.fabLayers -> {
                // Collects every zoom level in the tier, inclusive; min 10 and max 12 give [10,
                // 11, 12], which are sent with mode 2.
                val levels = ArrayList<Int>()
                var index = mCacheSize.cacheResolution.min
                while (index <= mCacheSize.cacheResolution.max) {
                    levels.add(index)
                    index++
                }
                mListener?.onLayersClick(2, levels)
            }
            R.id.ivMoreInfo -> mListener?.launchMoreInfoStandardOfflineCacheDialog()
        }
    }

    /**
     * The observer watches the layers URI including descendants. It and the broadcast receiver are
     * removed again in onPause.
     */
    override fun onResume() {
        super.onResume()
        activity?.contentResolver?.registerContentObserver(
            BaseMapContract.Layers.CONTENT_URI,
            true,
            mLayersContentObserver as ContentObserver
        )

            // Hand the tile cache manager to the host
            mListener!!.onMapFragmentResume(mTileCacheManager)

        // Reload the layers available for caching
        if (mLayerList != null) {
            // Reloads cachable layers on every resume; loadLayerList skips layers it already
            // holds, so earlier choices survive.
            refreshData()
        }

        // Reset the rotation
        MapController.setDefaultRotation()

        // onReceive handles exactly the two action strings registered here.
        activity?.let {
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(
                    mBroadcastReceiver,
                    IntentFilter("action_layers_loaded")
                        .add("action_layers_failed")
                )
        }
    }

    /**
     * Only offline-capable layers not already held are added, and existing entries are left
     * untouched. A new layer is preselected when it is type 5 with an id in defaultList and not
     * yet picked, or when it is any other type and active (&& binds before ||). A type-5 layer
     * with an id outside defaultList, or an inactive non-5 layer, is marked not to cache.
     */
    private fun loadLayerList(layersForCaching: List<Layer>) {
        for (i in layersForCaching.indices) {
            if (layersForCaching[i].isAvailableOffline) {
                val layer = layersForCaching[i]
                if (!mLayerList.contains(layer)) {
                    mLayerList.add(layer)
                    if (layer.type == 5 && defaultList.contains(layer.id) && !mClickedList.contains(
                            layer
                        ) ||
                        layer.type != 5 && layer.isActive
                    ) {
                        layer.setShouldCache(true)
                        mClickedList.add(layer)
                    } else if (!mClickedList.contains(layer)) {
                        layer.setShouldCache(false)
                        mClickedList.remove(layer)
                    }
                }
            }
        }

    }

    /**
     * Clears both screen flags, matching onStart's setupMapCacheScreen(true) and newInstance's
     * setCacheWindowShown(true).
     */
    override fun onDestroy() {
        super.onDestroy()
        mListener?.setupMapCacheScreen(false)
        MapController.setCacheWindowShown(false)
    }

    /**
     * Layer changes and broadcasts arriving while paused are missed; onResume's refreshData
     * reloads the layers.
     */
    override fun onPause() {
        super.onPause()
        activity?.contentResolver?.unregisterContentObserver(mLayersContentObserver as ContentObserver)
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mBroadcastReceiver)
        }
    }

    /**
     * A null result from the host leaves the current layer lists unchanged.
     */
    private fun refreshData() {
        val layers = mListener?.getLayersForCaching()

        if (layers != null) {
            loadLayerList(layers)
        }
    }



    /**
     * Return the tile estimate for the visible region
     */
    private fun calculateTileEstimate(): Long {
        // The viewport marker views must be laid out before corners can be read.
        val view = mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort)

        if(view.right ==0)
        {
            // right == 0 means layout has not happened yet, so the method retries every second
            // until it has and returns 0 meanwhile.
            Handler().postDelayed({ calculateTileEstimate()  }, 1000)
            return 0
        }

        // If any corner cannot be converted, the previous estimate and labels are left in place.
        val visibleRegion = this.visibleRegion ?: return 0L

        // Order matters: the byte count and readable string must be set before
        // loadEstimateFileSizeProgressBarLogic formats them.
        mCacheSizeLong = getTileEstimate(visibleRegion)
        mCacheSizeReadable = FileUtil.bytesToHuman(mCacheSizeLong)
        updateDistanceLabel()
        loadEstimateFileSizeProgressBarLogic()

        return mCacheSizeLong
    }

    /**
     * On any change under the layers URI, moves layers with id "10" or "13" to the front. Each
     * match is inserted at index 0, so a later match ends up first: [a, 10, b, 13] becomes [13,
     * 10, a, b]. It only reorders mLayerList and loads nothing.
     */
    inner class LayersContentObserver(handler: Handler?) :
        ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            val sortedList: MutableList<Layer> =
                ArrayList()
            for (l in mLayerList) {
                if (l.id == "10" || l.id == "13") {
                    sortedList.add(0, l)
                } else {
                    sortedList.add(l)
                }
            }
            mLayerList.clear()
            mLayerList.addAll(sortedList)
        }
    }

    /**
     * A load failure only warns; a successful load pulls the layers in again through refreshData.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (intent.action == "action_layers_loaded") {
                refreshData()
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
     * Converts the on-screen positions of the two distance marker views to LatLng through
     * MapController. It shows their geodesic distance in metres, formatted and suffixed by
     * UomManager, or blank when either point cannot be converted.
     */
    private fun updateDistanceLabel(){
        var bottomRightLoc = IntArray(2)
        var topLeftLoc = IntArray(2)
        mRootView.findViewById<View>(R.id.vDistanceStart).getLocationOnScreen(bottomRightLoc)
        mRootView.findViewById<View>(R.id.vDistanceEnd).getLocationOnScreen(topLeftLoc)
        val bottom =
            MapController.latLngFromScreenLocation(
                Point(
                    bottomRightLoc[0],
                    bottomRightLoc[1]
                )
            )
        val top = MapController.latLngFromScreenLocation(
            Point(
                topLeftLoc[0],
                topLeftLoc[1]
            )
        )
        if(top!= null && bottom!=null) {
            val distanceBetween =
                SphericalUtil.computeDistanceBetween(bottom, top)
            mRootView.findViewById<TextView>(R.id.tvMiles)
                .text = UomManager.getInstance().getDistance(distanceBetween) + UomManager.getInstance().distanceUnitText
        }
        else
        {
            mRootView.findViewById<TextView>(R.id.tvMiles).text = ""
        }
    }

    /**
     * Sums byte estimates over every layer in mClickedList. Each overlay id is counted once
     * through alreadyEstimated, so two layers sharing overlay 7 add that overlay's size only a
     * single time.
     */
    private fun getTileEstimate(vr: VisibleRegion): Long {
        val alreadyEstimated = HashSet<Int>()
        var content = 0L

        // Estimate all layers that are selected or enabled
        for (layer in mClickedList) {
            // Add this layer's size and, once per overlay, the overlay layer's size
            var estimatedBytes = getEstimatedBytesForLayer(layer, vr)
            content += estimatedBytes

            val overlayId = layer.overlayLayerId
            if (overlayId != null && overlayId > 0 && !alreadyEstimated.contains(overlayId)) {
                alreadyEstimated.add(overlayId)

                // Get label layer
                var labelLayer: Layer? = null
                labelLayer = mListener?.getLayerById(layer.overlayLayerId.toString())

                if (labelLayer != null) {
                    estimatedBytes = getEstimatedBytesForLayer(labelLayer, vr)
                }
                content += estimatedBytes
            }
        }

        return content
    }

    /**
     * For any given layer, return the tile estimate in bytes
     */
    private fun getEstimatedBytesForLayer(
        layer: Layer,
        visibleRegion: VisibleRegion
    ): Long {
        // Get the min and max resolution levels
        val minResolutionLevel = mCacheSize.cacheResolution.min
        // Every layer is estimated across the full inclusive tier range.
        val maxResolutionLevel = mCacheSize.cacheResolution.max

        // Check for bounds
        var visibleRegionUsed: VisibleRegion? =
            visibleRegion
        // Layers with an extent are estimated only over its overlap with the viewport; no overlap
        // contributes 0 bytes.
        if (layer.extent != null) {
            visibleRegionUsed = layer.extent!!.getIntersectionWith(visibleRegion)
            if (visibleRegionUsed == null) return 0L
        }
        // Uses the vector tile size table when vector caching is enabled and the tileMap
        // otherwise. Only the first element of the returned pair is used, and !! throws if it is
        // null.
        return LegacyOfflineCacheManager.estimateTileCacheSize(
            visibleRegionUsed,
            minResolutionLevel,
            maxResolutionLevel,
            if (dataModel.isVectorCacheEnabled) layer.hmVectorTileSize else layer.tileMap
        ).first!!.toLong()
    }

    /**
     * Convience method to get the name of the cache
     *
     * @return A readable cache name
     */
    private val cacheName: String
        get() {
            // The count covers every cached map held by the data model, so two existing caches
            // give "<offline_cache> 2".
            val count = dataModel
                .allCachedMaps
                .size
            return getString(R.string.offline_cache) + " " + count
        }

    /**
     * Reads the screen positions of the four corner marker views and converts them through the
     * host. It returns null if any corner fails to convert. The bounds are built from bottomLeft
     * and topRight only, and the corners fill VisibleRegion's near-left, near-right, far-left and
     * far-right slots.
     */
    val visibleRegion: VisibleRegion? get()
    {
        val topRightInts = IntArray(2)
        val topLeftInts = IntArray(2)
        val bottomRightInts = IntArray(2)
        val bottomLeftInts = IntArray(2)

        mRootView.findViewById<View>(R.id.topRight).getLocationOnScreen(topRightInts)
        mRootView.findViewById<View>(R.id.topLeft).getLocationOnScreen(topLeftInts)
        mRootView.findViewById<View>(R.id.bottomRight).getLocationOnScreen(bottomRightInts)
        mRootView.findViewById<View>(R.id.bottomLeft).getLocationOnScreen(bottomLeftInts)

        // Convert the screen corners to map coordinates
        val topLeft = mListener?.latLngFromScreenLocation( Point(
            topLeftInts[0],
            topLeftInts[1]
        ))
        val topRight = mListener?.latLngFromScreenLocation(
            Point(
                topRightInts[0],
                topRightInts[1]
            )
        )
        val bottomLeft = mListener?.latLngFromScreenLocation(
            Point(
                bottomLeftInts[0],
                bottomLeftInts[1]
            )
        )
        val bottomRight = mListener?.latLngFromScreenLocation(
            Point(
                bottomRightInts[0],
                bottomRightInts[1]
            )
        )

        if (topLeft != null && topRight != null && bottomLeft != null && bottomRight != null) {
            val boundsBuilder = LatLngBounds.Builder()
            boundsBuilder.include(bottomLeft).include(topRight)
            return VisibleRegion(bottomLeft, bottomRight, topLeft, topRight, boundsBuilder.build())
        }
        return null
    }

    /**
     * Contract the host activity must fulfil; onAttach casts the context to it.
     */
    interface Listener {
        fun setupMapCacheScreen(turnOn: Boolean)
        /**
         * May return null, which blanks the viewport and suppresses estimates and caching.
         */
        fun latLngFromScreenLocation(point: Point): LatLng?
        fun onSetupStandardOfflineMapFragment()
        fun onTeardownStandardOfflineMapFragment()
        /**
         * Receives the manager on every resume, possibly null.
         */
        fun onMapFragmentResume(tileCacheManager: LegacyOfflineCacheManager?)
        /**
         * Called from the Layers button with mode 2 and the tier's zoom levels.
         */
        fun onLayersClick(mode: Int, zoomLevels: ArrayList<Int>)
        /**
         * Called once per Download with the built CachedBasemap, the entered name, the last byte
         * estimate and the tier's max level.
         */
        fun onStartMapCacheProcess(
            baseMapTileInfo: CachedBasemap,
            cacheName: String,
            cacheSizeBytes: Long,
            maxRasterZoomLevel: Int
        )

        fun centerOnMyLocation(animate: Boolean)
        /**
         * Looked up with an overlay id converted to a string, for both the estimates and the cache
         * list.
         */
        fun getLayerById(id: String): Layer?
        fun getLayersForCaching(): List<Layer>?
        fun launchMoreInfoStandardOfflineCacheDialog()
        /**
         * Called with 13 when the current basemap type differs.
         */
        fun setTemporaryBaseMapOptionType(basemapOptionTypeId: Int)
    }

    companion object {
        const val TAG = "StandardOfflineMapFragment"
        private const val EXTRA_MAP_BOUNDARY = "extra_map_boundary"
        private const val EXTRA_CACHE_SIZE = "extra_cache_size"

        /**
         * Ids of type-5 layers that loadLayerList preselects. The list is mutable and shared by
         * all instances.
         */
        var defaultList: ArrayList<String> = object : ArrayList<String>() {
            init {
                add("13")
                add("18")
            }
        }

        /**
         * Sets no arguments, so onCreateView throws when it finds no cache size.
         */
        fun newInstance(): StandardOfflineMapFragment {
            return StandardOfflineMapFragment()
        }

        /**
         * Packs the optional boundary and the required tier into the arguments that onCreateView
         * reads.
         */
        fun newInstance(
            mapBoundary: MapBoundary?,
            cacheSize: CacheSize
        ): StandardOfflineMapFragment {
            val fragment = StandardOfflineMapFragment()

            val args = Bundle()
            args.putParcelable(
                EXTRA_MAP_BOUNDARY,
                mapBoundary
            )
            args.putParcelable(EXTRA_CACHE_SIZE, cacheSize)
            args.putInt(
                "arg_layer_node",
                1
            )
            fragment.arguments = args

            // Marks the cache window shown as soon as the fragment is built; onDestroy clears the
            // flag.
            MapController.setCacheWindowShown(true)
            return fragment
        }
    }
}
