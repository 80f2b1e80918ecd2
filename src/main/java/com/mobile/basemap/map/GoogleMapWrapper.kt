/*
 * Wraps a Google Map and keeps the app's map objects in per-type hash maps so they can be looked
 * up by id. These include markers, tracks, measurements, images, gear drop markers, vendor layers
 * and tile overlays. Construction injects dependencies, sets up the map UI, and registers the
 * wrapper itself as the camera, click and info window listener, with marker clicks going through a
 * ClusterManager. Server objects arrive as Handler messages on the main looper and are added,
 * removed or updated by message code, filtered by whether gear drop mode is active. Loaded marker
 * models are checked against those already loaded before being added and re-clustered, and
 * measurement shapes are drawn and tagged with their wrapper.
 */
package com.mobile.basemap.map

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.VisibleRegion
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mobile.basemap.BaseMap
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.IServerObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.MapTileManager
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.common.VendorCacheManager
import com.mobile.basemap.datamodel.BaseMapDeepLink
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.shapes.IShape
import com.mobile.basemap.utils.ImageUtils
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * The class implements the map's camera, click, polyline and cancelable-animation callbacks and
 * the cluster item click callback itself, so the init block can register this same instance with
 * the GoogleMap and the ClusterManager instead of creating separate listener objects.
 */
