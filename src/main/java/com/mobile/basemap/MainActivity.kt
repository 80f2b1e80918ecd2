/*
 * The hub Activity shown after login. It holds the map (obtained from the SupportMapFragment and
 * handed to GoogleMapWrapper/MapController), the bottom bar, side drawer, search bar, gear drop,
 * saved content and BaseLink controllers, the fragment controller that opens every screen in the
 * containers of activity_main, the local broadcast receiver, the intent processor, the sync timer
 * and the bound location service. The controllers and listeners reach back into it through the
 * members below.
 */
package com.mobile.basemap

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mobile.basemap.activities.AbstractSubscriptionsActivity
import com.mobile.basemap.activities.YoutubePlayerActivity
import com.mobile.basemap.adapters.GearDropMarkerAdapter
import com.mobile.basemap.common.FacebookHelper
import com.mobile.basemap.dialogs.GearDropHintsDialog
import com.mobile.basemap.dialogs.GearDropImproveOddsFacebookDialog
import com.mobile.basemap.dialogs.GearDropImproveOddsShareDialog
import com.mobile.basemap.dialogs.GearDropImproveOddsViewLink
import com.mobile.basemap.dialogs.GearDropPostPhotoLogDialog
import com.mobile.basemap.dialogs.GearDropTutorialDialog
import com.mobile.basemap.dialogs.GearDropWelcomeDialog
import com.mobile.basemap.dialogs.ImproveOddsListener
import com.mobile.basemap.fragments.geardrop.GearDropStandingsFragment
import com.mobile.basemap.fragments.geardrop.GearDropStreakDialog
import com.mobile.basemap.activities.JournalSetupActivity
import com.mobile.basemap.adapters.AutoCompleteSearchResultsAdapter
import com.mobile.basemap.adapters.SearchResultAdapter
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.api.responses.HuntTypes
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.api.responses.Trap
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.common.DeepLinkManager
import com.mobile.basemap.common.GearDropCacheManager
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.common.ILocationChangeListener
import com.mobile.basemap.common.OfflineMapsManager
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.common.WeatherCacheManager
import com.mobile.basemap.DataSynchronization.BasemapSyncService
import com.mobile.basemap.controllers.BaseLinkController
import com.mobile.basemap.controllers.BottomNavigationController
import com.mobile.basemap.controllers.GearDropController
import com.mobile.basemap.controllers.SavedContentController
import com.mobile.basemap.controllers.SideBarController
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.IRelocateServerObject
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.TrackingBundle
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewPresenter.ActivityLogContainerPresenter
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.libs.api.LayerFeatureResponse
import com.mobile.basemap.dialogs.CacheNameConfirmationDialog
import com.mobile.basemap.dialogs.CompassCalibrationDialog
import com.mobile.basemap.activities.BaseMapCameraActivity
import com.mobile.basemap.activities.SubscriptionActivity
import com.mobile.basemap.dialogs.LayerFeatureDetailsListDialog
import com.mobile.basemap.dialogs.NoOfflineMapsDialog
import com.mobile.basemap.dialogs.SavedContentDialog
import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.fragments.ShapeBuilderFragment
import com.mobile.basemap.fragments.BaseLinkFragment
import com.mobile.basemap.fragments.RemoteMarkerSetDistanceFragment
import com.mobile.basemap.weathercenter.WeatherCenterActivity
import com.mobile.basemap.dialogs.MeasurementEditFragment
import com.mobile.basemap.fragments.CompassCalibrationFragment
import com.mobile.basemap.fragments.HarvestLogDetailsFragment
import com.mobile.basemap.fragments.HelpWebViewFragment
import com.mobile.basemap.fragments.OfflineCacheDetailFragment
import com.mobile.basemap.fragments.PhotoDetailsFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.fragments.TrackDetailFragment
import com.mobile.basemap.fragments.TrackingFragment
import com.mobile.basemap.fragments.geardrop.GearDropFragment
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.freetrial.FreeTrialController
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.adapters.LayerCategoryAdapter
import com.mobile.basemap.adapters.viewHolders.BasemapOptionsViewHolder
import com.mobile.basemap.datamodel.BasemapPlace
import com.mobile.basemap.datamodel.JournalNotification
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.dialogs.BaseMapConfirmationDialog
import com.mobile.basemap.dialogs.BaseMapConfirmationDialogWhiteStyle
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog
import com.mobile.basemap.dialogs.EditCoordinatesDialog
import com.mobile.basemap.dialogs.EnableLocationSharingDialog
import com.mobile.basemap.dialogs.ExitConfirmationDialog
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog
import com.mobile.basemap.dialogs.NoInternetConnectionDialog
import com.mobile.basemap.dialogs.ProSubscriptionRequiredDialog
import com.mobile.basemap.dialogs.UnblockDialog
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.AddImageFragment
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.AlertsAndNotificationsFragment
import com.mobile.basemap.fragments.BaseAddMarkerFragment
import com.mobile.basemap.fragments.BiographicalInfoFragment
import com.mobile.basemap.fragments.ChooseYourAdventureAfterCancelTrialFragment
import com.mobile.basemap.fragments.FollowersFragment
import com.mobile.basemap.fragments.FollowingFragment
import com.mobile.basemap.fragments.GoogleSearchResultFragment
import com.mobile.basemap.fragments.HarvestDataFragment
import com.mobile.basemap.fragments.HuntResearchFragment
import com.mobile.basemap.fragments.IFragmentListenerProvider
import com.mobile.basemap.fragments.LikedByFragment
import com.mobile.basemap.fragments.LocateWeatherStationFragment
import com.mobile.basemap.fragments.LocationManagementFragment
import com.mobile.basemap.fragments.LogCommentsFragment
import com.mobile.basemap.fragments.MeasurementCarouselFragment
import com.mobile.basemap.fragments.ObjectDetailFragment
import com.mobile.basemap.fragments.OfflineLayerFragment
import com.mobile.basemap.fragments.OfflineMapCreationFragment
import com.mobile.basemap.fragments.RelocateServerObjectFragment
import com.mobile.basemap.fragments.SaveAndShareFragment
import com.mobile.basemap.fragments.SeasonDateFragment
import com.mobile.basemap.fragments.SelectSpeciesFragment
import com.mobile.basemap.fragments.SelectYourHuntTypeFragment
import com.mobile.basemap.fragments.SelectYourTrapFragment
import com.mobile.basemap.fragments.TrackWeatherInfoFragment
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment
import com.mobile.basemap.libs.api.SeasonDate
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager
import com.mobile.basemap.fragments.StandardOfflineMapFragment
import com.mobile.basemap.fragments.CustomOfflineMapFragment
import com.mobile.basemap.fragments.OfflineModeBottomDrawerFragment
import com.mobile.basemap.dialogs.MoreInfoStandardOfflineCacheDialog
import com.mobile.basemap.dialogs.MoreInfoCustomOfflineCacheDialog
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import android.graphics.Point
import de.hdodenhof.circleimageview.CircleImageView
import com.mobile.basemap.extensions.isAppInstalled
import com.mobile.basemap.kml.Kml
import com.mobile.basemap.jobs.CacheCleanJob
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.loaders.ConnectionsLoader
import com.mobile.basemap.map.BaseMapClusterItem
import com.mobile.basemap.map.GoogleMapWrapper
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.ISingleWeatherObject
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.DataSynchronization.BaseMapContract
import android.content.ContentUris
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.ObjectDetailsPresenter
import com.mobile.basemap.fragments.MarkerFragment
import com.mobile.basemap.libs.shapes.IShape
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.ui.CustomBottomSheetBehavior
import com.mobile.basemap.utils.BearingToNorthProvider
import com.mobile.basemap.utils.CompassUtil
import com.mobile.basemap.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody
import retrofit2.Response

import java.util.Stack
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

import javax.inject.Inject

import org.joda.time.DateTime

