/*
 * Runs the screen where the user frames a map area, picks a Low, Medium or High resolution and a
 * set of layers, and starts an offline tile download. The chosen CacheResolution sets the map's
 * zoom and zoom limits and drives the byte estimate, which in turn enables or greys out the
 * download button. Layers come in through Listener calls and local broadcasts. refreshData and
 * loadLayerList merge them into mLayerList and mClickedList, and setLayerCarousels shows them in
 * the child OfflineMapDetailFragment. Marker views on screen are projected to LatLng to build the
 * region used for the estimate and for the CachedBasemap passed to onStartMapCacheProcess, while
 * location changes feed a one-at-a-time elevation lookup.
 */
package com.mobile.basemap.fragments

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.add
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.ILocationChangeListener
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.CacheResolution
import com.mobile.basemap.datamodel.CacheSize
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.OfflineCacheSettingsResult
import com.mobile.basemap.dialogs.MoreInfoOfflineCacheDialog
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager
import com.mobile.basemap.listeners.SavedContentFragmentListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.removeWhitespaces
import com.mobile.basemap.toDp
import com.mobile.basemap.toPx
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.GpsUtils
import com.mobile.basemap.utils.LogUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Besides the Fragment lifecycle, the class receives callbacks from the child detail fragment (its
 * view being ready, layer add and remove, drawer state) and from location and map-idle events. All
 * of them go through the same mutable fields, so every path runs on the main thread except the
 * settings sync coroutine.
 */
class OfflineMapCreationFragment : Fragment(), View.OnClickListener, OfflineMapDetailFragment.Listener, ILocationChangeListener {

	/**
	 * Both fields are filled by netComponent.inject at the start of onCreateView. Nothing that
	 * reads them may run before that call.
	 */
	@Inject internal lateinit var basemapAPI: BasemapAPI
	@Inject internal lateinit var dataModel: BasemapDataModel

	internal lateinit var mRootView:View

	private lateinit var mBottomSheet: NestedScrollView
	private var mBottomSheetBehavior: BottomSheetBehavior<View>? = null

	/**
	 * Set in onAttach by casting the host Context. A host that does not implement Listener makes
	 * that cast throw.
	 */
	private var mListener: Listener? = null
	private var globalDataListener: GlobalDataFragment.Listener? = null

	/**
	 * The resolution whose zoom range, maxScale, maxSize and auto-selected layer ids every
	 * estimate and carousel uses. It is written by tab selection, by selectedResolutionChanged and
	 * by the settings coroutine. When no configured entry exists, a fallback is built from
	 * mCacheSize.
	 */
	private var currentResolution: CacheResolution? = null
	private var mHandler: Handler? = null
	private var mLayersContentObserver: LayersContentObserver? = null

	private var  offlineMapDetailFragment : OfflineMapDetailFragment? = null

	/**
	 * Set only by the IO coroutine after a successful settings sync. The child's onViewCreated
	 * callback reads it to decide whether to reload layers.
	 */
	private var resolutionRefreshed = false

	/**
	 * Its cacheResolution min, max and title supply the fallback resolution whenever the
	 * configuration has no matching entry.
	 */
	private val mCacheSize = CacheSize(0)
	private var mTileCacheManager: OfflineCacheManager? = null

	/**
	 * Boundary this map is being cached for, or null
	 */
	private var mMapBoundary: MapBoundary? = null
	/**
	 * Readable and byte forms of the latest estimate, always written together by
	 * calculateTileEstimate. The byte value is what onStartMapCacheProcess receives as the cache
	 * size.
	 */
	private var mCacheSizeReadable: String? = null
	private var mCacheSizeLong: Long = 0
	/**
	 * Layers picked for caching. Duplicates are kept out by id through isAlreadyAdded in
	 * startCache and by the contains check in loadLayerList. onLayerRemove deletes entries by id.
	 */
	private var mClickedList = ArrayList<Layer>()
	/**
	 * Ids of favorite layers the user removed from the carousel. refreshData filters them out so a
	 * refresh does not bring them back.
	 */
	private var mRemovedList = ArrayList<String>()
	/**
	 * Becomes true only in startCache, right before the download is handed to the listener, and is
	 * reported to the host in onDetach.
	 */
	private var downloadStarted = false
	/**
	 * Filled from display metrics in onViewCreated. setupUI divides by screenHeight, so these must
	 * be set before it runs.
	 */
	private var screenWidth = 0
	private var screenHeight = 0

	/**
	 * Elevation queue state. At most one request is in flight (current) and one waits (next, where
	 * the newest location replaces an older one). The last success is used to skip points that are
	 * too close to it.
	 */
	private var lastSuccessfulElevationRequest:ElevationRequest? = null
	private var currentElevationRequest:ElevationRequest? = null
	private var nextElevationRequest:ElevationRequest? = null


	/**
	 * Per-resolution settings. onCreateView first reads the stored copy, and the IO coroutine
	 * replaces it after a sync. The tab listener looks up the low, medium and high entries here.
	 */
	private var offlineCacheConfiguration: OfflineCacheSettingsResult? = null

	/**
	 * Every offline-capable layer seen so far. Both carousels are filtered from this list, and
	 * loadLayerList never adds an equal layer twice.
	 */
	private val mLayerList = ArrayList<Layer>()

	/**
	 * Holds the elevation subscriptions. It is cleared in onDetach so results stop arriving after
	 * the fragment leaves its host.
	 */
	private val disposables = CompositeDisposable()