class GoogleMapWrapper(
    context: Context,
    map: GoogleMap?,
    options: MapStyleOptions?,
    markerActionsListener: IMapObjectsActionsListener,
    infoWindow: ViewGroup,
    mapWrapperLayout: MapWrapperLayout?,
    private var mScreenHeight: Int,
    private var mScreenWidth: Int,
    activity: Activity
) :
    IMapWrapper,
    GoogleMap.OnMapLoadedCallback,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraMoveListener,
    GoogleMap.OnPolylineClickListener,
    GoogleMap.OnCameraIdleListener,
    ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.CancelableCallback,
    DeleteConfirmationDialog.Listener {

    companion object {
        const val CAMERA_ANIMATION_TIME = 500
        const val CAMERA_ANIMATION_TIME_FAST = 200
        private const val INIT_ZOOM = 16
        /**
         * Zoom bounds for the camera, kept as floats because GoogleMap zoom levels are floats.
         */
        const val MAX_ZOOM = 20f
        const val MIN_ZOOM = 0f
        private const val CACHED_MAP_POLYGON_WIDTH = 4f
        const val MARKER_ID_MY_LOCATION = 0
    }

    private var testing: Boolean = false

    private val shapes = mutableListOf<Polygon>()
    private val markers = mutableListOf<Marker>()

    private val groundOverlays = arrayListOf<GroundOverlay>()
    private val mEsriOverlaysHashMap = HashMap<String, TileOverlay>()
    private val mMapboxProviderHashMap = HashMap<String, IMapBoxTileProvider>()
    private val mOverlaysProviderHashMap = HashMap<String, ImageProvider>()
    private val mImageProviderHashMap = HashMap<String, ImageProvider>()
    private val mLayerOverlaysProviderHashMap = HashMap<String, ImageProvider>()

    /**
     * Keyed by Long ids. For measurements the key is the measurement's local id, which
     * renderMeasurement uses to find the wrapper to tag a shape with.
     */
    private var hmTracks: HashMap<Long, TrackWrapper> = HashMap()
    private var hmMarkers: HashMap<Long, MarkerWrapper> = HashMap()
    private var hmMeasurements: HashMap<Long, MeasurementWrapper> = HashMap()
    private var hmImages: HashMap<Long, ImageModel> = HashMap()
    private var hmGearDropMarkers: HashMap<Long, GearDropMarkerWrapper> = HashMap()
    private var hmPastGearDropMarkers: HashMap<Long, GearDropMarkerWrapper> = HashMap()
    /**
     * Vendor layers are keyed by Int. Vendor measurements are matched by remote id across every
     * layer here rather than through hmMeasurements.
     */
    private var hmVendorObjectsLayers: HashMap<Int, VendorObjectsLayer> = hashMapOf()

    //GEAR DROP MARKERS
    private var winningGearDropMarkerLocation: MutableList<Marker> = arrayListOf()

    //ANCILLARY MAP STATE
    private var shouldResumePosition: Boolean = false

    private var mMode: MapController.Mode = MapController.Mode.ONLINE
    @Inject
    internal lateinit var mSessionManager: SessionManager

    var isCameraIsAnimating: Boolean = false
    private var mManuallyCentered: Boolean = false
    private var mUserMovedMap: Boolean = false
    private var centerLocation: CameraUpdate? = null
    private var baseMapDeepLink: BaseMapDeepLink? = null
    private var mCurrentZoom = 12f
    private var mCurrentPolyline: Polyline? = null
    var mMarker: Marker? = null
    private var mLocationMarker: Marker? = null
    private var mOutfitterLocationMarker: Marker? = null
    private var mProgressMarker: Drawable? = null
    private var mWindDirectionMarker: Marker? = null
    private val REMOVE_FROM_MAP = 1
    private val UPDATE_IN_MAP = 2

    var locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var unitPolygons = arrayListOf<Polygon>()
    private var hmUserMarkers: HashMap<Long, Marker> = HashMap()
    private var mShapeBuildInProgress: IShape? = null
    /**
     * Stays null until the first onMarkersLoaded call. After that it holds every marker model
     * already added, so later batches add only models not yet present.
     */
    private var markerModels: MutableList<MarkerModel>? = null

    private var currentTileDownLoadMarker: Marker? = null
    private var editingMarker: MarkerWrapper? = null
    private var goToMarker: IBasemapObject? = null
    private var groundOverlay: GroundOverlay? = null
    private var listener: ICameraUpdateListener? = null
    private var mAccuracyCircle: Circle? = null
    private var mCachedMaps: List<CachedBasemap>? = null
    private var mCompassMode: Boolean = false
    private var mCurrentCacheOverlay: OfflineAreaTileOverlay? = null
    private var mCurrentInfoMarker: Marker? = null
    private var mCurrentLocation: DoubleArray? = null
    private var mCurrentMapBoundary: MapBoundary? = null
    private var mCurrentMapLogItem: IMapLogItem? = null
    private var mElevationProfileMarker: Marker? = null
    private var mGearDropWinningMarker: Marker? = null
    private var mGoToPolyLine: Polyline? = null
    private var mIvCompass: View? = null
    private var mLayerBasemapOptionType: Layer? = null
    private var mListener: MapController.Listener? = null
    private var mLockOnMyLocation: Boolean = false
    private var mMapBoundaries: List<MapBoundary>? = null
    private var mSearchResultMarker: Marker? = null
    private var mShouldRotateMap: Boolean = false
    private var mVisibleRegion: VisibleRegion? = null
    private var markerTypes: MutableList<MarkerType>? = null
    private var previousZoomLevel: Float? = null
    private var track: Track? = null
    private var zoomToTrackScreenOffset: Boolean = false

    private var map: GoogleMap? = map

    fun getMap() = map
    /**
     * Only a weak reference is handed out, so callers must cope with get() returning null once the
     * context is gone.
     */
    override fun getContext(): WeakReference<Context> {
        return mContext
    }

    override fun getActivity(): Activity {
        return mActivity
    }

    /**
     * Requires the hosting activity to be a MainActivity that exposes a Mapbox map; otherwise the
     * forced non-null fails.
     */
    override fun getMapboxMap(): MapboxMap {
        return (mActivity as? MainActivity)?.getMapboxMap()!!
    }


    private val MAXIMUM_DEVICE_WIDTH = 2732 / 1.0
    private val mActivity: Activity = activity
    internal var mMapObjectsActionListener: IMapObjectsActionsListener? = null
    private val mContext: WeakReference<Context> = WeakReference(context)
    private val mMapTileManager: MapTileManager
    private val mClusterManager: ClusterManager<BaseMapClusterItem>
    private val disposables = CompositeDisposable()

    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    internal lateinit var vendorCacheManager: VendorCacheManager

    private val nameTxt: TextView
    private val locationTxt: TextView
    private val dateTxt: TextView
    private var isOnline: Boolean = true
    private var activeMarker: MarkerModel? = null
    private var activeMarkerType: MarkerType? = null
    private var shapeInfoAdapter: BasemapMarkerInfoWindowAdapter

    private var mCurrentLocationMarkerBitmap = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(mContext.get()!!, R.drawable.ic_green_location_pointer), 100, 100)!!
    private val mStartCapDrawable = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ic_current_track_start_cap), 50, 50)!!
    private val mEndCapDrawable = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(mContext.get()!!, R.drawable.ic_current_track_start_cap), 50, 50)!!

    // what-code of messages that add a server object to the map
    private var ADD_TO_MAP: Int = 0


    private lateinit var mServerObjectHandler: Handler

    /**
     * Callbacks the wrapper raises to its host for edits, deletes, marker clicks, vendor object
     * clicks and gear drop lookups; the host is passed in through the constructor.
     */
    interface IMapObjectsActionsListener {
        fun onEditMeasurement(measurement: Measurement) // edit measurement
        fun onRenameMeasurement(measurement: Measurement) // rename measurement

        fun onEditMarker(markerModel: BaseMapClusterItem)
        fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor)
        fun onMarkerClick(clusterItem: BaseMapClusterItem)

        fun delete(uri: Uri)
        fun getMarkerTypes(listener: BasemapAPI.Listener)
        fun checkIfNoConnectionAndCacheAvailable()
        fun onAddMarker()
        fun closeMarketingMode(error: String?)
        fun getPastGearDrop(): GearDropModel?
        fun setLayerName(layerName: String)
        fun onDeleteMarker(markerModel: BaseMapClusterItem)
        fun setCenterOnLocationButton(state: Boolean)
    }

    /**
     * Injection must come first because the lateinit injected fields are unset until inject(this)
     * runs. The map must be non-null here, since it is force-unwrapped before any listener is
     * attached.
     */
    init {

        // get the app graph component
        (context as BaseMap)
            .getNetComponent()
            .inject(this)

        map!!.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        // The wrapper itself receives map-loaded, camera-move and camera-idle events.
        map.setOnMapLoadedCallback(this)
        map.setOnCameraMoveListener(this)
        map.setOnCameraIdleListener(this)
        map.uiSettings.isRotateGesturesEnabled = true


        this.mMapObjectsActionListener = markerActionsListener

        // Cluster Manager
        this.mMapTileManager = MapTileManager(this.map)
        this.mClusterManager = ClusterManager<BaseMapClusterItem>(this.mContext.get(), this.map)
        // Marker clicks go to the ClusterManager, which forwards single items to
        // onClusterItemClick and whole clusters to handleClusterClick.
        map.setOnMarkerClickListener(mClusterManager)
        // The renderer receives this wrapper and the same ClusterManager, so it draws items
        // against this map.
        mClusterManager.renderer = BasemapClusterRenderer(context, this, this.mClusterManager)
        mClusterManager.setAnimation(true)
        mClusterManager.setOnClusterItemClickListener(this)
        // The Boolean returned by handleClusterClick is passed back to the ClusterManager, which
        // uses it to decide whether the click is consumed.
        mClusterManager.setOnClusterClickListener { cluster: Cluster<BaseMapClusterItem> ->
            return@setOnClusterClickListener handleClusterClick(cluster)
        }

        val editButton = infoWindow.findViewById<Button>(R.id.btnEdit)
        val renameButton = infoWindow.findViewById<Button>(R.id.btnRename)
        val deleteButton = infoWindow.findViewById<Button>(R.id.btnDelete)
        // These text views come from the supplied infoWindow layout and are looked up once here,
        // so that layout must contain these ids.
        nameTxt = infoWindow.findViewById(R.id.nameTxt)
        locationTxt = infoWindow.findViewById(R.id.tvLocationInfoWindow)
        dateTxt = infoWindow.findViewById(R.id.tvDateInfoWindow)

        this.mMapObjectsActionListener = markerActionsListener
        this.shapeInfoAdapter = setInfoWindowListeners(editButton, renameButton, deleteButton, context, mapWrapperLayout, infoWindow)
        // The same adapter serves both clustered markers and other map objects, so all info
        // windows share one layout and one set of button listeners.
        this.mClusterManager.clusterMarkerCollection.setInfoWindowAdapter(this.shapeInfoAdapter)
        map.setInfoWindowAdapter(this.shapeInfoAdapter)
        map.setOnInfoWindowClickListener { handleInfoWindowClick(this, it) }
        map.setOnInfoWindowCloseListener { handleInfoWindowClose(this, map, it) }
        map.setOnPolylineClickListener(this)
        map.setOnCameraMoveStartedListener(this)


        // The handler is bound to the main looper, so server objects posted from any thread are
        // applied to the map on the UI thread, where GoogleMap objects must be changed.
        val mainLooper = Looper.getMainLooper()
        this.mServerObjectHandler =
            object : Handler(mainLooper) {

                override fun handleMessage(inputMessage: Message) {
                    val `object` = inputMessage.obj

                    val serverObject = if (`object` is IServerObject) `object` else null
                    // Reads the mode from MapController's companion, not this wrapper's mMode
                    // field.
                    val isPastDropMode =
                        MapController.mode === MapController.Mode.GEARDROP
                    if (serverObject != null) {
                        val isPastGearDropOb = serverObject is GearDropMarkerModel
                        // An object is handled only when mode and type agree. In GEARDROP mode a
                        // GearDropMarkerModel is dispatched but a plain server object is dropped;
                        // outside that mode the reverse holds. Non-IServerObject payloads are
                        // ignored entirely.
                        if (isPastDropMode && !isPastGearDropOb || !isPastDropMode && isPastGearDropOb) {

                        } else if (!isPastDropMode && !isPastGearDropOb || isPastDropMode && isPastGearDropOb) {
                            when (inputMessage.what) {
                                ADD_TO_MAP -> handleAddServerMessage(serverObject)
                                REMOVE_FROM_MAP -> handleRemoveServerMessage(serverObject)
                                UPDATE_IN_MAP -> handleUpdateServerMessage(serverObject)
                            }
                        }
                    }
                }
            }
    }

    /**
     * The first batch is stored as the loaded list itself, with no check for repeats inside it.
     * Later batches use indexOf, so duplicates are judged by MarkerModel equality.
     */
    override fun onMarkersLoaded(markers: List<MarkerModel>) {
        var markersToAdd = mutableListOf<MarkerModel>()

        // if no markers are loaded yet, keep all of them and add them to the map
        if (markerModels == null) {
            markersToAdd = markers.toMutableList()
            markerModels = markersToAdd
        } else {
            // only add markers that are not loaded yet, and add them to the list of loaded markers
            for (markerInfo in markers) {
                // Example: loaded [A, B] and incoming [B, C]. B is found and skipped, C gets index
                // -1, so the list becomes [A, B, C] and only C is drawn.
                val index = markerModels!!.indexOf(markerInfo)
                if (index == -1) {
                    markerModels!!.add(markerInfo)
                    markersToAdd.add(markerInfo)
                }
            }
        }

        for (marker in markersToAdd) {
            addLoadedMarker(marker)
        }

        // re-cluster now the markers are added
        mClusterManager.cluster()
    }

    /**
     * Returns null when no actions listener is set.
     */
    fun getPastDrop(): GearDropModel? {
        return mMapObjectsActionListener?.getPastGearDrop()
    }


    /**
     * Null while no visible region has been recorded.
     */
    fun getLatLngBounds(): LatLngBounds? {
        return mVisibleRegion?.latLngBounds
    }

    fun renderMeasurement(measurement: Measurement) {
        val poly = measurement.getShape()
        val map = this.map
        // Drawing is skipped when either the map or the measurement's shape is null, but the
        // tagging below still runs.
        if (map != null && poly != null) {
            poly.addtoMap(map, this.mContext.get())
        }

        // The tag links a drawn shape back to its wrapper for later clicks. Vendor measurements
        // are matched by remote id across every vendor layer, and each match overwrites the tag,
        // so the last match wins.
        if (measurement.isVendorItem()) {
            for (layer in hmVendorObjectsLayers.values) {
                for (wrapper in layer.getMeasurements()) {
                    if (measurement.getRemoteId() == wrapper.remoteId) {
                        val shape = measurement.getShape()
                        shape?.setTag(wrapper)
                    }
                }
            }
        } else {
            // Looked up by local id; if the measurement was never registered in hmMeasurements,
            // the tag is set to null.
            val wrapper =
                hmMeasurements[measurement.getLocalId()]
            val shape = measurement.getShape()
            shape?.setTag(wrapper)
        }
    }

}