class MainActivity : AbstractSubscriptionsActivity(),
    GearDropMarkerAdapter.GearDropAddMarkerListener,
    GearDropStandingsFragment.Listener,
    ImproveOddsListener,
    GearDropWelcomeDialog.Listener,
    GoogleMapWrapper.IMapObjectsActionsListener,
    HarvestLogDetailsFragment.HarvestLogDetailsListener,
    BearingToNorthProvider.ChangeEventListener,
    LoaderManager.LoaderCallbacks<ArrayList<BaseMapUser>>,
    NoOfflineMapsDialog.Listener,
    SavedContentDialog.Listener,
    CacheNameConfirmationDialog.Listener,
    View.OnClickListener,
    IFragmentListenerProvider,
    FriendProfileFragment.Listener,
    TabbedFriendsFragment.Listener,
    FollowersFragment.FollowerClickListener,
    ActivityLogContainerFragment.ActivityLogContainerListener,
    ActivityLogFragment.EmptyJournalListener,
    AddMarkerFragment.IListener,
    BaseAddMarkerFragment.MainActivityListener,
    AddImageFragment.IListener,
    AlertsAndNotificationsFragment.IListener,
    LikedByFragment.LikesListener,
    LogCommentsFragment.IListener,
    BiographicalInfoFragment.Listener,
    OfflineMapCreationFragment.Listener,
    StandardOfflineMapFragment.Listener,
    CustomOfflineMapFragment.Listener,
    OfflineModeBottomDrawerFragment.Listener,
    OfflineCacheDetailFragment.Listener,
    OfflineLayerFragment.Listener,
    LayerCategoryAdapter.Listener,
    BasemapOptionsViewHolder.Listener,
    CacheDownloadProgressDialog.Listener,
    ObjectDetailFragment.IListener,
    PhotoDetailsFragment.IListener,
    TrackDetailFragment.IListener,
    TrackWeatherInfoFragment.TrackWeatherInfoListener,
    TrackingFragment.TrackListener,
    MapNameConfirmationDialog.Listener,
    MeasurementCarouselFragment.Listener,
    MarkerSelectorGroupListDialog.Listener,
    MarkerSelectorGroupListDialog.MarkerSelectorGroupListDialogListener,
    RelocateServerObjectFragment.IListener,
    com.mobile.basemap.fragments.GearDropMarkerDetailFragment.Listener,
    LayerFeatureDetailsListDialog.Listener,
    EditCoordinatesDialog.EditCoordinatesListener,
    EnableLocationSharingDialog.LocationToggleListener,
    BaseMapConfirmationDialog.Listener,
    BaseMapConfirmationDialogWhiteStyle.ActivityListener,
    UnblockDialog.Listener,
    ProSubscriptionRequiredDialog.Listener,
    ChooseYourAdventureAfterCancelTrialFragment.Listener,
    NoInternetConnectionDialog.Listener,
    ExitConfirmationDialog.Listener,
    HelpWebViewFragment.IWebViewListener,
    LocationManagementFragment.LocationSharingListener,
    LocationManagementFragment.Listener,
    GoogleSearchResultFragment.Listener,
    HuntResearchFragment.Listener,
    HarvestDataFragment.HarvestDataListener,
    SeasonDateFragment.Listener,
    LocateWeatherStationFragment.LocateWeatherStationListener,
    SelectYourHuntTypeFragment.HarvestLogListener,
    SelectSpeciesFragment.HarvestLogListener,
    SelectYourTrapFragment.SelectTrapListener,
    FollowingFragment.FollowingClickListener,
    ActivitiesFragment.Listener,
    CompassCalibrationDialog.Listener,
    BasemapAPI.LayerFeaturesNearbyListener,
    com.mobile.basemap.libs.interfaces.ICameraUpdateListener,
    MarkerFragment.MarkerFragmentListener,
    SaveAndShareFragment.SaveAndShareListener,
    ShapeBuilderFragment.Listener {

    companion object {
        @JvmField
        val TAG: String = MainActivity::class.java.simpleName

        /** Set when the journal is opened from a push notification; the side bar then skips its reset. */
        @JvmField
        var FROM_PUSH_NOTIFICATION = false

        /** Set when the journal is opened from a dialog; the side bar then skips its reset. */
        @JvmField
        var FROM_DIALOG = false

        /** True once the camera has been centered on the user's location. */
        @JvmField
        var CENTERED_STATUS = false

        @JvmStatic
        fun start(context: Context, intent: Intent?) {
            val startIntent = Intent(context, MainActivity::class.java)
            intent?.extras?.let { startIntent.putExtras(it) }
            startIntent.data = intent?.data
            startIntent.action = intent?.action
            context.startActivity(startIntent)
        }

        @JvmStatic
        fun isAirplaneModeOn(context: Context): Boolean {
            return Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        }
    }

    enum class GearDropMode { CURRENT_DROP, PAST_DROP }

    /**
     * One landowner (parcel) search: the text, where it was searched from and the state, with the
     * request built from them.
     */
    inner class BasemapLandownerRequest(val searchText: String, val location: Location, val state: String) {
        val request: Observable<Response<ResponseBody>> =
            basemapAPI.getBasemapLandowners(searchText, location.latitude, location.longitude, state, 50)
    }

    // region injected
    @Inject
    lateinit var mDataModel: BasemapDataModel

    @Inject
    lateinit var basemapAPI: BasemapAPI

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var weatherCacheManager: WeatherCacheManager

    @Inject
    lateinit var gearDropCacheManager: GearDropCacheManager

    @Inject
    lateinit var harvestLogCacheManager: HarvestLogCacheManager

    @Inject
    lateinit var offlineMapsManager: OfflineMapsManager
    // endregion

    override val dataModel: BasemapDataModel
        get() = mDataModel

    // region controllers
    lateinit var fragmentController: MainActivityFragmentsController
    lateinit var bottomNavigationController: BottomNavigationController
    lateinit var sideBarController: SideBarController
    lateinit var gearDropController: GearDropController
    lateinit var savedContentController: SavedContentController
    lateinit var freeTrialController: FreeTrialController
    var baseLinkController: BaseLinkController? = null
    private lateinit var broadcastReceiver: MainActivityBroadcastReceiver
    private lateinit var intentListener: MainActivityIntentListener
    private lateinit var intentProcessor: BasemapIntentProcessor
    // endregion

    // region state read and written by the controllers and listeners
    lateinit var mBottomSheetBehavior: CustomBottomSheetBehavior<View>
    var bottomSheetInteractionStack: Stack<Int>? = Stack()
    @set:JvmName("setBottomSheetStateValue")
    var bottomSheetState: Int = BottomSheetBehavior.STATE_COLLAPSED
        set(value) {
            field = value
            if (::mBottomSheetBehavior.isInitialized) mBottomSheetBehavior.state = value
        }
    var bottomFragmentHeight: Int = -1
    var activeMarkerWrapper: MarkerWrapper? = null
    var canShowMainFab = true
    var fromCompassMode = false
    var featureQueryInProgress = false
    var mIsActivityLoaded = false
    var mBaseLink: BaseLink? = null
    var mBearingProvider: CompassUtil? = null
    var mHasCompassSensor = false
    var mCachedMaps: Array<CachedBasemap>? = null
    var mCurrentMapBoundary: MapBoundary? = null
    var mCurrentSearchRequest: BasemapLandownerRequest? = null
    var mNextSearchRequest: BasemapLandownerRequest? = null
    var mSelectedSearchOption = 0
    var mSelectedState: State? = null
    lateinit var mAutoCompleteAdapter: SearchResultAdapter<*>
    lateinit var mPlacesClient: PlacesClient
    var mGoogleMap: GoogleMap? = null
    var mapWrapper: GoogleMapWrapper? = null
    var mDeepLinkKeyToExecute: String? = null
    var mExecuteHuntWindDeepLink = false
    var mGearDropMode: GearDropMode? = null
    var mLastKnownSubscriptionFlags: Int? = null
    var mLatLng: LatLng? = null
    var mLocationService: BaseMapLocationService? = null
    /** Posts the side bar's delayed tab launches on the main thread. */
    val mHandler = android.os.Handler(android.os.Looper.getMainLooper())
    var mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    var mOfflineCacheCompleteDialog: Dialog? = null
    var mReturnToGearDrop = false
    var mPastDropClosed = false
    var mGearDropLoading = false
    var mGearDropLanding = false
    var gearDropShowingWinner = false
    @get:JvmName("availableBonusMarkersCount")
    var availableBonusMarkers = 0
    var mLaunchingTabFragment = false
    var weatherCenterIconLauncherVisibility = false
    var activeMapBoundary: MapBoundary? = null
    val gearDropDisposables = CompositeDisposable()
    /** Drives the gear drop sync while gear drop mode is on (GearDropController.gearDropSyncTimer). */
    val observableGearDropPeriodic: Observable<Long> =
        Observable.interval(60, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
    /** Request code of the settings screen; its result may ask the app to log out. */
    val requestExit = 9301
    val applicationAnalytics = ApplicationAnalytics()
    var mWasInOffline = false
    var mBaseMapUser: BaseMapUser? = null
    var mUserProfile: UserProfile? = null
    var trackStopped: Int = 0
    var mSyncTimer: Long = 10
    var observableSynchronization: Observable<Long>? = null
    var synchronizationDisposable: Disposable? = null
    val disposables = CompositeDisposable()
    /** The cache cleaner's timer, apart from [disposables] (a finished map download clears those, OfflineMapsManager.showCompleteDialog). */
    private var cacheCleanerDisposable: Disposable? = null
    val parcelSearchDisposables = CompositeDisposable()
    private val cameraLocationChangeListeners = ArrayList<ILocationChangeListener>()
    private var isGoToActiveFlag = false
    private var marketingMode = false
    private var onlineMapMode = true
    // endregion

    val mBluetoothServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            service?.let { mBaseLink?.onServiceConnected(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mBaseLink?.onServiceDisconnected()
        }
    }

    private val locationServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mLocationService = (service as? BaseMapLocationService.LocalBinder)?.getService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mLocationService = null
        }
    }

    // region Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        (application as BaseMap).netComponent.inject(this)
        mDataModel.setLayerCoordinator(com.mobile.basemap.datamodel.LayerManager.getInstance(mDataModel, basemapAPI))

        mHasCompassSensor = packageManager.hasSystemFeature("android.hardware.sensor.compass")
        if (!Places.isInitialized()) Places.initialize(applicationContext, getString(R.string.app_name))
        mPlacesClient = Places.createClient(this)
        mAutoCompleteAdapter = AutoCompleteSearchResultsAdapter().also { it.setItemClickListener(searchResultClickListener) }
        mBottomSheetBehavior = CustomBottomSheetBehavior.from(findViewById<View>(R.id.bottom_sheet)) as CustomBottomSheetBehavior<View>

        fragmentController = MainActivityFragmentsController(this)
        bottomNavigationController = BottomNavigationController(this)
        sideBarController = SideBarController(this)
        gearDropController = GearDropController(this)
        savedContentController = SavedContentController(this)
        freeTrialController = FreeTrialController(this)
        baseLinkController = BaseLinkController(this)
        mBaseLink = BaseLink(BuildConfig.BUILD_TYPE, application).also { it.listener = baseLinkController }
        intentListener = MainActivityIntentListener(this)
        intentProcessor = BasemapIntentProcessor(intentListener)

        findViewById<BaseMapSearchView>(R.id.baseMapSearchView)?.let {
            it.setOnBaseMapSearchListner(SearchListener(this))
            it.setOnClickListener(SearchViewClickListener(this))
        }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSearchResults)?.adapter = mAutoCompleteAdapter
        listOf(
            R.id.mainFabMyLocation, R.id.fabLayers, R.id.fabAddToLogs, R.id.fragment_tools_menu_new_go_offline, R.id.fragment_tools_menu_offline_map, R.id.fragment_tools_menu_baselink, R.id.range_target_set_distance, R.id.ivBurger, R.id.btnEditCoordinates, R.id.tvLayerSwitch,
            R.id.fragment_tools_menu_add_stand_square, R.id.fragment_tools_menu_add_photo, R.id.fragment_tools_menu_add_shape, R.id.fragment_tools_menu_record_track,
            R.id.nav_journal, R.id.nav_gear_drop, R.id.nav_settings, R.id.nav_help, R.id.nav_contact_us, R.id.nav_share_app,
            R.id.weatherCenterLauncher, R.id.tvSearchPlaces, R.id.tvSearchLandowners, R.id.btnUpgrade, R.id.ivExitPastDrop
        ).forEach { findViewById<View>(it)?.setOnClickListener(this) }
        bottomNavigationController.setClickListeners()
        sessionManager.userProfile?.let { cached ->
            mUserProfile = cached
            basemapAPI.doLogin(cached, InitNavListener(this, cached))
        }

        broadcastReceiver = MainActivityBroadcastReceiver(this)
        val filter = IntentFilter()
        listOf(
            "action_location_update", "arg_features_near_by", "mapbox_features_near_by",
            "action_inbox_changed", "action_subscription_status_changed", "action_time_update",
            "action_gear_drop_marker_added", "action_gear_drop_marker_failed",
            "action_share_component_selected", "action_sync_complete", "action_download_cache_file",
            "action_download_progress", "com.mobile.basemap.libs.services.action.TILE_COMPLETE",
            "com.mobile.basemap.libs.services.action.TILE_FAILED",
            "com.mobile.basemap.libs.services.action.TILE_PROGRESS"
        ).forEach { filter.addAction(it) }
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter)

        bindService(Intent(this, BaseMapLocationService::class.java), locationServiceConnection, Context.BIND_AUTO_CREATE)

        (supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.getMapAsync { map -> onMapReady(map) }

        intentProcessor.processIntent(intent)
        triggerSync()
        // The states (state pickers, Global Rescue activation), the user's state's layer list, the layer tree (a saved
        // map's layers) and the feature-info formatting rules that the screens read from the data model.
        com.mobile.basemap.services.DownLoadService.loadStates(this)
        com.mobile.basemap.services.DownLoadService.downloadLayerList(this,
            com.mobile.basemap.api.LayerFilter.newInstance(mDataModel.profile?.stateId?.toIntOrNull() ?: 0, 0))
        mDataModel.getLayersCache()
        com.mobile.basemap.services.DownLoadService.loadFeatureInfoFormattingRules(this)
        startSynchronizationTimer()
        // The harvest log's hunt types, species and traps, all hunt types at once, for its pickers and for the logs' species and trap names.
        if (!harvestLogCacheManager.isCacheValid()) disposables.add(Observable.zip(mDataModel.allHuntTypes, mDataModel.allSpecies, mDataModel.allTraps,
            Function3<List<HuntTypes>, List<SpeciesType>, List<Trap>, Triple<List<HuntTypes>, List<SpeciesType>, List<Trap>>> { huntTypes, species, traps -> Triple(huntTypes, species, traps) })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (huntTypes, species, traps) -> harvestLogCacheManager.run { saveHarvestHuntTypeCache(huntTypes); saveHarvestSpeciesCache(species); saveHarvestTrapsCache(traps); saveCacheDate() } }, HarvestDataErrorConsumer))
        // Clears the data of maps removed from the device, once their change is synced (CacheCleanJob skips dirty rows).
        cacheCleanerDisposable = Observable.timer(60, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).repeat().observeOn(Schedulers.io())
            .subscribe({ CacheCleanJob.cleanCaches(mDataModel, applicationContext) }, CacheCleanerErrorConsumer)
        mIsActivityLoaded = true
    }

    /**
     * Hands the map to GoogleMapWrapper (its context is the application) and installs it in
     * MapController, then runs any deep link that waited for the map.
     */
    private fun onMapReady(map: GoogleMap) {
        mGoogleMap = map
        val wrapper = GoogleMapWrapper(
            application, map, null, this,
            layoutInflater.inflate(R.layout.main_info_window, null) as android.view.ViewGroup,
            findViewById(R.id.flMapHolder), resources.displayMetrics.heightPixels, resources.displayMetrics.widthPixels, this
        )
        mapWrapper = wrapper
        MapController.setMapController(wrapper)
        MapController.setListener(fragmentController.mapControllerListener)
        MapController.setBaseMapOptionType(mDataModel.currentBasemapTypeId)
        mDataModel.layerSwitchConfiguration.getCurrent(mDataModel.currentBasemapTypeId)?.let { showLayerSwitch(it) }
        MapController.setMapClickListener()
        findViewById<View>(R.id.bottom_navigation_bar_compass)?.let { MapController.setCompass(it) }
        MapController.setCameraUpdateListener(this)
        // With no fix yet the map opens where the user left it, else at the default place.
        mDataModel.lastCameraPosition?.takeIf { BaseMapLocationService.lastKnownLocation == null }
            ?.let { MapController.centerCameraOnLocationDefaultZoom(it.target, false, it.zoom) } ?: centerOnMyLocation(false)
        bottomNavigationController.initialize()
        loadMapData()
        mDeepLinkKeyToExecute?.let { key ->
            mDeepLinkKeyToExecute = null
            executeDeepLink(key)
        }
        if (mExecuteHuntWindDeepLink) {
            mExecuteHuntWindDeepLink = false
            DeepLinkManager.executeHuntWindDeepLink(java.lang.ref.WeakReference(this))
        }
        // The friends who share their location with the user get their pins (onLoadFinished).
        LoaderManager.getInstance(this).initLoader(ConnectionsLoader.ID, null, this).forceLoad()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intentProcessor.processIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        mSavedState = false
        MapController.onResume(this)
        // The trial's remaining-time dialog (once per trial) comes before the banner, as it takes
        // the trial's id that the banner's end dialog needs once the trial has run out.
        freeTrialController.showFreeTrialRemainingTimeDialog()
        freeTrialController.onResume()
        if (mDataModel.showCompassCalibration()) {
            mDataModel.saveShowCompassCalibration(false)
            CompassCalibrationDialog.newInstance(window.decorView.systemUiVisibility)
                .also { it.setListener(this) }.show(supportFragmentManager, CompassCalibrationDialog.TAG)
        }
    }

    override fun onPause() {
        MapController.onPause(this)
        super.onPause()
    }

    override fun onCalibrateClicked() {
        openCompassCalibrationDialog()
    }

    override fun onLaterClicked() {
    }

    override fun onStop() {
        super.onStop()
        freeTrialController.onStop()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        try {
            unbindService(locationServiceConnection)
        } catch (e: IllegalArgumentException) {
        }
        mBearingProvider?.stop()
        disposables.clear()
        cacheCleanerDisposable?.dispose()
        parcelSearchDisposables.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.navDrawer)
        if (drawer != null && drawer.isDrawerOpen(android.view.Gravity.START)) {
            drawer.closeDrawers()
            return
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            ExitConfirmationDialog.newInstance().show(supportFragmentManager, ExitConfirmationDialog.TAG)
            return
        }
        super.onBackPressed()
    }

    override fun onSubscriptionPurchased() {
        triggerSync()
        setUpgradeButtonVisibility()
    }

    override fun onClick(v: View?) {
        // A drawer item's tap closes the drawer.
        if ((v?.parent as? View)?.id == R.id.side_bar) findViewById<DrawerLayout>(R.id.navDrawer)?.closeDrawers()
        when (v?.id) {
            R.id.mainFabMyLocation -> centerOnMyLocation(false)
            R.id.fabLayers -> startActivity(Intent(this, com.mobile.basemap.activities.LayersActivity::class.java))
            R.id.fabAddToLogs -> addMarker()
            R.id.fragment_tools_menu_add_stand_square -> addHuntStand()
            R.id.fragment_tools_menu_add_photo -> onAddPhotoClick()
            R.id.fragment_tools_menu_add_shape -> addShape(2)
            R.id.fragment_tools_menu_record_track -> startRecordingTrack(false)
            R.id.fragment_tools_menu_new_go_offline -> savedContentController.onOfflineCacheMapClick(null)
            R.id.fragment_tools_menu_offline_map -> showCacheTypeSelection()
            // With a rangefinder connected the map waits for its reading (BaseLinkController.didReceiveData); else pairing opens.
            R.id.fragment_tools_menu_baselink ->
                if (mBaseLink?.selectedDeviceId?.on == true) findViewById<View>(R.id.range_target_layout)?.visibility = View.VISIBLE
                else launchBaselink()
            R.id.range_target_set_distance -> {
                findViewById<View>(R.id.range_target_layout)?.visibility = View.GONE
                showFullScreenFragment(RemoteMarkerSetDistanceFragment.newInstance(), RemoteMarkerSetDistanceFragment.TAG)
            }
            R.id.pastDropTab -> gearDropController.gearDropPastDropPressed()
            // A past drop the user closes brings the current drop back through the gear drop entry, without its landing screen.
            R.id.currentDropTab, R.id.ivExitPastDrop -> if (gearDropController.mPastGearDrop != null) {
                gearDropController.handleClosePastDrop()
                mPastDropClosed = true
                sideBarController.selectGearDropNav()
            }
            R.id.tvSearchPlaces -> selectSearchOption(0)
            R.id.tvSearchLandowners -> selectSearchOption(1)
            R.id.btnEditCoordinates -> EditCoordinatesDialog.newInstance().show(supportFragmentManager, EditCoordinatesDialog.TAG)
            R.id.ivBurger -> findViewById<DrawerLayout>(R.id.navDrawer)?.openDrawer(android.view.Gravity.START)
            R.id.nav_journal -> sideBarController.selectJournalNav()
            R.id.nav_gear_drop -> sideBarController.selectGearDropNav()
            R.id.nav_settings -> sideBarController.selectSettingsNav()
            R.id.nav_help -> sideBarController.launchHelp()
            R.id.nav_contact_us -> sideBarController.contactUs()
            R.id.nav_share_app -> sideBarController.onShareApp()
            R.id.weatherCenterLauncher -> openWeatherCenter()
            R.id.btnUpgrade -> startSubscriptionsActivity()
            // The basemap switch steps through Sat, Hyb and Topo (the chosen topo option).
            R.id.tvLayerSwitch -> mDataModel.layerSwitchConfiguration.getNext(mDataModel.currentBasemapTypeId)?.let {
                mDataModel.saveCurrentBaseMapOptionTypeID(it.id)
                MapController.setBaseMapOptionType(it.id)
                showLayerSwitch(it)
            }
        }
    }

    private fun showLayerSwitch(item: com.mobile.basemap.datamodel.LayerSwitchItem) {
        findViewById<TextView>(R.id.tvLayerSwitch)?.run { text = item.label; setTextColor(android.graphics.Color.parseColor(item.textColor)) }
    }
    // endregion

    /**
     * A tapped place of the search results: the place is fetched, pinned and centred on the map, and
     * its details are shown.
     */
    private val searchResultClickListener = object : AutoCompleteSearchResultsAdapter.OnAutoCompletePredictionClickListener {
        override fun onClick(autocompletePrediction: com.google.android.libraries.places.api.model.AutocompletePrediction) {
            val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.VIEWPORT)
            mPlacesClient.fetchPlace(FetchPlaceRequest.builder(autocompletePrediction.placeId, fields).build())
                .addOnSuccessListener { response ->
                    findViewById<BaseMapSearchView>(R.id.baseMapSearchView)?.hide()
                    MapController.addSearchResultMarker(response.place.latLng)
                    response.place.latLng?.let { MapController.centerOnLocation(it, true) }
                    GoogleSearchResultRunnable(supportFragmentManager, this@MainActivity, response.place).run()
                }
        }

        /** A tapped landowner: the list keeps only them, and their parcel is outlined on the map. */
        override fun onClick(basemapLandowner: com.mobile.basemap.datamodel.BasemapLandowner) {
            mAutoCompleteAdapter.onItemSelected(basemapLandowner)
            parcelSearchDisposables.add(
                basemapAPI.getParcelGeometry(basemapLandowner.gid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ body -> outlineParcel(body.string()) }, LandownerSearchErrorConsumer)
            )
        }

        override fun onResetClick(basemapLandowner: com.mobile.basemap.datamodel.BasemapLandowner) {
            mAutoCompleteAdapter.onResetLandowners(basemapLandowner)
            MapController.removeUnitPolygons()
        }
    }

    /** Draws the outer ring of each part of a parcel's GeoJSON geometry and shows the whole parcel. */
    private fun outlineParcel(geoJson: String) {
        val parts = org.json.JSONObject(geoJson).getJSONObject("geometry").getJSONArray("coordinates")
        val bounds = LatLngBounds.builder()
        for (i in 0 until parts.length()) {
            val ring = parts.getJSONArray(i).getJSONArray(0)
            val points = ArrayList<LatLng>()
            for (j in 0 until ring.length()) points.add(LatLng(ring.getJSONArray(j).getDouble(1), ring.getJSONArray(j).getDouble(0)))
            MapController.addLandownerPolygon(points)?.let { bounds.include(it.southwest).include(it.northeast) }
        }
        mGoogleMap?.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds.build(), 50))
    }

    /**
     * The search bar's option: 0 places, 1 landowners (with the state selector, whose state is looked
     * up from where the user or the map is the first time).
     */
    fun selectSearchOption(option: Int) {
        mSelectedSearchOption = option
        mAutoCompleteAdapter = if (option == 1) com.mobile.basemap.adapters.LandownerSearchResultAdapter() else AutoCompleteSearchResultsAdapter()
        mAutoCompleteAdapter.setItemClickListener(searchResultClickListener)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSearchResults)?.adapter = mAutoCompleteAdapter
        findViewById<View>(R.id.clStates)?.visibility = if (option == 1) View.VISIBLE else View.GONE
        if (option == 1 && mSelectedState == null) {
            val location = BaseMapLocationService.lastKnownLocation ?: MapController.getCameraLocation() ?: return
            findViewById<View>(R.id.pbStateLoader)?.visibility = View.VISIBLE
            LocationStateLookup(this).invoke(location)
        }
    }

    // region fragment managers
    val fragmentManager: FragmentManager?
        @JvmName("getSupportFragmentManagerOrNull")
        get() = if (isActivityLive) supportFragmentManager else null

    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.flFullScreenFragmentContainer)
            ?: supportFragmentManager.findFragmentById(R.id.flModalFragmentContainer)

    @JvmName("getSavedContentControllerCall")
    fun getSavedContentController(): SavedContentController = savedContentController

    // endregion

    // region state queries
    val isOnlineMapMode: Boolean
        get() = MapController.mode == MapController.Mode.ONLINE

    @JvmName("isOnlineMapModeCall")
    fun isOnlineMapMode(): Boolean = isOnlineMapMode

    @JvmName("isActivityLiveCall")
    fun isActivityLive(): Boolean = isActivityLive

    val isGearDropMode: Boolean
        get() = MapController.mode == MapController.Mode.GEARDROP

    @JvmName("isGearDropModeCall")
    fun isGearDropMode(): Boolean = isGearDropMode

    @JvmName("setCanShowMainFabCall")
    fun setCanShowMainFab(canShow: Boolean) {
        canShowMainFab = canShow
    }

    var isGoToActive: Boolean
        get() = isGoToActiveFlag
        set(value) {
            isGoToActiveFlag = value
        }

    @JvmName("isGoToActiveCall")
    fun isGoToActive(): Boolean = isGoToActiveFlag

    fun isMarketingMode(): Boolean = marketingMode

    fun enterMarketingMode() {
        marketingMode = true
        hideFabMenu(false, false)
    }

    fun shouldDisplayUpgradeButton(): Boolean = !mDataModel.hasPro()

    val currentLocation: Task<Location>
        get() = LocationServices.getFusedLocationProviderClient(this).lastLocation

    fun getCenterLatLongBounds(): LatLngBounds? = MapController.getLatLngBndsForSearching()

    fun getMapboxMap(): MapboxMap? = mMapboxMap

    /** Set by the Mapbox map view when the map shows Mapbox content. */
    var mMapboxMap: MapboxMap? = null

    override fun getNewMarkerName(): String = mDataModel.getNewMarkerName()

    override fun getNewImageName(): String = mDataModel.getNewImageName()

    /**
     * The basemap option (a basemap layer's id) to switch to for an offline cache: null when the
     * current basemap is among the cache's layers or the cache has no basemap layer.
     */
    fun getDefaultMapOptionForOfflineCache(currentBasemapTypeId: Int, offlineLayers: List<Layer>?): String? {
        val ids = offlineLayers?.filter { it.isBasemap }?.map { it.id } ?: return null
        if (ids.isEmpty() || ids.contains(currentBasemapTypeId.toString())) return null
        return ids.first()
    }
    // endregion

    // region progress and messages
    fun showProgress(show: Boolean) {
        findViewById<View>(R.id.clLoadingOverlay)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showErrorMessage(message: String) {
        hideBusyProgress()
        safeShowDialog(
            android.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.ok, DismissDialogListener).create() as Dialog
        )
    }

    @JvmName("setFeatureQueryInProgressCall")
    fun setFeatureQueryInProgress(inProgress: Boolean) {
        featureQueryInProgress = inProgress
    }
    // endregion

    // region sync
    fun triggerSync() {
        if (BaseMap.isSyncInProgress) return
        startService(Intent(applicationContext, BasemapSyncService::class.java))
    }

    fun startSynchronizationTimer() {
        if (synchronizationDisposable != null) return
        val observable = observableSynchronization
            ?: Observable.timer(mSyncTimer, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).repeat()
                .observeOn(AndroidSchedulers.mainThread())
        observableSynchronization = observable
        synchronizationDisposable = observable.subscribe({ triggerSync() }, SynchronizationErrorConsumer)
        disposables.add(synchronizationDisposable!!)
    }
    // endregion

    // region map
    /** Puts the user's saved content on the map (when it is shown) and the active layers. */
    fun loadMapData() {
        if (MapController.map == null) return
        if (savedContentController.shouldShowSavedContent()) {
            MapController.addAllMarkers()
            MapController.addAllHuntStands()
            MapController.addAllImages()
            MapController.addAllShapes()
            MapController.addAllTracks()
        }
        loadActiveLayers()
    }

    fun loadActiveLayers() {
        if (MapController.map == null) return
        mDataModel.activeLayers?.let { MapController.turnOnLayers(it) }
    }

    override fun setMapMode(mode: MapController.Mode, hasPro: Boolean, cacheId: Int) {
        onlineMapMode = mode == MapController.Mode.ONLINE
        MapController.setMode(mode, hasPro, cacheId)
    }

    fun goOnline(hasPro: Boolean) {
        mDataModel.setOfflineCachedMaps(null)
        setMapMode(MapController.Mode.ONLINE, hasPro, -1)
        loadMapData()
        // Back online: the offline-mode switch and the offline drawer go, the search bar returns.
        findViewById<View>(R.id.ivOfflineMode)?.visibility = View.GONE
        findViewById<View>(R.id.bottomOfflineCacheContainer)?.visibility = View.GONE
        findViewById<View>(R.id.baseMapSearchView)?.visibility = View.VISIBLE
    }

    /** Centres on the user and keeps the camera locked on them (the compass button's first tap). */
    fun centerOnMyLocation(location: Location, shouldZoom: Boolean = false) {
        MapController.lockOnMyLocation(true)
        MapController.centerOnLocation(LatLng(location.latitude, location.longitude), shouldZoom)
    }

    override fun centerOnMyLocation(shouldZoom: Boolean) {
        BaseMapLocationService.lastKnownLocation?.let { centerOnMyLocation(it, shouldZoom) } ?: centerToDefault()
    }

    fun centerToDefault() {
        MapController.centerOnLocation(DEFAULT_LATLNG, false)
    }

    override fun onCameraUpdate(zoomLevel: Float) {
        bottomNavigationController.onCameraMove()
    }

    /** The map's camera came to rest (the wrapper has recorded its zoom): kept for the next start. */
    override fun onCameraIdle(basemapCameraPosition: com.mobile.basemap.libs.datamodel.BasemapCameraPosition, visibleRegion: com.google.android.gms.maps.model.VisibleRegion?) {
        mDataModel.saveCameraPosition(basemapCameraPosition)
    }

    override fun onZoomToLocation(latitude: Double, longitude: Double) {
        MapController.centerOnLocation(LatLng(latitude, longitude), true)
    }

    /** A tap on the map closes the info window and asks the server for the active layers' features there. */
    fun onMapClick(latLng: LatLng) {
        mLatLng = latLng
        bottomNavigationController.onInfoWindowClose()
        val map = mGoogleMap ?: return
        val region = map.projection.visibleRegion.latLngBounds
        val view = findViewById<View>(R.id.flMapHolder)
        mDataModel.getFeaturesNearBy(this, com.mobile.basemap.libs.api.FeaturesNearbyRequest.newInstance(
            latLng, region.southwest, region.northeast, view.width, view.height, map.projection.toScreenLocation(latLng)
        ), map.cameraPosition.zoom)
    }

    override fun onLayerClickFeatureResponse(layerResponses: List<LayerFeatureResponse>?) {
        onLayerClickFeatureResponse(layerResponses?.let { ArrayList(it) } as ArrayList<*>?)
    }

    override fun onActiveLayerClickApiFailure(error: com.mobile.basemap.api.BasemapError?) {
        featureQueryInProgress = false
        showProgress(false)
    }

    fun addMapCameraLocationChangeListener(listener: ILocationChangeListener) {
        if (!cameraLocationChangeListeners.contains(listener)) cameraLocationChangeListeners.add(listener)
    }

    fun removeCameraLocationChangeListener(listener: ILocationChangeListener) {
        cameraLocationChangeListeners.remove(listener)
    }

    fun notifyCameraLocationListener(latitude: Double, longitude: Double) {
        cameraLocationChangeListeners.toList().forEach { it.onLocationChanged(latitude, longitude) }
    }

    fun updateLocationInfo(latitude: Double, longitude: Double) {
        findViewById<TextView>(R.id.tvLatLng)?.text = com.mobile.basemap.utils.GpsUtils.latitudeLongitudeToString(latitude, longitude).replace("\n", " ")
    }

    fun updateLocationControls(location: Location?, altitude: Double) {
        if (location != null) mLatLng = LatLng(location.latitude, location.longitude)
        bottomNavigationController.initialize()
        bottomNavigationController.updateGoToDistance(location)
    }

    fun updateWeatherIconOnMap(location: Location) {
        UpdateWeatherIconOnMapLocation(this).invoke(location)
    }

    @JvmName("setActiveMapBoundaryFromSavedContent")
    fun setActiveMapBoundary(boundary: MapBoundary) {
        mCurrentMapBoundary = boundary
    }

    fun unsetActiveMapBoundary() {
        mCurrentMapBoundary = null
    }

    override fun goToMarker(marker: IBasemapObject) {
        isGoToActive = true
        bottomNavigationController.startGoTo(marker)
    }

    /** Ends a running go-to: the map's line and the bottom bar's panel (whose exit lands here too). */
    fun onGoToDoneClick() {
        // exitGoTo reports back here, so only an active go-to is ended
        if (!isGoToActive) return
        isGoToActive = false
        if (MapController.goToInProgress()) {
            MapController.stopGoTo()
            bottomNavigationController.exitGoTo()
        }
    }

    fun hideShowGoTo(status: Boolean) {
        findViewById<View>(R.id.goto_layout)?.visibility = if (status) View.GONE else View.VISIBLE
    }

    fun showHideGotoUI() {
        hideShowGoTo(!isGoToActive)
    }

    override fun closeMarketingMode(error: String?) {
        marketingMode = false
        MapController.currentMarketingBasemap = null
        loadMapData()
    }

    fun restoreDefaultMarkerType() {
        MapController.setActiveMarkerType(null)
    }

    fun loadMarkerTypeIcon(markerType: MarkerType?) {
        MapController.setActiveMarkerType(markerType)
    }

    override fun onMarkerTypeChanged(markerType: MarkerType) {
        activeMarkerWrapper?.marker?.markerType = markerType
        MapController.setActiveMarkerType(markerType)
        MapController.updateMarkerOnMap(activeMarkerWrapper?.marker)
    }

    fun addMarker(deviceData: DeviceData? = null) {
        fragmentController.setAddMarkerFragment(false, false, null, deviceData)
    }

    fun continueWithRelocateBaseMapObjectSave(relocateServerObject: IRelocateServerObject) {
        (relocateServerObject as? IServerObject)?.let {
            it.setDirty(1)
            mDataModel.updateServerObject(it)
            MapController.removeServerObject(it)
            MapController.addServerObject(it)
        }
    }

    override fun onBearingChanged(bearing: Double) {
        bottomNavigationController.onHeadingUpdated(bearing.toFloat())
    }
    // endregion

    // region UI chrome
    fun showSearchBarView(eligible: Boolean, animate: Boolean) {
        findViewById<View>(R.id.baseMapSearchView)?.visibility = if (eligible) View.VISIBLE else View.GONE
    }

    fun showToolBar(show: Boolean) {
        findViewById<View>(R.id.toolbar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setActionBarTitle(title: String) {
        supportActionBar?.title = title
    }

    fun setHeaderLogo(isGearDropMode: Boolean) {
        // true from the map tabs, false on entering the gear drop, whose screen has its own header.
        findViewById<ImageView>(R.id.ivHeaderLogo)?.visibility = if (isGearDropMode) View.VISIBLE else View.GONE
    }

    fun setUpgradeButtonVisibility() {
        findViewById<View>(R.id.btnUpgrade)?.visibility = if (shouldDisplayUpgradeButton()) View.VISIBLE else View.GONE
    }

    fun showFabMenu() {
        if (canShowMainFab) findViewById<View>(R.id.rlMainFabs)?.visibility = View.VISIBLE
    }

    fun hideFabMenu(shouldAnimate: Boolean, actAsIfHidden: Boolean) {
        findViewById<View>(R.id.rlMainFabs)?.visibility = View.GONE
        bottomNavigationController.onHideFabMenu()
    }

    override fun hideGearDropFab() {
        findViewById<View>(R.id.fabGearDropMarkers)?.visibility = View.GONE
    }

    fun showGearDropBanner(bannerImageUrl: String?) {
        val banner = findViewById<ImageView>(R.id.ivBanner) ?: return
        if (bannerImageUrl == null) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE
            com.bumptech.glide.Glide.with(this).load(bannerImageUrl).into(banner)
        }
    }

    fun showWeatherCenterLauncherIcon() {
        findViewById<View>(R.id.weatherCenterLauncher)?.visibility = View.VISIBLE
        weatherCenterIconLauncherVisibility = true
    }

    fun hideWeatherCenterLauncherIcon() {
        findViewById<View>(R.id.weatherCenterLauncher)?.visibility = View.GONE
        weatherCenterIconLauncherVisibility = false
    }

    fun hideBottomOfflineMapsContainer() {
        findViewById<View>(R.id.flBottomSheetFragmentContainer)?.visibility = View.GONE
    }

    fun showMainMapViewUiControls(visibility: Int, exceptions: List<Int>?) {
        listOf(R.id.rlMainFabs, R.id.ivCurrentLocation, R.id.baseMapSearchView, R.id.bottomNavTabLayout)
            .filter { exceptions?.contains(it) != true }
            .forEach { findViewById<View>(it)?.visibility = visibility }
    }

    fun showViewWithYAnimation(view: View?) {
        view ?: return
        view.visibility = View.VISIBLE
        view.animate().translationY(0f).setDuration(200).start()
    }

    fun hideViewWithYAnimation(view: View?, duration: Int, translationY: Float) {
        view ?: return
        view.animate().translationY(translationY).setDuration(duration.toLong())
            .withEndAction { view.visibility = View.GONE }.start()
    }

    override fun showBottomSheet() {
        findViewById<View>(R.id.bottom_sheet)?.visibility = View.VISIBLE
        bottomSheetState = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun setBottomSheetState(state: Int) {
        bottomSheetState = state
    }

    fun setOutdoorMenuShowing(showing: Boolean) {
        findViewById<View>(R.id.bottomNavTabLayout)?.visibility = if (showing) View.VISIBLE else View.GONE
    }

    /** Puts the search bar back from its tracking state when no track is recording. */
    fun invalidateTrackingUI() {
        if (!TrackingController.isTrackingRoute) {
            findViewById<BaseMapSearchView>(R.id.baseMapSearchView)?.tearDownTrackingUI()
        }
    }

    fun updateTrackingControlls(trackingBundle: TrackingBundle) {
        if (!TrackingController.isTrackingRoute) return
        val searchView = findViewById<BaseMapSearchView>(R.id.baseMapSearchView) ?: return
        if (!searchView.isShowing) searchView.showTrackingUI()
        searchView.setDistance(TrackingController.getTotalDistance(), UomManager.getInstance().distanceUnitText)
    }

    fun openCompassCalibrationDialog() {
        showFullScreenFragment(
            CompassCalibrationFragment.newInstance().also { it.setListener(CompassCalibrationListener()) },
            "CompassCalibrationFragment"
        )
    }

    fun dataLimitReachedDialog() {
        safeShowDialog(
            android.app.AlertDialog.Builder(this).setMessage(R.string.data_limit_reached)
                .setPositiveButton(R.string.ok, DataLimitReachedDismissListener).create() as Dialog
        )
    }

    fun popFragmentIfNecessary() {
        if (supportFragmentManager.backStackEntryCount > 0) popBackStackFragment()
    }

    fun resetToMapTab() {
        popBackStackFragmentInclusive()
        bottomNavigationController.resetToMap()
    }

    override fun onDoneClick() {
        popBackStackFragment()
    }
    // endregion

    // region fragments
    /** Opens [fragment] in the full-screen container, on the back stack under [tag]. */
    /** Opens the shape editor for [objectType] (1 circle, 2 polygon, 3 line), starting from [points]. */
    fun addShape(objectType: Int, points: ArrayList<LatLng>? = null) {
        val fragment = ShapeBuilderFragment.newInstance(objectType)
        fragment.defaultPoints = points
        showFullScreenFragment(fragment, ShapeBuilderFragment::class.java.simpleName)
    }

    fun showFullScreenFragment(fragment: Fragment, tag: String) {
        if (mSavedState || !isActivityLive) return
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
            .replace(R.id.flFullScreenFragmentContainer, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun setActivityLogFragment(localId: Int = 0, remoteId: Int = 0, displayDateTicks: String? = null,
                               openProfile: Boolean = false, activityLog: ActivityLog? = null) {
        val fragment = ActivityLogContainerFragment.newInstance(localId.toLong(), remoteId.toLong(), displayDateTicks, openProfile, activityLog)
        ActivityLogContainerPresenter(mDataModel, fragment, null)
        showFullScreenFragment(fragment, ActivityLogContainerFragment.TAG)
    }

    fun executeJournalIntentEvent(localId: Int, remoteId: Int, displayDateTicks: String) {
        setActivityLogFragment(localId, remoteId, displayDateTicks)
    }

    fun showMarkerDetailFragment(markerModel: MarkerModel, editMode: Boolean, fromCompass: Boolean, openComments: Boolean) {
        fragmentController.showMarkerDetailFragment(MarkerWrapper(markerModel), editMode, fromCompass, openComments, false)
    }

    fun showPhotoDetailsFragment(imageModel: ImageModel, inEditMode: Boolean, isAddingLog: Boolean, fromAddScreen: Boolean, backToJournal: Boolean) {
        showObjectDetailFragment(
            PhotoDetailsFragment.newInstance(imageModel, inEditMode, isAddingLog, fromAddScreen, backToJournal),
            PhotoDetailsFragment.TAG
        )
    }

    fun showTrackDetailsFragment(track: Parcelable, inEditMode: Boolean, isAddingLog: Boolean, fromAddScreen: Boolean, backToJournal: Boolean) {
        showObjectDetailFragment(
            TrackDetailFragment.newInstance(track, inEditMode, isAddingLog, fromAddScreen, backToJournal),
            TrackDetailFragment.TAG
        )
    }

    /** Photo and track details, like a marker's, sit under the detail toolbar with their presenter. */
    private fun showObjectDetailFragment(fragment: ObjectDetailFragment, tag: String) {
        if (mSavedState || !isActivityLive) return
        ObjectDetailsPresenter(mDataModel, fragment)
        supportFragmentManager.beginTransaction()
            .replace(R.id.flModalFragmentContainer, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun setTrackDetailsFragment(track: Track?, inEditMode: Boolean = false, isAddingLog: Boolean = false, fromAddScreen: Boolean = false) {
        track?.let { showTrackDetailsFragment(it, inEditMode, isAddingLog, fromAddScreen, false) }
    }

    fun setTrackingFragment(track: Track?) {
        showFullScreenFragment(TrackingFragment.newInstance(track, false, false, false), TrackingFragment.TAG)
    }

    override fun showOfflineCacheDetailFragment(cachedBasemap: CachedBasemap, editMode: Boolean) {
        showFullScreenFragment(OfflineCacheDetailFragment.newInstance(cachedBasemap, editMode), "OfflineCacheDetailFragment")
    }

    override fun tearDownObjectDetailFragment() {
        activeMarkerWrapper = null
        MapController.setClickEnabled(true)
        findViewById<View>(R.id.lytObjectDetails)?.visibility = View.GONE
        showFabMenu()
    }

    override fun onTearDownOfflineModeBottomDrawerFragment() {
        popBackStackFragment()
    }

    override fun onSaveAndShareFragmentSetup() {
        hideFabMenu(false, false)
    }

    override fun onTearDownSaveAndShareFragment(activityLogId: Long?, fromProfile: Boolean) {
        // The journal feed's share hands no log id (ActivityLogFragment): closing it goes back to the feed.
        if (activityLogId != null) popBackStackFragment()
        if (!fromProfile) showFabMenu()
    }

    fun onSetIdealWindPressed(marker: MarkerModel?) {
        fragmentController.showSetIdealWindFragment(marker ?: return)
    }

    fun onGoogleEarthButtonClick(marker: MarkerWrapper) {
        fragmentController.onGoogleEarthButtonClick(marker)
    }

    /**
     * Opens a photo's place in Google Earth like a marker's: a one-placemark KML at the photo's
     * position, named after it, with its thumbnail as the icon; without Google Earth its store page.
     */
    override fun onGoogleEarthButtonClick(imageModel: ImageModel) {
        if (!packageManager.isAppInstalled("com.google.earth")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.earth")))
            return
        }
        val file = java.io.File(FileUtil.getKmlDir(this), "tour.kml")
        Kml.from(LatLng(imageModel.latitude, imageModel.longitude)).title(imageModel.name).url(imageModel.thumbnailUrl).into(file).write()
        file.setReadable(true, false)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(androidx.core.content.FileProvider.getUriForFile(this, "$packageName.fileprovider", file), "application/vnd.google-earth.kml+xml")
        intent.putExtra("com.google.earth.EXTRA.tour_feature_id", "tour")
        startActivity(intent)
    }

    fun launchProfileFullScreen() {
        showFullScreenFragment(ProfileFragmentContainer.newInstance(), ProfileFragmentContainer.TAG)
    }

    fun onBasemapUserProfileClick(contact: BaseMapUser, displayProfile: Boolean = true, displayDateTicks: String? = null) {
        mBaseMapUser = contact
        if (displayProfile) {
            val fragment = FriendProfileFragment.newInstance(contact, displayDateTicks)
            ActivityLogContainerPresenter(mDataModel, fragment, null)
            showFullScreenFragment(fragment, FriendProfileFragment.TAG)
        }
    }

    override fun launchGearDropFragment(marker: GearDropContestMarkerModel) {
        val gearDrop = gearDropCacheManager.getGearDropCache() ?: return
        showFullScreenFragment(GearDropFragment.newInstance(marker.id, gearDrop), "GearDropFragment")
    }

    /** The welcome dialog (the contest page and its video), then the two-step tutorial, which is then marked seen. */
    fun launchGearDropTutorial() {
        val welcome = GearDropWelcomeDialog(this, this)
        welcome.setOnDismissListener {
            val tutorial = GearDropTutorialDialog(this)
            tutorial.setOnDismissListener { mDataModel.saveNewGearDropTutorialState(true) }
            safeShowDialog(tutorial)
        }
        safeShowDialog(welcome)
    }

    fun goToGearDropTab() {
        sideBarController.selectGearDropNav()
    }

    fun returnToGearDropIfNecessary() {
        if (mReturnToGearDrop) goToGearDropTab()
    }

    override fun launchJournalSetupActivity() {
        startActivity(Intent(this, JournalSetupActivity::class.java))
    }

    override fun launchProSubscriptionRequiredDialog(message: String?, rightButtonText: String?) {
        if (mSavedState) return
        ProSubscriptionRequiredDialog.newInstance(window.decorView.systemUiVisibility, message, rightButtonText)
            .show(supportFragmentManager, "ProSubscriptionRequiredDialog")
    }

    override fun onRedirectToSubscriptions() {
        startSubscriptionsActivity()
    }

    fun launchRating() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    fun doNotShowRatingAgain() {
        sessionManager.setShouldShowRating(false)
    }

    fun onLaunchInstabug() {
        com.instabug.library.Instabug.show()
    }

    fun executeDeepLink(key: String) {
        disposables.add(
            basemapAPI.getDeepLink(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ DeepLinkManager.executeBaseMapDeepLink(java.lang.ref.WeakReference(this), it) },
                    { LogUtil.d("Deep link $key: ${it.message}") })
        )
    }
    // endregion

    // region screens reached from deep links, the side bar and the gear drop
    /** The settings screen (requestExit) hands back logout or subscriptions, and leaves flags for a refresh or the tutorial (calibration: onResume). */
    private fun onSettingsResult(data: Intent?) {
        when (data?.getStringExtra("action")) {
            "action_logout" -> return logOut()
            "action_subscriptions" -> startSubscriptionsActivity()
        }
        if (BaseMap.refreshAction == 1) {
            showBusyProgress()
            BaseMap.refreshAction = 2
            triggerSync()
        }
        if (mDataModel.loadLaunchTutorial()) {
            mDataModel.saveLaunchTutorial(false)
            sessionManager.resetTutStep()
            resetToMapTab()
        }
        // The readout takes the format chosen in the settings at once, not at the map's next move.
        MapController.getCameraPosition()?.let { updateLocationInfo(it.latitude, it.longitude) }
    }

    override fun logOut() {
        mDataModel.clearAllUserData()
        com.mobile.basemap.activities.LoginActivity.start(applicationContext)
        finish()
    }

    fun launchBaselink() {
        showFullScreenFragment(BaseLinkFragment.newInstance(), "BaseLinkFragment")
    }

    /** The offline-maps splash until its animation has been seen, then the creation screen (DeepLinkManager action 1). */
    override fun showCacheTypeSelection() {
        if (mDataModel.wasCacheAnimationSeen()) fragmentController.setOfflineCacheCreationFragment()
        else showFullScreenFragment(com.mobile.basemap.fragments.OfflineMapsFragment.newInstance(), com.mobile.basemap.fragments.OfflineMapsFragment.TAG)
    }

    fun showCheckWind(forcePlace: Boolean) {
        fragmentController.setCheckWindFragment(forcePlace = forcePlace)
    }

    fun openWeatherCenter() {
        startActivityForResult(Intent(this, WeatherCenterActivity::class.java), WeatherCenterActivity.REQUEST_CODE_WEATHER_CENTER_ACTIVITY)
    }

    /**
     * Settings hand back their action; a watched gear-drop video unlocks its marker; the weather
     * centre ends with the gear drop, the plans, a new stand or a chosen stand to show.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result comes before onResume: the fragments take transactions again from here (FragmentActivity notes it too).
        mSavedState = false
        if (requestCode in listOf(REQUEST_ADD_PHOTO_CAMERA, REQUEST_ADD_PHOTO_GALLERY, REQUEST_DETAILS_PHOTO_CAMERA, REQUEST_DETAILS_PHOTO_GALLERY)) onAddPhotoResult(requestCode, resultCode, data)
        if (requestCode == requestExit) onSettingsResult(data)
        // An anonymous user's cancelled trial (the plans screen, request 0) offers sign-up or contact.
        if (requestCode == 0 && data?.getBooleanExtra(SubscriptionActivity.EXTRA_CANCEL_TRIAL, false) == true) {
            showFullScreenFragment(ChooseYourAdventureAfterCancelTrialFragment.newInstance(), ChooseYourAdventureAfterCancelTrialFragment.TAG)
        }
        if (requestCode == YoutubePlayerActivity.REQUEST_CODE_YOUTUBE_PLAYER && resultCode == RESULT_OK) {
            data?.getParcelableExtra<GearDropContestMarkerModel>(YoutubePlayerActivity.EXTRA_CONTEST_MARKER)?.let { unlockMarker(it) }
        }
        // The camera screen hands back the remote marker to place.
        if (requestCode == BaseMapCameraActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            data?.getParcelableExtra<DeviceData>(BaseMapCameraActivity.EXTRA_DEVICE_DATA)?.let { bottomNavigationController.addRemoteMarker(it) }
        }
        if (requestCode != WeatherCenterActivity.REQUEST_CODE_WEATHER_CENTER_ACTIVITY) return
        when {
            resultCode == WeatherCenterActivity.RESULT_GO_TO_GEAR_DROP -> goToGearDropTab()
            resultCode != RESULT_OK || data == null -> {}
            data.getBooleanExtra(WeatherCenterActivity.EXTRA_VIEW_PLANS, false) -> startSubscriptionsActivity()
            data.getBooleanExtra(WeatherCenterActivity.EXTRA_ADD_STAND, false) -> addMarker()
            else -> data.getParcelableExtra<MarkerModel>(WeatherCenterActivity.EXTRA_MARKER_MODEL)
                ?.let { showMarkerDetailFragment(it, false, false, false) }
        }
    }

    /**
     * The location service starts a new track (its fixes then show in the search bar, whose tracking
     * button opens the tracking screen); a track already recording opens its screen.
     */
    fun startRecordingTrack(showDone: Boolean) {
        if (TrackingController.isTrackingRoute) {
            showFullScreenFragment(TrackingFragment.newInstance(TrackingController.track, false, showDone, false), TrackingFragment.TAG)
        } else {
            mLocationService?.startTracking()
        }
    }

    /** Tools menu "add stand": a hunt-stand marker type becomes the active type of the add-marker form. */
    fun addHuntStand() {
        mDataModel.markerTypes.firstOrNull { it.isHuntStand }?.let { MapController.setActiveMarkerType(it) }
        fragmentController.setAddMarkerFragment(false, false, MarkerType.HUNT_STAND_USAGE_FLAG, null)
    }

    /** Tools menu "add photo": camera or gallery; the picture then gets its place on the map (AddImageFragment). */
    fun onAddPhotoClick() {
        if (mDataModel.canAddData()) {
            ImageUtils.showAddImageDialog(this, REQUEST_ADD_PHOTO_CAMERA, REQUEST_ADD_PHOTO_GALLERY, mDataModel)
        } else {
            dataLimitReachedDialog()
        }
    }

    private fun onAddPhotoResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) return
        val path = if (requestCode == REQUEST_ADD_PHOTO_CAMERA || requestCode == REQUEST_DETAILS_PHOTO_CAMERA) ImageUtils.getNewImagePath()
        else data?.data?.let { ImageUtils.getGalleryChosenImagePath(this, it) }
        path ?: return
        // The open details' Add photo: the picture becomes the log's photo, saved with it (ObjectDetailFragment.setPhoto).
        if (requestCode == REQUEST_DETAILS_PHOTO_CAMERA || requestCode == REQUEST_DETAILS_PHOTO_GALLERY)
            return (supportFragmentManager.findFragmentById(R.id.flModalFragmentContainer) as? ObjectDetailFragment)?.setPhoto(ImageModel(path)) ?: Unit
        showFullScreenFragment(
            AddImageFragment.newInstance(ImageModel(path), shouldDisplayUpgradeButton(), true, false, false),
            AddImageFragment.TAG
        )
    }

    fun launchProfileSetupFromGearDrop() {
        launchJournalSetupActivity()
    }

    /** After a cancelled trial: JournalSetupActivity's first step signs an anonymous user up. */
    override fun launchSignUpAfterCancelTrialFragment() {
        launchJournalSetupActivity()
    }

    override fun contactUs() {
        sideBarController.contactUs()
    }

    fun launchGearDropGetTheGearDialog() {
        gearDropDisposables.add(
            mDataModel.cachedGearDrop
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GearDropGetTheGearDialogConsumer(this), GearDropDialogErrorConsumer)
        )
    }

    fun resizeBitmap(resId: Int, dstWidth: Int, dstHeight: Int): android.graphics.Bitmap {
        val bitmap = android.graphics.BitmapFactory.decodeResource(resources, resId)
        return android.graphics.Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false)
    }

    fun updateWeatherCenterIcons(weatherObservation: WeatherObservation?) {
        if (weatherObservation != null) showWeatherCenterLauncherIcon() else hideWeatherCenterLauncherIcon()
    }

    /** Shows the launcher once there is an observation; a changed observation is stored as the sidebar info. */
    fun updateWeatherCenterActivator(weatherObservation: WeatherObservation?, previousValue: WeatherObservation?) {
        updateWeatherCenterIcons(weatherObservation ?: previousValue)
    }

    /** Analytics events raised from the map screen. */
    inner class ApplicationAnalytics {
        fun click(event: String) {
            BaseMapAnalytics.recordEvent(event)
        }
    }
    // endregion

    // region login (merge / facebook on the map screen)
    fun onSuccessfullFacebookLogin(profile: UserProfile) {
        onAuthByFacebookLogin(profile)
    }

    fun showFacebookLoginError() {
        showErrorMessage(getString(R.string.facebook_login_error))
    }

    fun onPerformSuccessfullLogin(profile: UserProfile) {
        mUserProfile = profile
        sessionManager.userProfile(profile)
        hideBusyProgress()
        triggerSync()
    }
    // endregion

    // region saved content
    fun hideGlobalDataFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("GlobalDataFragment") ?: return
        setOutdoorMenuShowing(true)
        if (!mSavedState) supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    fun launchNoOfflineMapsDialog() {
        NoOfflineMapsDialog.newInstance(window.decorView.systemUiVisibility, getString(R.string.offline_maps),
            getString(R.string.empty_offline_maps), getString(R.string.not_now), getString(R.string.create_offline_map))
            .show(supportFragmentManager, NoOfflineMapsDialog.TAG)
    }

    fun launchSavedContentDialog() {
        SavedContentDialog.newInstance(
            window.decorView.systemUiVisibility, getString(R.string.saved_content),
            getString(R.string.saved_content_turn_off), getString(R.string.cancel), getString(R.string.ok)
        ).show(supportFragmentManager, SavedContentDialog.TAG)
    }

    fun goOffline(caches: Array<CachedBasemap>, zoomToCache: Boolean) {
        mWasInOffline = true
        // The session holds the maps while offline (BasemapDataModel.isOffline); the map's mode tells the screens.
        mDataModel.setOfflineCachedMaps(caches)
        MapController.goOffline(caches)
        setMapMode(MapController.Mode.CACHE, mDataModel.hasPro(), -1)
        if (zoomToCache) caches.firstOrNull()?.let { MapController.centerOn(it) }
        // The offline drawer lists the cached maps; tearing it down pops it (onTearDownOfflineModeBottomDrawerFragment).
        findViewById<View>(R.id.bottomOfflineCacheContainer)?.visibility = View.VISIBLE
        if (supportFragmentManager.findFragmentByTag(OfflineModeBottomDrawerFragment.TAG) == null && !mSavedState) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.bottomOfflineCacheContainer, OfflineModeBottomDrawerFragment.newInstance(), OfflineModeBottomDrawerFragment.TAG)
                .addToBackStack(OfflineModeBottomDrawerFragment.TAG)
                .commit()
        }
        // Offline, the offline-mode switch stands in for the search bar; it goes back online, as it does after a track stops offline.
        findViewById<View>(R.id.baseMapSearchView)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.ivOfflineMode)?.apply { visibility = View.VISIBLE }?.setOnClickListener {
            goOnline(mDataModel.hasPro())
            onTearDownOfflineModeBottomDrawerFragment()
        }
    }

    override fun onSaveBasemapCache(cachedBasemap: CachedBasemap?) {
        cachedBasemap ?: return
        // A map on the device is only saved (renamed, label shown or hidden): queued, the manager would keep a copy that later saves over it.
        if (cachedBasemap.isDownloaded) return mDataModel.updateCachedMap(cachedBasemap.apply { updatedFrom = "onSaveBasemapCache" })
        offlineMapsManager.addCacheToQueue(cachedBasemap)
        offlineMapsManager.enqueueCache(this)
    }

    override fun reRenderCachedMap(cachedBasemap: CachedBasemap) {
        MapController.removeCacheMapBoxPolygon(cachedBasemap)
        MapController.add(cachedBasemap)
    }

    override fun onConfirmationCreateNewOfflineMapsDialog() {
        showCacheTypeSelection()
    }

    override fun onConfirmationCancelOfflineMapsDialog() {
    }

    override fun onConfirmationTurnOff() {
        mDataModel.saveSavedContentDialogStatus(true)
        mDataModel.savedMapContentOn(false)
        MapController.removeContent()
    }

    override fun onConfirmationCancelTurnOff() {
        mDataModel.saveSavedContentDialogStatus(true)
    }

    override fun onConfirmedCachedSave(mapBoundary: CachedBasemap, sizeBytes: Long, maxRasterCacheZoom: Int) {
        showBusyProgress()
        MapController.screenShot(CacheSaveConfirmation(this, mapBoundary, sizeBytes))
    }

    override fun onImageSave(imageModel: ImageModel?) {
        imageModel ?: return
        saveImageModel(imageModel)
        loadMapData()
    }

    override fun onEditLogHarvest(imageModel: ImageModel?) {
        showFullScreenFragment(HarvestLogDetailsFragment.newInstance(imageModel ?: return, true), "HarvestLogDetailsFragment")
    }

    override fun onDeleteCachedMap(cachedBasemap: CachedBasemap) {
        offlineMapsManager.onDeleteCache(cachedBasemap.localId)
        mDataModel.deleteCachedMap(cachedBasemap)
        MapController.removeOfflineCacheBoundary(cachedBasemap)
    }

    override fun onCancelTileDownloadClick(cachedBasemap: CachedBasemap) {
        offlineMapsManager.onCancelDownload(cachedBasemap.localId)
        com.mobile.basemap.services.MapCacheService.stopActionTileDownload(this)
    }

    fun onLayerClickFeatureResponse(features: ArrayList<*>?) {
        featureQueryInProgress = false
        showProgress(false)
        val latLng = mLatLng ?: return
        val list = features?.filterIsInstance<LayerFeatureResponse>() ?: return
        // A hunt unit's feature carries season dates: its hunt research opens instead of the list.
        list.firstOrNull { it.layer != null && it.features?.firstOrNull()?.seasonDates?.isNotEmpty() == true }?.let {
            HuntResearchFragment.newInstance(latLng, it.features[0], it.layer, it).show(supportFragmentManager, HuntResearchFragment.TAG)
            return
        }
        LayerFeatureDetailsListDialog.newInstance(latLng, ArrayList(list)).show(supportFragmentManager, "LayerFeatureDetailsListDialog")
    }

    // The comment is already deleted on the server: it only leaves the lists that show it.
    override fun deleteComment(activityId: Long, commentId: Long, comment: Comment) {
        (supportFragmentManager.findFragmentByTag(LogCommentsFragment.TAG) as? LogCommentsFragment)?.deleteComment(activityId, commentId, comment)
        (supportFragmentManager.findFragmentByTag(ActivityLogContainerFragment.TAG) as? ActivityLogContainerFragment)?.deleteComment(activityId, commentId, comment)
        (supportFragmentManager.findFragmentByTag(ProfileFragmentContainer.TAG) as? ProfileFragmentContainer)?.deleteComment(activityId, commentId, comment)
        (supportFragmentManager.findFragmentByTag(FriendProfileFragment.TAG) as? FriendProfileFragment)?.deleteComment(activityId, commentId, comment)
    }

    override fun unlockMarker(gearDropId: Int, markerId: Int, referrerId: String?) {
        referrerId?.let { LogUtil.d("Gear drop unlock referred by $it") }
        disposables.add(
            basemapAPI.unlockGearDropContestMarker(gearDropId, markerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UnlockMarkerResponseConsumer, UnlockMarkerErrorConsumer)
        )
    }

    /** Marks the contest marker unlocked in the cached gear drop and redraws the drop. */
    fun unlockMarkerLocally(markerId: Int, gearDropId: Int) {
        val gearDrop = gearDropCacheManager.getGearDropCache() ?: return
        if (gearDrop.gearDropId != gearDropId) return
        val marker = gearDrop.contestMarkers?.firstOrNull { it.id == markerId }
        marker?.locked = false
        gearDropCacheManager.saveGearDropModel(gearDrop)
        gearDropController.refreshGearDrop(gearDrop)
        // The first marker ever unlocked shows the unlocked-marker overlay; tapping it goes on to place that marker.
        if (marker != null && !mDataModel.hasUnlockedAGearDropMarker()) {
            val tutorial = GearDropUnlockedMarkerTutorial(marker, this, gearDrop.isInWinnerPeriod())
            listOf(R.id.clLoadingOverlay, R.id.ivMarkerUnlocked, R.id.tvMarkerUnlocked).forEach { findViewById<View>(it)?.visibility = View.VISIBLE }
            findViewById<View>(R.id.clLoadingOverlay)?.setOnClickListener { tutorial.run() }
        }
    }

    // region gear drop: marker menu, standings, improve-odds and welcome dialogs
    override fun launchPostPhotoLogDialog(contestMarkerModel: GearDropContestMarkerModel) {
        safeShowDialog(GearDropPostPhotoLogDialog(this, contestMarkerModel))
    }

    override fun launchShareToFacebookDialog(contestMarkerModel: GearDropContestMarkerModel) {
        safeShowDialog(GearDropImproveOddsFacebookDialog(this, contestMarkerModel))
    }

    override fun launchViewLinkDialog(contestMarker: GearDropContestMarkerModel) {
        safeShowDialog(GearDropImproveOddsViewLink(this, contestMarker))
    }

    override fun launchShareViaEmailDialog(contestMarkerModel: GearDropContestMarkerModel) {
        safeShowDialog(GearDropImproveOddsShareDialog(this, contestMarkerModel, mDataModel, userId ?: ""))
    }

    override fun getAvailableBonusMarkers(): Int = availableBonusMarkers

    /**
     * The standings place their full-screen top at this over the screen's height, as a share of
     * their root's height; so it is the options row's bottom less the root's top, scaled by screen
     * over root height (none when the row ends above the root), and the expanded standings begin
     * below the row, leaving its Back arrow, info and hints to the finger.
     */
    override fun getGearDropHeaderHeight(): Int {
        val root = supportFragmentManager.findFragmentByTag("GearDropStandingsFragment")!!.requireView()
        val options = findViewById<View>(R.id.clGearDropOptions)
        val rowBottom = IntArray(2).also { options.getLocationOnScreen(it) }[1] + options.height - IntArray(2).also { root.getLocationOnScreen(it) }[1]
        return ceil(rowBottom.coerceAtLeast(0).toFloat() * resources.displayMetrics.heightPixels / root.height).toInt()
    }

    /** The full-screen standings cover the marker menu; collapsed, the menu comes back. */
    override fun onGearDropStandingsChangeState(state: GearDropStandingsFragment.DrawerState) {
        if (state == GearDropStandingsFragment.DrawerState.FullScreen) hideGearDropFab() else gearDropController.showGearDropFab()
    }

    override fun onStreakInfoPressed() {
        safeShowDialog(GearDropStreakDialog(this))
    }

    override fun getPlacedMarkersCount(): Int = mDataModel.cachedGearDropMarkers.count { !it.isDeleted }

    override fun launchGearDropHintsDialog() {
        safeShowDialog(GearDropHintsDialog(this, gearDropCacheManager.getGearDropCache()?.hints))
    }

    override fun shareToFacebook(contestMarker: GearDropContestMarkerModel, dialog: GearDropImproveOddsFacebookDialog) {
        FacebookHelper(mainActivity = this).shareToFacebook(contestMarker, dialog)
    }

    /** A photo log posted for the gear drop (its privacy is then fixed to public). */
    override fun addPhoto() {
        val location = BaseMapLocationService.lastKnownLocation ?: MapController.getCameraLocation()
        val image = ImageModel("", getNewImageName(), location?.latitude ?: 0.0, location?.longitude ?: 0.0, "")
        showFullScreenFragment(AddImageFragment.newInstance(image, shouldDisplayUpgradeButton(), true, false, true), AddImageFragment.TAG)
    }

    override fun unlockMarker(contestMarker: GearDropContestMarkerModel) {
        unlockMarker(contestMarker.gearDropId, contestMarker.id, null)
        unlockMarkerLocally(contestMarker.id, contestMarker.gearDropId)
    }

    override val userId: String?
        get() = mDataModel.profile?.id?.toString()

    /** The video screen answers RESULT_OK with the marker once the video has played to its end. */
    override fun watchVideo(videoId: String, contestMarker: GearDropContestMarkerModel) {
        val intent = Intent(this, YoutubePlayerActivity::class.java)
            .putExtra(YoutubePlayerActivity.EXTRA_VIDEO_ID, videoId)
            .putExtra(YoutubePlayerActivity.EXTRA_CONTEST_MARKER, contestMarker)
        startActivityForResult(intent, YoutubePlayerActivity.REQUEST_CODE_YOUTUBE_PLAYER)
    }

    override fun storeGearDropPostAPhotoContestMarkerIdAndGearDropId(contestMarker: GearDropContestMarkerModel) {
        mDataModel.setGearDropPostAPhotoContestMarkerId(contestMarker.id)
        mDataModel.setGearDropPostAPhotoGearDropId(contestMarker.gearDropId)
        addPhoto()
    }

    override fun onUiThread(runnable: () -> Unit) {
        runOnUiThread { runnable() }
    }

    // endregion
    // endregion

    // region tracking
    /** Puts the location service back to plain location updates (after a track's pause or stop). */
    fun startTrackingService() {
        startService(Intent(this, BaseMapLocationService::class.java))
    }

    /** The tracking button of the search bar opens the tracking screen for the current track. */
    fun trackingButtonPressed() {
        setTrackingFragment(TrackingController.track)
    }

    fun stopTrackingBackgroundService() {
        mLocationService?.stopTracking()
    }

    fun resumeTracking() {
        TrackingController.track?.let { mLocationService?.resumeTrack(it) }
    }

    override fun updateTrack(track: Track, save: Boolean) {
        mDataModel.updateTrack(track, save)
    }

    override fun onDiscardSaveMap(mapBoundary: IMap) {
        (mapBoundary as? Track)?.let { mDataModel.delete(BaseMapContract.Track.getDeleteUri(it.id)) }
        (mapBoundary as? Track)?.let { MapController.removeTrack(it) }
    }
    // endregion

    // region login listeners
    fun onAccountCreatedSuccessfully() {
        hideBusyProgress()
        triggerSync()
    }

    fun onAuthByFacebookLogin(userProfile: UserProfile) {
        this.mUserProfile = userProfile
        sessionManager.userProfile(userProfile)
        hideBusyProgress()
    }

    fun onAuthByGoogleLogin(userProfile: UserProfile) {
        this.mUserProfile = userProfile
        sessionManager.userProfile(userProfile)
        hideBusyProgress()
    }
    // endregion

    // region GoogleMapWrapper.IMapObjectsActionsListener
    override fun onEditMeasurement(measurement: Measurement) {
        showFullScreenFragment(MeasurementEditFragment.newInstance(measurement), "MeasurementEditFragment")
    }

    override fun onRenameMeasurement(measurement: Measurement) {
        showFullScreenFragment(MeasurementEditFragment.newInstance(measurement), "MeasurementEditFragment")
    }

    override fun onEditMarker(markerModel: BaseMapClusterItem) {
        onMarkerClick(markerModel)
    }

    /** A vendor's pin opens the vendor object dialog about that vendor and the tapped object. */
    override fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor) {
        com.mobile.basemap.dialogs.VendorObjectDialog(this, vendor).apply {
            when (clusterItem) {
                is MarkerWrapper -> markerModel = clusterItem.marker
                is ImageModel -> imageModel = clusterItem
                is com.mobile.basemap.map.MeasurementWrapper -> measurement = clusterItem.measurement
                is com.mobile.basemap.map.TrackWrapper -> track = clusterItem.track
            }
        }.show()
    }

    override fun onMarkerClick(clusterItem: BaseMapClusterItem) {
        when (clusterItem) {
            is MarkerWrapper -> fragmentController.showMarkerDetailFragment(clusterItem, false, false, false, false)
            is MarkerModel -> showMarkerDetailFragment(clusterItem, false, false, false)
            is ImageModel -> showPhotoDetailsFragment(clusterItem, false, false, false, false)
            is Track -> showTrackDetailsFragment(clusterItem, false, false, false, false)
            // A current guess: its details sit where an object's do, and their Move relocates it there.
            is com.mobile.basemap.map.GearDropMarkerWrapper -> gearDropCacheManager.getGearDropCache()?.let { drop ->
                supportFragmentManager.beginTransaction().replace(R.id.flModalFragmentContainer,
                    com.mobile.basemap.fragments.GearDropMarkerDetailFragment.newInstance(clusterItem.gearDropMarker!!, drop), "GearDropMarkerDetailFragment")
                    .addToBackStack("GearDropMarkerDetailFragment").commit()
            }
        }
    }

    override fun onSetupGearDropMarkerDetailFragment() = setupObjectDetailFragment()

    /** Move (showMainFab false) keeps the details' place open for the relocation that follows. */
    override fun onTearDownGearDropMarkerDetailFragment(showMainFab: Boolean) {
        if (showMainFab) tearDownObjectDetailFragment()
    }

    override fun delete(uri: Uri) {
        mDataModel.delete(uri)
    }

    override fun getMarkerTypes(listener: BasemapAPI.Listener) {
        basemapAPI.getMarkerTypes(listener)
    }

    override fun checkIfNoConnectionAndCacheAvailable() {
        if (isAirplaneModeOn(this) && isOnlineMapMode && mDataModel.allCachedMaps.isNotEmpty() &&
            supportFragmentManager.findFragmentByTag(NoInternetConnectionDialog.TAG) == null) {
            NoInternetConnectionDialog.newInstance(window.decorView.systemUiVisibility).show(supportFragmentManager, NoInternetConnectionDialog.TAG)
        }
    }

    /** The map wrapper reports a marker it just added; the new marker goes to the server. */
    override fun onAddMarker() {
        triggerSync()
    }

    override fun getPastGearDrop(): GearDropModel? = gearDropController.mPastGearDrop

    override fun setLayerName(layerName: String) {
        findViewById<TextView>(R.id.tvLayerName)?.text = layerName
    }

    override fun onDeleteMarker(markerModel: BaseMapClusterItem) {
        val serverObject = (markerModel as? MarkerWrapper)?.marker ?: markerModel as? IServerObject ?: return
        // Marked deleted by local id, so the next sync deletes it on the server too.
        when (serverObject) {
            is MarkerModel -> delete(ContentUris.withAppendedId(BaseMapContract.Marker.CONTENT_URI_DELETED, serverObject.localId))
            is ImageModel -> mDataModel.deleteImage(serverObject)
            else -> serverObject.uri?.let { delete(it) }
        }
        MapController.removeServerObject(serverObject)
    }

    override fun setCenterOnLocationButton(state: Boolean) {
        bottomNavigationController.setCenterOnLocationButton(state)
    }
    // endregion

    // region HarvestLogDetailsFragment.HarvestLogDetailsListener
    override fun onCreateHarvestLog(imageModel: ImageModel?, isHarvestLog: Boolean) {
        showFullScreenFragment(HarvestLogDetailsFragment.newInstance(imageModel, false), "HarvestLogDetailsFragment")
    }

    override fun onCancelHarvestLog(imageModel: ImageModel?) {
        popBackStackFragment()
    }

    override fun onUpdateHarvestLog() {
        loadMapData()
    }

    override fun onSaveHarvestLog(harvestLog: HarvestLogObjectModel?, displayDate: DateTime?) {
        // A log without a photo is posted as it is (stored as an image, its sync would upload an empty file).
        harvestLog?.let { if (it.imagePath.isNullOrEmpty()) mDataModel.saveHarvestActivityLog(it.getPostBody(displayDate?.toDate())).subscribeOn(Schedulers.io()).subscribe({}, HarvestLogErrorConsumer) else saveImageModel(it) }
        // The log's steps close together (hunt type, species, trap, details); one begun from a photo closes its details.
        if (supportFragmentManager.findFragmentByTag(SelectYourHuntTypeFragment.TAG) == null) popBackStackFragment()
        else supportFragmentManager.popBackStack(SelectYourHuntTypeFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        loadMapData()
    }

    override fun onSavePhotoLog(imageModel: ImageModel, displayDate: DateTime?) {
        saveImageModel(imageModel)
        popBackStackFragment()
        loadMapData()
    }

    override fun onHarvestLogDetailsTearDown(showFab: Boolean) {
        popBackStackFragment()
        if (showFab) showFabMenu()
    }

    override fun onCancelOutOfObjectDetails(showFab: Boolean) {
        popBackStackFragment()
        if (showFab) showFabMenu()
    }

    override fun getLogEntry(basemapObject: IBasemapObject?): ActivityLog? =
        basemapObject?.let { mDataModel.getLogEntry(it) }

    /** A new image (local id 0) is added, a known one updated. */
    private fun saveImageModel(imageModel: ImageModel) {
        if (imageModel.localId == 0L) mDataModel.addImage(imageModel) else mDataModel.updateImage(imageModel)
    }
    // endregion

    // region listeners of the screens and dialogs hosted here (they cast their context to these)
    override fun <T : IFragmentListener> getFragmentListener(fragmentTag: String, clazz: Class<T>): T =
        fragmentController.getFragmentListener(fragmentTag, clazz)

    /** A photo or harvest log starts as a new image at the user's location, named like new images. */
    private fun newImageAtMyLocation(): ImageModel {
        val location = BaseMapLocationService.lastKnownLocation ?: MapController.getCameraLocation()
        return ImageModel("", getNewImageName(), location?.latitude ?: 0.0, location?.longitude ?: 0.0, "")
    }

    /** Saves a map object whose weather (and possibly altitude) was filled in, and redraws it. */
    private fun saveServerObjectWithWeather(basemapObject: IBasemapObject) {
        when (basemapObject) {
            is MarkerModel -> mDataModel.updateMarker(basemapObject)
            is ImageModel -> mDataModel.updateImage(basemapObject)
            is Track -> mDataModel.updateTrack(basemapObject, false)
        }
        (basemapObject as? IServerObject)?.let { MapController.updateServerObject(it) }
    }

    // FriendProfileFragment.Listener, TabbedFriendsFragment.Listener, FollowersFragment.FollowerClickListener
    /** The friend's profile asks them to upgrade: a type-7 push to them, sent by DownLoadService. */
    override fun onInviteFriendToShareClick(baseMapUser: BaseMapUser?) {
        baseMapUser ?: return
        val task = com.mobile.basemap.tasks.InviteToUpgradeTask.newInstance(basemapAPI, baseMapUser,
            getString(R.string.invites_you_to_upgrade, getUserProfile().fullName))
        com.mobile.basemap.services.DownLoadService.BasemapTaskQueue.add(task)
        com.mobile.basemap.services.DownLoadService.executeBaseMapTask(this, task.id)
    }

    override fun zoomToRealTimeLocation(baseMapUser: BaseMapUser?) {
        popBackStackFragmentInclusive()
        MapController.zoomTo(baseMapUser, null)
    }

    override fun onCloseTabbedFriendFragment(avoidDisplayFabOnDispose: Boolean) {
        popBackStackFragment()
        if (!avoidDisplayFabOnDispose) showFabMenu()
    }

    override fun onFriendListItemClick(circleImageView: CircleImageView, tvName: TextView, baseMapUserFriend: BaseMapUser) {
        onBasemapUserProfileClick(baseMapUserFriend, true, null)
    }

    /** Leaving the location sharing screen brings back the map's button. */
    override fun teardownLocationManagementFragment() {
        showFabMenu()
    }

    // LocationManagementFragment.Listener (the location-sharing page of the friends hub)
    override fun setActivityLogFragment() {
        setActivityLogFragment(0)
    }

    /** A friend without Pro is invited to upgrade so the two can share locations. */
    override fun onInviteToShareClick(baseMapUserFriend: BaseMapUser) {
        onInviteFriendToShareClick(baseMapUserFriend)
    }

    override fun onUpgradeNowClick() {
        startSubscriptionsActivity()
    }

    /** The hub's find-and-invite page, to find people to share with. */
    override fun onFollowUsersNowClick() {
        (supportFragmentManager.findFragmentByTag(TabbedFriendsFragment.TAG) as? TabbedFriendsFragment)?.findAndInviteFriends()
    }

    /** The map already follows the global switch (MapController.setUpLocationSharing). */
    override fun onGlobalLocationSwitchClick() {
    }

    /** The hub has closed with the camera on the tapped friend; the map screen shows them. */
    override fun onLocationManagementFollowerClick() {
        bottomNavigationController.resetToMap()
    }

    override fun onFollowClick(baseMapUser: BaseMapUser, success: () -> Unit) {
        disposables.add(mDataModel.follow(baseMapUser.remoteId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ success() }, { showErrorMessage(it.message ?: "") }))
    }

    override fun onUnfollowClick(baseMapUser: BaseMapUser, success: () -> Unit) {
        disposables.add(mDataModel.unfollow(baseMapUser.remoteId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ success() }, { showErrorMessage(it.message ?: "") }))
    }

    // ActivityLogContainerFragment.ActivityLogContainerListener, ActivityLogFragment.EmptyJournalListener
    override fun tearDownActivityLogContainerFragment(shouldResetTab: Boolean) {
        if (shouldResetTab) bottomNavigationController.resetToMap()
        showFabMenu()
    }

    override fun resetToJournal() {
        bottomNavigationController.setJournalMode()
    }

    override fun addMarker(shouldDisplayDoneButton: Boolean, fromJournal: Boolean, usageFilter: Int?, deviceData: DeviceData?) {
        fragmentController.setAddMarkerFragment(shouldDisplayDoneButton, fromJournal, usageFilter, deviceData)
    }

    override fun addPhoto(shouldDisplayDoneButton: Boolean, fromJournal: Boolean, harvestLog: Boolean) {
        if (harvestLog) {
            addHarvestLog(fromJournal)
            return
        }
        showFullScreenFragment(
            AddImageFragment.newInstance(newImageAtMyLocation(), shouldDisplayUpgradeButton(), shouldDisplayDoneButton, fromJournal, false),
            AddImageFragment.TAG
        )
    }

    override fun addHarvestLog(fromJournal: Boolean) {
        launchSelectYourHuntTypeFragment(newImageAtMyLocation(), true, false)
    }

    override fun openTrackDetails() {
        setTrackingFragment(TrackingController.track)
    }

    override fun launchJournalSetupActivityFromProfile() {
        launchJournalSetupActivity()
    }

    override fun onLaunchSubfragment() {
        hideFabMenu(false, false)
    }

    override fun onTearDownSubfragment(showMainFab: Boolean) {
        if (showMainFab) {
            showFabMenu()
            // The search bar, hidden while a saved track's details were edited (onEditLog), comes back.
            showSearchBarView(true, false)
        }
    }

    override fun onFriendListClick(v: View) {
        val fragment = TabbedFriendsFragment.newInstance()
        com.mobile.basemap.datamodel.viewPresenter.FriendsPresenter(mDataModel, fragment)
        showFullScreenFragment(fragment, "TabbedFriendsFragment")
    }

    // AddMarkerFragment.IListener, BaseAddMarkerFragment.MainActivityListener, AddImageFragment.IListener
    override fun onSetupAddMarkerFragment() {
        hideFabMenu(false, false)
    }

    override fun onTearDownAddMarkerFragment(fragment: AddMarkerFragment, continueToAddLog: Boolean) {
        restoreDefaultMarkerType()
        showSearchBarAndLatLng()
        if (!continueToAddLog) showFabMenu()
    }

    override fun launchSelectYourHuntTypeFragment(imageModel: ImageModel, isHarvestLog: Boolean, returnToDetails: Boolean) {
        showFullScreenFragment(SelectYourHuntTypeFragment.newInstance(imageModel, isHarvestLog, returnToDetails), SelectYourHuntTypeFragment.TAG)
    }

    override fun hideSearchBarAndLatLng() {
        showSearchBarView(false, false)
        findViewById<View>(R.id.locationLatLong)?.visibility = View.GONE
    }

    override fun showSearchBarAndLatLng() {
        showSearchBarView(true, false)
        findViewById<View>(R.id.locationLatLong)?.visibility = View.VISIBLE
    }

    override fun onSetupAddImageFragment() {
        hideFabMenu(false, false)
    }

    override fun onTearDownAddImageFragment(fragment: AddImageFragment) {
        showFabMenu()
        loadMapData()
    }

    // AlertsAndNotificationsFragment.IListener, LikedByFragment.LikesListener, LogCommentsFragment.IListener
    override fun selectNotification(notification: JournalNotification) {
        setActivityLogFragment(0, notification.activityLogId.toInt(), notification.activityLogCursor)
    }

    override fun onBasemapUserProfileClick(baseMapUser: BaseMapUser) {
        onBasemapUserProfileClick(baseMapUser, true, null)
    }

    override fun onCreateLikesFragment() {
        hideFabMenu(false, false)
    }

    override fun onTeardownLikesFragment() {
    }

    override fun onCreateCommentsFragment() {
        hideFabMenu(false, false)
    }

    override fun onTeardownCommentsFragment() {
    }

    /** The journal's local copy of the log takes the new like state. */
    override fun updateAfterLike(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int) {
        mDataModel.localActivityLogs.firstOrNull { it.remoteId == activityLogId || it.localId == activityLogLocalId }?.let {
            it.setUserLiked(userLiked)
            it.likeCount = likeCount
        }
    }

    // The comments screen has already stored the comment (performComment), which the sync sends.
    override fun saveNewComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) = Unit

    // The comments screen has already sent the edit: the stored copy is clean, or the sync would post it as a new comment.
    override fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mDataModel.updateCommentIntoLocalDb(comment.apply { setDirty(0) })
        (supportFragmentManager.findFragmentByTag(LogCommentsFragment.TAG) as? LogCommentsFragment)?.updateComment(activityLogId, activityLogLocalId, comment)
        (supportFragmentManager.findFragmentByTag(ActivityLogContainerFragment.TAG) as? ActivityLogContainerFragment)?.updateComment(activityLogId, activityLogLocalId, comment)
        (supportFragmentManager.findFragmentByTag(ProfileFragmentContainer.TAG) as? ProfileFragmentContainer)?.updateComment(activityLogId, activityLogLocalId, comment)
        (supportFragmentManager.findFragmentByTag(FriendProfileFragment.TAG) as? FriendProfileFragment)?.updateComment(activityLogId, activityLogLocalId, comment)
    }

    // BiographicalInfoFragment.Listener (the user's own profile)
    override fun getUserProfile(): UserProfile = mDataModel.getProfile()

    override fun getProSubscription(): UserSubscriptionPlan? =
        getUserProfile().userSubscription?.firstOrNull { it.subscriptionPlanId == 4 }

    override fun hasHuntResearch(): UserSubscriptionPlan? =
        getUserProfile().userSubscription?.firstOrNull { it.subscriptionPlanId == 8 }

    override fun getFreeTrialDaysLeftForDisplayingOnProfile(): String? =
        if (mDataModel.isOnFreeTrial) freeTrialController.remainingTimeString else null

    // OfflineMapCreationFragment.Listener, OfflineCacheDetailFragment.Listener, OfflineLayerFragment.Listener,
    // CacheDownloadProgressDialog.Listener
    override fun onLayersClick(mode: Int, zoomLevels: ArrayList<Int>, autoSelectedLayers: ArrayList<Int>) {
        startActivity(Intent(this, com.mobile.basemap.activities.LayersActivity::class.java)
            .putExtra(com.mobile.basemap.activities.LayersActivity.EXTRA_MODE, mode)
            .putIntegerArrayListExtra(com.mobile.basemap.activities.LayersActivity.EXTRA_ZOOM_LEVELS, zoomLevels)
            .putIntegerArrayListExtra(com.mobile.basemap.activities.LayersActivity.EXTRA_AUTO_SELECTED_LAYERS, autoSelectedLayers)
            .putExtra(com.mobile.basemap.activities.LayersActivity.EXTRA_CURRENT_MAP_TYPE_ID, mDataModel.currentBasemapTypeId))
    }

    override fun getLayerById(id: String): Layer? = mDataModel.getLayerById(id)

    /**
     * The basemaps (each offline screen picks its own among them) and the active layers. Until the layer tree is
     * loaded it is asked for, and the screens reload on its action_layers_loaded.
     */
    override fun getLayersForCaching(): List<Layer> {
        val basemaps = mDataModel.getLayerNode(Layer.BASEMAP_OPTIONS_LAYER_NODE_ID)?.layers
        if (basemaps == null) mDataModel.getLayersCache()
        return basemaps.orEmpty() + mDataModel.activeLayers.orEmpty()
    }

    override fun getFavoriteLayersForCaching(): List<Layer> =
        try { mDataModel.favoriteLayers ?: emptyList() } catch (e: Exception) { emptyList() }

    override fun setupMapCacheScreen(b: Boolean) {
        showMainMapViewUiControls(if (b) View.GONE else View.VISIBLE, null)
    }

    override fun onMapFragmentResume(tileCacheManager: OfflineCacheManager?) {
        loadActiveLayers()
    }

    override fun onStartMapCacheProcess(baseMapTileInfo: CachedBasemap, cacheName: String, cacheSizeBytes: Long, maxRasterCacheZoom: Int) {
        baseMapTileInfo.name = cacheName
        onConfirmedCachedSave(baseMapTileInfo, cacheSizeBytes, maxRasterCacheZoom)
    }

    override fun onSetupStandardOfflineMapFragment() {
        hideFabMenu(false, false)
    }

    override fun onSetupCustomOfflineMapFragment() {
        hideFabMenu(false, false)
    }

    override fun onTeardownStandardOfflineMapFragment() {
        setupMapCacheScreen(false)
        showFabMenu()
    }

    override fun onTeardownCustomOfflineMapFragment() {
        setupMapCacheScreen(false)
        showFabMenu()
    }

    override fun onLayersClick(mode: Int, zoomLevels: ArrayList<Int>) {
        onLayersClick(mode, zoomLevels, ArrayList())
    }

    override fun onMapFragmentResume(tileCacheManager: LegacyOfflineCacheManager?) {
        loadActiveLayers()
    }

    override fun launchMoreInfoStandardOfflineCacheDialog() {
        if (!mSavedState) MoreInfoStandardOfflineCacheDialog.newInstance(window.decorView.systemUiVisibility)
            .show(supportFragmentManager, MoreInfoStandardOfflineCacheDialog.TAG)
    }

    override fun launchMoreInfoCustomOfflineCacheDialog() {
        if (!mSavedState) MoreInfoCustomOfflineCacheDialog.newInstance(window.decorView.systemUiVisibility)
            .show(supportFragmentManager, MoreInfoCustomOfflineCacheDialog.TAG)
    }

    override fun setTemporaryBaseMapOptionType(basemapOptionTypeId: Int) {
        MapController.invalidateLayers()
        MapController.setBaseMapOptionType(basemapOptionTypeId)
    }

    // BasemapOptionsViewHolder.Listener: the basemap rows of the offline layer list, as on the layers screen.
    override fun onBaseMapOptionsNotSubscribedClick(basemapType: IMap?) {
        basemapType ?: return
        startSubscriptionsActivity()
    }

    override fun onBaseMapOptionsClick(basemapType: IMap?) {
        basemapType ?: return
        if (mDataModel.layerSwitchConfiguration.getCurrent(mDataModel.currentBasemapTypeId)?.label?.contains("topo", true) == true) {
            MapController.setBaseMapOptionType(basemapType.id.toInt())
            mDataModel.saveCurrentBaseMapOptionTypeID(basemapType.id.toInt())
        }
        mDataModel.setCurrentTopoOptionId(basemapType.id)
    }

    override fun onBaseMapInfoClick(layerId: String) {
        val layer = mDataModel.getLayerById(layerId) ?: return
        safeShowDialog(android.app.AlertDialog.Builder(this).setMessage(layer.description)
            .setNeutralButton("Close", DismissDialogListener).create() as Dialog)
    }

    /** The chosen high resolution basemaps, the custom map's defaults while none is chosen. */
    private fun selectedHighResOptions(): MutableList<String> =
        mDataModel.selectedHighResBaseMapOptionTypes?.takeIf { it.isNotEmpty() }?.toMutableList()
            ?: ArrayList(CustomOfflineMapFragment.defaultListHighResSelected)

    override fun onBaseMapHighResOptionsClick(basemapType: IMap, add: Boolean) {
        val options = selectedHighResOptions()
        if (add) options.add(basemapType.id) else options.remove(basemapType.id)
        mDataModel.saveSelectedHighResBaseMapOptionTypes(options)
    }

    override fun canBeRemovedSelectedHighRes(basemapType: IMap): Boolean {
        val options = selectedHighResOptions()
        return !(options.contains(basemapType.id) && options.size == 1)
    }

    override fun onBaseMapWideViewTopoOptionsClick(basemapType: IMap?) {
        basemapType ?: return
        mDataModel.saveSelectedWideViewTopoBaseMapOptionTypes(arrayListOf(basemapType.id))
        setTemporaryBaseMapOptionType(basemapType.id.toInt())
    }

    override fun canBeRemovedSelectedWideViewTopo(basemapType: IMap): Boolean {
        val selected = mDataModel.selectedWideViewTopoBaseMapOptionTypes?.takeIf { it.isNotEmpty() }
            ?: ArrayList(CustomOfflineMapFragment.defaultListWideViewTopoSelected)
        return !selected.contains(basemapType.id) || selected.size != 1
    }

    override fun onBaseMapNewCacheClick(basemapType: IMap, add: Boolean) {
        val options = mDataModel.selectedHighResBaseMapOptionTypes?.toMutableList() ?: ArrayList()
        if (add) options.add(basemapType.id) else options.remove(basemapType.id)
        mDataModel.saveSelectedHighResBaseMapOptionTypes(options)
    }

    override fun onTearDownOfflineMapCreationFragment(fragment: OfflineMapCreationFragment, downloadStarted: Boolean) {
        removeCameraLocationChangeListener(fragment)
        MapController.setBaseMapOptionType(mDataModel.currentBasemapTypeId)
        setupMapCacheScreen(false)
        showFabMenu()
    }

    override fun latLngFromScreenLocation(point: Point): LatLng? = MapController.latLngFromScreenLocation(point)

    override fun getBottomTabHeight(): Int = findViewById<View>(R.id.bottomNavTabLayout)?.height ?: 0

    override fun onSetupOfflineCacheDetailFragment() {
        hideFabMenu(false, false)
    }

    override fun onTearDownOfflineCacheDetailFragment() {
        showFabMenu()
    }

    override fun hideKeyBoard(mainActivity: MainActivity) {
        val view = mainActivity.currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onTearDownOfflineLayerFragment() {
        showFabMenu()
    }

    override fun onOfflineCacheClick(layer: Layer) {
        MapController.toggleOfflineLayer(layer)
    }

    override fun onOfflineLayerListClick(layer: Layer) {
        MapController.toggleOfflineLayer(layer)
    }

    /** The category headers of the offline layer list only label the rows below them. */
    override fun onOfflineCacheHeaderClick(position: Int) {
    }

    override fun saveLayerToFavorites(layer: Layer) {
        mDataModel.addToFavoriteLayers(layer)
    }

    override fun removeFromLayerFavorites(layer: Layer) {
        mDataModel.removeFromLayerFavorites(layer)
    }

    override fun onOfflineCacheClick() {
        savedContentController.onOfflineCacheMapClick(null)
    }

    // PhotoDetailsFragment.IListener, TrackDetailFragment.IListener, ObjectDetailFragment.IListener,
    // TrackWeatherInfoFragment.TrackWeatherInfoListener
    override fun setupPhotoDetails() {
        hideFabMenu(false, false)
    }

    override fun onGoToImage(imageModel: ImageModel) {
        goToMarker(imageModel)
    }

    override fun onDeleteImage(imageModel: ImageModel) {
        imageModel.uri?.let { delete(it) }
        MapController.removeMarker(imageModel)
        popBackStackFragment()
    }

    override fun tearDownPhotoDetails(willBeDestroyed: Boolean) {
        if (willBeDestroyed) showFabMenu()
    }

    override fun updateServerObjectWithWeather(basemapObject: IBasemapObject) {
        saveServerObjectWithWeather(basemapObject)
    }

    override fun updateServerObjectWithWeather(basemapObject: IBasemapObject, updatedAltitude: Boolean) {
        saveServerObjectWithWeather(basemapObject)
    }

    override fun onTeardownWeatherInfoFragment(mTrack: Track?) {
        (mTrack as? IServerObject)?.let { MapController.updateServerObject(it) }
    }

    override fun onAddPhotoLog(imageModel: ImageModel?) {
        imageModel?.let { showPhotoDetailsFragment(it, true, true, false, false) }
    }

    override fun onEditLog(edit: Boolean) {
        showSearchBarView(!edit, false)
    }

    override fun onChangeRelocateServerObjectLocation(relocateServerObject: IRelocateServerObject?) {
        relocateServerObject ?: return
        if (mSavedState || !isActivityLive) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.flModalFragmentContainer, RelocateServerObjectFragment.newInstance(relocateServerObject), "RelocateServerObjectFragment")
            .addToBackStack("RelocateServerObjectFragment")
            .commit()
    }

    override fun onBottomSheetHeaderClick() {
        bottomSheetState = if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED)
            BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onEditLogPhoto(imageModel: ImageModel?) {
        imageModel?.let { showPhotoDetailsFragment(it, true, false, false, false) }
    }

    override fun onEditBasemapObjectClick() {
        hideFabMenu(false, false)
    }

    override fun onCancelOutOfObjectDetails() {
        onCancelOutOfObjectDetails(true)
    }

    override fun setupObjectDetailFragment() {
        findViewById<View>(R.id.lytObjectDetails)?.visibility = View.VISIBLE
        hideFabMenu(false, false)
        hideWeatherCenterLauncherIcon()
    }

    override fun onCancelOutOfObjectDetailsEditing() {
        showSearchBarView(true, false)
    }

    override fun onPostLogSave(activityLogId: Long, isFromProfile: Boolean, discard: Boolean) {
        if (!discard) triggerSync()
        // An edit or a new post begun in the journal (which closed for it) goes back to the journal, at the post.
        val backToJournal = supportFragmentManager.findFragmentById(R.id.flModalFragmentContainer)?.arguments?.getBoolean(ObjectDetailFragment.ARG_BACK_TO_JOURNAL) == true
        // A log just added elsewhere is shown saved and ready to share; closing that screen pops the details (onTearDownSaveAndShareFragment).
        if (!discard && !backToJournal && mDataModel.lastAddedActivityLog?.localId == activityLogId)
            return showFullScreenFragment(SaveAndShareFragment.newInstance(isFromProfile).also { it.setListener(this) }, SaveAndShareFragment.TAG)
        popBackStackFragment()
        if (backToJournal) setActivityLogFragment(activityLogId.toInt(), openProfile = isFromProfile)
        else if (!isFromProfile) showFabMenu()
    }

    override fun isUpGradable(): Boolean = shouldDisplayUpgradeButton()

    override fun launchJournalSetupActivityFromAddLog() {
        launchJournalSetupActivity()
    }

    override fun onCancelActivitilogForTrack(track: Track?) {
        (track as? IServerObject)?.let { MapController.updateServerObject(it) }
        popBackStackFragment()
    }

    override fun getBaseMapObject(basemapObject: IBasemapObject?): IBasemapObject? {
        val activityLog = getLogEntry(basemapObject) ?: return basemapObject
        return mDataModel.getBaseMapObjectByActivityLog(activityLog) ?: basemapObject
    }

    override fun onObjectDetailsPhotoClick(shareElementView: ImageView?, basemapObject: IBasemapObject?) {
        (basemapObject as? ImageModel)?.let { LargePhotoActivity.startNew(this, it) }
    }

    // TrackingFragment.TrackListener, MapNameConfirmationDialog.Listener
    override fun onDeleteTrack(mTrack: Track) {
        delete(BaseMapContract.Track.getDeleteUri(mTrack.id))
        MapController.removeTrack(mTrack)
    }

    override fun onMapUpdateConfirmed(map: IMap, continueToAddLog: Boolean) {
        when (map) {
            is Track -> updateTrack(map, true)
            is MapBoundary -> mDataModel.updateMap(map)
        }
    }

    /** Saves the map as shown, named [name]: a flash, then the snapshot and the saved boundary. */
    override fun onConfirmSaveMap(name: String) {
        val cameraPosition = MapController.getMap()?.map?.cameraPosition ?: return
        val flash = findViewById<View>(R.id.flFlash) ?: return
        flash.visibility = View.VISIBLE
        val animation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.fade_out)
        animation.setAnimationListener(MapCaptureAnimationListener(this, name, cameraPosition))
        flash.startAnimation(animation)
    }

    // MeasurementCarouselFragment.Listener is met by onEditMeasurement above.
    // MarkerSelectorGroupListDialog.Listener and RelocateServerObjectFragment.IListener
    override fun onRelocateMarkerCancel(mMarkerModel: IRelocateServerObject?) {
        popBackStackFragment()
        (mMarkerModel as? IServerObject)?.let { MapController.updateServerObject(it) }
    }

    /** The object takes the map centre; a weather object first gets the weather of its new place. */
    override fun onRelocateBaseMapObjectSave(relocateServerObject: IRelocateServerObject?) {
        MapController.setClickEnabled(true)
        relocateServerObject?.let { moved ->
            MapController.getCameraPosition()?.let {
                moved.latitude = it.latitude
                moved.longitude = it.longitude
            }
            val weatherObject = moved as? ISingleWeatherObject
            if (weatherObject != null && NetworkUtil.getInstance().isNetworkAvailable(this)) {
                mDataModel.getWeatherAllForLocation(moved.latitude, moved.longitude,
                    TimeUtil.millisecondsToUTC(moved.created?.time ?: System.currentTimeMillis()))
                    .subscribeOn(Schedulers.io())
                    .timeout(10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RelocateWeatherObserver(weatherObject, this, moved))
            } else {
                continueWithRelocateBaseMapObjectSave(moved)
            }
        }
        popBackStackFragment()
    }

    override fun setupMarkerRelocateFragment() {
        hideFabMenu(false, false)
    }

    override fun tearDownMarkerRelocateFragment() {
        showFabMenu()
    }

    override fun tearDownGearDropRelocateFragment() {
        tearDownObjectDetailFragment()
    }

    // LayerFeatureDetailsListDialog.Listener, EditCoordinatesDialog.EditCoordinatesListener,
    // EnableLocationSharingDialog.LocationToggleListener
    override fun getFeatureInfoFormattingRules(): HashMap<String, FeatureInfoFormattingRule>? = mDataModel.featureInfoFormattingRules

    override fun onCoordinatesSaved(lat: Double, lng: Double) {
        onZoomToLocation(lat, lng)
    }

    override fun onViewOnMapClick(view: View?) {
        popBackStackFragmentInclusive()
        mBaseMapUser?.let { MapController.zoomTo(it, null) }
    }

    // Confirmation dialogs shown without a target fragment answer here.
    override fun onConfirmationYes() {
    }

    override fun onConfirmationNo() {
    }

    override fun onConfirmationUnblock() {
    }

    override fun onConfirmationCancel() {
    }

    override fun onConfirmationUpgradeToProFromDialog() {
        startSubscriptionsActivity()
    }

    override fun onConfirmationCancelDoNotUpgradeToProFromDialog() {
    }

    override fun onConfirmationGoOfflineFromDialog() {
        savedContentController.onOfflineCacheMapClick(null)
    }

    override fun onConfirmationNoThanksToGoOfflineFromDialog() {
    }

    override fun onExit() {
        finish()
    }

    // HuntResearchFragment.Listener, HarvestDataFragment.HarvestDataListener, SeasonDateFragment.Listener,
    // LocateWeatherStationFragment.LocateWeatherStationListener
    override fun onSetupHuntResearchFragment() {
        hideFabMenu(false, false)
    }

    override fun tearDownHuntResearchFragment() {
        showFabMenu()
    }

    override fun onFragmentLoaded() {
        showProgress(false)
    }

    override fun onUpgradeSelected() {
        startSubscriptionsActivity()
    }

    override fun onHuntResearchTabSelected() {
        BaseMapAnalytics.recordEvent("Hunt Research Tab")
    }

    override fun onSetupHarvestDataFragment() {
    }

    override fun onTearDownHarvestDataFragment() {
    }

    override fun onSeasonDateItemClicked(position: SeasonDate) {
    }

    override fun setupLocateWeatherStationFragment() {
        hideFabMenu(false, false)
    }

    override fun teardownLocateWeatherStationFragment() {
        showFabMenu()
    }

    // The harvest log steps: hunt type, species, trap, then the log's details.
    override fun launchSelectSpeciesFragment(imageModel: ImageModel?) {
        showFullScreenFragment(SelectSpeciesFragment.newInstance(imageModel), "SelectSpeciesFragment")
    }

    override fun launchSelectYourTrapFragment(imageModel: ImageModel?) {
        showFullScreenFragment(SelectYourTrapFragment.newInstance(imageModel), "SelectYourTrapFragment")
    }

    override fun launchHarvestLogDetailsFragment(imageModel: ImageModel?, isHarvestLog: Boolean) {
        onCreateHarvestLog(imageModel, isHarvestLog)
    }

    // ActivitiesFragment.Listener: the journal's activity filter was changed; the journal opens anew.
    override fun reStartLogActivity() {
        popBackStackFragmentInclusive()
        setActivityLogFragment()
    }

    // GoogleSearchResultFragment.Listener
    override fun setupGoogleSearchResultFragment() {
        hideFabMenu(false, false)
    }

    /** The place is kept as a marker of the active type, named after the place. */
    override fun onAddToFavoritesClick(basemapPlace: BasemapPlace) {
        val marker = MarkerModel(basemapPlace.name, basemapPlace.address, MapController.getActiveMarkerType(),
            basemapPlace.latitude, basemapPlace.longitude)
        mDataModel.addMarker(marker, true)
        MapController.addMarker(marker, true)
    }

    override fun tearDownGoogleSearchResultFragment() {
        showFabMenu()
    }

    override fun onCloseGoogleSearchResultFragment(mBaseMapPlace: BasemapPlace) {
        MapController.removeSearchResultsMarker()
        popBackStackFragment()
    }

    override fun loadGooglePhotosByPlace(googlePlaceId: String) {
        mPlacesClient.fetchPlace(FetchPlaceRequest.builder(googlePlaceId, listOf(Place.Field.PHOTO_METADATAS)).build())
            .addOnSuccessListener { response ->
                (supportFragmentManager.findFragmentByTag("GoogleSearchResultFragment") as? GoogleSearchResultFragment)
                    ?.updateWithPhotos(response.place.photoMetadatas)
            }
    }

    override fun getGoogleAPI(): PlacesClient? = mPlacesClient
    // MarkerFragment.MarkerFragmentListener: the add-marker and add-photo forms
    /** The marker was just added; its detail screen opens to write its log (begun in the journal, it goes back there after Save or Discard). */
    override fun onLogActivityClickFromAddMarkerScreen(markerModel: Parcelable) {
        val backToJournal = supportFragmentManager.findFragmentByTag(AddMarkerFragment.TAG)?.arguments?.getBoolean(ObjectDetailFragment.ARG_BACK_TO_JOURNAL) == true
        (markerModel as? MarkerModel)?.let { fragmentController.showMarkerDetailFragment(MarkerWrapper(it), true, true, true, backToJournal) }
    }

    override fun onBasemapSearchViewClose() {
        mAutoCompleteAdapter.reset()
        findViewById<View>(R.id.rvSearchResults)?.visibility = View.GONE
        findViewById<View>(R.id.lytSearchResultBacking)?.visibility = View.GONE
    }

    override fun markerFragmentGoBackToAddMarker() {
        hideFabMenu(false, false)
    }

    /** The form is done (marker added or Back): it closes and the saved content is redrawn. */
    override fun markerFragmentOnBack() {
        popBackStackFragment()
        loadMapData()
    }

    override fun markerFragmentGoToAddMarkerDetail() {
    }

    override fun setupEditMarkerFragment() {
        hideFabMenu(false, false)
    }

    override fun tearDownEditMarkerFragment() {
        showFabMenu()
    }

    override fun getNewHuntStandName(): String = mDataModel.getNewHuntStandName()

    /** While a marker or photo form is open the map's own controls are hidden under its crosshair. */
    override fun setupMarkerScreen(isSetup: Boolean) {
        showMainMapViewUiControls(if (isSetup) View.GONE else View.VISIBLE, null)
    }

    override fun onImageUpdateConfirmed(imageModel: ImageModel) {
        mDataModel.updateImage(imageModel)
        MapController.updateServerObject(imageModel)
        popBackStackFragment()
    }

    override fun onCancelImageEdit(imageModel: ImageModel) {
        popBackStackFragment()
    }

    /** The placed photo is saved, then its detail screen opens to write its log (begun in the journal, it goes back there after Save or Discard). */
    override fun onLogActivityClickFromAddPhotoScreen(imageModel: Parcelable) {
        val image = imageModel as? ImageModel ?: return
        val backToJournal = supportFragmentManager.findFragmentByTag(AddImageFragment.TAG)?.arguments?.getBoolean(ObjectDetailFragment.ARG_BACK_TO_JOURNAL) == true
        onImageSave(image)
        popBackStackFragment()
        showPhotoDetailsFragment(image, true, true, true, backToJournal)
    }

    // ShapeBuilderFragment.Listener
    /** Colour of the next new shape; the builder keeps the last one picked here. */
    override var defaultColor: String? = null

    override fun onSetupShapeBuilderFragment() {
        hideFabMenu(false, false)
    }

    override fun onTearDownShapeBuilderFragment() {
        showFabMenu()
    }

    override fun setupShapeBuilderFragment(controlPanelHeight: Int) {
        MapController.setMapPadding(bottom = controlPanelHeight)
    }

    override fun presetupShapeBuilderFragment() {
        showSearchBarView(false, false)
    }

    override fun tearDownShapeBuilderFragment() {
        // The shape took the map's camera-move listener: the map wrapper gets it back.
        MapController.reinitCameraListener()
        MapController.setMapPadding()
        showSearchBarView(true, false)
    }

    /** A new shape, named and closed, is stored as a measurement and drawn; the builder closes. */
    override fun onSaveMeasurement(shape: IShape) {
        val measurement = shape.toMeasurement(MapController.currentZoomLevel)
        mDataModel.addMeasurement(measurement)
        MapController.addMeasurementToCluster(measurement)
        popBackStackFragment()
    }

    override fun centerOnMyLocation() {
        centerOnMyLocation(false)
    }

    override fun onUpdateMeasurement(measurement: Measurement) {
        mDataModel.updateMeasurement(measurement)
        MapController.updateServerObject(measurement)
        popBackStackFragment()
    }

    override fun onCameraMove() {
        bottomNavigationController.onCameraMove()
    }
    // endregion

    // region LoaderCallbacks (inbox, id 27)
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<BaseMapUser>> = ConnectionsLoader(this)

    override fun onLoadFinished(loader: Loader<ArrayList<BaseMapUser>>, data: ArrayList<BaseMapUser>?) {
        MapController.addRealTimeLocations(data)
    }

    override fun onLoaderReset(loader: Loader<ArrayList<BaseMapUser>>) {
    }
    // endregion
}