	/**
	 * Registered in onResume and unregistered in onPause. A load notice reloads the layer lists,
	 * and a failure notice shows a warning toast.
	 */
	private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			when {
				intent.action == "action_layers_loaded" -> {
					refreshData()
				}
				intent.action == "action_layers_failed" -> {
					BaseMapToast.makeText(context, getString(R.string.layer_load_warning), Toast.LENGTH_SHORT)
				}
			}
		}
	}



	/**
	 * Only the settings sync runs on every call. Everything inside the mRootView guard runs once
	 * per fragment instance, so a returning fragment reuses the same views, listeners and state.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		(activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)

		// Launched in GlobalScope, so it is not cancelled with the fragment. The fields it sets
		// are written on the main thread, and no view is updated here.
		GlobalScope.launch(Dispatchers.IO) {
			val offlineCacheSettingsResult = dataModel.syncOfflineCacheConfiguration()
			if (offlineCacheSettingsResult != null){
				dataModel.saveOfflineCacheSettings(offlineCacheSettingsResult)

				withContext(Dispatchers.Main) {
					offlineCacheConfiguration = offlineCacheSettingsResult
					// apply sets the title on the CacheResolution object held in the configuration, so
					// that same instance is retitled each time it is looked up.
					currentResolution = when (mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).selectedTabPosition) {
						0 -> offlineCacheSettingsResult.resolutions?.firstOrNull { it.low != null }?.low?.apply { title = "Low"}
						1 -> offlineCacheSettingsResult.resolutions?.firstOrNull { it.medium != null }?.medium?.apply { title = "Medium"}
						else -> offlineCacheSettingsResult.resolutions?.firstOrNull { it.high != null }?.high?.apply { title = "High"}
					}

					resolutionRefreshed = true
				}
			}
		}


		// Inflate the layout for this fragment
		if(!this::mRootView.isInitialized) {
			mRootView = inflater.inflate(R.layout.fragment_offline_map_creation, container, false)

			mBottomSheet = mRootView.findViewById(R.id.bottom_sheet)

			mRootView.findViewById<Button>(R.id.btnBack)
				.setOnClickListener(this)

			mRootView.findViewById<FloatingActionButton>(R.id.mainFabMyLocation)
				.setOnClickListener(this)

			mRootView.findViewById<Button>(R.id.btnDownload)
					.setOnClickListener(this)

			mRootView.findViewById<ImageView>(R.id.fragment_standard_offline_map_header_image)
					.setOnClickListener(this)

			// Only present when the fragment is built through newInstance(mapBoundary). Its
			// localId becomes the CachedBasemap boundary id, and 0L is used when it is absent.
			mMapBoundary = arguments?.getParcelable(EXTRA_MAP_BOUNDARY)

			mHandler = Handler(Looper.getMainLooper())
			// The observer gets a main-looper handler, so its onChange calls arrive on the main
			// thread.
			mLayersContentObserver = LayersContentObserver(mHandler)

			mBottomSheet.isNestedScrollingEnabled = false

			mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet)

			// An expanded sheet fades the resolution tabs out and, if no layer has been chosen
			// yet, reloads the layers. A collapsed sheet fades the tabs back in.
			mBottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
				override fun onStateChanged(bottomSheet: View, newState: Int) {
					when (newState) {
						BottomSheetBehavior.STATE_EXPANDED -> {
							animateResolutionBox(false)
							if(mClickedList.isEmpty())
									refreshData()
						}
						BottomSheetBehavior.STATE_COLLAPSED -> {
							animateResolutionBox(true)
						}
						else -> {}
					}
				}

				override fun onSlide(bottomSheet: View, slideOffset: Float) {

				}
			})

			// getDistanceMeters returns 0.0 when either marker cannot be projected, and in that
			// case the label is left empty. Later calls after zoom changes fill it in.
			updateDistanceLabel()

			setupTabs()


			// offlineMapDetailFragment is only created in onViewCreated, so at this point the
			// storage text is skipped and only the download button's listener is set. The child's
			// onViewCreated callback runs this again.
			loadAvailableSpaceOnDeviceProgressBarLogic()

			offlineCacheConfiguration = dataModel.offlineCacheConfiguration

			// The returned manager is later handed to the host in onResume. Every camera update
			// recomputes the estimate, since zooming changes the framed area.
			mTileCacheManager = OfflineCacheManager.setCameraUpdateListener(object : ICameraUpdateListener {
				override fun onCameraUpdate(newZoomLevel: Float) {
					calculateTileEstimate()
				}

				override fun onCameraIdle(cameraPosition: BasemapCameraPosition, visibleRegion: VisibleRegion) {

				}
			})

			// Tab positions 0, 1 and 2 match the Low, Medium and High tabs, added in that order by
			// setupTabs. Each one restyles the tabs, resets to the world view and then applies the
			// matching resolution, which zooms back in.
			mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
				override fun onTabSelected(tab: TabLayout.Tab) {
					when (tab.position) {
						0 -> {
							setTabsRoundedBackgroundState(R.drawable.left_tab_selected_offline_cache, R.drawable.tab_unselect, R.drawable.right_tab_unselected_offline_cache)
							val resolution = offlineCacheConfiguration?.resolutions?.firstOrNull { it.low != null }?.low?.apply { title = "Low"}
							MapController.resetWorldView()
							selectedResolutionChanged(resolution)
						}
						1 -> {
							setTabsRoundedBackgroundState(R.drawable.left_tab_unselected_offline_cache, R.drawable.tab_select, R.drawable.right_tab_unselected_offline_cache)
							val resolution = offlineCacheConfiguration?.resolutions?.firstOrNull { it.medium != null}?.medium?.apply { title = "Medium"}
							MapController.resetWorldView()
							selectedResolutionChanged(resolution)
						}
						2 -> {
							setTabsRoundedBackgroundState(R.drawable.left_tab_unselected_offline_cache, R.drawable.tab_unselect, R.drawable.right_tab_selected_offline_cache)
							val resolution = offlineCacheConfiguration?.resolutions?.firstOrNull { it.high != null}?.high?.apply { title = "High"}
							MapController.resetWorldView()
							selectedResolutionChanged(resolution)
						}
					}
				}

				override fun onTabUnselected(tab: TabLayout.Tab?) {
				}

				override fun onTabReselected(tab: TabLayout.Tab?) {
				}
			})

			// TabLayout selects the first tab added, but that happened before this listener
			// existed. Selecting tab 2 here is therefore what first fires the listener, applying
			// the High resolution and its background.
			mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).getTabAt(2)?.select()
			// Set directly as well, so currentResolution is High even if the listener found no
			// configuration; without a configured high entry the mCacheSize fallback is used.
			currentResolution = offlineCacheConfiguration?.resolutions?.firstOrNull { it.high != null}?.high?.apply { title = "High"}
			if(currentResolution == null)
			{
				currentResolution = CacheResolution(mCacheSize.cacheResolution.min, mCacheSize.cacheResolution.max, title = mCacheSize.title)
			}



			super.onCreateView(inflater, view as ViewGroup?, savedInstanceState)
		}

		return mRootView
	}

	/**
	 * Metrics are read before setMapDetailsFragment, because the child's callback later leads to
	 * setupUI, which needs screenHeight.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val displayMetrics = DisplayMetrics()
		activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
		screenWidth = displayMetrics.widthPixels
		screenHeight = displayMetrics.heightPixels

		setMapDetailsFragment()
		requireView().findViewById<ImageView>(R.id.fragment_offline_map_creation_mode_info)?.setOnClickListener(this)
		// Posted 100 ms later because selectedResolutionChanged measures the on-screen positions
		// of the distance marker views.
		Handler().postDelayed({ selectedResolutionChanged(currentResolution) }, 100)
		// The location button turns green when the camera is locked to the user's position.
		setCenterOnLocationButton(MapController.shouldLockCameraPositionOnMyLocation())
	}

	/**
	 * Zoom gestures stay off while this screen is shown, because zoom is set by the resolution.
	 * onDestroy turns them back on.
	 */
	override fun onStart() {
		super.onStart()
		mListener?.setupMapCacheScreen(true)

		//Turn zoom gesture off
		MapController.map?.googleMap?.uiSettings?.isZoomGesturesEnabled = false
	}

	/**
	 * Two modes, chosen by maxScale. With 0, the map zooms to minZoom - 1 and, 600 ms later (after
	 * the 500 ms animation), the zoom preferences are clamped to minZoom - 1 through maxZoom.
	 * Otherwise a zoom is computed so the two distance markers span maxScale miles plus a small
	 * offset. For example, maxScale 10 adds 0.03 and targets 10.03 miles, which is converted to
	 * meters and divided by the marker span to get meters per pixel.
	 */
	private fun selectedResolutionChanged(resolution: CacheResolution?) {
		// Looks like it can actually get called when resolution is null
		val selectedResolution = resolution ?: CacheResolution(mCacheSize.cacheResolution.min, mCacheSize.cacheResolution.max, title = mCacheSize.title)
		currentResolution = selectedResolution

		val maxLoadDistance = selectedResolution.maxScale
		if(maxLoadDistance == 0)
		{
			MapController.setZoom((selectedResolution.minZoom - 1).toFloat(), true, 500)
			Handler(Looper.getMainLooper()).postDelayed({
				MapController.setMinZoomPreference((selectedResolution.minZoom - 1).toFloat())
				MapController.setMaxZoomPreference(selectedResolution.maxZoom.toFloat())
			}, 600)
		}
		else {
			//Zoom in to match edge markers to max distance
			val offset = if (maxLoadDistance.toDouble() <= 5) 0.01 else if (maxLoadDistance.toDouble() <= 25) 0.03 else 0.14
			val distanceInMiles = maxLoadDistance.toDouble() + offset
			MapController.getCameraPosition()?.let { latLng ->

				val locStart = IntArray(2)
				val locEnd = IntArray(2)

				mRootView.findViewById<View>(R.id.vDistanceStart).getLocationOnScreen(locStart)
				mRootView.findViewById<View>(R.id.vDistanceEnd).getLocationOnScreen(locEnd)

				val start = MapController.latLngFromScreenLocation(
						Point(locStart[0], locStart[1]))
				val distanceInMeters = DistanceUtil.calculateMilesToMeters(distanceInMiles)
				val deltaXinDP = abs(locEnd[0] - locStart[0])
				val deltaXinPX = deltaXinDP.toDp()
				val metersInOnePixel = distanceInMeters / deltaXinPX
				val zoom = BaseMapUtils.zoom(start?.latitude ?: latLng.latitude, metersInOnePixel)

				MapController.map?.let {
					// onMapIdle calls this method again after every camera stop. Skipping zooms
					// that differ by 0.001 or less ends the idle, zoom, idle cycle once the target
					// is reached.
					if (abs(zoom.toFloat() - it.zoom) > 0.001) {
						MapController.setZoom(zoom.toFloat(), true, 200)
					}
				}
			} ?: kotlin.run {
				// No camera position or map available, fall back to the minimum zoom
				MapController.setZoom(selectedResolution.minZoom.toFloat(), true, 200)
			}

			// Posted after the 200 ms zoom animation so the label measures the final camera.
			Handler(Looper.getMainLooper()).postDelayed({ updateDistanceLabel() }, 600)
		}

		// Both branches end by recomputing the estimate for the new zoom range.
		calculateTileEstimate()
	}

	/**
	 * When the fragment is recreated from saved state, it removes itself by popping the back stack
	 * instead of rebuilding the screen.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		if(savedInstanceState != null)
		{
			activity?.supportFragmentManager?.popBackStack()
		}
	}

	/**
	 * The host must implement both Listener and IFragmentListenerProvider, or these casts throw.
	 * globalDataListener is used only by getCacheName.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		mListener = context as Listener?
		mListener?.onSetupStandardOfflineMapFragment()
		globalDataListener = (context as IFragmentListenerProvider).getFragmentListener(
			"GlobalDataFragment",
			SavedContentFragmentListener::class.java)
	}


	/**
	 * The first 3, 6 and 4 characters of the tab texts are drawn 1.5 times larger. Each localized
	 * string must be at least that long, or setSpan throws.
	 */
	private fun setupTabs()
	{
		val lowText = getString(R.string.low_tab)
		val lowString: Spannable = SpannableString(lowText)
		lowString.setSpan(RelativeSizeSpan(1.5f), 0, 3, 0) // set size
		val mediumText = getString(R.string.medium_tab)
		val mediumString: Spannable = SpannableString(mediumText)
		mediumString.setSpan(RelativeSizeSpan(1.5f), 0, 6, 0) // set size
		val highText = getString(R.string.high_tab)
		val highString: Spannable = SpannableString(highText)
		highString.setSpan(RelativeSizeSpan(1.5f), 0, 4, 0) // set size
		mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).addTab(mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).newTab().setText(lowString))
		mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).addTab(mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).newTab().setText(mediumString))
		mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).addTab(mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).newTab().setText(highString))

		setTabsRoundedBackgroundState(R.drawable.left_tab_selected_offline_cache, R.drawable.tab_unselect, R.drawable.right_tab_unselected_offline_cache)
	}


	/**
	 * Compares the estimate with the resolution's maxSize, or with total internal memory when
	 * there is none. For example, 300 MB against 1000 MB is 30% and leaves the button green and
	 * clickable unless the storage check finds the device full, while 996 MB rounds to 100% and
	 * greys it out with no listener.
	 */
	private fun loadEstimateFileSizeProgressBarLogic()
	{
		if (!isAdded) {
			return
		}

		offlineMapDetailFragment?.setEstimateCacheSize(String.format(Locale.US, getString(R.string.file_size_formatted), mCacheSizeReadable))
		val total = currentResolution?.maxSize?.toLong()?.times(1024 * 1024) ?: FileUtil.getTotalInternalMemorySizeAsLong()
		val percentage = ((mCacheSizeLong.toDouble() /total) * 100).roundToInt()

		if (percentage in 0..49) {
			mRootView.findViewById<Button>(R.id.btnDownload).setBackgroundResource(R.drawable.background_green_rounded)
			loadAvailableSpaceOnDeviceProgressBarLogic()
		} else if (percentage in 50..99) {
			mRootView.findViewById<Button>(R.id.btnDownload).setBackgroundResource(R.drawable.background_green_rounded)
			loadAvailableSpaceOnDeviceProgressBarLogic()
		} else {
			mRootView.findViewById<Button>(R.id.btnDownload).setBackgroundResource(R.drawable.light_gray_inactive_button)
			mRootView.findViewById<Button>(R.id.btnDownload).setOnClickListener(null)
		}
	}

	/**
	 * Used space is total internal memory minus the space available for the maps cache. At 95% or
	 * more the download click is removed. For example, 64 GB total with 2 GB free is about 96.9%,
	 * so the button is disabled.
	 */
	private fun loadAvailableSpaceOnDeviceProgressBarLogic() {
		val context = context ?: return
		val total = FileUtil.getTotalInternalMemorySize()
		val totalInt = FileUtil.getTotalInternalMemorySizeAsLong()
		val free = FileUtil.getAvailableMapsCacheStorage(context)
		val usedLong = totalInt - free
		val used = FileUtil.bytesToHuman(usedLong)
		offlineMapDetailFragment?.setAvailableStorage(String.format(Locale.US, getString(R.string.available_storage_formatted), used, total))

		if ((usedLong.toDouble() / totalInt) * 100 >= 95.0) {
			mRootView.findViewById<Button>(R.id.btnDownload).setOnClickListener(null)
		} else {
			mRootView.findViewById<Button>(R.id.btnDownload).setOnClickListener(this)
		}
	}


	/**
	 * Returns early with no download when there is no resolution, no context, no chosen layer, or
	 * no projectable region. In all those cases downloadStarted stays false.
	 */
	private fun startCache() {
		if (currentResolution == null) {
			return
		}

		if (context == null) {
			return
		}

		val clickedList = ArrayList<Layer>()

		// Auto-selected layers are always flagged for caching and merged into mClickedList, so the
		// empty check below only fails when both sources are empty.
		offlineMapDetailFragment?.getAutoSelectedLayers()?.forEach { layer ->
			if (!isAlreadyAdded(mClickedList,layer)){
				layer.setShouldCache(true)
				mClickedList.add(layer)
			}
		}

		if(mClickedList.isEmpty()){
			BaseMapToast.makeText(context, getString(R.string.layer_load_warning), Toast.LENGTH_SHORT)
			return
		}

		// Only layers flagged shouldCache are sent. Each one brings its overlay and vector-label
		// layers along, and isAlreadyAdded on the local list keeps every id to a single entry.
		for (layer in mClickedList) {
			if (layer.shouldCache()) {
				clickedList.add(layer)

				//add Overlay Layers : If a single layer label is present add this to the list
				if(layer.overlayLayerId != null){
					if(layer.overlayLayerId!! > 0){
						mListener?.getLayerById(layer.overlayLayerId.toString())
							?.takeIf { !isAlreadyAdded(clickedList, it) }
							?.let {
								// Overlay layers are disabled while they are downloaded
								it.setEnabled(false)
								clickedList.add(it)
							}
					}
				}
				//add Labels Layers : If a vector Layer label is present add this to the list
				if(layer.vectorStyleLabelsOverlayId != null){
					if(layer.vectorStyleLabelsOverlayId!! > 0){
						mListener?.getLayerById(layer.vectorStyleLabelsOverlayId.toString())
								?.takeIf { !isAlreadyAdded(clickedList, it) }
								?.let {
									clickedList.add(it)
								}
					}
				}
			}
		}

		// A region that cannot be projected yet ends the method silently.
		val visibleRegion = getVisibleRegion() ?: return
		val minMax = getMinMax()

		val layersIds = ArrayList<Int>()

		// Layer ids are strings and must parse as Int here, or toInt throws.
		clickedList.forEach { layer ->
			//Prepare layerId list for download
			layersIds.add(layer.id.toInt())
		}


		val cacheName = offlineMapDetailFragment?.getCacheName() ?: "Offline Cache"

		downloadStarted = true

		// The raster cap never goes above the resolution's maxZoom. For example, with maxZoom 15,
		// a cap of 17 becomes 15, a null cap becomes 15, and a cap of 12 stays 12.
		var maxRasterCacheZoom = currentResolution!!.maxRasterCacheZoom ?: minMax[1]
		if (maxRasterCacheZoom >= minMax[1]) {
			maxRasterCacheZoom = minMax[1]
		}

		val bundle = Bundle()
		bundle.putString("Resolution", currentResolution!!.title.removeWhitespaces())
		BaseMapAnalytics.recordFirebaseEvent(bundle, "OfflineMapCreate")
		clickedList.forEach {
			val layerBundle = Bundle()
			layerBundle.putString("LayerName", it.name.removeWhitespaces())
			layerBundle.putString("LayerID", it.id.removeWhitespaces())
			BaseMapAnalytics.recordFirebaseEvent(layerBundle, "OfflineMapLayers")
		}

		// Receives a copy of clickedList, the boundary id (0L without a boundary) and the
		// resolution title with whitespace removed.
		mListener?.onStartMapCacheProcess(CachedBasemap.newInstance(visibleRegion, minMax[0], minMax[1],
			layersIds, ArrayList(clickedList), cacheName, mMapBoundary?.localId ?: 0L, currentResolution!!.title.removeWhitespaces()),
			cacheName,
			mCacheSizeLong, maxRasterCacheZoom)

	}

	/**
	 * Returns min and max zoom, in that order. Callers must have checked currentResolution for
	 * null first.
	 */
	private fun getMinMax(): IntArray {
		return  intArrayOf(currentResolution!!.minZoom,currentResolution!!.maxZoom)
	}


	/**
	 * Compares by id, so two different Layer instances with the same id count as already added.
	 */
	private fun isAlreadyAdded(clickedList: List<Layer>, layer: Layer): Boolean {
		for (layerItem in clickedList) {
			if (layer.id == layerItem.id) {
				return true
			}
		}
		return false
	}


	/**
	 * The TabLayout's first child holds the tab views in position order. The three drawables apply
	 * to the left, middle and right tabs.
	 */
	private fun setTabsRoundedBackgroundState(tab1: Int, tab2: Int, tab3: Int) {
		val tabLayout: ViewGroup = mRootView.findViewById<TabLayout>(R.id.fragment_standard_offline_map_tab_layout).getChildAt(0) as ViewGroup
		val tabContainer1 = tabLayout.getChildAt(0)
		val tabContainer2 = tabLayout.getChildAt(1)
		val tabContainer3 = tabLayout.getChildAt(2)
		if (tabContainer1 != null) {
			// Get padding
			val paddingStart = tabContainer1.paddingStart
			val paddingTop = tabContainer1.paddingTop
			val paddingEnd = tabContainer1.paddingEnd
			val paddingBottom = tabContainer1.paddingBottom

			// Set background - This changes the padding so we add first and then apply the saved padding back.
			tabContainer1.background = AppCompatResources.getDrawable(tabContainer1.context, tab1)

			// Set padding
			tabContainer1.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
		}
		if (tabContainer2 != null) {
			// Get padding
			val paddingStart = tabContainer2.paddingStart
			val paddingTop = tabContainer2.paddingTop
			val paddingEnd = tabContainer2.paddingEnd
			val paddingBottom = tabContainer2.paddingBottom

			// Set background - This changes the padding so we add first and then apply the saved padding back.
			tabContainer2.background = AppCompatResources.getDrawable(tabContainer2.context, tab2)

			// Set padding
			tabContainer2.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
		}
		if (tabContainer3 != null) {
			// Get padding
			val paddingStart = tabContainer3.paddingStart
			val paddingTop = tabContainer3.paddingTop
			val paddingEnd = tabContainer3.paddingEnd
			val paddingBottom = tabContainer3.paddingBottom

			// Set background - This changes the padding so we add first and then apply the saved padding back.
			tabContainer3.background = AppCompatResources.getDrawable(tabContainer3.context, tab3)

			// Set padding
			tabContainer3.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
		}
	}


	/**
	 * Stops pending elevation results, then tells the host whether a download was started.
	 */
	override fun onDetach() {
		super.onDetach()
		disposables.clear()
		mListener?.onTearDownOfflineMapCreationFragment(this, downloadStarted)
	}

	/**
	 * Back and header taps pop two entries off the activity back stack. A download needs either a
	 * pro account or permission from canCreateNewCache; otherwise the subscription dialog opens.
	 */
	override fun onClick(v: View) {
		//Centralized click events handler from this class
		when (v.id) {
			R.id.btnBack,
				R.id.fragment_standard_offline_map_header_image
			-> {
				//Handle tap and back functionality
				activity?.supportFragmentManager?.popBackStack()
				activity?.supportFragmentManager?.popBackStack()
			}

			R.id.btnDownload-> {
				if(dataModel.hasPro()){
					startCache()
				}else{
					if(dataModel.canCreateNewCache())
						startCache()
					else
						mListener?.launchProSubscriptionRequiredDialog(null, null)
				}
			}
			// The info dialog cannot be dismissed by cancelling and is shown only when the host is
			// MainActivity.
			R.id.fragment_offline_map_creation_mode_info -> {
				(activity as? MainActivity)?.fragmentManager?.let {
					MoreInfoOfflineCacheDialog.newInstance(4102).apply {
						isCancelable = false
					}.show(it, "MoreInfoOfflineCacheDialog")
				}
			}
			R.id.mainFabMyLocation -> {
				mListener?.centerOnMyLocation(true)
			}
		}
	}



	/**
	 * Registers the layer observer with descendant URIs included, reloads layers, resets the
	 * rotation to north, and registers the broadcast receiver. Each registration is undone in
	 * onPause.
	 */
	override fun onResume() {
		super.onResume()

		mLayersContentObserver?.let {
			activity?.contentResolver?.registerContentObserver(BaseMapContract.Layers.CONTENT_URI,
				true,
				it)
		}

		mListener?.onMapFragmentResume(mTileCacheManager)

		refreshData()

		// Rotate back to North
		MapController.setDefaultRotation()

		activity?.let {
			LocalBroadcastManager.getInstance(it).registerReceiver(mBroadcastReceiver,
				IntentFilter("action_layers_loaded").add("action_layers_failed"))
		}
	}


	/**
	 * Only offline-capable layers not already in mLayerList are considered, so a layer is judged
	 * once and later refreshes do not re-judge it. Type 5 layers are cached when auto-selected for
	 * the current resolution or present in the saved high-res options. Other types are cached when
	 * active or favorite, and all remaining layers are unflagged.
	 */
	private fun loadLayerList(layers: List<Layer> ) {
		for (layerNew in layers) {
			if (layerNew.isAvailableOffline()) {
				if (!mLayerList.contains(layerNew)) {
					mLayerList.add(layerNew)

					val selectedMaps = dataModel.selectedHighResBaseMapOptionTypes?.takeIf { it.isNotEmpty() } ?: emptyList()
					// Pro accounts check proAutoSelectedLayerIds and others check
					// basicAutoSelectedLayerIds, plus the saved selection in both cases. Without a
					// resolution the result is false.
					val isAutoSelected = currentResolution?.let { currentResolution!!.run { if(dataModel.hasPro()) proAutoSelectedLayerIds.contains(layerNew.id.toInt()) || selectedMaps.contains(layerNew.id)  else basicAutoSelectedLayerIds.contains(layerNew.id.toInt()) || selectedMaps.contains(layerNew.id) } } ?: false

					//Auto active Basemaps (layer type 5) : All basemaps that are enabled add them
					val basemapActive = layerNew.type == 5 &&
							isAutoSelected &&
							!mClickedList.contains(layerNew)

					//Active or Favorite : any other active layer on the map or a Favorite layer add it
					val layerActive = (layerNew.type != 5) &&
							(layerNew.isActive || layerNew.isFavorite)

					if (basemapActive || layerActive) {
						layerNew.setShouldCache(true)
						mClickedList.add(layerNew)
					}
					else if (!mClickedList.contains(layerNew)) {
						layerNew.setShouldCache(false)
						mClickedList.remove(layerNew)
					}
				}
			}
		}

		// Passes true so the auto carousel is recomputed against the current resolution.
		setLayerCarousels(true)
	}

	/**
	 * Undoes onStart's gesture lock and the cache-window flag set by newInstance(mapBoundary).
	 */
	override fun onDestroy() {
		super.onDestroy()
		mListener?.setupMapCacheScreen(false)

		//No cache screen opening anymore
		MapController.setCacheWindowShown(false);

		// Revert from only zoom to all gestures
		MapController.map?.googleMap?.uiSettings?.isZoomGesturesEnabled = true
	}

	override fun onPause() {
		super.onPause()

		mLayersContentObserver?.let { activity?.contentResolver?.unregisterContentObserver(it) }

		activity?.let {
			LocalBroadcastManager.getInstance(it)
				.unregisterReceiver(mBroadcastReceiver)
		}
	}


	/**
	 *  Refresh the data
	 */
	private fun refreshData() {
		//Handle layers
		val nonFavoriteList: MutableList<Layer>? = mListener?.getLayersForCaching()?.toMutableList()
		val favoriteList: MutableList<Layer>? = mListener?.getFavoriteLayersForCaching()?.toMutableList()

		var loopList: MutableList<Layer>? = nonFavoriteList

		// Favorites removed by the user are dropped first. For example, if id 12 is in
		// mRemovedList, it leaves the favorite list, and leaves the other list too when it is
		// favorite but inactive. Once that layer is active again, its id leaves mRemovedList, so
		// the next refresh lets it back in.
		if (favoriteList != null) {
			favoriteList.removeAll { mRemovedList.contains(it.id) }
			if (nonFavoriteList == null) {
				loopList = favoriteList.toMutableList()
			} else {

				nonFavoriteList.removeAll { it.isFavorite && !it.isActive && mRemovedList.contains(it.id) }

				for (nfLayer in nonFavoriteList) {
					if (nfLayer.isFavorite && nfLayer.isActive) {
						mRemovedList.remove(nfLayer.id)
					}
				}
				// The combined list can hold the same layer twice; loadLayerList's contains check
				// skips the repeat.
				nonFavoriteList.addAll(favoriteList)
				loopList = nonFavoriteList //return all layers
			}
		}

		// Nothing happens when the listener is missing or both lists are null.
		loopList?.let {
			loadLayerList(loopList)
		}

	}

	/**
	 * Recalculates the estimated cache size for the visible region and updates the labels
	 */
	private fun calculateTileEstimate(): Long {
		// Returns 0 before the view exists, or when the region cannot be projected. Until
		// lytMapCacheViewPort is laid out (right is 0), it retries every second instead.
		if (!this::mRootView.isInitialized) return 0;
		if (mRootView.findViewById<RelativeLayout>(R.id.lytMapCacheViewPort).right == 0) {
			Handler().postDelayed({ calculateTileEstimate() }, 1000)
			return 0;
		}
		val visibleRegion = getVisibleRegion() ?: return 0
		mCacheSizeLong = getTileEstimate(visibleRegion)
		mCacheSizeReadable = FileUtil.bytesToHuman(mCacheSizeLong)

		updateDistanceLabel();
		loadEstimateFileSizeProgressBarLogic()
		return mCacheSizeLong
	}

	/**
	 * UomManager returns a string; it is parsed, rounded and followed by the unit text, so 10.4
	 * shows as 10 plus the unit. An unparsable value leaves the label unchanged.
	 */
	private fun updateDistanceLabel() {
		val length = getDistanceMeters()

		if (length > 0) {
			val miles = UomManager.getInstance().getDistance(length)
			miles.toDoubleOrNull()?.let { milesNumber ->
				mRootView.findViewById<TextView>(R.id.fragment_standard_offline_map_miles).text = milesNumber.roundToInt().toString() + UomManager.getInstance().getDistanceUnitText()
			}
		} else {
			mRootView.findViewById<TextView>(R.id.fragment_standard_offline_map_miles).text = ""
		}
	}


	/**
	 * Projects the two marker views through MapController and returns the great-circle distance in
	 * meters, or 0.0 when either point is null.
	 */
	private fun getDistanceMeters(): Double{
		val locStart = IntArray(2)
		val locEnd = IntArray(2)

		mRootView.findViewById<View>(R.id.vDistanceStart).getLocationOnScreen(locStart)
		mRootView.findViewById<View>(R.id.vDistanceEnd).getLocationOnScreen(locEnd)

		val start = MapController.latLngFromScreenLocation(
				Point(locStart[0], locStart[1]))
		val end = MapController.latLngFromScreenLocation(
				Point(locEnd[0], locEnd[1]))
		return if(start != null && end !=null)
			SphericalUtil.computeDistanceBetween(start, end)
		else 0.0
	}


	/**
	 * Estimates the cache size in bytes of the selected layers and their overlays in the given region
	 */
	private fun getTileEstimate(vr: VisibleRegion): Long {
		// Overlay ids go into sources once they are counted. For example, two layers sharing
		// overlay 40 add its bytes only once.
		var size = 0L
		// overlay ids that are already counted
		val sources = HashSet<Int>()
		val layersToCache = ArrayList<Layer>()

		// Add the clicked layers and the auto selected layers
		layersToCache.addAll(mClickedList)
		offlineMapDetailFragment?.getAutoSelectedLayers()?.forEach { layer -> if (!isAlreadyAdded(layersToCache, layer)) layersToCache.add(layer) }

		for (layer in layersToCache) {
			//Exclude from estimate if in the list
			if (currentResolution?.excludedFromEstimate?.isNotEmpty() == true && currentResolution?.excludedFromEstimate?.contains(layer.id.toInt()) == true) {
				continue
			}
			size += getEstimatedBytesForLayer(layer, vr)
			// Label Overlay
			if(layer.overlayLayerId != null) {
				if(layer.overlayLayerId!! > 0)
					if(!sources.contains(layer.overlayLayerId!!)){
						sources.add(layer.overlayLayerId!!)
						val overlay = mListener?.getLayerById(layer.overlayLayerId.toString())
						// Without a listener the overlay cannot be looked up, and the base layer's
						// estimate is added in its place.
						size += if(overlay != null) getEstimatedBytesForLayer(overlay, vr) else getEstimatedBytesForLayer(layer, vr)
					}
			}
			// Vector Labels Overlay
			if(layer.vectorStyleLabelsOverlayId != null) {
				if(layer.vectorStyleLabelsOverlayId!! > 0)
					if(!sources.contains(layer.vectorStyleLabelsOverlayId!!)){
						sources.add(layer.vectorStyleLabelsOverlayId!!)
						val overlay = mListener?.getLayerById(layer.vectorStyleLabelsOverlayId.toString())
						size += if(overlay != null) getEstimatedBytesForLayer(overlay, vr) else getEstimatedBytesForLayer(layer, vr)
					}
			}
		}

		return size
	}

	/**
	 * Vector layers use minZoom to min(maxZoom, 16). Raster layers cap at maxRasterCacheZoom, or
	 * 16 when that is null. For example, a 10 to 18 resolution gives 10 to 16 for vector layers
	 * and 10 to 14 for a raster layer with cap 14. A layer extent that does not meet the region
	 * contributes 0.
	 */
	private fun getEstimatedBytesForLayer(layer: Layer, it: VisibleRegion): Long {
		val currentResolution = currentResolution ?: return 0

		var minZoom = currentResolution.minZoom
		var maxZoom = currentResolution.maxZoom.coerceAtMost(VECTOR_TILES_MAX_ZOOM)

		if(layer.isMapBoxRaster) {
			maxZoom = currentResolution.maxZoom.coerceAtMost(this.currentResolution?.maxRasterCacheZoom ?: VECTOR_TILES_MAX_ZOOM)
		}

		var layerVisibleRegion = it
		val extent = layer.extent
		if (extent != null) {
			// Nothing to cache when the layer doesn't cover the region
			layerVisibleRegion = extent.getIntersectionWith(it) ?: return 0
		}

		val gridField = layer.vectorTilesEstimationTable

		val tileCacheTiledAreaResult = OfflineCacheManager.estimateTileCacheSize(layerVisibleRegion, minZoom, maxZoom, gridField)
		// estimateTileCacheSize returns a pair, and only the first element, the size in bytes, is
		// used.
		return tileCacheTiledAreaResult.first// Size in bytes
	}

	/**
	 * The default name is the localized offline-cache text followed by the number of cached maps
	 * reported by globalDataListener.
	 */
	private fun getCacheName(): String {
		val mapsList =  globalDataListener?.getCachedMapsOrdered("_id DESC")
		return  "${getString(R.string.offline_cache)} ${mapsList?.size}"
	}

	/**
	 * Projects the four corner marker views through the listener after subtracting the status bar
	 * height from their screen y. It returns null while any corner cannot be projected. The points
	 * go into VisibleRegion as near-left, near-right, far-left and far-right, taken from the
	 * bottom-left, bottom-right, top-left and top-right markers, and the bounds span the
	 * bottom-left and top-right corners.
	 */
	fun getVisibleRegion(): VisibleRegion? {
		val statusBarHeight = BaseMapUtils.getStatusBarHeight(context)

		val topRight = IntArray(2)
		val topLeft = IntArray(2)
		val bottomRight = IntArray(2)
		val bottomLeft = IntArray(2)

		val topRightV = mRootView.findViewById<View>(R.id.topRight)
		val topLeftV = mRootView.findViewById<View>(R.id.topLeft)

		val bottomRightV = mRootView.findViewById<View>(R.id.bottomRight)
		val bottomLeftV = mRootView.findViewById<View>(R.id.bottomLeft)

		topRightV.getLocationOnScreen(topRight)
		topLeftV.getLocationOnScreen(topLeft)
		bottomRightV.getLocationOnScreen(bottomRight)
		bottomLeftV.getLocationOnScreen(bottomLeft)
		val farLeft = mListener?.latLngFromScreenLocation(
				Point(topLeft[0], topLeft[1] - statusBarHeight)
		)
		val farRight = mListener?.latLngFromScreenLocation(
				Point(topRight[0], topRight[1] - statusBarHeight)
		)
		val nearLeft = mListener?.latLngFromScreenLocation(
				Point(bottomLeft[0], bottomLeft[1] - statusBarHeight)
		)
		val nearRight = mListener?.latLngFromScreenLocation(
				Point(bottomRight[0], bottomRight[1] - statusBarHeight)
		)
		//avoid crash if still not rendered
		if (farLeft == null || farRight == null || nearLeft == null || nearRight == null) return null

		val queryBounds = LatLngBounds.Builder().include(nearLeft).include(farRight).build()

		return VisibleRegion(
			nearLeft, nearRight, farLeft, farRight, queryBounds
		)
	}

	/**
	 * A new child is created on each call, and its listener is set before the transaction so its
	 * callbacks reach this fragment. The transaction is only committed when fragment_holder exists
	 * in this view.
	 */
	private fun setMapDetailsFragment(){

		offlineMapDetailFragment = OfflineMapDetailFragment()
		offlineMapDetailFragment?.listener = this

		view?.findViewById<ConstraintLayout>(R.id.fragment_holder)
			?.let {
				childFragmentManager.beginTransaction()
					.replace(R.id.fragment_holder, offlineMapDetailFragment!!, "OfflineMapDetailFragment")
					.addToBackStack(null)
					.commit()
		}
	}

	 /**
	  * State 0 expands the sheet and state 1 collapses it; other values are ignored. The sheet
	  * callback then fades the tabs.
	  */
	 override fun onChangeDrawerState(state: Int) {
		 when (state) {
			 // open
			 0 -> {
				 mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
			 }
			 // closed
			 1 -> {
				 mBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
			 }
		 }
	 }

	/**
	 * Fades the tab row between full and zero alpha over the animator's default duration.
	 */
	private fun animateResolutionBox(show: Boolean) {
		//Fade the resolution tabs in or out
		val view = requireView().findViewById<RelativeLayout>(R.id.fragment_standard_offline_map_tabs)
		if (view != null) {
			var fadeAnim = ValueAnimator.ofFloat(1.0f, 0.0f)
			if (show) {
				fadeAnim = ValueAnimator.ofFloat(0.0f, 1.0f)
			}
			fadeAnim.addUpdateListener {
				val alpha = it.animatedValue as Float
				val anchor = requireView().findViewById<RelativeLayout>(R.id.fragment_standard_offline_map_tabs)
				anchor?.setAlpha(alpha)
			}
			fadeAnim.start()
		}
	}



	/**
	 * Called by the child once its view is ready. It fills the name, storage text, button state
	 * and carousels, and sizes the layout 200 ms later. Layers are reloaded only if the settings
	 * sync has finished.
	 */
	override fun onViewCreated() {
		offlineMapDetailFragment?.setCacheName(getCacheName())

		loadAvailableSpaceOnDeviceProgressBarLogic()
		loadEstimateFileSizeProgressBarLogic()
		setLayerCarousels(true)

		Handler().postDelayed({ setupUI() }, 200)

		if (resolutionRefreshed) {
			refreshData()
		}
	}

	/**
	 * Builds the inclusive zoom list, so 10 to 13 gives 10, 11, 12 and 13, and passes the pro or
	 * basic auto-selected ids to match the account.
	 */
	override fun onAddLayerClick() {
		//Apply filter to add only selected zoom levels

		currentResolution?.let { it ->
			val zoomLevels = ArrayList<Int>()
			for (i in it.minZoom..it.maxZoom){
				zoomLevels.add(i)
			}
			mListener?.onLayersClick(6, zoomLevels, if(dataModel.hasPro()) it.proAutoSelectedLayerIds else it.basicAutoSelectedLayerIds )
		}
	}

	/**
	 * Removes the layer from the saved high-res options, turns it off on the map and removes it
	 * from active layers. Favorites are remembered in mRemovedList so refreshData does not restore
	 * them. The carousels are redrawn without recomputing the auto list.
	 */
	override fun onLayerRemove(layerId: String) {
		dataModel.selectedHighResBaseMapOptionTypes?.takeIf { it.isNotEmpty() }?.let { list ->
			if (list.contains(layerId)) {
				list.remove(layerId)
				dataModel.saveSelectedHighResBaseMapOptionTypes(list)
			}
		}

		dataModel.getLayerById(layerId)
			?.let {
				//Also remove from active layers when selecting it to remove from the carousel
				MapController.turnOffLayer(it)
				dataModel.removeFromActiveLayers(it)
				if (it.isFavorite) {
					mRemovedList.add(it.id)
				}
			}
		mLayerList.removeAll {
			it.id == layerId
		}

		mClickedList.removeAll {
			it.id == layerId
		}
		setLayerCarousels(false)


		calculateTileEstimate()
	}

	//Called on location change to show the location and fetch its elevation
	override fun onLocationChanged(latitude: Double, longitude: Double, altitude: Float?) {
		// Shows the coordinates and queues an elevation lookup. A newer location replaces one that
		// has not been sent yet.
		if(view?.findViewById<TextView>(R.id.tvLocationLabel) == null) return;

		//Display our displayable lat lng
		val displayLat = GpsUtils.coordsToString(latitude)
		val displayLng = GpsUtils.coordsToString(longitude)
		requireView().findViewById<TextView>(R.id.tvLocationLabel).text = getString(R.string.offline_caching_lat_lng, displayLat, displayLng)

		nextElevationRequest = ElevationRequest(latitude, longitude)
		getElevationFromServer()
	}


	/**
	 * A null elevation clears the label, which is what a failed lookup shows.
	 */
	private fun setElevation(elevation:Int?) {
		if(view?.findViewById<TextView>(R.id.tvElevationLabel) == null) return;
		if(elevation == null)
		{
			requireView().findViewById<TextView>(R.id.tvElevationLabel).text = ""
		}
		else {
			val elevationString = GpsUtils.getElevationString(elevation)
			requireView().findViewById<TextView>(R.id.tvElevationLabel).text = getString(R.string.offline_caching_elevation, elevationString)
		}
	}

	/**
	 * Re-applies the resolution after every camera stop. The zoom threshold in
	 * selectedResolutionChanged keeps this from looping.
	 */
	override fun onMapIdle(latitude: Double, longitude: Double) {
		selectedResolutionChanged(currentResolution)
	}

	/**
	 * Does nothing without a context. The green icon means the camera follows the user's location.
	 */
	fun setCenterOnLocationButton(state:Boolean) {
		context?.let {
			view?.findViewById<FloatingActionButton>(R.id.mainFabMyLocation)?.setImageDrawable(
				AppCompatResources.getDrawable(
					it,
					if (state) R.drawable.ic_my_location_green_24dp else R.drawable.ic_my_location_black_24dp
				)
			)
		}
	}

	private fun getElevationFromServer(lat:Double, lon: Double): Observable<Int> {
		return  basemapAPI.getElevation(lat, lon)
	}

	//get elevation from the server, skipping requests closer than 30 m to the last successful one
	private fun getElevationFromServer() {
		val lastSuccessfulRequest = lastSuccessfulElevationRequest
		val currentRequest = currentElevationRequest
		val requestToCall = nextElevationRequest
			if (currentRequest == null && requestToCall != null) {
			if (lastSuccessfulRequest != null &&
				SphericalUtil.computeDistanceBetween(
					LatLng(
						lastSuccessfulRequest.lat,
						lastSuccessfulRequest.lon
					),
					LatLng(
						requestToCall.lat,
						requestToCall.lon
					)
				) < 30) {
				nextElevationRequest = null;
				return;
			}
			currentElevationRequest = requestToCall
			nextElevationRequest = null

			disposables.add(getElevationFromServer(requestToCall.lat, requestToCall.lon)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					setElevation(it)
					lastSuccessfulElevationRequest = currentElevationRequest
					currentElevationRequest = null
					getElevationFromServer()
				}, {
					LogUtil.d(it.message)
					setElevation(null)
					currentElevationRequest = null
					getElevationFromServer()
				}))
		}
	}


	/**
	 * Any change under the layers content URI redraws both carousels without recomputing the
	 * auto-selected list.
	 */
	inner class LayersContentObserver(handler: Handler?) : ContentObserver(handler) {
		override fun onChange(selfChange: Boolean, uri: Uri?) {
			super.onChange(selfChange, uri)
			setLayerCarousels(false)
		}
	}

	/**
	 * Runs on the UI thread because it updates the child's views. The auto list uses only the pro
	 * or basic ids of the current resolution. The active list holds layers outside that set that
	 * are active, favorite, locally selected or in the saved high-res options.
	 */
	private fun setLayerCarousels(adjustAutoLayers: Boolean){

		activity?.runOnUiThread{
			if(adjustAutoLayers) {

				// Auto
				offlineMapDetailFragment?.let {

					val currentResolution = currentResolution

					val auto = mLayerList.filter { layer ->
						currentResolution?.let { currentResolution!!.run { if(dataModel.hasPro()) proAutoSelectedLayerIds.contains(layer.id.toInt()) else basicAutoSelectedLayerIds.contains(layer.id.toInt()) } }
							?: false
					}

					it.setAutoSelectedLayers(ArrayList(auto))

				}
			}

			// Active
			offlineMapDetailFragment?.let { fragment ->
				val currentResolution = currentResolution
				val localSelected = dataModel.selectedHighResBaseMapOptionTypes?.takeIf { it.isNotEmpty() } ?: emptyList()

				val active = mLayerList.filter { layer ->
					val isAutoSelected = currentResolution?.let { currentResolution!!.run { if(dataModel.hasPro()) proAutoSelectedLayerIds.contains(layer.id.toInt()) else basicAutoSelectedLayerIds.contains(layer.id.toInt()) } } ?: false
					(!isAutoSelected) && (layer.isActive || layer.isFavorite || layer.isLocalSelected || localSelected.contains(layer.id))
				}
				fragment.setActiveLayers(ArrayList(active))

			}
		}

	}
	/**
	 * The guideline is 1 minus the sheet plus button bar height over the screen height. For
	 * example, 270 px and 112 px on a 2000 px screen give 0.809. The sheet gets the screen height
	 * minus the bar and header, and the details holder gets the screen height minus the header.
	 * Unmeasured sizes fall back to 135 and 56 passed through toPx.
	 */
	private fun setupUI() {
		//Size the details area and the bottom sheet to the screen
		val bottomSheetSize = offlineMapDetailFragment?.getMinSize() ?: 135.toPx()
		val bottomTabSize   = requireView().findViewById<LinearLayout>(R.id.fragment_standard_offline_map_bottom_buttons)?.let {
			if (it.height != 0) it.height else 56.toPx()
		} ?: 56.toPx()

		val guidepercent = 1.0f - (bottomSheetSize.toFloat() + bottomTabSize) / screenHeight
		val modalHeight = screenHeight - bottomTabSize

		requireView().findViewById<Guideline>(R.id.fragment_standard_offline_map_details_area_height)?.setGuidelinePercent(guidepercent)

		//The actual modal's height
		requireView().findViewById<NestedScrollView>(R.id.bottom_sheet)?.let {
			it.layoutParams = it.layoutParams.apply {
				height = modalHeight - (requireView().findViewById<ConstraintLayout>(R.id.fragment_standard_offline_map_header)?.height ?: 0)
			}
		}
		//The height of the details holder below the header
		requireView().findViewById<ConstraintLayout>(R.id.fragment_standard_offline_map_details_holder)?.let {
			it.layoutParams = it.layoutParams.apply {
				height = screenHeight - (requireView().findViewById<ConstraintLayout>(R.id.fragment_standard_offline_map_header)?.height ?: 0)

			}
		}
	}


	/**
	 * LayerNode listener interface
	 */
	interface Listener {
		fun onLayersClick(mode: Int, zoomLevels: ArrayList<Int>, autoSelectedLayers: ArrayList<Int>)

		/**
		 * Declared non-null. Callers here only skip the result when mListener itself is null.
		 */
		fun getLayerById(id: String): Layer?
		fun getLayersForCaching(): List<Layer>
		fun getFavoriteLayersForCaching(): List<Layer>

		fun setupMapCacheScreen(turnOn: Boolean)
		fun onMapFragmentResume(tileCacheManager: OfflineCacheManager?)

		fun onStartMapCacheProcess(baseMapTileInfo: CachedBasemap, cacheName: String, cacheSizeBytes: Long, maxRasterCacheZoom: Int)

		fun onSetupStandardOfflineMapFragment()
		fun setTemporaryBaseMapOptionType(basemapOptionTypeId: Int)
		fun onTearDownOfflineMapCreationFragment(fragment: OfflineMapCreationFragment, downloadStarted: Boolean)
		fun launchProSubscriptionRequiredDialog(message: String?, rightButtonText: String?)
		fun centerOnMyLocation(animate: Boolean)
		/**
		 * Returns null when a point cannot be projected; getVisibleRegion depends on that.
		 */
		fun latLngFromScreenLocation(point: Point): LatLng?

		fun getBottomTabHeight(): Int
	}


	/**
	 * A data class, so two requests for the same coordinates are equal by value.
	 */
	private data class ElevationRequest(
		val lat:Double,
		val lon:Double
	)

	companion object {
		const val TAG = "OfflineMapCreationFragment"
		private const val EXTRA_MAP_BOUNDARY = "extra_map_boundary"

		private const val VECTOR_TILES_MAX_ZOOM = 16 // highest zoom level used for vector tile estimates

		fun newInstance(): OfflineMapCreationFragment {
			return OfflineMapCreationFragment()
		}

		/**
		 * Besides storing the boundary, this marks the cache window as shown, a flag onDestroy
		 * clears; the no-argument version does not set it.
		 */
		fun newInstance(mapBoundary: MapBoundary?): OfflineMapCreationFragment {
			val fragment = OfflineMapCreationFragment()
			val arguments = Bundle()
			arguments.putParcelable(EXTRA_MAP_BOUNDARY, mapBoundary)
			arguments.putInt("arg_layer_node", 1)
			fragment.arguments = arguments
			MapController.setCacheWindowShown(true)
			return fragment
		}
	}
}
