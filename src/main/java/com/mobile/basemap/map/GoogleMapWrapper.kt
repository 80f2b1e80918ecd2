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

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.SpatialReference
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.CancelableCallback
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback
import com.google.android.gms.maps.GoogleMap.OnPolylineClickListener
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.VisibleRegion
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mobile.basemap.lastFixProvider
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.IServerObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.MapTileManager
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.common.VendorCacheManager
import com.mobile.basemap.datamodel.BaseMapDeepLink
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.LayerFeature
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Segment
import com.mobile.basemap.datamodel.UserSubscriptions
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.firebase.IFireBaseMessage
import com.mobile.basemap.firebase.INotification
import com.mobile.basemap.firebase.LocationFirebaseMessage
import com.mobile.basemap.fragments.BaseBottomSheetFragment
import com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.SnapShotListener
import com.mobile.basemap.libs.maps.tiles.CacheableLayer
import com.mobile.basemap.libs.maps.tiles.Constants
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.providers.TileProviders
import com.mobile.basemap.libs.shapes.BaseMapCircle
import com.mobile.basemap.libs.shapes.BaseMapPolygon
import com.mobile.basemap.libs.shapes.BasemapLine
import com.mobile.basemap.libs.shapes.IShape
import com.mobile.basemap.toPx
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.IntersectionUtil
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.PhotoUtils
import com.mobile.basemap.utils.SettingsUtils
import com.mobile.basemap.utils.TimeUtil
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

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

        /**
         * Acts only when the marker's tag is a BaseMapUser: it forwards that user to the listener,
         * which does nothing if no listener is set, and then hides the info window.
         */
        private fun onRealtimeMarkerInfoWindowClick(wrapper: GoogleMapWrapper, marker: Marker) {
            if (marker.tag is BaseMapUser) {
                wrapper.mListener?.onRealtimeLocationMarkerInfoWindowClick(
                    marker.tag as BaseMapUser
                )
                marker.hideInfoWindow()
            }
        }

        /**
         * Closing an info window clears the current marker and the active cluster item, and puts
         * back the shape adapter. It notifies the bottom navigation only when the activity is a
         * MainActivity.
         */
        private fun onInfoWindowClose(wrapper: GoogleMapWrapper, map: GoogleMap, marker: Marker) {
            wrapper.mCurrentInfoMarker = null
            val activity = wrapper.getActivity()
            val bottomNavigationController =
                if (activity is MainActivity) activity.bottomNavigationController else null
            bottomNavigationController?.onInfoWindowClose()

            map.setInfoWindowAdapter(wrapper.shapeInfoAdapter)
            MapController.setActiveInfoWindowClusterItem(null)
            // Reset the info window state unless an image is being displayed
            if (!MapController.isDisplayingImage) {
                // The reset that re-enables clicks runs 300 ms later. It is skipped while an image
                // is displayed, so the image's info window state is kept.
                Handler().postDelayed({ resetInfoWindowState() }, 300)
            }

            // For a measurement tag, the extra marker that its shape used to anchor the info
            // window is removed.
            if (marker.tag != null && marker.tag is Measurement) {
                val measurement = marker.tag as Measurement?
                if (measurement != null && measurement.shape != null) {
                    measurement.shape!!.removeInfoWindowMarker()
                }
            }
            // Only MarkerWrapper tags are cleared here; BaseMapUser and Measurement tags stay on
            // the marker.
            if (marker.tag is MarkerWrapper) { // reset the marker's tag
                marker.tag = null
            }
        }

        /**
         * Returning true marks the click as consumed, so the camera move to the cluster position
         * replaces any default cluster handling.
         */
        private fun onClusterClick(cluster: Cluster<*>): Boolean {
            // Zoom into cluster when clicked
            MapController.centerCameraOnLocationDefaultZoom(cluster.position, true)
            return true
        }

        /**
         * Marks the info window as hidden and allows map clicks again; it is called from the
         * delayed handler in onInfoWindowClose.
         */
        private fun resetInfoWindowState() {
            MapController.setInfoWindowShown(false)
            MapController.setInfoWindowShown(false)
            MapController.setClickEnabled(true)
        }

        private fun handleClearMapError(e: Throwable) {
        }

        private fun handleClearMapResponse(body: ResponseBody) {
        }

        /**
         * The second half of addMeasurement, run on the looper turn after it: the wrapper is
         * recorded under the measurement's local id, handed to the cluster manager and the items
         * are re-clustered so it shows. The duplicate check runs again here, so an entry recorded
         * since addMeasurement posted this call is kept.
         */
        private fun addMeasurementDeferred(measurementWrapper: MeasurementWrapper, wrapper: GoogleMapWrapper, measurement: Measurement) {
            if (wrapper.hmMeasurements.containsKey(measurement.localId)) return
            wrapper.hmMeasurements[measurement.localId] = measurementWrapper
            wrapper.addClusterItem(measurementWrapper, true)
            wrapper.cluster()
        }
    }

    /**
     * When true, notifyOnCameraIdle does nothing.
     */
    private var testing: Boolean = false

    /**
     * Every boundary and cached-map outline drawn here, in order of drawing; getPolygons hands out
     * this same list.
     */
    private val shapes = mutableListOf<Polygon>()
    private val markers = mutableListOf<Marker>()

    /**
     * Ground overlays tagged with their CachedBasemap, searched by header removal with the same
     * tag matching as the polygons.
     */
    private val groundOverlays = arrayListOf<GroundOverlay>()
    /**
     * Keyed by Esri server; addEsriTileOverlay calls removeEsriOverlays before it stores a new
     * entry, so a single server's overlay is meant to remain.
     */
    private val mEsriOverlaysHashMap = HashMap<String, TileOverlay?>()
    /**
     * In CACHE mode the first key from this map's iterator is taken as the layer id; with several
     * providers, HashMap iteration order decides which one is used.
     */
    private val mMapboxProviderHashMap = HashMap<String, IMapBoxTileProvider>()
    /**
     * Overlay tile providers, kept apart from the base providers below; both maps receive
     * camera-idle notices.
     */
    private val mOverlaysProviderHashMap = HashMap<String, ImageProvider>()
    /**
     * Base tile providers keyed by layer id string, the same key pauseLayer, resumeLayer and the
     * inactive-layer pruning use.
     */
    private val mImageProviderHashMap = HashMap<String, ImageProvider>()
    /**
     * Both provider maps are emptied together by removeImageProviders, after each provider has
     * been removed from the map.
     */
    private val mLayerOverlaysProviderHashMap = HashMap<String, ImageProvider>()

    /**
     * Keyed by Long ids. For measurements the key is the measurement's local id, which
     * renderMeasurement uses to find the wrapper to tag a shape with.
     */
    private var hmTracks: HashMap<Long, TrackWrapper> = HashMap()
    private var hmMarkers: HashMap<Long, MarkerWrapper> = HashMap()
    // Measurement wrappers keyed by localId; a later measurement with the same id replaces the
    // earlier entry.
    private var hmMeasurements: HashMap<Long, MeasurementWrapper> = HashMap()
    /**
     * Keys are the ids returned by basemapDataModel.addImage, not necessarily the image's own
     * localId.
     */
    private var hmImages: HashMap<Long, ImageModel> = HashMap()
    private var hmGearDropMarkers: HashMap<Long, GearDropMarkerWrapper> = HashMap()
    /**
     * Checked in addPastDropGuessMarkers so that the same remote id is never added twice.
     */
    private var hmPastGearDropMarkers: HashMap<Long, GearDropMarkerWrapper> = HashMap()
    /**
     * Vendor layers are keyed by Int. Vendor measurements are matched by remote id across every
     * layer here rather than through hmMeasurements.
     */
    private var hmVendorObjectsLayers: HashMap<Int, VendorObjectsLayer> = hashMapOf()

    //GEAR DROP MARKERS
    private var winningGearDropMarkerLocation: MutableList<Marker?> = arrayListOf()

    //ANCILLARY MAP STATE
    private var shouldResumePosition: Boolean = false

    /**
     * Read by allowRotation, which blocks turning rotation on while the mode is CACHE.
     */
    private var mMode: MapController.Mode = MapController.Mode.ONLINE
    @Inject
    internal lateinit var mSessionManager: SessionManager

    /**
     * Set back to false by both onFinish and onCancel, so it is cleared whether an animation
     * completes or is interrupted.
     */
    var isCameraIsAnimating: Boolean = false
    /**
     * Set to true when centering with no location; while it is true, centerOnLocation always uses
     * zoom 15 for a real location.
     */
    private var mManuallyCentered: Boolean = false
    private var mUserMovedMap: Boolean = false
    /**
     * Holds the last camera update built by the four-argument centerCameraOnLocation.
     */
    private var centerLocation: CameraUpdate? = null
    /**
     * Set by setBaseMapDeepLink and read only in marketing mode; turnOffMarketingMode clears it
     * once it has been handled.
     */
    private var baseMapDeepLink: BaseMapDeepLink? = null
    /**
     * Returned as is by getCurrentZoomLevel.
     */
    private var mCurrentZoom = 12f
    // The line of the track being recorded; isTracking reports true exactly while this is
    // non-null.
    private var mCurrentPolyline: Polyline? = null
    var mMarker: Marker? = null
    private var mLocationMarker: Marker? = null
    private var mOutfitterLocationMarker: Marker? = null
    private var mProgressMarker: Drawable? = null
    /**
     * At most one wind arrow exists, because addWindDirectionMarker removes the previous one
     * first.
     */
    private var mWindDirectionMarker: Marker? = null
    private val REMOVE_FROM_MAP = 1
    private val UPDATE_IN_MAP = 2

    var locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    internal var unitPolygons = arrayListOf<Polygon>()
    /**
     * One marker per remoteId. addProfilePinMarker refuses to add a pin for an id that is already
     * a key, so removing a pin must also remove its entry, or that user can never get a new one.
     */
    private var hmUserMarkers: HashMap<Long, Marker> = HashMap()
    private var mShapeBuildInProgress: IShape? = null
    /**
     * Stays null until the first onMarkersLoaded call. After that it holds every marker model
     * already added, so later batches add only models not yet present.
     */
    private var markerModels: MutableList<MarkerModel>? = null

    private var currentTileDownLoadMarker: Marker? = null
    /**
     * Holds the wrapper taken off the map by removeEditingMarker until addEditingMarker puts it
     * back or clearEditMarker drops it.
     */
    private var editingMarker: MarkerWrapper? = null
    /**
     * A non-null value means a go-to is in progress; goToInProgress and stopGoTo rely on this.
     */
    private var goToMarker: IBasemapObject? = null
    /**
     * Ground overlay that header removal depends on: while it is null,
     * removeCacheMapHeaderGroundOverlay does nothing.
     */
    private var groundOverlay: GroundOverlay? = null
    private var listener: ICameraUpdateListener? = null
    private var mAccuracyCircle: Circle? = null
    private var mCachedMaps: List<CachedBasemap>? = null
    /**
     * While true, setPositionForCompass leaves the compass view alone.
     */
    private var mCompassMode: Boolean = false
    /**
     * Removed whenever online, gear drop or marketing mode is applied.
     */
    private var mCurrentCacheOverlay: OfflineAreaTileOverlay? = null
    /**
     * Hidden at the start of every map click, whether or not clicks are enabled.
     */
    internal var mCurrentInfoMarker: Marker? = null
    /**
     * Ordered longitude, latitude and then an optional altitude.
     */
    private var mCurrentLocation: DoubleArray? = null
    private var mCurrentMapBoundary: MapBoundary? = null
    private var mCurrentMapLogItem: IMapLogItem? = null
    // Only one elevation-profile marker exists at a time; setElevationProfileLocation removes the
    // old one before adding the next.
    private var mElevationProfileMarker: Marker? = null
    private var mGearDropWinningMarker: Marker? = null
    private var mGoToPolyLine: Polyline? = null
    private var mIvCompass: View? = null
    private var mLayerBasemapOptionType: Layer? = null
    /**
     * Receives cache and track taps; while null, those taps are dropped.
     */
    private var mListener: MapController.Listener? = null
    /**
     * Cleared and the center-on-location button switched off whenever a gear drop or marketing
     * layer is applied.
     */
    private var mLockOnMyLocation: Boolean = false
    /**
     * Only the first entry is used, as the target of the zoom in onMapLoaded.
     */
    private var mMapBoundaries: List<MapBoundary>? = null
    private var mSearchResultMarker: Marker? = null
    /**
     * When true, each heading update turns the camera bearing and the compass; otherwise only the
     * location marker turns.
     */
    private var mShouldRotateMap: Boolean = false
    private var mVisibleRegion: VisibleRegion? = null
    private var markerTypes: MutableList<MarkerType>? = null
    /**
     * Updated on every camera move, so after the first move it holds the current zoom.
     */
    private var previousZoomLevel: Float? = null
    private var track: Track? = null
    /**
     * When true, getZoomToLocation moves camera targets down by a quarter of the screen height.
     */
    private var zoomToTrackScreenOffset: Boolean = false

    /**
     * Nullable, so most calls on it are safe calls that silently do nothing while it is null.
     */
    var map: GoogleMap? = map

    /**
     * Property forms of the IMapWrapper getters getGoogleMap, getZoom and getCurrentZoomLevel for
     * Kotlin callers; their JVM getters take other names so they do not clash with those functions.
     */
    val googleMap: GoogleMap?
        @JvmName("googleMapProperty") get() = getGoogleMap()
    val zoom: Float
        @JvmName("zoomProperty") get() = getZoom()
    val currentZoomLevel: Float
        @JvmName("currentZoomLevelProperty") get() = getCurrentZoomLevel()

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
    /**
     * Holds a reference to the home activity
     */
    internal val mActivity: Activity = activity
    /** The map holds one camera-move listener, this wrapper: it hands each move on to the map screen's (coordinates readout, camera listeners). */
    private val screenCameraMoveListener = (activity as? MainActivity)?.let { com.mobile.basemap.CameraMoveListener(map!!, it, null) }
    /**
     * The host's handler for user actions; every call through it is a safe call, so a null
     * listener just drops the action.
     */
    internal var mMapObjectsActionListener: IMapObjectsActionsListener? = null
    /**
     * Holding the Context weakly lets it be collected; get() then returns null and
     * context-dependent methods return early, except zoomToMarker, which uses !! and throws.
     */
    internal val mContext: WeakReference<Context> = WeakReference(context)
    private val mMapTileManager: MapTileManager
    // Receives the TrackWrapper and MeasurementWrapper items from addTracks and addMeasurements.
    private val mClusterManager: ClusterManager<BaseMapClusterItem>
    /**
     * Collects the layer-fetch subscriptions started by setMode.
     */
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
    /**
     * Set to false only by goOffline when it receives a non-empty array, and set to true by
     * goOnline.
     */
    private var isOnline: Boolean = true
    private var activeMarker: MarkerModel? = null
    /**
     * New markers from addMarker always get this type, while share markers get it only when they
     * have no type of their own.
     */
    private var activeMarkerType: MarkerType? = null
    /**
     * Info window adapter used for shapes.
     */
    private var shapeInfoAdapter: BasemapMarkerInfoWindowAdapter

    private var mCurrentLocationMarkerBitmap: Bitmap? = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(mContext.get()!!, R.drawable.ic_green_location_pointer), 100, 100)!!
    // Bitmap used for both the start and the end caps of every track line.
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
            .netComponent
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
        // onClusterItemClick and whole clusters to onClusterClick.
        map.setOnMarkerClickListener(mClusterManager)
        // The renderer receives this wrapper and the same ClusterManager, so it draws items
        // against this map.
        mClusterManager.renderer = BasemapClusterRenderer(context, this, this.mClusterManager)
        mClusterManager.setAnimation(true)
        mClusterManager.setOnClusterItemClickListener(this)
        // The Boolean returned by onClusterClick is passed back to the ClusterManager, which
        // uses it to decide whether the click is consumed.
        mClusterManager.setOnClusterClickListener { cluster: Cluster<BaseMapClusterItem> ->
            return@setOnClusterClickListener onClusterClick(cluster)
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
        map.setOnInfoWindowClickListener { onRealtimeMarkerInfoWindowClick(this, it) }
        map.setOnInfoWindowCloseListener { onInfoWindowClose(this, map, it) }
        map.setOnPolylineClickListener(this)
        map.setOnCameraMoveStartedListener(this)


        // The handler is bound to the main looper, so server objects posted from any thread are
        // applied to the map on the UI thread, where GoogleMap objects must be changed.
        val mainLooper = Looper.getMainLooper()
        this.mServerObjectHandler =
            object : Handler(mainLooper) {

                override fun handleMessage(inputMessage: Message) {
                    val messageObject = inputMessage.obj

                    val serverObject = if (messageObject is IServerObject) messageObject else null
                    // Reads the mode from MapController's companion, not this wrapper's mMode
                    // field.
                    val isPastDropMode =
                        MapController.mode === MapController.Mode.GEARDROP
                    if (serverObject != null) {
                        val isGearDropMarker = serverObject is GearDropMarkerModel
                        // An object is handled only when mode and type agree. In GEARDROP mode a
                        // GearDropMarkerModel is dispatched but a plain server object is dropped;
                        // outside that mode the reverse holds. Non-IServerObject payloads are
                        // ignored entirely.
                        if (isPastDropMode && !isGearDropMarker || !isPastDropMode && isGearDropMarker) {

                        } else if (!isPastDropMode && !isGearDropMarker || isPastDropMode && isGearDropMarker) {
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
    override fun onMarkersLoaded(markers: List<MarkerModel?>) {
        var markersToAdd = mutableListOf<MarkerModel>()

        // if no markers are loaded yet, keep all of them and add them to the map
        if (markerModels == null) {
            markersToAdd = markers.filterNotNull().toMutableList()
            markerModels = markersToAdd
        } else {
            // only add markers that are not loaded yet, and add them to the list of loaded markers
            for (markerInfo in markers.filterNotNull()) {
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
    val pastDrop: GearDropModel? get() {
        return mMapObjectsActionListener?.getPastGearDrop()
    }


    /**
     * Null while no visible region has been recorded.
     */
    val latLngBounds: LatLngBounds? get() {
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
                for (wrapper in layer.measurements) {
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


    /*
     * Connects a Google map to the app's data model by keeping per-type maps of wrappers and feeding
     * those wrappers to a marker cluster manager. Server add, remove and update messages are routed by
     * concrete type into add and remove helpers. Most insertions are posted through a Handler, so they
     * run on a later turn of the looper rather than inside the caller. Clicking a measurement zooms to
     * its shape and then attaches an invisible marker that carries its info window. Rename, edit and
     * delete actions are passed on to IMapObjectsActionsListener. The lateinit maps, context, cluster
     * manager and activity must be set before any handler here runs.
     */

    override fun setMeasurementName(measurement: Measurement) {
        // Renames only measurements already on the map. An unknown localId is silently ignored.
        val measurementWrapper = hmMeasurements[measurement.localId]

        if (measurementWrapper != null) {
            measurementWrapper.setName(measurement.name)
        }
    }

    override fun removeMeasurement(measurement: Measurement) {
        // Tries the local id first and falls back to the key resolved from the remote id, so a
        // measurement that cannot be found by localId can still be removed.
        var measurementWrapper: MeasurementWrapper? = hmMeasurements.remove(measurement.localId)

        if (measurementWrapper == null) {
            val id = remoteIdToLocalId(measurement.remoteId, hmMeasurements)
            measurementWrapper = hmMeasurements.remove(id)
        }

        if (measurementWrapper != null) {
            measurementWrapper.remove(this)
            removeClusterItem(measurementWrapper)
        }

        // When the incoming shape has zoom level 0.0, it inherits the zoom level of the wrapper it
        // replaces. During an update, which removes and then re-adds, this keeps the old zoom
        // level on the new copy.
        if (measurementWrapper != null && measurement.shape?.zoomLevel == 0.0f) {
            measurement.shape?.zoomLevel = measurementWrapper.measurement.shape!!.zoomLevel
        }
    }


    override fun setCurrentShapeColor(color: String) {
        // Does nothing unless a shape is being built.
        if (mShapeBuildInProgress != null) {
            mShapeBuildInProgress!!.setColor(color)
        }
    }

    override fun getCurrentPolyline(): Polyline? = mCurrentPolyline

    override fun addMeasurementToCluster(measurement: Measurement) {
        addMeasurement(measurement)
    }

    /**
     * Camera animation finished. In compass mode the bottom navigation is told about the move,
     * exactly as in onCancel.
     */
    override fun onFinish() {
        isCameraIsAnimating = false
        if (mCompassMode) {
            (mActivity as? MainActivity)?.bottomNavigationController?.onCameraMove()
        }
    }

    override fun onCancel() {
        isCameraIsAnimating = false
        if (mCompassMode) {
            (mActivity as? MainActivity)?.bottomNavigationController?.onCameraMove()
        }
    }

    override fun clearMap() {
        // An IllegalArgumentException from clearing the map is not rethrown. It is logged
        // remotely: the request runs on the io scheduler and its result is handled on the main
        // thread.
        try {
            map?.clear()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            basemapAPI.log("clearMap failed! userEmail: ${basemapDataModel.profile.email ?: ""} exception message: ${e.message ?: ""}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        handleClearMapResponse(it)
                    }) {
                        handleClearMapError(it)
                    }
        }
    }

    override fun onDelete() {
        // The marker's tag decides the action. Marker wrappers and images go to the listener's
        // onDeleteMarker, and a Measurement tag (set on the info-window marker) deletes the
        // measurement.
        val tag = mMarker?.tag
        if (tag is BaseMapClusterItem) {
            val item = tag

            if ((item is MarkerWrapper) || (item is ImageModel)) {
                mMapObjectsActionListener?.onDeleteMarker(item)
            }
        }

        val measurementTag = mMarker?.tag
        if (measurementTag is Measurement) {
            handleMeasureInfoWindowDeleteClick(measurementTag)
        }
    }

    private fun handleAddServerMessage(serverObject: IServerObject) {
        if (serverObject is MarkerModel) {
            val marker = MarkerWrapper(serverObject)
            // The duplicate check runs inside the posted block, so two adds posted for the same
            // localId insert and cluster only once.
            Handler().post {
                if (!hmMarkers.containsKey(serverObject.localId)) {
                    hmMarkers[serverObject.localId] = marker
                    addClusterItem(marker, true)
                    cluster()
                }
            }
        } else if (serverObject is GearDropMarkerModel) {
            val marker = GearDropMarkerWrapper(serverObject)
            Handler().post {
                if (!hmGearDropMarkers.containsKey(serverObject.localId)) {
                    hmGearDropMarkers[serverObject.localId] = marker
                    addClusterItem(marker, true)
                } else {
                    val gearDropMarker = hmGearDropMarkers[serverObject.localId]
                    // For an existing gear drop entry, the cluster item is removed only when the
                    // remote ids match and the incoming localId is 0.
                    if (gearDropMarker != null && serverObject.remoteId == gearDropMarker.remoteId && serverObject.localId == 0L) {
                        removeClusterItem(gearDropMarker)
                    }
                }
            }
        } else if (serverObject is ImageModel) {
            addMarker(serverObject)
            cluster()
        } else if (serverObject is Measurement) {
            // Measurements are not drawn while the map is in GEARDROP mode, both here and on
            // update.
            if (mMode != MapController.Mode.GEARDROP) {
                addMeasurement(serverObject)
                cluster()
            }
        } else if (serverObject is Track) {
            val track = TrackWrapper(serverObject)
            // Point locations are cleared before the track is wrapped onto the map. A track whose
            // position is (0.0, 0.0) or whose localId is already present is skipped and logged.
            track.track?.locations?.clear()
            if (track.track != null && track.position != LatLng(0.0, 0.0) && !hmTracks.containsKey(track.track!!.localId)) {
                Handler().post {
                    hmTracks[track.track!!.localId] = track
                    addClusterItem(track, true)
                    cluster()
                }
            } else {
                Log.e(GoogleMapWrapper::class.java.simpleName, "Skipping track render. Postion was null")
            }
        }
    }

    private fun handleRemoveServerMessage(serverObject: IServerObject) {
        // This check stands on its own, outside the following else-if chain.
        if (serverObject is MarkerModel) {
            removeMarker(serverObject)
        }

        if (serverObject is GearDropMarkerModel) {
            removeGearDropMarker(serverObject)
        } else if (serverObject is ImageModel) {
            removeMarker(serverObject)
        } else if (serverObject is Measurement) {
            removeMeasurement(serverObject)
        } else if (serverObject is Track) {
            removeTrack(serverObject)
        }
    }

    private fun handleUpdateServerMessage(serverObject: IServerObject) {
        // Updates are applied as a remove followed by a fresh add of the new model.
        if (serverObject is MarkerModel) {
            removeMarker(serverObject)
            addMarkerToMap(serverObject)
        } else if (serverObject is GearDropMarkerModel) {
            removeGearDropMarker(serverObject)
            addGearDropMarkerToMap(serverObject)
        } else if (serverObject is ImageModel) {
            removeMarker(serverObject)
            addMarker(serverObject)
        } else if (serverObject is Measurement) {
            if (mMode != MapController.Mode.GEARDROP) {
                removeMeasurement(serverObject)
                addMeasurement(serverObject)
            }
        } else if (serverObject is Track) {
            var key = serverObject.localId
            // A localId of 0 or less means the track is looked up by remoteId instead. For
            // example, localId 0 with remoteId 77 uses whatever local key remoteIdToLocalId maps
            // 77 to.
            if (key <= 0) {
                key = remoteIdToLocalId(serverObject.remoteId, hmTracks)
            }

            // The track is removed and re-added, with its locations cleared, only when the
            // resolved key is present in hmTracks.
            if (hmTracks.containsKey(key)) {
                val track = removeTrack(serverObject)
                if (track != null) {
                    track.track!!.locations.clear()
                    addTrack(track)
                    mClusterManager.addItem(track)
                }
            }
        }
    }

    private fun isValidMeasurement(measurementWrapper: MeasurementWrapper?): Boolean {
        if (measurementWrapper == null) return false
        // A wrapper counts as valid only when it is non-null and holds a measurement.
        return measurementWrapper.measurement != null
    }

    internal fun handleMeasureInfoWindowRenameClick(measurement: Measurement?) {
        measurement ?: return
        val shape = measurement.shape
        if (shape != null) {
            shape.hideInfoWindow()
            mMapObjectsActionListener?.onRenameMeasurement(measurement)
        }
    }

    internal fun handleMeasureInfoWindowEditClick(measurement: Measurement?) {
        measurement ?: return
        // Tracks can be renamed but not edited. The info window is hidden before the listener
        // opens the editor.
        if (measurement.measurementTypeId == Measurement.TRACK) return
        val shape = measurement.shape
        if (shape != null) {
            shape.hideInfoWindow()
            mMapObjectsActionListener?.onEditMeasurement(measurement)
        }
    }

    private fun handleMeasureInfoWindowDeleteClick(measurement: Measurement?) {
        measurement ?: return

        val shape = measurement.shape
        if (shape != null) {
            shape.hideInfoWindow()
            // Builds the deletion URI by appending localId to the deleted-measurements content
            // URI, for example localId 42 gives that URI followed by /42. It is built before the
            // shape is removed, then handed to the listener last.
            val measurementUri = ContentUris.withAppendedId(BaseMapContract.Measurement.CONTENT_URI_DELETED, measurement.localId)
            shape.remove()
            MapController.removeMeasurement(measurement)
            mMapObjectsActionListener?.delete(measurementUri)
        }
    }

    private fun handleMeasurementClusterItemClick(measurementWrapper: MeasurementWrapper?) {
        // A global switch in MapController can disable all measurement clicks.
        if (!MapController.clickEnabled) return
        if (!isValidMeasurement(measurementWrapper)) return

        val measurement = measurementWrapper!!.measurement

        if (measurement.shape != null) {
            // Vendor items open vendor details only when their layer is registered in
            // hmVendorObjectsLayers. Otherwise the click does nothing.
            if (measurementWrapper.isVendorItem() == true) {
                val vendorObjectsLayer = hmVendorObjectsLayers[measurementWrapper.vendorId]
                if (vendorObjectsLayer != null) {
                    vendorObjectsLayer.vendor?.let { mMapObjectsActionListener?.onVendorObjectClick(measurementWrapper, it) }
                }
            } else {
                handleMeasurementClick(measurementWrapper.measurement)
            }
        }
    }

    private fun handleMeasurementClick(measurement: Measurement?) {
        // Each guard returns quietly. A shape without bounds cannot be zoomed to or have an info
        // window placed on it.
        if (measurement == null) {
            return
        }

        if (measurement.shape == null) {
            return
        }

        if (measurement.shape!!.latLngBounds == null) {
            return
        }

        if (map == null) {
            return
        }

        val wrapper = this
        MapController.zoomTo(measurement.shape!!, object : GoogleMap.CancelableCallback {
            override fun onCancel() {}

            override fun onFinish() {

                val googleMap = map ?: return

                val projection = googleMap.projection
                // The offset is applied in screen pixels, not degrees. For example, a center at
                // screen (540, 960) with a 40 px offset becomes (540, 1000), which is converted
                // back to a LatLng.
                val offset = mContext.get()!!.resources.getDimension(R.dimen.info_window_offset).toInt()

                val latLng = measurement.shape!!.latLngBounds.center
                val mapPoint = projection.toScreenLocation(latLng)

                // An invisible marker just below the shape center carries the shape's info window
                val finalLatLng = projection.fromScreenLocation(Point(mapPoint.x, mapPoint.y + offset))
                val drawable = mContext.get()?.resources?.getDrawable(R.drawable.ic_empty) as? GradientDrawable
                // A 1x1 bitmap from the empty drawable makes the marker invisible, so only its
                // title and info window are seen.
                val markerOptions = MarkerOptions().title(measurement.name).snippet("").position(finalLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(drawable, 1, 1)))

                val marker = googleMap.addMarker(markerOptions)
                if (marker != null) {
                    // The tag lets onDelete recognise this marker as belonging to a measurement.
                    marker.tag = measurement
                }
                measurement.shape!!.setInfoWindowMarker(marker)
                // Showing the info window is delayed by 150 ms. mCurrentInfoMarker is set and the
                // bottom navigation is notified only after the window is shown.
                Handler().postDelayed({
                    marker?.showInfoWindow()
                    mCurrentInfoMarker = marker
                    (wrapper.getActivity() as? MainActivity)?.bottomNavigationController?.onInfoWindowOpen()
                }, 150)

            }
        })
    }

    private fun addMeasurement(measurement: Measurement) {
        val measurementWrapper = MeasurementWrapper(measurement)
        // Invalid measurements are dropped before any map work. The duplicate check runs before
        // posting, and addMeasurementDeferred does the insertion on the next looper turn.
        if (!measurementWrapper.isValidMeasurement()) return

        if (!hmMeasurements.containsKey(measurement.localId)) {
            Handler().post {
                addMeasurementDeferred(measurementWrapper, this, measurement)
            }
        }
    }

    /*
     * Wraps a GoogleMap behind IMapWrapper and drives its camera, tile overlays and markers for each
     * MapController mode. Camera requests go through centerCameraOnLocation, which sets
     * isCameraIsAnimating while an animation runs and relies on CancelableCallbacks to clear it.
     * setMode resets bounds and gesture settings per mode. For gear drop and marketing it takes the
     * layer from basemapDataModel or fetches it on an IO thread, then continues on the main thread.
     * Overlays and markers are kept in hash maps keyed by id, and user-facing actions are handed to
     * mMapObjectsActionListener; most methods do nothing while map is null.
     */

    /**
     * Only forwards the request, so listener is never called when no host listener is set.
     */
    override fun getMarkerTypes(listener: BasemapAPI.Listener) {
        mMapObjectsActionListener?.getMarkerTypes(listener)
    }

    /**
     * Ignored in compass mode, so cached areas do not move the camera then.
     */
    override fun setMapCache(cachedBasemaps: Array<CachedBasemap>) {
        if (!mCompassMode) {
            zoomToMapCaches(cachedBasemaps)
        }
    }

    /**
     * Chooses a target and zoom, then centers without an explicit callback. For example, with a
     * location and no manual centering, a current zoom of 12 stays 12 and a zoom of 2 becomes 15.
     * With no map it becomes 3, and with no location the fixed point is used at zoom 3.
     */
    override fun centerOnLocation(latLng: LatLng?, animated: Boolean) {
        // Returns without moving the camera until MapController reports that it is initialized.
        if (!MapController.isInitialized()) {
            return
        }

        val locationToZoomTo: LatLng
        var zoomTo = 15f

        if (latLng == null) {
            // Center US if latLng is null
            locationToZoomTo = LatLng(40.38168, -99.829471)
            mManuallyCentered = true
            zoomTo = 3f
        } else {
            // Keeps the user's current zoom unless it is at world level (3 or less), so
            // re-centering does not throw away the zoom they chose.
            if (!mManuallyCentered) {
                zoomTo = map?.let {
                    val zoomLevel = it.cameraPosition.zoom
                    if (zoomLevel <= 3f) zoomTo else zoomLevel
                } ?: 3f
            }
            mManuallyCentered = false
            locationToZoomTo = latLng
        }

        // The target goes through getZoomToLocation before the camera moves, so the final point
        // may differ from latLng.
        centerCameraOnLocation(getZoomToLocation(locationToZoomTo), animated, zoomTo)
    }

    override fun getCurrentZoomLevel(): Float {
        return mCurrentZoom
    }

    override fun centerCameraOnLocation(
        latLng: LatLng,
        animated: Boolean,
        zoom: Float,
        cancelableCallback: GoogleMap.CancelableCallback?
    ) {
        // The callback still gets onCancel, so callers that wait on it can reset their animating
        // state.
        if (!MapController.isInitialized()) {
            cancelableCallback?.onCancel()
            return
        }

        centerLocation = CameraUpdateFactory.newLatLngZoom(latLng, zoom)

        val centerLoc = centerLocation
        if (centerLoc == null) {
            cancelableCallback?.onCancel()
            return
        }

        // Animated moves take 200 ms and report back through the given callback. Instant moves
        // call onFinish at once, in the same call, right after moveCamera.
        if (animated) {
            isCameraIsAnimating = true
            map?.animateCamera(centerLoc, 200, cancelableCallback)
        } else {
            map?.moveCamera(centerLoc)
            cancelableCallback?.onFinish()
        }
    }

    /**
     * A null location is ignored and no callback fires.
     */
    override fun centerCameraOnLocation(latLng: LatLng?, animated: Boolean, zoom: Float) {

        latLng?.let { location ->
            centerCameraOnLocation(location, animated, zoom, object :
                GoogleMap.CancelableCallback {
                // Clears the animating flag and marks the position as resumable once the camera
                // arrives.
                override fun onFinish() {
                    isCameraIsAnimating = false
                    shouldResumePosition = true
                }

                override fun onCancel() {
                    isCameraIsAnimating = false
                }
            })
        }
    }

    /**
     * Convenience overload that always zooms to the layer extent.
     */
    override fun setMode(
        mode: MapController.Mode,
        hasPro: Boolean,
        gearDropLayerId: Int
    ) {
        setMode(mode, hasPro, gearDropLayerId, true)
    }

    override fun setMode(
        mode: MapController.Mode,
        hasPro: Boolean,
        extraLayerId: Int,
        zoomToExtent: Boolean
    ) {
        // The whole mode switch is skipped while map is null, and mMode keeps its old value.
        map?.let { googleMap ->
            if (mode !== MapController.Mode.MARKETING) {
                // Every mode except MARKETING first turns marketing mode off.
                turnOffMarketingMode()
            }
            // Restores the camera saved when gear drop mode was entered (50 ms animation, this
            // wrapper as callback). It then clears the saved position so it is restored only once.
            // In gear drop mode it is kept.
            MapController.lastCameraPosition?.apply {
                if (mode !== MapController.Mode.GEARDROP) {
                    googleMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(this),
                        50,
                        this@GoogleMapWrapper
                    )
                    MapController.lastCameraPosition = null
                }
            }

            // Saves the camera before gear drop changes it, so that the next non-gear-drop mode can
            // animate back to it; a re-entry while already in gear drop keeps the first one.
            if (mode === MapController.Mode.GEARDROP && mMode !== MapController.Mode.GEARDROP) MapController.lastCameraPosition = googleMap.cameraPosition
            mMode = mode

            // Reads the user's map rotation setting and falls back to true when the context has
            // been garbage-collected.
            val mapRotationOn : Boolean = mContext.get()?.let { context ->

                SettingsUtils.getMapRotation(context) // should the mapRotation be off or on?
            }?: run {
                true
            }

            when (mMode) {
                MapController.Mode.ONLINE -> {

                    // Set Rotation settings
                    googleMap.uiSettings.isTiltGesturesEnabled = mapRotationOn
                    googleMap.uiSettings.isRotateGesturesEnabled = mapRotationOn

                    googleMap.setLatLngBoundsForCameraTarget(null)
                    resetWorldView()

                    setBaseMapOptionType(BaseMapOptions.GOOGLE_IMAGERY_WITH_LABELS)
                    mCurrentCacheOverlay?.remove()
                    // Registers this wrapper again for camera move events, as the gear drop and
                    // marketing paths also do.
                    googleMap.setOnCameraMoveListener(this)
                }

                MapController.Mode.CACHE -> {

                    // Picks the layer behind the first Mapbox provider and applies its map type
                    // before the view is reset.
                    if (!mMapboxProviderHashMap.isEmpty()) {
                        val layerId = mMapboxProviderHashMap.entries.iterator().next().key
                        val layer = basemapDataModel.getLayerById(layerId)
                        setGoogleMapType(layer)
                    }
                    resetWorldView()

                    // reset map to a flat map (not skewed)
                    val builder = CameraPosition.Builder()
                        .target(googleMap.cameraPosition.target)
                        .zoom(googleMap.cameraPosition.zoom)
                        .bearing(0f)
                        .tilt(0f)

                    // Flattens bearing and tilt over 500 ms while keeping target and zoom; this
                    // wrapper is the callback that finishes the animation.
                    isCameraIsAnimating = true
                    googleMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(builder.build()),
                        500,
                        this
                    )

                    // Need to set the rotation settings
                    if(basemapDataModel.isOffline()){
                        // Tilt and rotate gestures follow the setting only when the data model is
                        // offline; otherwise both are disabled.
                        googleMap.uiSettings.isTiltGesturesEnabled = mapRotationOn
                        googleMap.uiSettings.isRotateGesturesEnabled = mapRotationOn
                    } else {
                        googleMap.uiSettings.isTiltGesturesEnabled = false
                        googleMap.uiSettings.isRotateGesturesEnabled = false
                    }

                }

                MapController.Mode.GEARDROP -> {

                    // Set Rotation settings
                    googleMap.uiSettings.isTiltGesturesEnabled = mapRotationOn
                    googleMap.uiSettings.isRotateGesturesEnabled = mapRotationOn

                    // try to get from cache
                    basemapDataModel.getLayerById(extraLayerId.toString())?.let { preExistingLayer ->

                        // It already exists, so set it.
                        continueToSetGearDropMode(preExistingLayer, zoomToExtent)
                    } ?: run {

                        // It is not cached, so pull it using the api
                        disposables.add(
                            basemapAPI.getLayerNew(extraLayerId.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ layerFromApi ->

                                    // Set the latest gear drop layer id in the session manager
                                    val previousGearDropLayerId =
                                        mSessionManager.getLatestGearDropLayerId()
                                    // The previous id is recorded only when it differs, so
                                    // re-entering the same gear drop layer keeps the earlier
                                    // previous id.
                                    if (previousGearDropLayerId != extraLayerId) {
                                        mSessionManager.setPreviousGearDropLayerId(previousGearDropLayerId)
                                    }
                                    mSessionManager.setLatestGearDropLayerId(extraLayerId)

                                    // add to cache and set the gear drop mode
                                    basemapDataModel.addLayerByToCache(layerFromApi)
                                    continueToSetGearDropMode(layerFromApi, zoomToExtent)
                                }, { error ->

                                    // Something went wrong so continue anyway
                                    LogUtil.d(error.message)
                                    // On a fetch error it still continues with a null layer:
                                    // rotation is turned off and the cache overlay removed, but no
                                    // gear drop layer or extent is applied.
                                    continueToSetGearDropMode(
                                        null,
                                        zoomToExtent
                                    )
                                })
                        )
                    }
                }

                MapController.Mode.MARKETING -> {

                    // try to get from cache
                    basemapDataModel.getLayerById(extraLayerId.toString())?.let { preExistingLayer ->

                        // It already exists, so set it.
                        continueToSetMarketingMode(preExistingLayer)
                    } ?: run {

                        // It is not cached, so pull it using the api
                        disposables.add(
                            basemapAPI.getLayerNew(extraLayerId.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ layerFromApi ->

                                    // add to cache and set marketing mode
                                    basemapDataModel.addLayerByToCache(layerFromApi)
                                    continueToSetMarketingMode(layerFromApi)
                                }, { error ->

                                    // Something went wrong so cancel it.
                                    LogUtil.d(error.message)
                                    // A failed fetch ends marketing mode with a null message.
                                    mMapObjectsActionListener?.closeMarketingMode(null)
                                })
                        )
                    }
                }
            }
        }
    }

    /**
     * Applies a gear drop layer: disables rotation, shows the layer, and after a delay fits the
     * camera to the layer extent and keeps it there.
     */
    override fun continueToSetGearDropMode(layer: Layer?, zoomToExtent: Boolean) {

        // Don't allow rotation in gear drop mode
        allowRotation(false)

        layer?.let { gearDropLayer ->

            val gearDropLayers = ArrayList<Layer>()
            gearDropLayers.add(gearDropLayer)

            // turn on gear drop layer
            turnOnLayers(gearDropLayers)
            mLockOnMyLocation = false
            mMapObjectsActionListener?.setCenterOnLocationButton(false)

            // delay setting the position on the gear drop layer
            Handler().postDelayed({
                if (gearDropLayer.getExtent()?.latLngBounds != null) {
                    map?.let {
                        if (zoomToExtent)
                            zoomTo(
                                gearDropLayer.getExtent()!!.latLngBounds,
                                10,
                                object : GoogleMap.CancelableCallback {
                                    override fun onFinish() {
                                        isCameraIsAnimating = false
                                    }

                                    override fun onCancel() {
                                        isCameraIsAnimating = false
                                    }
                                }
                            )
                        else {
                            // Without zoomToExtent it keeps target, zoom and bearing and only sets
                            // tilt to 0.
                            val builder = CameraPosition.Builder()
                                .target(it.cameraPosition.target)
                                .zoom(it.cameraPosition.zoom)
                                .bearing(it.cameraPosition.bearing)
                                .tilt(0f)
                            it.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
                        }

                        // Applied in both branches, so the camera target cannot leave the gear
                        // drop extent until resetWorldView clears the bounds.
                        it.setLatLngBoundsForCameraTarget(gearDropLayer.getExtent()!!.latLngBounds)
                    }
                }
            }, 200)
        }

        // Runs even when the layer is null.
        mCurrentCacheOverlay?.remove()
        map?.setOnCameraMoveListener(this)
    }

    private fun continueToSetMarketingMode(selectedLayer: Layer?) {

        // Does nothing unless both a layer and a deep link are present.
        if (selectedLayer != null && baseMapDeepLink != null) {

            // Layers not marked as available for this platform close marketing mode with a message
            // and are not applied.
            if(!selectedLayer.availableForPlatform()){
                mMapObjectsActionListener?.closeMarketingMode("Layer not available for this platform.")
                return
            }

            // Set the marketing map appropriately based on the config file layer type
            if (selectedLayer.isBasemap()) {
                // Basemap-type layers replace the base map by their numeric id and are stored in
                // MapController.currentMarketingBasemap. Other layers are added as an overlay.
                selectedLayer.getId().toInt().let { basemapId ->
                    setBaseMapOptionType(basemapId)
                    MapController.currentMarketingBasemap =
                        selectedLayer.getId()
                }
            } else {
                turnOnLayer(selectedLayer)
            }

            mLockOnMyLocation = false
            mMapObjectsActionListener?.setCenterOnLocationButton(false)

            // Set the layer name
            mMapObjectsActionListener?.setLayerName(
                (baseMapDeepLink?.name ?: selectedLayer.getName())!!
            )

            mCurrentCacheOverlay?.remove()
            map?.setOnCameraMoveListener(this)
        }
    }

    override fun addPastDropGuessMarkers(markers: List<GearDropMarkerModel>?) {
        // Null or empty lists do nothing.
        markers?.let { gearDropMarkers ->
            if (gearDropMarkers.isNotEmpty()) {
                for (marker in gearDropMarkers) {
                    // Skips markers whose remote id is already shown.
                    if (hmPastGearDropMarkers[marker.remoteId] != null) continue

                    // Get map
                    map?.let {
                        val pastMarkerWrapper = GearDropMarkerWrapper(marker)
                        pastMarkerWrapper.isPastMarker = true
                        // Past markers are flagged as non-clustering before being added.
                        pastMarkerWrapper.shouldCluster = false
                        addClusterItem(pastMarkerWrapper, true)
                        hmPastGearDropMarkers[marker.remoteId] = pastMarkerWrapper
                    }
                }
            }
        }
    }

    /**
     * Clears the camera target bounds and allows the full zoom range of 0 to 20.
     */
    override fun resetWorldView() {
        map?.setLatLngBoundsForCameraTarget(null)
        map?.setMaxZoomPreference(20f)
        map?.setMinZoomPreference(0f)
    }

    /**
     * Removes Esri overlays, Mapbox layers, base map option overlays and image providers, in that
     * order.
     */
    override fun removeLayers() {
        removeEsriOverlays()
        removeMapboxLayers()
        removeBaseMapOptionTypeOverLays()
        removeImageProviders()
    }

    override fun snapShot(listener: SnapShotListener) {
        // Takes the snapshot 1 second later. Without a map, onSnapShotError is called. If the
        // context has been collected, neither listener method is called. Otherwise the bitmap is
        // saved and the result passed to onSnapShotComplete.
        Handler().postDelayed({
            map?.snapshot { snapshotBitmap ->
                getContext().get()?.let { context ->
                    listener.onSnapShotComplete(PhotoUtils.saveBitmapToFile(snapshotBitmap,context))
                }
            } ?: listener.onSnapShotError()
        }, 1000)
    }

    /**
     * Removes every Esri overlay from the map, then empties the map so that no stale references
     * remain.
     */
    private fun removeEsriOverlays() {
        for (overlay in mEsriOverlaysHashMap.values) {
            overlay?.remove()
        }
        mEsriOverlaysHashMap.clear()
    }

    /*
     * Wraps a GoogleMap to draw and manage the basemap: map-boundary and cached-area polygons, online
     * or offline tile overlays, the user's location dot with its accuracy circle, a live track
     * polyline and gear-drop markers. Location fixes enter through onLocationChanged. It redraws the
     * dot, extends the track polyline, stores the coordinates in mCurrentLocation and refreshes the
     * go-to line. updateMyLocationIcon then recentres the camera when the lock is on. goOffline
     * replaces the online layers with an OfflineAreaTileOverlay built from the cached areas, and
     * goOnline removes that overlay and drops the vendor object layers. Coordinates are stored as
     * longitude, latitude, altitude arrays, so each LatLng is built from index 1 and then index 0.
     */

    //endregion

    private fun removeImageProviders() {
        // Each provider is removed from the map before the maps are cleared, so no overlay stays
        // drawn after its reference is lost.
        for (imageProvider in mImageProviderHashMap.values) {
            imageProvider.remove()
        }
        for (imageProvider in mLayerOverlaysProviderHashMap.values) {
            imageProvider.remove()
        }
        mLayerOverlaysProviderHashMap.clear()
        mImageProviderHashMap.clear()
    }

    private fun removeMapboxLayers() {
        for (imageProvider in mMapboxProviderHashMap.values) {
            imageProvider?.remove()
        }
        mMapboxProviderHashMap.clear()
    }

    override fun latLngFromScreenLocation(point: Point?): LatLng? {
        // Returns null until a map is set. Otherwise the current camera projection converts the
        // screen pixel to coordinates.
        return map?.projection?.fromScreenLocation(point)
    }

    //region IMapWrapper methods
    override fun getMode(): MapController.Mode {
        return mMode
    }

    override fun saveMap(callback: MapController.IMapSaveListener) {
        // With no map, nothing happens and the callback is never called.
        map?.let { map ->
            val cameraPosition = CameraPosition.Builder()
                .target(map.cameraPosition.target)
                .zoom(map.cameraPosition.zoom)
                .bearing(map.cameraPosition.bearing)
                .tilt(0f)
                .build()

            // moveCamera applies at once rather than animating, so the visible region read on the
            // next line already reflects the flattened tilt while target, zoom and bearing stay
            // the same.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            callback.onMapSaveSuccessful(map.projection.visibleRegion, map.cameraPosition)
        }
    }

    /**
     * Zooming to a boundary releases the location lock, so later fixes do not pull the camera
     * away, and the centre-on-location button is reset to match.
     */
    override fun setMap(mapBoundary: MapBoundary) {
        mCurrentMapBoundary = mapBoundary
        zoomToMapBoundary(mapBoundary)
        mLockOnMyLocation = false
        mMapObjectsActionListener?.setCenterOnLocationButton(false)
    }

    /**
     * A null list leaves the stored list untouched. A non-null list replaces it and draws one
     * polygon per entry.
     */
    override fun add(mapBoundaries: List<MapBoundary>?, cachedBasemaps: List<CachedBasemap>?) {
        mapBoundaries?.let { mapBoundaries ->
            mMapBoundaries = mapBoundaries
            for (mapBoundary in mapBoundaries) {
                addMapBoundaryPolygon(mapBoundary)
            }
        }
        cachedBasemaps?.let{ cachedBasemaps ->
            mCachedMaps = cachedBasemaps
            for (cachedBasemap in cachedBasemaps) {
                addCachedMapPolygon(cachedBasemap)
            }
        }
    }

    override fun add(cachedBasemap: CachedBasemap, zoomToMapCache: Boolean) {
        addCachedMapPolygon(cachedBasemap)
        if(zoomToMapCache) {
            zoomToMapCache(cachedBasemap)
        }
    }

    override fun add(cachedBasemap: CachedBasemap) {
        // The single-argument add always zooms to the new cache area.
        add(cachedBasemap = cachedBasemap, zoomToMapCache = true)
    }

    override fun addDownloadMarker(baseMapTileInfo: CachedBasemap) {
        // Behaves exactly like add(cachedBasemap) with zooming on.
        addCachedMapPolygon(baseMapTileInfo)
        zoomToMapCache(baseMapTileInfo)
    }

    /**
     * A null or empty array does nothing and the map stays online. Otherwise the online layers and
     * any previous offline overlay are removed before the new overlay is built, so overlays never
     * stack.
     */
    override fun goOffline(offlineAreas: Array<CachedBasemap>?) {
        offlineAreas?.let {  offlineAreas ->
            if(offlineAreas.isNotEmpty()) {
                isOnline = false
                removeLayers()
                mCurrentCacheOverlay?.remove()
                MapController.invalidateLayers()
                // The overlay is created only when both the context and the map exist, but the
                // cache setup, polygons and Mapbox disconnect below run either way.
                mContext.get()?.let { context ->
                    map?.let { map ->
                        mCurrentCacheOverlay = OfflineAreaTileOverlay(map, this, context, offlineAreas,
                        object : OfflineAreaTileOverlay.Listener {
                            // Forwards the offlineAreas passed to goOffline, not this callback's
                            // cachedBasemaps argument, together with the shape files.
                            override fun findFeaturesNearBy(
                                latLng: LatLng?,
                                cachedBasemaps: Array<CachedBasemap>,
                                shapeFiles: ArrayList<Array<Any>>
                            ) {
                                mListener?.onOfflineLayerClick(latLng, offlineAreas, shapeFiles)
                            }

                            override fun findFeaturesNearBy(
                                latLng: LatLng?,
                                zoom: Double,
                                cachedBasemaps: Array<CachedBasemap>,
                                vectorOverlays: Array<com.mobile.basemap.libs.maps.tiles.Layer>,
                                styleUrl: String,
                                shapeFiles: ArrayList<Array<Any>>
                            ) {
                                // Passes every argument of the vector variant through unchanged,
                                // including zoom and style URL.
                                mListener?.onOfflineLayerClick(latLng, zoom, cachedBasemaps, vectorOverlays, styleUrl, shapeFiles)
                            }

                            override fun getLayerById(layerId: String): Layer {
                                return basemapDataModel.getLayerById(layerId)
                            }
                        })
                        // add() runs only after construction, and that call is what puts the
                        // overlay on the map.
                        mCurrentCacheOverlay?.add()
                    }
                }
                setMapCache(offlineAreas)
                addCachedMapPolygons(offlineAreas)
                // Tells the Mapbox SDK to treat the network as unavailable; goOnline sets it back.
                Mapbox.setConnected(false)
            }
        }
    }

    override fun goOnline(hasPro: Boolean) {
        isOnline = true
        mCurrentCacheOverlay?.remove()
        // Switches to the ONLINE mode, and the idle notification that follows refreshes the map
        // for the new camera state.
        setMode(MapController.Mode.ONLINE, hasPro, -1)
        notifyOnCameraIdle()
        // The vendor ids are copied first and removed in a second loop, so iteration over
        // hmVendorObjectsLayers finishes before any removal runs.
        val vendors: MutableList<Int> = mutableListOf()
        for((key, value) in hmVendorObjectsLayers) {
            vendors.add(key)
        }
        for(vendor in vendors) {
            removeVendorObjects(vendor)
        }
        Mapbox.setConnected(true)
    }

    override fun updateMyLocationIcon(currentLocation: Location?, heading: Double) {
        // Drawing needs a map, a new fix and an already stored mCurrentLocation. Because
        // onLocationChanged stores the fix only after this call, the very first fix is skipped
        // when nothing was stored before.
        mContext.get()?.let { context ->
            if ( map != null && currentLocation != null && mCurrentLocation != null) {
                updateGreenDot(context, currentLocation, heading.toFloat())
                if(shouldLockCameraPositionOnMyLocation()) {
                    if(!isCameraIsAnimating) {
                        // By this point updateGreenDot has overwritten mCurrentLocation with the
                        // new fix, so the camera follows the latest position, shifted by
                        // getZoomToLocation when needed.
                        getZoomToLocation(LatLng(mCurrentLocation!![1], mCurrentLocation!![0]))?.let { point ->
                            map?.moveCamera(CameraUpdateFactory.newLatLng(point))
                        }
                    }
                }
            }
        }
    }

    private fun updateGreenDot(context: Context, currentLocation: Location?, heading: Float) {
        // If the conversion yields null, mCurrentLocation is cleared too and nothing is drawn.
        val coordinates = Segment.locationToDoubleArray(currentLocation)
        mCurrentLocation = coordinates
        if (coordinates != null) {
            // The accuracy circle is twice the reported accuracy, or 50 m when none is known
            val accuracy = currentLocation?.accuracy?.toDouble()
            // For example, an accuracy of 12 m draws a 24 m circle, and an accuracy of 0 or none
            // draws 50 m.
            var radius = 50.0
            if (accuracy != null && accuracy > 0.0) {
                radius = accuracy * 2.0
            }
            // The old circle and marker are removed before the new ones are added, so only one
            // location dot exists at a time.
            mAccuracyCircle?.remove()
            mAccuracyCircle = map?.addCircle(CircleOptions()
                .clickable(false)
                .center(LatLng(coordinates[1], coordinates[0]))
                .radius(radius)
                .strokeColor(ContextCompat.getColor(context, R.color.basemapGreen))
                .strokeWidth(2f)
                .fillColor(ContextCompat.getColor(context, R.color.basemapGreenTransparent)))

            mLocationMarker?.remove()
            val marker = map?.addMarker(MarkerOptions()
                .position(LatLng(coordinates[1], coordinates[0]))
                .anchor(0.5f, 0.5f)
                .flat(false)
                .rotation(heading - (map?.cameraPosition?.bearing ?: 0f))
                .icon(BitmapDescriptorFactory.fromBitmap(mCurrentLocationMarkerBitmap)))
            mLocationMarker = marker
            marker?.tag = 0
        }
    }

    override fun addWinningLocationMarker(gearDropModel: GearDropModel, image: Bitmap) {
        val icon = BitmapDescriptorFactory.fromBitmap(image)
        // Each call adds a new marker, and earlier markers stay on the map until
        // removeWinningGearDropLocation.
        mGearDropWinningMarker = map?.addMarker(MarkerOptions()
            .position(LatLng(gearDropModel.latitude, gearDropModel.longitude))
            .anchor(0.5f, 0.5f)
            .flat(false)
            .icon(icon))

        winningGearDropMarkerLocation.add(mGearDropWinningMarker)
    }

    override fun removeWinningGearDropLocation() {
        for (winningMarker in winningGearDropMarkerLocation) {
            winningMarker?.remove()
        }
        winningGearDropMarkerLocation.clear()
    }

    private fun getZoomToLocation(locationToZoomTo: LatLng?): LatLng? {
        // Returns null without a map. Otherwise the location comes back unchanged unless the track
        // offset flag is set.
        if(map == null) {
            return null
        }
        var location = locationToZoomTo
        // On a 1920-pixel-high screen, a target at pixel (540, 800) becomes the coordinate under
        // (540, 1280). Centring on that point places the real location a quarter screen above
        // centre, and the integer division drops any remainder.
        if (zoomToTrackScreenOffset && location != null) {
            // Shift the target down by a quarter of the screen height
            val point = map?.projection?.toScreenLocation(location)
            if (point != null) {
                location = map?.projection?.fromScreenLocation(
                    Point(
                        point.x,
                        point.y + mScreenHeight / 4
                    )
                )
            }
        }

        return location
    }

    override fun shouldLockCameraPositionOnMyLocation(): Boolean {
        return mLockOnMyLocation
    }

    private fun updateCurrentTrack(currentLocation: Location) {
        // A missing key defaults to true. Null extras give a null result, though, so such a fix is
        // not added.
        val shouldAddToMap =
            currentLocation.extras?.getBoolean("extra_should_add_to_map", true)
        if (shouldAddToMap != null && shouldAddToMap) {
            // The line changes only when the edited list is assigned back through the points
            // setter, which redraws it.
            val points = mCurrentPolyline?.points
            points?.add(LatLng(currentLocation.latitude, currentLocation.longitude))
            if (points != null) {
                mCurrentPolyline?.points = points
            }
        }
    }

    override fun onResume() {
        mCurrentPolyline?.let { currentPolyline ->
            track?.let{ track ->
                val points = currentPolyline.points

                // Catches the polyline up with fixes the track recorded while the screen was away.
                // With 10 points and 14 track locations, subList(10, 14) appends the 4 missing
                // ones.
                if (points.size < track.locations.size) {
                    val locations = track.locations
                    val missingLocations = locations.subList(points.size, track.locations.size)
                    for (rawLocation in missingLocations) {
                        points.add(LatLng(rawLocation[1], rawLocation[0]))
                    }
                    mCurrentPolyline!!.points = points
                    // The last track location updates the location icon with a heading of 0.
                    val lastLocation = locations[track.locations.size - 1]
                    val location = Location("update")
                    location.latitude = lastLocation[1]
                    location.longitude = lastLocation[0]
                    updateMyLocationIcon(location, 0.0)
                }
            }
        }
        if (!isCameraIsAnimating) {
            notifyOnCameraIdle()
        }
    }

    override fun onLocationChanged(currentLocation: Location, lastBearing: Double) {
        // The icon is updated before setCurrentLocation, so its stored-location check sees the
        // previous fix.
        updateMyLocationIcon(currentLocation, lastBearing)
        // The track is extended only while a polyline exists and tracking is not paused.
        if (mCurrentPolyline != null && !isTrackingOnPause()) {
            updateCurrentTrack(currentLocation)
        }
        setCurrentLocation(currentLocation)

        goToMarker?.let { goToMarker->
            updateGoToLine(goToMarker, currentLocation)
        }
    }

    private fun isTrackingOnPause(): Boolean {
        return mSessionManager.isTrackingOnPause()
    }

    override fun removeUnitPolygons() {
        for(unitPolygon in unitPolygons) {
            unitPolygon.remove()
        }
        unitPolygons.clear()
    }

    override fun setCurrentLocation(currentLocation: Location?) {
        currentLocation ?: return
        // Storing altitude makes the array three long, which is the length getCurrentLocation
        // needs to rebuild a Location.
        mCurrentLocation = doubleArrayOf(currentLocation.longitude , currentLocation.latitude, currentLocation.altitude)
    }

    /**
     * An array of three or more elements is turned into a Location. A shorter non-null array
     * returns null. A null array falls back to the GPS last known location, but only when fine or
     * coarse permission is granted and the context is still available.
     */
    override fun getCurrentLocation(): Location? {
        val location: Location?
        if(mCurrentLocation != null) {
            if(mCurrentLocation!!.size > 2) {
                location = Location("Basemap")
                location.longitude = mCurrentLocation!![0]
                location.latitude = mCurrentLocation!![1]
                location.altitude = mCurrentLocation!![2]
                return location
            }
        }

        mCurrentLocation ?: run {
            mContext.get()?.let { context ->
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return null
                }
                // GPS needs fine location; with coarse only, the network fix is read instead.
                return locationManager.getLastKnownLocation(
                    context.lastFixProvider()
                )
            }

        }
        return null
    }


    /*
     * Draws and manages basemap objects on a GoogleMap. These include a live red polyline for the
     * track being recorded, saved tracks and measurements fed to a cluster manager, unit and landowner
     * polygon outlines, and an elevation-profile marker. Recording starts with startNewTrack or
     * resumeTrack, which create mCurrentPolyline and lock the camera on the user. It ends with
     * stopTracking, which fits the camera to the drawn line and then removes it. Saved tracks and
     * measurements are cached in hash maps keyed by id. Server object changes are not applied here
     * directly; they are posted as messages to mServerObjectHandler.
     */

    override fun startNewTrack(track: Track) {
        this.track = track

        val context: Context? = mContext.get()

        if (context != null) {
            mCurrentPolyline = if (map != null) map!!.addPolyline(
                PolylineOptions().width(8f).zIndex(501F).clickable(true).startCap(
                    CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
                ).color(ContextCompat.getColor(context, R.color.Red))
            ) else null
            mCurrentPolyline?.tag = track

            if (mCurrentLocation != null) {
                mCurrentPolyline?.points = listOf(LatLng(mCurrentLocation!![1], mCurrentLocation!![0]))
                centerOnLocation(16.0f)
            }
            mLockOnMyLocation = true
            mMapObjectsActionListener?.setCenterOnLocationButton(true)
        }
    }

    // Fits the camera to the finished line and then removes it, which ends tracking. The fitted
    // area is the full screen width by half its height, with padding from getLatLngBoundsPadding
    // at 0.2. For example, a 1080 by 2340 display gives a 1080 by 1170 px area. Testing mode jumps
    // the camera at once, compass mode leaves the camera where it is, and otherwise the camera
    // animates over 200 ms.
    override fun stopTracking() {
        val context: Context? = mContext.get()

        if (context != null) {
            mCurrentPolyline?.apply {
                endCap = CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
                val builder = LatLngBounds.Builder()
                for (latLng: LatLng? in this.points) builder.include(latLng)
                // build() throws when no point was included, so an empty line skips the camera
                // step and is only removed.
                if (this.points.size > 0) {
                    val bounds = builder.build()
                    val width = context.resources.displayMetrics.widthPixels
                    val height = context.resources.displayMetrics.heightPixels / 2
                    val padding: Int = MapController.getLatLngBoundsPadding(context, 0.2f)
                    if (testing) {
                        map?.moveCamera(newLatLngBounds(bounds, width, height, padding))
                    } else if (!mCompassMode) {
                        isCameraIsAnimating = true
                        map?.animateCamera(newLatLngBounds(bounds, width, height, padding), 200, this@GoogleMapWrapper)
                    }
                }
                remove()
                mCurrentPolyline = null
            }
        }

    }

    override fun setTesting(testing: Boolean) {
        this.testing = testing
    }

    override fun setLockOnMyLocation(lockOnMyLocation: Boolean) {
        mLockOnMyLocation = lockOnMyLocation
        mMapObjectsActionListener?.setCenterOnLocationButton(lockOnMyLocation)
    }

    // Returns true as soon as one listed vertex of any polygon from getPolygons lies inside the
    // visible bounds. Only vertices are tested, so a polygon that covers the whole view with all
    // its vertices off screen gives false. With no map, or no polygons, the result is false.
    override fun isCacheInVisibleRegion(): Boolean {
        if (map == null) {
            return false
        }
        val polygons: List<Polygon> = getPolygons().filterNotNull()
        val latLngBounds: LatLngBounds = map!!.projection.visibleRegion.latLngBounds
        for (i in polygons.indices) {
            for (j in 0 until polygons[i].points.size - 1) {
                if (latLngBounds.contains(polygons[i].points[j])) {
                    return true
                }
            }
        }
        return false
    }

    override fun setCurrentZoom(zoom: Float) {
        mCurrentZoom = zoom
    }

    // location is [longitude, latitude]. The marker reuses the current-location bitmap, centered
    // on the point by the 0.5, 0.5 anchor.
    override fun setElevationProfileLocation(location: DoubleArray) {
        mElevationProfileMarker?.remove()
        mElevationProfileMarker = map?.addMarker(
            MarkerOptions().position(LatLng(location[1], location[0])).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(mCurrentLocationMarkerBitmap))
        )
    }

    fun isTracking(): Boolean {
        return mCurrentPolyline != null
    }

    // Draws a saved track once and returns its polyline. When hmTracks already holds a wrapper
    // with a polyline for the same id, that polyline is returned unchanged. A null map, wrapper,
    // context or track gives null.
    override fun addTrack(trackWrapper: TrackWrapper?, forceRedraw: Boolean): Polyline? {
        if (map == null || trackWrapper == null) {
            return null
        }
        val context: Context? = mContext.get()
        val track: Track? = trackWrapper.track


        if (context == null || track == null) {
            return null
        }
        // Vendor tracks are keyed by remoteId and all others by localId, the same rule addTracks
        // uses.
        val id: Long = if (trackWrapper.isVendorItem() == true) track.remoteId else track.localId
        val wrapper = hmTracks[id]
        var polyline = wrapper?.polyLine

        if (polyline != null) {
            return polyline
        }

        // A track with no locations is passed to basemapDataModel.loadTrack before its locations
        // are read again.
        if (track.locations.size == 0) {
            basemapDataModel.loadTrack(track)
        }
        val points = track.locations

        // With no points nothing is drawn or cached, and the result is null.
        if (points.size > 0) {
            val lineOptions = PolylineOptions().width(4f).clickable(true).zIndex(501F).startCap(
                CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
            ).endCap(CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f))
                .color(ContextCompat.getColor(context, R.color.Red))
            // Each [longitude, latitude] pair is swapped into LatLng(latitude, longitude); for
            // example, [-105.2, 40.0] becomes LatLng(40.0, -105.2).
            for (location: DoubleArray in points) {
                lineOptions.add(LatLng(location[1], location[0]))
            }
            polyline = map?.addPolyline(lineOptions)
            polyline?.tag = trackWrapper
            getTrackBounds(track)
            // The wrapper becomes both the polyline's tag and, with polyLine set, the hmTracks
            // entry that later calls return early on.
            trackWrapper.polyLine = polyline
            hmTracks[id] = trackWrapper
        }
        return polyline
    }

    // Reattaches recording to an existing track. When reloadGeometry is true,
    // TrackingController.commit(null) runs before basemapDataModel loads the track again with the
    // same flag.
    override fun resumeTrack(track: Track, reloadGeometry: Boolean) {
        this.track = track
        val context: Context? = mContext.get()

        if (context != null) {
            if (map != null) {
                if (reloadGeometry) {
                    TrackingController.commit(null)
                }
                basemapDataModel.loadTrack(track, reloadGeometry)


                // Without a live line, a new one is built as in startNewTrack, and the last stored
                // location becomes mCurrentLocation before centering at zoom 16.
                if (mCurrentPolyline == null) {
                    mCurrentPolyline = if (map != null) map?.addPolyline(
                        PolylineOptions().width(8f).zIndex(501F).clickable(true).startCap(
                            CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
                        ).color(ContextCompat.getColor(context, R.color.Red))
                    ) else null
                    mCurrentPolyline?.tag = track

                    if (track.locations.size > 0) {
                        mCurrentLocation = track.locations[track.locations.size - 1]
                        val points = java.util.ArrayList<LatLng>()
                        for (location: DoubleArray in track.locations) {
                            points.add(LatLng(location[1], location[0]))
                        }
                        if (mCurrentLocation != null) {
                            points.add(LatLng(mCurrentLocation!![1], mCurrentLocation!![0]))
                        }
                        mCurrentPolyline?.points = points
                        if (mCurrentLocation != null) {
                            centerOnLocation(16.0f)
                        }
                    }
                } else {

                    // With a live line, its points are replaced by the full location list in one
                    // assignment. An empty track leaves the line and mCurrentLocation unchanged.
                    val list = java.util.ArrayList<LatLng>()

                    if (track.locations.isNotEmpty()) {

                        for (location: DoubleArray in track.locations) {
                            list.add(LatLng(location[1], location[0]))
                        }

                        mCurrentPolyline?.points = list
                        mCurrentLocation = track.locations[track.locations.size - 1]
                        if (mCurrentLocation != null) {
                            centerOnLocation(16.0f)
                        }
                    }
                }
            }
        }
    }

    // Wraps each track for the cluster manager and records it in hmTracks without drawing a
    // polyline. A later addTrack with the same id finds no polyline, draws one and replaces the
    // entry.
    override fun addTracks(tracks: List<Track>) {
        for (track: Track in tracks) {
            val trackWrapper = TrackWrapper(track)
            mClusterManager.addItem(trackWrapper)
            val id: Long = if (trackWrapper.isVendorItem() == true) track.remoteId else track.localId
            hmTracks[id] = trackWrapper
        }
    }

    // Measurements without a shape are neither clustered nor recorded.
    override fun addMeasurements(measurements: List<Measurement>) {
        for (measurement: Measurement in measurements) {
            if (measurement.shape != null) {
                val measurementWrapper = MeasurementWrapper(measurement)
                mClusterManager.addItem(measurementWrapper)
                val id: Long = measurement.localId
                hmMeasurements[id] = measurementWrapper
            }
        }
    }

    // Add and update ignore null objects. All three server-object methods only queue a message, so
    // the map changes later, when mServerObjectHandler processes the messages in the order they
    // were posted.
    override fun addServerObject(dirtyServerObject: IServerObject?) {
        if (dirtyServerObject == null) {
            return
        }
        mServerObjectHandler.obtainMessage(ADD_TO_MAP, dirtyServerObject).sendToTarget()
    }

    override fun removeServerObject(dirtyServerObject: IServerObject) {
        mServerObjectHandler.obtainMessage(REMOVE_FROM_MAP, dirtyServerObject).sendToTarget()
    }

    override fun updateServerObject(dirtyServerObject: IServerObject?) {
        if (dirtyServerObject == null) {
            return
        }
        mServerObjectHandler.obtainMessage(UPDATE_IN_MAP, dirtyServerObject).sendToTarget()
    }

    // Fits the camera to track.latLngBounds over 500 ms when getTrackBounds returns non-null.
    // Otherwise it centers on track.position at zoom 17, using the same half-height screen area
    // and 0.2 padding as stopTracking.
    override fun zoomToTrack(track: Track?) {
        map ?: return
        val context: Context? = mContext.get()
        context ?: return
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels / 2
        isCameraIsAnimating = true
        if (getTrackBounds(track) != null) {
            val padding: Int = MapController.getLatLngBoundsPadding(context, 0.2f)
            map?.animateCamera(newLatLngBounds(track!!.latLngBounds, width, height, padding), 500, this@GoogleMapWrapper)
        } else {
            if (track != null && track.position != null) {
                map?.animateCamera(newLatLngZoom(track.position, 17f), 500, this@GoogleMapWrapper)
            } else {
                isCameraIsAnimating = false
            }
        }
    }

    // Replaces the unit outlines with the rings of a nested coordinates array laid out as
    // [polygon][ring][point], each point being [longitude, latitude]. Every ring becomes its own
    // orange outline 6 px wide, so inner rings are drawn as separate outlines.
    override fun addPolygons(layerFeature: LayerFeature): LatLngBounds? {
        var buildBounds = false
        val polylineOptions: ArrayList<PolygonOptions> = ArrayList()
        removeUnitPolygons()
        val builder = LatLngBounds.Builder()
        val context: Context? = mContext.get()

        if (context != null && layerFeature.geometry != null) {
            val coordinates: Array<Array<Array<Array<Any>?>?>?> = layerFeature.geometry?.coordinates as Array<Array<Array<Array<Any>?>?>?>
            for (k in coordinates.indices) {
                for (l in coordinates[k]!!.indices) {
                    val options = PolygonOptions()
                        .strokeColor(ContextCompat.getColor(context, R.color.basemapOrange)).strokeWidth(6f)
                    for (m in coordinates[k]!![l]!!.indices) {
                        val latitude = coordinates[k]!![l]!![m]!![1].toString().toDouble()
                        val longitude = coordinates[k]!![l]!![m]!![0].toString().toDouble()
                        val position = LatLng(latitude, longitude)
                        options.add(position)
                        builder.include(position)
                        buildBounds = true
                    }
                    polylineOptions.add(options)
                }
            }
        }
        // Polygons are added on a later pass of the calling thread's looper, while the bounds are
        // returned at once, so a caller can move the camera before the outlines appear. Handler()
        // needs the calling thread to have a looper.
        val handler = Handler()
        handler.post {
            if (map != null) {
                for (options in polylineOptions) {
                    val polygon = map!!.addPolygon(options)
                    unitPolygons.add(polygon)
                }
            }
        }
        // Null when there was no context, no geometry or no points.
        return if (buildBounds) {
            builder.build()
        } else {
            null
        }
    }

    // Clears the unit polygons, then draws one red outline above other shapes at z-index 10000 and
    // returns its bounds. points must not be empty, because LatLngBounds.Builder.build throws when
    // nothing was included. Without a context nothing is cleared and null is returned.
    override fun addLandownerPolygon(points: ArrayList<LatLng>): LatLngBounds? {
        val context: Context? = mContext.get()

        if (context != null) {
            val options: PolygonOptions = PolygonOptions().strokeColor(ContextCompat.getColor(context, R.color.Red)).strokeWidth(6f).zIndex(10000F)
            removeUnitPolygons()
            val builder: LatLngBounds.Builder = LatLngBounds.Builder()
            options.addAll(points)
            for (latLng: LatLng in points) builder.include(latLng)
            val handler = Handler()
            handler.post {
                // A local copy keeps the null check and the use on the same value when the posted
                // block runs.
                val map = map
                if (map != null) {
                    val polygon = map.addPolygon(options)
                    unitPolygons.add(polygon)
                }
            }
            return builder.build()
        }

        return null
    }

    // Removes layers and polygons first, while map is still set. It then drops the listeners and
    // the map, so later calls that check map do nothing. clear() disposes the subscriptions but
    // leaves the container reusable.
    override fun onDestory() {
        removeLayers()
        removePolygons()
        mListener = null
        mMapObjectsActionListener = null
        mIvCompass = null
        map = null
        disposables.clear()
    }

    /*
     * Adapts a Google Maps GoogleMap to the IMapWrapper interface: it moves and rotates the camera,
     * places a single search marker and a temporary outfitter marker, draws followed users' profile
     * pins and adds WMS tile overlays. Profile pins follow a fixed path. updateProfilePin first checks
     * that the user is listed in basemapDataModel.usersTracking. It then either calls addProfilePin,
     * which loads the avatar with Glide so that addProfilePinMarker can render a layout into a marker
     * bitmap, or calls animateMarker to slide an existing pin to its new position. hmUserMarkers maps
     * each user's remoteId to that user's marker and is the only record of which pins exist. Most
     * methods return without doing anything while map is null or the weakly held Context has been
     * collected.
     */

    // region methods

    override fun toggleOfflineBasemap(basemapTypeId: Int) {
        mCurrentCacheOverlay?.turnOnOfflineBasemap(basemapTypeId)
    }

    override fun toggleOfflineLayer(layer: Layer) {
        mCurrentCacheOverlay?.toggleLayer(layer)
    }

    override fun setMapListener(listener: MapController.Listener) {
        mListener = listener
    }

    override fun allowRotation(rotationAllowed: Boolean) {
        if (map != null) {
            // The CACHE check only blocks enabling rotation, so disabling still goes through and
            // the bearing is still reset.
            if (rotationAllowed && mMode == MapController.Mode.CACHE) {
                //don't allow rotation in CACHE mode
                return
            }
            // Rotate and tilt gestures are always switched together, so a map can never be
            // rotatable but not tiltable.
            map?.uiSettings?.isRotateGesturesEnabled = rotationAllowed
            map?.uiSettings?.isTiltGesturesEnabled = rotationAllowed

            if (!rotationAllowed) {
                // Map rotation is disabled so reset to true north
                animateDefaultRotation()
            }
        }
    }

    /**
     * Keeps the current target and zoom but forces bearing 0. Because tilt is not set on the
     * builder, it takes the builder default of 0. moveCamera jumps at once rather than animating.
     */
    override fun setDefaultRotation() {
        if (map != null) {
            val newCamPos = CameraPosition.Builder()
                    .target(map?.cameraPosition?.target)
                    .zoom(map?.cameraPosition?.zoom!!)
                    .bearing(0f)
                    .build()
            map?.moveCamera(CameraUpdateFactory.newCameraPosition(newCamPos))
        }
    }

    override fun setZoomToTrackScreenOffset(zoomToTrackScreenOffset: Boolean) {
        this.zoomToTrackScreenOffset = zoomToTrackScreenOffset
    }

    /**
     * Builds a marker image by inflating custom_marker2, filling in the user's name, date, time
     * and avatar, and drawing the view into an ARGB_8888 bitmap of the view's measured size.
     * Returns null when the Context is gone, and addProfilePinMarker then adds no pin.
     */
    private fun getMarkerBitmapFromView(baseMapUser: BaseMapUser, profileBitmap: Bitmap?, date: String?, time: String?): Bitmap? {
        mContext.get()?.let {
            val mInflater = it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customMarkerView = mInflater.inflate(R.layout.custom_marker2, null)
            val civProfileImage = customMarkerView.findViewById<CircleImageView>(R.id.profile_image)
            val tvName = customMarkerView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvName)
            val tvDate = customMarkerView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvDate)
            val tvTime = customMarkerView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvTime)
            tvName.text = baseMapUser.fullName
            tvDate.text = date
            tvTime.text = time
            civProfileImage.setImageBitmap(profileBitmap)
            // A view that is never attached to a window has no size until it is measured and laid
            // out. Without these two steps, measuredWidth would be 0 and createBitmap would throw.
            // UNSPECIFIED lets the layout take its natural wrap size.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            customMarkerView.layout(0, 0, customMarkerView.measuredWidth, customMarkerView.measuredHeight)
            customMarkerView.buildDrawingCache()
            val returnedBitmap = Bitmap.createBitmap(customMarkerView.measuredWidth, customMarkerView.measuredHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            // Clearing to transparent keeps the parts of the bitmap that the layout does not cover
            // see-through on the map.
            canvas.drawColor(Color.TRANSPARENT)
            val drawable = customMarkerView.background
            drawable?.draw(canvas)
            customMarkerView.draw(canvas)
            return returnedBitmap
        }
        return null
    }

    /**
     * Callers must pass a LocationFirebaseMessage; any other IFireBaseMessage makes the cast throw
     * ClassCastException.
     */
    override fun updateRealTimeLocation(firebasemessage: IFireBaseMessage) {
        if (map == null || mContext.get() == null) {
            return
        }
        updateProfilePin((firebasemessage as LocationFirebaseMessage).user)
    }

    override fun updateRealTimeLocation(notification: INotification) {
        if (map == null || mContext.get() == null) {
            return
        }
        updateProfilePin(notification.user)
    }

    /**
     * Returns the smallest latitude/longitude box that contains the visible region, or null before
     * a map is assigned.
     */
    override fun getLatLngBndsForSearching(): LatLngBounds? {
        if (map == null) {
            return null
        }

        val visibleRegion = map?.getProjection()!!.getVisibleRegion()
        return visibleRegion.latLngBounds
    }

    /**
     * Animates over 500 ms with 200 px of padding around the bounds, and does nothing until
     * MapController reports that it is initialized.
     */
    override fun zoomTo(viewport: LatLngBounds) {
        if (!MapController.isInitialized) {
            return
        }
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(viewport, 200), 500, null)
    }

    override fun zoomTo(viewport: LatLngBounds, padding: Int) {
        if (map != null) {
            map?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            viewport,
                            BaseMap.windowWidth,
                            BaseMap.windowHeight,
                            padding),
                    500,
                    null
            )
        }
    }

    /**
     * Same animation as the public two-argument zoomTo, but it reports completion or cancellation
     * to callback.
     */
    internal fun zoomTo(viewport: LatLngBounds, padding: Int, callback: GoogleMap.CancelableCallback?) {
        if (map != null) {
            map?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            viewport,
                            BaseMap.windowWidth,
                            BaseMap.windowHeight,
                            padding),
                    500,
                    callback
            )
        }
    }

    override fun addSearchResultMarker(latLng: LatLng?) {
        if (latLng == null) {
            return
        }

        mContext.get()?.let {
            // Removing first keeps at most one search marker on the map.
            removeSearchResultsMarker()
            val icon = it.resources.getDrawable(R.drawable.marker_generic_dkgreen) as BitmapDrawable

            // Scaled to a fixed 80x80 px without filtering. The anchor (0.5, 1.0) puts the bottom
            // centre of the icon, the pin tip, on latLng.
            val resized = Bitmap.createScaledBitmap(icon.bitmap, 80, 80, false)
            mSearchResultMarker = map?.addMarker(MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(resized))
            )
        }
    }

    override fun removeSearchResultsMarker() {
        mSearchResultMarker?.remove()
    }

    override fun addOutfitterLocationMarker(latLng: LatLng) {
        // Clears any previous outfitter marker and centres the camera on the location before the
        // new marker is added.
        removeOutfitterLocationMarker()
        MapController.centerCameraOnLocationDefaultZoom(latLng, false)

        mContext.get()?.let {
            // The pixel size comes from the outfitter_marker_width dimension, so the icon is
            // scaled to a square of that size.
            val size = mContext.get()!!.resources.getDimension(R.dimen.outfitter_marker_width).toInt()
            val icon = it.resources.getDrawable(R.drawable.marker_generic_dkgreen) as BitmapDrawable

            val resized = Bitmap.createScaledBitmap(icon.bitmap, size, size, false)
            mOutfitterLocationMarker = map?.addMarker(MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(resized))
            )
            // Handler() binds to the looper of the calling thread; 5000 ms later the outfitter
            // marker is removed again.
            Handler().postDelayed({ removeOutfitterLocationMarker() }, 5000)
        }

    }

    override fun removeOutfitterLocationMarker() {
        mOutfitterLocationMarker?.remove()
    }

    override fun addRealTimeLocations(baseMapUsers: ArrayList<BaseMapUser>?) {
        if (baseMapUsers == null) {
            return
        }
        // Users without a location are skipped. The rest go through updateProfilePin, so untracked
        // users are ignored and users who already have a pin are animated rather than duplicated.
        for (user in baseMapUsers) {
            if (user.latLng != null) {
                updateProfilePin(user)
            }
        }
    }

    override fun removeProfilePinForUser(baseMapUser: BaseMapUser) {
        // Posted to the main looper because map markers must be changed on the main thread. The
        // map entry and the marker are removed together so the user can later get a fresh pin.
        Handler(Looper.getMainLooper()).post {
            val marker = hmUserMarkers.remove(baseMapUser.remoteId)
            marker?.remove()
        }
    }

    override fun setShouldResumePosition(shouldResumePosition: Boolean) {
        this.shouldResumePosition = shouldResumePosition
    }

    override fun setupLocationSharing(setup: Boolean) {
        // false clears every pin; true re-adds pins for cached followers who share in both
        // directions.
        if (!setup) {
            //if they're not sharing anymore, we can remove the locations
            removeLocationProfilePins()
        } else {
            //else we need to display the locations
            addExistingProfilePins()
        }
    }

    override fun setupLocationSharingForUser(setup: Boolean, baseMapUser: BaseMapUser) {
        if (!setup) {
            //if they're not sharing anymore, we can remove the locations
            removeProfilePinForUser(baseMapUser)
        } else {
            //else we need to display the locations
            val cachedFollowedUser = basemapDataModel.getUser(baseMapUser.remoteId.toInt())
            // The location fields of the incoming user may be null. If the cached copy with the
            // same remoteId has a location, its latitude, longitude and update date and time are
            // copied over. Without this, addProfilePin, which skips users whose latLng is null,
            // would draw no pin.
            if (cachedFollowedUser != null && baseMapUser.latLng == null) {
                //we need to fetch some data we didn't want to persist
                if (cachedFollowedUser.latLng != null) {
                    baseMapUser.latitude = cachedFollowedUser.latitude
                    baseMapUser.longitude = cachedFollowedUser.longitude
                    baseMapUser.locationUpdateDate = cachedFollowedUser.locationUpdateDate
                    baseMapUser.locationUpdateTime = cachedFollowedUser.locationUpdateTime
                }
            }
            addProfilePin(baseMapUser)
        }
    }

    private fun addExistingProfilePins() {
        val userList = basemapDataModel.cachedFollowers
        if (userList.size > 0) {
            for (baseMapUser in userList) {
                // A pin is only shown when sharing is switched on in both directions.
                if (baseMapUser.isSharingLocationWithMe && baseMapUser.isSharingLocationWithThem) {
                    addProfilePin(baseMapUser)
                }
            }
        }
    }


    /**
     * Removes every marker and then empties the map. Leaving stale keys would make
     * addProfilePinMarker skip those users later.
     */
    private fun removeLocationProfilePins() {
        val keys = hmUserMarkers.keys
        for (userId in keys) {
            val marker = hmUserMarkers[userId.toLong()]
            marker?.remove()
        }
        hmUserMarkers.clear()
    }

    private fun updateProfilePin(baseMapUser: BaseMapUser?) {

        if (baseMapUser == null) {
            return
        }
        var latLng: LatLng? = null
        if (baseMapUser.latLng != null) {
            latLng = baseMapUser.latLng
        }
        // Users whose remoteId, as a string, is not in usersTracking are ignored, even if they
        // have a location.
        if (!basemapDataModel.usersTracking.contains(baseMapUser.remoteId.toString())) {
            return
        }

        val marker = hmUserMarkers[baseMapUser.remoteId]

        if (marker == null) {
            LogUtil.d("adding marker for: $baseMapUser")

            // A new pin is posted to the main looper. An existing pin is animated only when a
            // location is known, so a message without coordinates leaves the pin where it is.
            Handler(Looper.getMainLooper()).post {
                addProfilePin(baseMapUser)
            }
        } else {
            if (latLng != null) {
                animateMarker(marker, latLng, false, baseMapUser)
            }
        }
    }

    /**
     * Loads the avatar from profileUrl, or the bundled default when the URL is null, and scales it
     * with fitCenter. The marker is added later, in the Glide callback, so this method returns
     * before the pin exists. Users without a location get no pin.
     */
    private fun addProfilePin(baseMapUser: BaseMapUser) {
        val context: Context? = mContext.get()
        if (context != null) {
            if (baseMapUser.latLng != null) {
                Glide.with(context)
                        .asBitmap()
                        .load(if (baseMapUser.profileUrl == null) R.drawable.avatar_profile_default else baseMapUser.profileUrl)
                        .apply(RequestOptions().fitCenter())
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                addProfilePinMarker(baseMapUser, resource)
                            }

                            // Decodes the bundled default avatar so that a failed download still
                            // produces a pin.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // fall back to the default avatar
                                addProfilePinMarker(baseMapUser,
                                        BitmapFactory.decodeResource(context.resources, R.drawable.avatar_profile_default))
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }
        }
    }

    /**
     * Turns an avatar into a pin: it renders the layout bitmap, scales it to 90x120 px, anchors
     * its bottom centre on the user's location and stores the marker under remoteId. The
     * containsKey check matters because two async Glide loads for the same user can both finish;
     * the second is skipped and logged.
     */
    internal fun addProfilePinMarker(baseMapUser: BaseMapUser, bitmap: Bitmap?) {
        var marker: Marker? = null
        if (map != null && !hmUserMarkers.containsKey(baseMapUser.remoteId)) {
            val icon = getMarkerBitmapFromView(baseMapUser, bitmap, baseMapUser.locationUpdateDate, baseMapUser.locationUpdateTime) ?: return
            val resized = Bitmap.createScaledBitmap(icon, 90, 120, false)
            marker = map?.addMarker(MarkerOptions()
                    .position(baseMapUser.latLng)
                    .anchor(0.5f, 1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(resized)))
            // The tag carries the user with the marker; animateMarker sets it again on every
            // frame.
            marker?.tag = baseMapUser
        } else {
            LogUtil.d("Profile pin already existed ${baseMapUser.fullName} ${baseMapUser.remoteId} skipping")
        }
        if (marker != null) {
            hmUserMarkers[baseMapUser.remoteId] = marker
        }
    }

    /**
     * Slides a marker from its current position to toPosition over 500 ms. Each frame computes t =
     * elapsed / 500 and blends linearly; for example, after 250 ms t is 0.5 and the marker sits
     * halfway in both latitude and longitude. When t reaches 1 the visibility is set to
     * !hideMarker.
     */
    fun animateMarker(marker: Marker, toPosition: LatLng?, hideMarker: Boolean, baseMapUser: BaseMapUser?) {
        if (toPosition == null || map == null) {
            //probably setup called prematurely or not location services
            return
        }
        Handler(Looper.getMainLooper()).post {
            // Created inside the main-looper post, so this Handler, and every frame it reposts,
            // runs on the main thread.
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val proj = if (map != null) map!!.projection else null
            if (proj == null) {
                return@post
            }
            // The start position is taken by converting the marker position to a screen point and
            // back, so the blend starts from the projection's reading of where the marker is
            // drawn.
            val startPoint = proj.toScreenLocation(marker.position) ?: return@post
            val startLatLng = proj.fromScreenLocation(startPoint)
            val duration: Long = 500
            val interpolator: Interpolator = LinearInterpolator()
            handler.post(object : Runnable {
                override fun run() {
                    marker.tag = baseMapUser
                    val elapsed = SystemClock.uptimeMillis() - start
                    val t = interpolator.getInterpolation(elapsed.toFloat() / duration
                    )
                    val lng = t * toPosition!!.longitude + (1 - t) * startLatLng.longitude
                    val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                    marker.position = LatLng(lat, lng)
                    // Frames are reposted every 16 ms, about 60 per second, until t reaches 1.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16)
                    } else {
                        marker.isVisible = !hideMarker
                    }
                }
            })
        }

    }

    /**
     * Each cached basemap is drawn separately through addCachedMapPolygon, and useInterSection is
     * passed on unchanged; a null list adds nothing.
     */
    override fun addOfflineCacheBoundaries(cachedBasemaps: ArrayList<CachedBasemap>?, useInterSection: Boolean) {
        if (cachedBasemaps == null) {
            return
        }
        for (cachedBasemap in cachedBasemaps) {
            addCachedMapPolygon(cachedBasemap, useInterSection)
        }
    }

    override fun removeElevationProfileMarker() {
        mElevationProfileMarker?.remove()
    }

    override fun zoomTo(baseMapUser: BaseMapUser?, callback: GoogleMap.CancelableCallback?) {

        // When MapController is not initialized, the callback's onCancel is called, so a caller
        // waiting on it still gets an answer.
        if (!MapController.isInitialized) {
            callback?.onCancel()
            return
        }
        if (baseMapUser == null) {
            return
        }

        val position = CameraUpdateFactory.newLatLng(baseMapUser.latLng)
        // Pans to the user's location over 200 ms and keeps the current zoom.
        map?.animateCamera(position, 200, callback)
    }

    override fun addTileOverlay(layer: Layer?): TileOverlay? {
        if (layer == null) {
            return null
        }

        // The WMS tile provider is built from the layer by TileProviders.
        val tileProvider = TileProviders.wmsTileProvider(layer)

        // Returns null when no map is assigned. The layer must have a drawOrder, because the !!
        // throws otherwise. The z-index decides stacking, with higher values drawn above lower
        // ones. fadeIn(false) shows each tile at once rather than fading it in.
        return map
                ?.addTileOverlay(TileOverlayOptions()
                        .tileProvider(tileProvider)!!
                        .zIndex(layer.drawOrder.toFloat())
                        .fadeIn(false))
    }

    // endregion

    /*
     * Wraps a GoogleMap for the app: it draws boundary and cached-map outlines, moves the camera to
     * boundaries or cache extents, keeps a compass view in step with the map's bearing, and routes
     * taps on shapes to listeners. Camera move and idle events update the compass and cached zoom and
     * visible region, then forward to the registered ICameraUpdateListener. Every drawn outline goes
     * into the shared shapes list that getPolygons exposes. Shape taps are routed by the object held
     * in each shape's tag, so drawing code must set the tag that the click handlers expect. Methods
     * that touch the map do nothing until a map is present.
     */

    /**
     * Falls back to zoom 16 when there is no map or no camera position yet.
     */
    override fun getZoom(): Float {
        var zoomLevel = 16F
        map?.let {
            if (it.cameraPosition != null)
                zoomLevel = it.cameraPosition.zoom
        }
        return zoomLevel
    }

    override fun getVisibleRegion(): VisibleRegion? {
        return map?.projection?.visibleRegion
    }

    override fun clickMeasurement(measurementWrapper: MeasurementWrapper?) {
        handleMeasurementClusterItemClick(measurementWrapper)
    }

    /**
     * Tells the bottom navigation that the compass was pressed, then animates to bearing 0 over
     * 500 ms, keeping target and zoom. Tilt is not copied into the builder.
     */
    private fun animateDefaultRotation() {

        map?.let {
            val activity = mActivity as? MainActivity

            activity?.bottomNavigationController?.onCompassPressed()
            val position: CameraPosition = CameraPosition.Builder()
                .target(it.cameraPosition.target)
                .zoom(it.cameraPosition.zoom)
                .bearing(0f)
                .build()

            // Raised before the animation starts; this wrapper is passed as the
            // CancelableCallback.
            isCameraIsAnimating = true
            it.animateCamera(
                CameraUpdateFactory.newCameraPosition(position),
                500,
                this
            )
        }
    }

    /**
     * Same north-up animation, but without the navigation notice and with completion reported to
     * the given callback instead of this wrapper.
     */
    private fun animateDefaultRotation(cancelableCallback: GoogleMap.CancelableCallback) {
        map?.let {
            val position: CameraPosition = CameraPosition.Builder()
                .target(it.cameraPosition.target)
                .zoom(it.cameraPosition.zoom)
                .bearing(0f)
                .build()

            isCameraIsAnimating = true
            it.animateCamera(
                CameraUpdateFactory.newCameraPosition(position),
                500,
                cancelableCallback
            )
        }
    }

    /**
     * Keeps the view so setPositionForCompass can rotate it, and makes a tap turn the map back to
     * north.
     */
    override fun setCompass(compass: View) {
        mIvCompass = compass
        compass?.setOnClickListener {
            animateDefaultRotation()
        }
    }

    private fun addMapBoundaryPolygon(mapBoundary: MapBoundary) {
        // The stroke colour needs a Context, so nothing is drawn once the context is gone.
        if (mContext.get() == null) {
            return
        }

        // Traces the four corners of the boundary's visible region and repeats the first to close
        // the ring. Throws if the boundary has no visible region.
        val polygon = map?.addPolygon(
            PolygonOptions()
                .add(mapBoundary.visibleRegion!!.farLeft)
                .add(mapBoundary.visibleRegion!!.farRight)
                .add(mapBoundary.visibleRegion!!.nearRight)
                .add(mapBoundary.visibleRegion!!.nearLeft)
                .add(mapBoundary.visibleRegion!!.farLeft)
                .zIndex(500f)  // setting an high z-index to ensure the polygon is always over any other layer
                .strokeColor(
                    ContextCompat.getColor(
                        mContext.get()!!,
                        R.color.basemapGreen
                    )
                )
        )
        polygon?.isClickable = true

        // Only added when a map exists, so getPolygons reflects only outlines actually on the map.
        polygon?.let { shapes.add(it) }
    }

    /**
     * Add cached map polygons in batch
     */
    private fun addCachedMapPolygons(cachedBasemaps: Array<out CachedBasemap?>?) {
        // Each entry may still be skipped by the checks in addCachedMapPolygon; null entries are
        // ignored there.
        if (cachedBasemaps == null) return

        // add all cached maps with polygons
        for (cachedBasemap in cachedBasemaps) {
            addCachedMapPolygon(cachedBasemap)
        }
    }

    /**
     * Add a cached map and highlight it on the map
     * @param cachedBasemap
     */
    private fun addCachedMapPolygon(cachedBasemap: CachedBasemap?, useIntersection: Boolean = false) {
        // Guards run in order, and any failing one draws nothing. They reject: a cache with no
        // region, no map or context, a cache already shown, a synchronizable cache that is neither
        // downloaded nor enabled for download, labels switched off, and online use without the
        // offline-in-online setting.
        if (cachedBasemap == null || cachedBasemap.visibleRegion == null) return

        map?.let {
            if (mContext.get() == null) return

            if (cachedBaseMapIsAlreadyVisible(cachedBasemap)) {
                return
            }

            if (cachedBasemap.isSynchronizable && !cachedBasemap.isDownloaded && !cachedBasemap.isDownloadEnabled) {
                return
            }

            val showHideMapBoundariesWithLabels =
                basemapDataModel.getMapBoundariesLabelsVisibility(false)

            if (!showHideMapBoundariesWithLabels) {
                return
            }

            // Returns only when all three hold. So an outline is still drawn when the data model
            // is offline, or the network is down, or offline maps are allowed while online.
            if (!basemapDataModel.isOffline && NetworkUtil.getInstance()
                    .isNetworkAvailable(mContext.get()!!) && !SettingsUtils.getOfflineMapVisibilityInOnline(
                    mContext.get()!!
                )
            ) {
                return
            }

            // With useIntersection, a cache whose bounds miss the current viewport is skipped. For
            // example, a cache far off-screen adds no polygon on this pass.
            if (useIntersection) {
                // optimize visualization polygons (show only intersected polygons)
                val cachedBasemapBounds = cachedBasemap.visibleRegion!!.latLngBounds
                val currentBounds = map!!.projection.visibleRegion.latLngBounds

                if (!IntersectionUtil.hasIntersection(cachedBasemapBounds, currentBounds)) {
                    return
                }
            }

            val polygon = map!!.addPolygon(
                PolygonOptions()
                    .add(cachedBasemap.visibleRegion!!.farLeft)
                    .add(cachedBasemap.visibleRegion!!.farRight)
                    .add(cachedBasemap.visibleRegion!!.nearRight)
                    .add(cachedBasemap.visibleRegion!!.nearLeft)
                    .add(cachedBasemap.visibleRegion!!.farLeft)
                    .strokeColor(
                        ContextCompat.getColor(
                            mContext.get()!!, R.color.Yellow
                        )
                    )
                    .zIndex(500f)  // setting an high z-index to ensure the polygon is always over any other layer
                    .strokeWidth(4f)
            )


            // The hole runs through the same four corners as the outline, so no fill area is left
            // inside the yellow stroke.
            val holes: MutableList<List<LatLng>> = ArrayList()
            val hole: MutableList<LatLng> = ArrayList()
            hole.add(
                LatLng(
                    cachedBasemap.visibleRegion!!.farLeft.latitude,
                    cachedBasemap.visibleRegion!!.farLeft.longitude
                )
            )
            hole.add(
                LatLng(
                    cachedBasemap.visibleRegion!!.farRight.latitude,
                    cachedBasemap.visibleRegion!!.farRight.longitude
                )
            )
            hole.add(
                LatLng(
                    cachedBasemap.visibleRegion!!.nearRight.latitude,
                    cachedBasemap.visibleRegion!!.nearRight.longitude
                )
            )
            hole.add(
                LatLng(
                    cachedBasemap.visibleRegion!!.nearLeft.latitude,
                    cachedBasemap.visibleRegion!!.nearLeft.longitude
                )
            )

            holes.add(hole)
            polygon.holes = holes
            // The tag lets onPolygonClick recognise this outline as a cache and pass it to
            // onCacheClickListener.
            polygon.tag = cachedBasemap
            shapes.add(polygon)
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    override fun getPolygons(): List<Polygon?> {
        return shapes
    }

    /**
     * Returns 0.0 with no map. The result halves with each zoom step: going from zoom 16 to 17
     * doubles the 2^zoom divisor. The value passed to cos is the absolute latitude difference
     * between the far-left and near-left corners.
     */
    private fun metersPerPixels(): Double {
        if (null == map) return 0.0
        val farLeft =
            map!!.projection.visibleRegion.farLeft
        val nearLeft =
            map!!.projection.visibleRegion.nearLeft
        val zoom =
            map!!.cameraPosition.zoom
        val middleLatitude =
            Math.abs(farLeft.latitude - nearLeft.latitude.toFloat())
        return 2 * Math.PI * 6378137 * Math.cos(middleLatitude * Math.PI / 180) / (256 * Math.pow(
            2.0,
            zoom.toDouble()
        ))
    }

    /**
     * Spherical destination-point formula. Bearing must be in radians, because it goes into sin
     * and cos unconverted. For example, bearing 0 gives atan2(0, …) = 0, so longitude is unchanged
     * and latitude rises by distanceMeters / 6372797.6 radians.
     */
    private fun locationWithBearing(
        bearing: Double,
        distanceMeters: Double,
        origin: LatLng
    ): LatLng {
        val distRadians = distanceMeters / 6372797.6
        val rbearing = bearing
        val lat1 = origin.latitude * Math.PI / 180
        val lon1 = origin.longitude * Math.PI / 180
        val lat2 = Math.asin(
            Math.sin(lat1) * Math.cos(distRadians) +
                    Math.cos(lat1) * Math.sin(distRadians) * Math.cos(rbearing)
        )
        val lon2 = lon1 + Math.atan2(
            Math.sin(rbearing) * Math.sin(distRadians) * Math.cos(lat1),
            Math.cos(distRadians) - Math.sin(lat1) * Math.sin(lat2)
        )
        // Converts the radian results back to degrees.
        return LatLng(lat2 * 180 / Math.PI, lon2 * 180 / Math.PI)
    }

    override fun removeOfflineCacheLabels() {
        // The field is not cleared, so a later call calls remove on the same overlay again.
        if (null == groundOverlay) return
        groundOverlay!!.remove()
    }

    private fun zoomToMapBoundary(mapBoundary: MapBoundary?) {
        if (mapBoundary == null || mapBoundary.mapBoundaryPosition == null) {
            return
        }

        // The boundary stores its own camera position, so target, zoom, tilt and bearing all come
        // from it.
        val cameraPosition = mapBoundary.mapBoundaryPosition!!.toCameraPosition()

        isCameraIsAnimating = true
        map?.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                cameraPosition
            ),
            500,
            this
        )
    }

    /**
     * Fits the camera to the cache's bounds with padding from getLatLngBoundsPadding at 0.2f.
     * Throws if the cache has no visible region.
     */
    private fun zoomToMapCache(cachedBasemap: CachedBasemap) {
        if (getContext().get() == null) return

        isCameraIsAnimating = true
        val padding =
            MapController.getLatLngBoundsPadding(
                mContext.get()!!,
                0.2f
            )
        map?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                cachedBasemap.visibleRegion!!.latLngBounds,
                padding
            ),
            500,
            this
        )
    }

    /**
     * Builds one bounds enclosing every cache with both corners, then animates to it with the same
     * padding as zoomToMapCache.
     */
    private fun zoomToMapCaches(cachedBasemaps: Array<CachedBasemap>) {
        if (mContext.get() == null) return

        val padding =
            MapController.getLatLngBoundsPadding(
                mContext.get()!!,
                0.2f
            )
        val builder = LatLngBounds.builder()

        // LatLngBounds.Builder.build throws when nothing was included, so the camera only moves if
        // at least one cache contributed corners.
        var latLngDataFound = false

        for (cachedBasemap in cachedBasemaps) {
            // skip caches without complete bounds
            if (cachedBasemap.visibleRegion!!.latLngBounds.northeast == null || cachedBasemap.visibleRegion!!.latLngBounds.southwest == null)
                continue

            builder.include(cachedBasemap.visibleRegion!!.latLngBounds.northeast)
            builder.include(cachedBasemap.visibleRegion!!.latLngBounds.southwest)
            latLngDataFound = true
        }

        if (latLngDataFound) {
            isCameraIsAnimating = true
            // Any exception from building or starting the update is printed, and the camera stays
            // where it was.
            try {
                map?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(builder.build(), padding),
                    500,
                    this
                )
            } catch (exception: Exception) {
                isCameraIsAnimating = false
                exception.printStackTrace()
            }
        }
    }

    /**
     * Called back when the map loading is finished to zoom to the first
     * pending boundary
     */
    override fun onMapLoaded() {
        // Nothing happens if the boundaries are null or empty.
        mMapBoundaries?.let {
            if (it.isNotEmpty()) {
                val mapBoundary = it[0]
                zoomToMapBoundary(mapBoundary)
            }
        }
    }

    /**
     * Does nothing when clicks are disabled in MapController. The two tag checks are independent:
     * a cache tag goes to the cache listener, a measurement tag to the measurement click handler.
     */
    private fun onPolygonClick(polygon: Polygon?) {

        if (polygon == null) {
            return
        }

        if (!MapController.getClickEnabled())
            return

        if (polygon.tag != null && polygon.tag is CachedBasemap) {
            mListener?.onCacheClickListener(polygon.tag as CachedBasemap)
        }

        if (polygon.tag != null && polygon.tag is MeasurementWrapper) {
            val measurementWrapper = polygon.tag as MeasurementWrapper?
            handleMeasurementClusterItemClick(measurementWrapper)
        }
    }

    /**
     * A measurement tag wins and returns early. A track tag is then split into vendor items and
     * the user's own tracks.
     */
    override fun onPolylineClick(polyline: Polyline) {

        if (!MapController.getClickEnabled())
            return

        if (polyline.tag != null && polyline.tag is MeasurementWrapper) {
            val measurementWrapper = polyline.tag as MeasurementWrapper?
            handleMeasurementClusterItemClick(measurementWrapper)
            return
        }

        if (polyline.tag != null && polyline.tag is TrackWrapper) {
            val trackWrapper = polyline.tag as TrackWrapper?
            if (trackWrapper != null && trackWrapper.isVendorItem() == true) {
                val layer = hmVendorObjectsLayers[trackWrapper.vendorId]
                // A vendor track whose vendorId has no layer in hmVendorObjectsLayers is ignored.
                if (layer != null) {
                    layer.vendor?.let {
                        mMapObjectsActionListener?.onVendorObjectClick(trackWrapper, it)
                    }
                }
            } else {
                // Clears the tracking-started-from-feed flag before the track listener is told of
                // the tap.
                mSessionManager.updateTrackingStartedFromFeed(false)
                (polyline.tag as TrackWrapper?)?.let { mListener?.onTrackClickListener(it) }
            }
        }
    }

    /**
     * Unlike polygon and polyline taps, a circle hands the bare Measurement to
     * handleMeasurementClick rather than going through the cluster-item handler.
     */
    private fun onCircleClick(circle: Circle?) {

        if (circle == null) {
            return
        }

        if (!MapController.getClickEnabled())
            return

        if (circle.tag != null && circle.tag is MeasurementWrapper) {
            val measurementWrapper = circle.tag as MeasurementWrapper?
            handleMeasurementClick(
                measurementWrapper?.measurement
            )
        }
    }

    /**
     * Runs on every camera frame: it refreshes the compass and reclusters, then reports 0.0f to
     * the camera listener whatever the movement was.
     */
    override fun onCameraMove() {
        map?.let {
            if (null == previousZoomLevel) {
                previousZoomLevel = it.cameraPosition.zoom
            } else if (previousZoomLevel != it.cameraPosition.zoom) {
                previousZoomLevel = it.cameraPosition.zoom
            }
            setPositionForCompass()
            cluster()
        }

        listener?.onCameraUpdate(0.0f)
        screenCameraMoveListener?.onCameraMove()
    }

    /**
     * Turns the compass opposite to the map bearing so it keeps pointing north. For example,
     * bearing 90 gives rotation -90.
     */
    override fun setPositionForCompass() {
        if (mCompassMode) return

        map?.let { googleMap ->
            mIvCompass?.let {
                it.rotation = -googleMap.cameraPosition.bearing
            }
        }

        val activity = mActivity as? MainActivity

        activity?.let {
            // Any non-zero rotation starts the rotation tutorial. With no compass view the
            // comparison is null != 0f, which is true, so the tutorial starts then too. The !!
            // throws if MainActivity has no bottom navigation controller.
            if (mIvCompass?.rotation != 0f) {
                activity.bottomNavigationController!!.startRotationTutorial()
            }
        }
    }

    override fun setCameraUpdateListener(listener: ICameraUpdateListener?) {
        this.listener = listener
    }

    /**
     * Without a listener nothing is cached or sent. Otherwise zoom and visible region are stored
     * first, then forwarded with target, tilt and bearing as one BasemapCameraPosition.
     */
    override fun onCameraIdle() {
        if (listener != null) {
            map?.let {
                val tilt: Float = it.cameraPosition.tilt
                val bearing: Float = it.cameraPosition.bearing
                mCurrentZoom = it.cameraPosition.zoom
                mVisibleRegion = it.projection.visibleRegion
                listener!!.onCameraIdle(
                    BasemapCameraPosition.newInstance(
                        it.cameraPosition.target,
                        tilt,
                        bearing,
                        mCurrentZoom
                    ), mVisibleRegion
                )
            }
        }
    }

    /*
     * Wraps a Google map to show and remove basemap content: cached-basemap outline polygons and their
     * ground overlays, tile image providers for the active subscription layers, the basemap option
     * type with its zoom limits, and marker, track, measurement, gear drop and vendor-object content.
     * Content drawn on the map is tracked in lists and id-keyed maps, so removal first finds the map
     * object there and then takes it off both the map and the collection. Layer changes flow from the
     * data model's active layer list into the provider maps, which are pruned to match. Most
     * operations check for a null map.
     */

    /**
     * This method removes all the polygons from the current map without maintaining any list.
     */
    override fun removePolygons() {
        shapes.forEach { shape -> shape.remove() }
    }

    override fun removeCacheMapBoxPolygon(cachedBasemap: CachedBasemap?) {
        // Runs on the UI thread because it removes map objects and edits the polygon list.
        mActivity.runOnUiThread {
            // Removing the cached basemap polygon and its reference from the map also
            if (null != cachedBasemap) {
                val polygon = getPolygonByCachedMap(cachedBasemap)

                if (null != polygon) {
                    polygon.remove()
                    // Dropping the reference as well lets cachedBaseMapIsAlreadyVisible report
                    // false for this basemap afterwards.
                    shapes.remove(polygon)
                }

                removeCacheMapHeaderGroundOverlay(cachedBasemap)
            }
        }
    }

    override fun removeCacheMapHeaderGroundOverlay(cachedBasemap: CachedBasemap?) {
        cachedBasemap ?: return
        val headerOverlay = groundOverlay
        if (null != headerOverlay) {
            // Matches are collected and removed after the loop so the list is not changed while it
            // is iterated.
            val groundOverlaysToRemove = ArrayList<GroundOverlay>()

            for (overlay in groundOverlays) {
                val tag = overlay?.tag
                val basemap = if (tag is CachedBasemap) tag else null

                if (null != basemap) {
                    // Synchronizable basemaps are matched by local id; the others by name and
                    // thumbnail path.
                    if (basemap.isSynchronizable) {
                        if (basemap.localId == cachedBasemap.localId) {
                            overlay.remove()
                            groundOverlaysToRemove.add(overlay)
                        }
                    } else if (basemap.name != null) {
                        if (basemap.name!!.compareTo(cachedBasemap.name!!) == 0) {
                            if (null != basemap.thumbNailPath && null != cachedBasemap.thumbNailPath) {
                                if (basemap.thumbNailPath!!.compareTo(cachedBasemap.thumbNailPath!!) == 0) {
                                    overlay.remove()
                                    groundOverlaysToRemove.add(overlay)
                                }
                            }
                        } else {
                            // When the names differ, a matching thumbnail path still selects the
                            // overlay, so for named non-synchronizable basemaps the thumbnail test
                            // alone decides.
                            if (null != basemap.thumbNailPath && null != cachedBasemap.thumbNailPath) {
                                if (basemap.thumbNailPath!!.compareTo(cachedBasemap.thumbNailPath!!) == 0) {
                                    overlay.remove()
                                    groundOverlaysToRemove.add(overlay)
                                }
                            }
                        }
                    }
                }
            }

            for (overlay in groundOverlaysToRemove) {
                groundOverlays.remove(overlay)
            }
        }
    }

    /**
     * True when a polygon for this basemap is in the shapes list, using the same matching as
     * getPolygonByCachedMap.
     */
    private fun cachedBaseMapIsAlreadyVisible(cachedBasemap: CachedBasemap): Boolean {
        val polygon = getPolygonByCachedMap(cachedBasemap)

        return null != polygon
    }

    /**
     * Returns the first polygon whose tag matches: local id for synchronizable basemaps, else
     * equal name and thumbnail path; untagged polygons and a null thumbnail never match.
     */
    private fun getPolygonByCachedMap(cachedBasemap: CachedBasemap): Polygon? {
        var polygonByCachedMap: Polygon? = null

        for (shape in shapes) {
            val tag = shape.tag
            val basemap = if (tag is CachedBasemap) tag else null

            if (null != basemap) {
                if (basemap.isSynchronizable) {
                    if (basemap.localId == cachedBasemap.localId) {
                        polygonByCachedMap = shape
                        break
                    }
                } else {
                    // Check if cached basemap has same name and image
                    if (basemap.name != null && basemap.name!!.compareTo(cachedBasemap.name!!) == 0) {
                        if (null != basemap.thumbNailPath && null != cachedBasemap.thumbNailPath) {
                            if (basemap.thumbNailPath!!.compareTo(cachedBasemap.thumbNailPath!!) == 0) {
                                polygonByCachedMap = shape
                                break
                            }
                        }
                    }
                }
            }
        }

        return polygonByCachedMap
    }

    override fun removeCacheMapBoxPolygons(cachedBasemaps: java.util.ArrayList<CachedBasemap>) {
        removeCacheMapBoxPolygons(cachedBasemaps, false)
    }

    override fun removeCacheMapBoxPolygons(cachedBasemaps: java.util.ArrayList<CachedBasemap>, useIntersection: Boolean) {
        // Does nothing while the map is null; basemaps without a visible region are always
        // skipped.
        map?.let {
            for (cachedBasemap in cachedBasemaps) {
                if (null != cachedBasemap.visibleRegion) {
                    if (useIntersection) {
                        // With intersection on, only basemaps whose bounds overlap the camera's
                        // current visible bounds are removed, e.g. a basemap far off screen stays
                        // drawn.
                        if (IntersectionUtil.hasIntersection(cachedBasemap.visibleRegion!!.latLngBounds, it.projection.visibleRegion.latLngBounds)) {
                            removeCacheMapBoxPolygon(cachedBasemap)
                        }
                    } else {
                        removeCacheMapBoxPolygon(cachedBasemap)
                    }
                }
            }
        }
    }

    override fun removeCachedMapContent() {
        // Takes every cached map from the data model, without the intersection test.
        val cachedBasemaps = basemapDataModel.allCachedMaps
        removeCacheMapBoxPolygons(cachedBasemaps)
    }

    override fun removeCachedMapContent(useIntersection: Boolean) {
        val cachedBasemaps = basemapDataModel.allCachedMaps
        removeCacheMapBoxPolygons(cachedBasemaps, useIntersection)
    }

    override fun setDeviceScreenDimensions(windowWidth: Int, windowHeight: Int) {
        mScreenWidth = windowWidth
        mScreenHeight = windowHeight
    }

    override fun resumeTileProviders() {
        // Run onResume on each tile provider
        for (imageProvider in mImageProviderHashMap.values) {
            // Each provider is handed this wrapper when resumed; pauseLayer and resumeLayer do the
            // same for a single layer found by its id.
            imageProvider.resume(this)
        }
    }

    override fun pauseLayer(layer: Layer?) {
        if (layer != null) {
            val imageProvider = mImageProviderHashMap[layer.id]

            imageProvider?.pause()
        }
    }

    override fun resumeLayer(layer: Layer?) {
        if (layer != null) {
            val imageProvider = mImageProviderHashMap[layer.id]

            imageProvider?.resume(this)
        }
    }

    override fun invalidateLayers() {
        if (null != basemapDataModel.getmSubscriptionPlanController().getUserSubscriptions()) {
            // Passes the subscription flags on so the active layer list can be rebuilt for them.
            invalidateLayers(basemapDataModel.getmSubscriptionPlanController()!!.getUserSubscriptions()!!.flags)
        }
    }

    fun invalidateLayers(flags: Int) {
        // First get the layers that are active.
        if (null != basemapDataModel.activeLayers) {
            // The refreshed set holds the layer ids that should keep a provider; when it is null,
            // no provider is removed.
            val newActiveLayers = basemapDataModel.refreshActiveLayerList(flags)

            if (newActiveLayers != null) {
                if (mMode == MapController.Mode.GEARDROP) {
                    // Added as a string because provider keys are layer id strings; without it the
                    // gear drop layer's provider would be pruned.
                    newActiveLayers.add(mSessionManager.latestGearDropLayerId.toString())
                }
                removeInactiveImageProviders(newActiveLayers)
            }

            basemapDataModel.userSubscriptionPlans
        }
    }

    override fun validateBaseMapType() {
        validateBaseMapType(basemapDataModel.getmSubscriptionPlanController().getUserSubscriptions())
    }

    fun validateBaseMapType(userSubscriptions: UserSubscriptions?) {
        // Chooses the direction of the switch from whether this plan id is present: with it,
        // option types in the basic-to-pro table move to their pro counterpart, and without it the
        // pro-to-basic table is used; types in neither table stay as they are.
        if (userSubscriptions?.getUserSubscriptionPlanById(4) != null) {
            if (Constants.MAPS_SWITCH_BASIC_TO_PRO.containsKey(basemapDataModel.currentBasemapTypeId)) {
                Constants.MAPS_SWITCH_BASIC_TO_PRO[basemapDataModel.currentBasemapTypeId]?.let {
                    // The new type is applied to the map and also saved so the current type id
                    // matches what is shown.
                    setBaseMapOptionType(it)
                    basemapDataModel.saveCurrentBaseMapOptionTypeID(it)
                }
            }
        } else {
            if (Constants.MAPS_SWITCH_PRO_TO_BASIC.containsKey(basemapDataModel.currentBasemapTypeId)) {
                Constants.MAPS_SWITCH_PRO_TO_BASIC[basemapDataModel.currentBasemapTypeId]?.let {
                    setBaseMapOptionType(it)
                    basemapDataModel.saveCurrentBaseMapOptionTypeID(it)
                }
            }
        }
    }

    /**
     * Removes and forgets every base provider whose layer id is not in the given set, together
     * with the overlay providers of that layer.
     */
    private fun removeInactiveImageProviders(newActiveLayerIds: MutableSet<String>) {
        val inactiveLayerIds = ArrayList<String>()

        // Now remove providers that are no longer needed.
        for ((key, value) in mImageProviderHashMap) {
            if (!newActiveLayerIds.contains(key)) {
                value.remove()
                inactiveLayerIds.add(key)

                // Remove overlay layers
                val baseLayer = value.getLayer()

                if (baseLayer != null) {
                    val overlayLayers = baseLayer.overlayLayers

                    if (overlayLayers != null) {
                        overlayLayers.forEach { removeLayerOverlayProvider(it) }
                    }
                }
            }
        }

        // Keys are removed after the loop, since removing from a HashMap while iterating over it
        // throws ConcurrentModificationException.
        inactiveLayerIds.forEach { mImageProviderHashMap.remove(it) }
    }

    /**
     * Both base and overlay providers get the camera-idle notice, so each can react once the
     * camera stops.
     */
    fun notifyCameraIdleHybridTileProviders() {
        for (imageProvider in mImageProviderHashMap.values) {
            imageProvider.onCameraIdle()
        }

        for (imageProvider in mOverlaysProviderHashMap.values) {
            imageProvider.onCameraIdle()
        }
    }

    override fun filterOutLayers(layer: Layer) {
        val activeLayers = basemapDataModel.activeLayers
        // An active layer is removed when it shares the given layer's state but has another
        // species, or when both filter on unit and share the state; e.g. given state 5 and species
        // 2, an active layer with state 5 and species 3 is dropped.
        if (!activeLayers.isNullOrEmpty()) {
            // Now go through and remove layers that are not within the specified zone and species.
            for (activeLayer in activeLayers) {
                // Active layers lacking a state or species id are never filtered out.
                if (activeLayer.stateId != null && activeLayer.speciesId != null) {
                    if (activeLayer.stateId == layer.stateId && activeLayer.speciesId != layer.speciesId
                            || activeLayer.isFilterOnUnit && layer.isFilterOnUnit
                            && activeLayer.stateId == layer.stateId) {
                        removeImageProvider(activeLayer)
                        basemapDataModel.removeFromActiveLayers(activeLayer)
                    }
                }
            }
        }
    }

    private fun setBaseMapOptionType(basemapOptionTypeId: Int, retry: Boolean) {
        // Google options switch the built-in map type and strip all custom overlays before adding
        // any the option needs; other options go through the non-Google path.
        if (BaseMapOptions.isGoogleBasemapOption(basemapOptionTypeId)) {
            // Google basemap options use Google's internal mapping engine.
            setGoogleMapType(BaseMapOptions.getGoogleMapTypeId(basemapOptionTypeId))

            ///////////////////////////////////////
            // Remove all our overlay tile providers
            ///////////////////////////////////////
            removeBaseMapOptionTypeOverLays()
            removeEsriOverlays()
            removeMapboxLayers()

            // Add new tile overlays here, if needed
            addBaseMapOptionTypeOverlays(basemapOptionTypeId)
        } else {
            setNonGoogleBasemapOptionType(basemapOptionTypeId.toString())
        }

        // Retrieve default min./max. zoom preferences for the layer
        if (null != map) {
            // Zoom limits come from the layer that is loaded asynchronously for this option id, so
            // they are applied only after the callback runs.
            basemapDataModel.getLayer(basemapOptionTypeId.toString(), object : IBaseMapTypeOptionLoader {
                override fun OnBasemapOptionTypeLoaded(layer: Layer?) {
                    if (null == layer) {
                        // With no layer found, zoom is set to 1 through 20 (max of 13 and 20)
                        // before falling back to option type 81.
                        map?.setMinZoomPreference(1.0f)
                        map?.setMaxZoomPreference(Math.max(13, 20).toFloat())

                        // Fall back to the default option type
                        setBaseMapOptionType(BaseMapOptions.GOOGLE_IMAGERY_WITH_LABELS)
                    } else {
                        try {
                            if (!layer.isEnabled) {
                                // A disabled layer also falls back to option type 81, which calls
                                // this method again with retry on.
                                setBaseMapOptionType(BaseMapOptions.GOOGLE_IMAGERY_WITH_LABELS)
                            } else {
                                when (basemapOptionTypeId) {
                                    12, 15, 17 -> {
                                        map?.setMinZoomPreference(1.0f)
                                        // The maximum zoom is never below 13 here: a layer max of
                                        // 10 gives 13, a layer max of 16 gives 16.
                                        map?.setMaxZoomPreference(Math.max(13, layer.maxZoomLevel).toFloat())
                                    }
                                    13, 18 -> {
                                        map?.setMinZoomPreference(1.0f)
                                        // Here the floor is 19, so a layer max of 20 gives 20 and
                                        // anything lower gives 19.
                                        map?.setMaxZoomPreference(Math.max(19, layer.maxZoomLevel).toFloat())
                                    }
                                    else -> {
                                        // Use the layer's max. zoom if set, otherwise 20
                                        map?.setMinZoomPreference(1.0f)
                                        // A layer max of 0 or less counts as 20; e.g. 0 gives
                                        // max(13, 20) = 20 and 11 gives 13.
                                        map?.setMaxZoomPreference(Math.max(13, if (layer.maxZoomLevel > 0) layer.maxZoomLevel else 20).toFloat())
                                    }
                                }
                            }
                        } catch (e: NumberFormatException) {
                            LogUtil.d("LayerId parsing failed.")
                        }
                    }
                }

                override fun OnBaseMapOptionTypeLoadError() {}
            })
        } else {
            // The delayed call passes retry false, so a null map gets at most one retry before the
            // zoom step is skipped.
            if (retry) {
                // Wait 5 seconds and try again
                Handler().postDelayed({ setBaseMapOptionType(basemapOptionTypeId, false) }, 5000)
            }
        }

        // Runs whether or not the zoom limits were set, and before the async layer callback has
        // run.
        notifyOnCameraIdle()
    }

    /**
     * Public entry point; allows one delayed retry if the map is not ready yet.
     */
    override fun setBaseMapOptionType(basemapOptionTypeId: Int) {
        setBaseMapOptionType(basemapOptionTypeId, true)
    }

    override fun removeMapContent() {
        // Clear cluster manager
        mClusterManager.clearItems()

        // Marker Removal
        if (!hmImages.isEmpty()) {
            // Need to do this, using a temp to avoid the concurrency issue
            val images = ArrayList(hmImages.values)
            // Images go through the same removeMarker path as markers, but are keyed in their own
            // map.
            for (image in images) {
                removeMarker(image)
            }
        }

        if (!hmMarkers.isEmpty()) {
            // Need to do this, using a temp to avoid the concurrency issue
            val markers = ArrayList(hmMarkers.values)
            for (markerWrapper in markers) {
                removeMarker(markerWrapper.marker)
            }
        }

        // Description Removal from Measurement set
        if (!hmMeasurements.isEmpty()) {
            // Need to do this, using a temp to avoid the concurrency issue
            val measurements = ArrayList(hmMeasurements.values)
            for (measurementWrapper in measurements) {
                removeMeasurement(measurementWrapper.measurement)
            }
        }

        // Track Removal
        if (!hmTracks.isEmpty()) {
            // Need to do this, using a temp to avoid the concurrency issue
            val tracks = ArrayList(hmTracks.values)
            for (trackWrapper in tracks) {
                // Track wrappers without a track are skipped.
                trackWrapper.track?.let { removeTrack(it) }
            }
        }

        // Gear Drop Removal
        if (!hmGearDropMarkers.isEmpty()) {
            // Need to do this, using a temp to avoid the concurrency issue
            val gearDrops = ArrayList(hmGearDropMarkers.values)
            for (gearDropWrapper in gearDrops) {
                removeGearDropMarker(gearDropWrapper.gearDropMarker)
            }
        }

        // Redraw the green dot at the last known location
        val currentLocation = BaseMapLocationService.lastKnownLocation

        // After all markers are gone, the location dot is drawn again when a last known location
        // exists, so the user's position stays visible.
        if (null != currentLocation) {
            updateGreenDot(currentLocation)
        }

        // Vendor Objects
        val vendorIds = ArrayList<Int>()
        // Vendor ids are copied first because removeVendorObjects and addVendorObjects run for
        // each id while the vendor map is being changed.
        for (vendorId in hmVendorObjectsLayers.keys) {
            vendorIds.add(vendorId)
        }

        // Reload each vendor objects layer
        vendorIds.forEach {
            // Removing and then adding again reloads vendor layers, so they are not cleared like
            // the other content.
            removeVendorObjects(it)
            addVendorObjects(it)
        }
    }

    override fun removeGearDropContent() {
        // Removes current and past gear drop markers, each through its own removal method, using
        // copies of the values.
        if (!hmGearDropMarkers.isEmpty()) {
            // Need to do this, using a temp to avoid the concurrency issue
            val gearDrops = ArrayList(hmGearDropMarkers.values)
            for (gearDropWrapper in gearDrops) {
                removeGearDropMarker(gearDropWrapper.gearDropMarker)
            }
        }

        if (!hmPastGearDropMarkers.isEmpty()) {
            // Need to do this, using a temp to avoid the concurrency issue
            val pastGearDrops = ArrayList(hmPastGearDropMarkers.values)
            for (pastGearDropWrapper in pastGearDrops) {
                removePastGearDropMarker(pastGearDropWrapper.gearDropMarker)
            }
        }
    }


    /*
     * Wraps a GoogleMap behind IMapWrapper. It switches the base imagery between Google map types, an
     * Esri tile overlay and a Mapbox provider, and it turns data layers on and off together with their
     * overlay layers and vendor objects. It also feeds images, markers and measurements into a
     * ClusterManager. Tile providers are kept in hash maps keyed by layer id or server, so each is
     * added once and later removed through the same entry. Base-option layers arrive through
     * asynchronous basemapDataModel.getLayer callbacks, so their overlays appear only after loading.
     * Camera idle and update notifications recluster items and pass the notification on to the tile
     * providers, and heading updates rotate the location marker, the camera and the compass.
     */

    /**
     * Creates the log item for any object, but moves the camera only for non-measurements: zoom 17
     * over 500 ms. Both outcomes clear the animating flag, and only a finished animation sets
     * shouldResumePosition.
     */
    override fun zoomToLog(iBasemapObject: IBasemapObject, marker: String?, measurement: Measurement) {
        map?.let {
            mCurrentMapLogItem = iBasemapObject.newLogMapItem(it, mContext.get(), marker, measurement)

            if (iBasemapObject !is Measurement) {
                val update: CameraUpdate =
                    CameraUpdateFactory.newLatLngZoom(iBasemapObject.latLng, 17f)

                it.animateCamera(update, 500, object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        isCameraIsAnimating = false
                        shouldResumePosition = true
                    }

                    override fun onCancel() {
                        isCameraIsAnimating = false
                    }
                })
            }
        }
    }

    override fun removeCurrentLogItem() {
        mCurrentMapLogItem?.remove()
    }

    /**
     * Example: heading 90 gives adjustedHeading 270; if the camera bearing is also 270, the marker
     * rotation becomes 0.
     */
    override fun updateHeading(heading: Float) {
        if (mLocationMarker != null) {
            // Converts a clockwise heading to the opposite direction: 0 gives 360 % 360 = 0, and
            // 90 gives 270.
            val adjustedHeading = (360f - heading) % 360f
            mLocationMarker!!.rotation = adjustedHeading - (map?.cameraPosition?.bearing ?: 0f)
        }

        if (mShouldRotateMap) {
            if (!isCameraIsAnimating) {
                // Requires map to be set whenever mShouldRotateMap is true. Target and zoom are
                // copied from the current position, so only the bearing changes, and moveCamera
                // applies it without animation.
                map!!.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(map!!.cameraPosition.target)
                            .zoom(map!!.cameraPosition.zoom)
                            .bearing((360f - heading) % 360f)
                            .build()
                    )
                )

                // Unary minus binds before %, so heading 90 gives -270 % 360 = -270, because
                // Kotlin's % keeps the sign of the dividend.
                mIvCompass?.rotation = -(360f - heading) % 360f

                (mActivity as? MainActivity)?.bottomNavigationController?.onHeadingUpdated(heading)
            }
        }
    }

    /**
     * Does nothing once the context has been collected; while the context is alive, a null
     * location throws.
     */
    private fun updateGreenDot(lastKnownLocation: Location?) {
        mContext.get()?.let {
            updateGreenDot(it, lastKnownLocation!!, lastKnownLocation.bearing)
        }
    }

    /**
     * Clearing the map afterwards lets addOverlayProvider's containsKey check add these layers
     * again later.
     */
    private fun removeBaseMapOptionTypeOverLays() {
        for (provider in mOverlaysProviderHashMap.values) {
            provider.remove()
        }

        mOverlaysProviderHashMap.clear()
    }

    /**
     * Runs asynchronously. The loaded layer is kept, and each of its overlay layers is turned on
     * only when overlayLayerId and overlayLayers are both present. Load errors are ignored.
     */
    private fun addBaseMapOptionTypeOverlays(basemapOptionTypeId: Int) {
        basemapDataModel.getLayer(
            basemapOptionTypeId.toString(),
            object : IBaseMapTypeOptionLoader {
                override fun OnBaseMapOptionTypeLoadError() {}

                override fun OnBasemapOptionTypeLoaded(layer: Layer?) {
                    mLayerBasemapOptionType = layer

                    if (mLayerBasemapOptionType?.overlayLayerId != null && mLayerBasemapOptionType!!.overlayLayers != null) {

                        if (mLayerBasemapOptionType!!.overlayLayers.isNotEmpty()) {
                            mLayerBasemapOptionType!!.overlayLayers.forEach { overlayLayer ->
                                turnOnOverlay(overlayLayer)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * MAP_TYPE_NONE is set at once and the layer loads later, so the map shows no Google imagery
     * until one of the branches below runs.
     */
    override fun setNonGoogleBasemapOptionType(layerId: String) {
        map?.mapType = GoogleMap.MAP_TYPE_NONE

        basemapDataModel.getLayer(
            layerId,
            object : IBaseMapTypeOptionLoader {
                override fun OnBaseMapOptionTypeLoadError() {}

                override fun OnBasemapOptionTypeLoaded(layer: Layer?) {
                    layer?.let {
                        // Google branch: switch the map type, drop every custom base provider and
                        // re-add the option's overlays. The Mapbox branch clears option overlays
                        // and does not re-add them. The Esri branch keeps current Esri overlays
                        // for addEsriTileOverlay to replace.
                        if (it.baseImageryLayerId > 0 && BaseMapOptions.isGoogleBasemapOption(it.baseImageryLayerId)) {
                            setGoogleMapType(BaseMapOptions.getGoogleMapTypeId(it.baseImageryLayerId))
                            removeBaseMapOptionTypeOverLays()
                            removeEsriOverlays()
                            removeMapboxLayers()
                            // layerId must be numeric here, or toInt throws NumberFormatException.
                            addBaseMapOptionTypeOverlays(layerId.toInt())
                        } else if (it.isMapBox) {
                            removeBaseMapOptionTypeOverLays()
                            removeEsriOverlays()
                            setGoogleMapType(it)
                            addMapBoxOnlineProvider(it)
                        } else {
                            removeBaseMapOptionTypeOverLays()
                            removeMapboxLayers()
                            addEsriTileOverlay(it)
                            addBaseMapOptionTypeOverlays(layerId.toInt())
                        }
                    }
                }
            }
        )
    }

    /**
     * Removes the provider from the map and the bookkeeping together; an unknown id is a no-op.
     */
    private fun removeImageProvider(layer: Layer) {
        mImageProviderHashMap.remove(layer.id)?.remove()
    }

    /**
     * Idempotent per layer id. The provider's callbacks pass finished downloads and queued tile
     * work to MapTileManager, which schedules the downloads.
     */
    private fun addImageProvider(layer: Layer) {
        if (!mImageProviderHashMap.containsKey(layer.id)) {
            mImageProviderHashMap.put(
                layer.id, HybridTileProvider.newHybridTileProvider(
                    this@GoogleMapWrapper, mScreenWidth, mScreenHeight, layer,
                    object : SingleTileProvider.OnCameraIdleListener {
                        override fun onDownLoadComplete(provider: SingleTileProvider) {
                            mMapTileManager.onDownloadComplete(provider)
                        }

                        override fun onIdle(runnable: Runnable) {
                            mMapTileManager.queueTileForDownload(runnable)
                        }
                    }
                )
            )
        }
    }

    private fun addOverlayProvider(layer: Layer) {
        if (!mOverlaysProviderHashMap.containsKey(layer.id)) {
            mOverlaysProviderHashMap.put(
                layer.id, HybridTileProvider.newHybridTileProvider(
                    this@GoogleMapWrapper, mScreenWidth, mScreenHeight, layer,
                    object : SingleTileProvider.OnCameraIdleListener {
                        override fun onDownLoadComplete(provider: SingleTileProvider) {
                            mMapTileManager.onDownloadComplete(provider)
                        }

                        override fun onIdle(runnable: Runnable) {
                            mMapTileManager.queueTileForDownload(runnable)
                        }
                    }
                )
            )
        }
    }

    /**
     * Returns the existing overlay when this server is already shown, or the stored value (null if
     * none) when map is not ready; nothing is added in either case.
     */
    private fun addEsriTileOverlay(basemapTileContainer: Layer?): TileOverlay? =
        if (mEsriOverlaysHashMap.containsKey(basemapTileContainer!!.server) || map == null)
            mEsriOverlaysHashMap[basemapTileContainer.server]
         else {
            val esriTileProvider = TileProviders.getEsriTileProvider(
                CacheableLayer(
                    basemapTileContainer.server,
                    basemapTileContainer.id,
                    basemapTileContainer.upscaleZoomLevel
                )
            )

            // zIndex -1 places the base imagery below overlays that use the default zIndex of 0.
            val esriMapOverlay = map!!.addTileOverlay(
                TileOverlayOptions().tileProvider(esriTileProvider).zIndex(-1f)
            )

            // The new overlay is stored only after removeEsriOverlays runs, so that call works on
            // the overlays recorded before this one.
            removeEsriOverlays()
            mEsriOverlaysHashMap[basemapTileContainer.server] = esriMapOverlay
            esriMapOverlay
        }

    /**
     * && binds tighter than ||: an existing entry is reused only if it is a
     * MapBoxOnlineTileProvider; another provider type under the same id is replaced, unless map is
     * null.
     */
    private fun addMapBoxOnlineProvider(layer: Layer) =
        if (mMapboxProviderHashMap.containsKey(layer.id) && mMapboxProviderHashMap[layer.id] is MapBoxOnlineTileProvider || map == null)
            mMapboxProviderHashMap[layer.id]
        else {
            val mapBoxOnlineTileProvider = MapBoxOnlineTileProvider.newInstance(layer)
            // The provider is given its TileOverlay handle only when addTileOverlay returns one.
            map!!.addTileOverlay(TileOverlayOptions().tileProvider(mapBoxOnlineTileProvider).zIndex(-1f))?.let {
                mapBoxOnlineTileProvider?.setOverlay(it)
            }
            removeMapboxLayers()
            mMapboxProviderHashMap[layer.id] = mapBoxOnlineTileProvider
            mapBoxOnlineTileProvider
        }

    /**
     * Repeat calls add nothing twice, because each add checks its map's key first.
     */
    override fun turnOnLayer(layer: Layer) {
        addImageProvider(layer)
        if (layer.overlayLayers != null) {
            for (overlayLayer in layer.overlayLayers) {
                addLayerOverlayProvider(overlayLayer)
            }
        }

        if (layer.vendorId != null) {
            addVendorObjects(layer.vendorId)
        }
    }

    private fun turnOnOverlay(layer: Layer) {
        addOverlayProvider(layer)
    }

    /**
     * Mirrors turnOnLayer, removing the image provider, the overlay-layer providers and the vendor
     * objects.
     */
    override fun turnOffLayer(layer: Layer) {
        removeImageProvider(layer)
        if (layer.overlayLayers != null) {
            for (overlayLayer in layer.overlayLayers) {
                removeLayerOverlayProvider(overlayLayer)
            }
        }

        if (layer.vendorId != null) {
            removeVendorObjects(layer.vendorId)
        }
    }

    /**
     * Order per idle: record the zoom, recluster, then let hybrid providers queue the tiles they
     * need.
     */
    override fun notifyOnCameraIdle() {
        if (!testing) {
            if (map != null && map!!.cameraPosition != null) {
                setCurrentZoom(map!!.cameraPosition.zoom)
                mClusterManager.cluster()
                notifyCameraIdleHybridTileProviders()

                // Distance labels of non-line measurements are only refreshed when zoomed in
                if (map!!.cameraPosition.zoom > 11f) {
                    // Line measurements are skipped here; only other shapes refresh their distance
                    // labels.
                    for (measurementWrapper in hmMeasurements.values) {
                        if (measurementWrapper.measurement.shape !is BasemapLine) {
                            measurementWrapper.measurement.shape?.updateMeasurementsDistanceVisibility(mContext.get(), map)
                        }
                    }
                }
            }
        }
    }

    override fun notifyOnCameraUpdate() {
        notifyCameraUpdateHybridTileProviders()
    }

    /**
     * Forwards to every Mapbox provider; null entries are skipped.
     */
    override fun onLowMemory() {
        for (provider in mMapboxProviderHashMap.values) {
            provider?.onLowMemory()
        }
    }

    /**
     * Unlike turnOnLayer, layers marked isBasemap get no tile providers here, but their vendor
     * objects are still added.
     */
    override fun turnOnLayers(layers: ArrayList<Layer>) {
        for (layer in layers) {
            if (!layer.isBasemap) {
                addImageProvider(layer)
                if (layer.overlayLayers != null) {
                    for (overlayLayer in layer.overlayLayers) {
                        addLayerOverlayProvider(overlayLayer)
                    }
                }
            }

            if (layer.vendorId != null) {
                addVendorObjects(layer.vendorId)
            }
        }
    }

    private fun removeLayerOverlayProvider(layer: Layer) {
        mLayerOverlaysProviderHashMap.remove(layer.id)?.remove()
    }

    /**
     * Same keyed, idempotent pattern as addImageProvider, stored in the overlay-layer map.
     */
    private fun addLayerOverlayProvider(layer: Layer) {
        if (!mLayerOverlaysProviderHashMap.containsKey(layer.id)) {
            mLayerOverlaysProviderHashMap[layer.id] = HybridTileProvider.newHybridTileProvider(
                this@GoogleMapWrapper, mScreenWidth, mScreenHeight, layer,
                object : SingleTileProvider.OnCameraIdleListener {
                    override fun onDownLoadComplete(singleTileProvider: SingleTileProvider) {
                        mMapTileManager.onDownloadComplete(singleTileProvider)
                    }

                    override fun onIdle(runnable: Runnable) {
                        mMapTileManager.queueTileForDownload(runnable)
                    }
                }
            )
        }
    }

    /**
     * Images whose localId is already present are skipped; new ones enter the cluster manager with
     * their own shouldCluster setting.
     */
    override fun addImageMarkers(images: ArrayList<ImageModel>) {
        images.forEach { imageModel ->
            val canAddMarker = hmImages[imageModel.localId] == null

            if (canAddMarker) {
                hmImages[imageModel.localId] = imageModel
                mClusterManager.addItem(imageModel)
            }
        }
    }

    override fun centerOnLocation(imageModel: ImageModel) {
        centerOnLocation(imageModel.latLng, true)
    }

    /**
     * Null until the map is ready.
     */
    override fun getCameraPosition(): LatLng? = map?.cameraPosition?.target

    /**
     * A null model or a known localId is ignored; a new image is flagged shouldCluster = false
     * before it reaches the cluster manager.
     */
    override fun addMarker(imageModel: ImageModel?) {
        if (imageModel != null && hmImages[imageModel.localId] == null) {
            hmImages[imageModel.localId] = imageModel
            imageModel.shouldCluster = false
            mClusterManager.addItem(imageModel)
        }
    }

    /**
     * Wraps the model so the cluster manager gets a MarkerWrapper; a duplicate localId is ignored.
     */
    override fun addLoadedMarker(marker: MarkerModel) {
        if (hmMarkers[marker.localId] == null) {
            val markerWrapper = MarkerWrapper(marker)
            mClusterManager.addItem(markerWrapper)
            hmMarkers[marker.localId] = markerWrapper
        }
    }


    /*
     * Shows map objects on a Google map and keeps local bookkeeping of them. Markers, gear drops and
     * images are wrapped and added to a cluster manager. Hash maps keyed by id mirror the cluster
     * manager so duplicate adds are skipped and removals can find the wrapper. Removal looks up the
     * local id first and then falls back to a scan by remote id. A go-to polyline is drawn between the
     * current location and a chosen target. The zoom methods animate the camera to the bounds of a
     * shape, a track or an image, unless compass mode is on.
     */

    /**
     * Only replaces an existing wrapper. If no wrapper is stored under the model's local id,
     * nothing is added. The old item is removed from the cluster manager before the new one is
     * added, so it never shows twice.
     */
    override fun updateMarkerOnMap(updateMarker: MarkerModel) {
        val oldMarker = hmMarkers.get(updateMarker.localId)
        oldMarker?.let {
            val newMarker = MarkerWrapper(updateMarker)
            mClusterManager.removeItem(oldMarker)
            mClusterManager.addItem(newMarker)

            hmMarkers.put(updateMarker.localId, newMarker)
        }
    }

    /**
     * The marker goes straight onto the map and is kept in neither the hash maps nor the cluster
     * manager. The camera then centres on it at zoom 16.
     */
    override fun addDefaultMarker(lat: Double, lng: Double){
        val locationLatLng = LatLng(lat, lng)
        val markerOptions: MarkerOptions = MarkerOptions()
                .position(locationLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.basemap_default_marker))
        map?.addMarker(markerOptions)
        centerCameraOnLocation(locationLatLng, true, 16f)
    }

    /**
     * Records the target even when the context is gone, in which case it returns null. The line is
     * created only when none exists, so a second call during a go-to only swaps the target and
     * returns null. The heading comes from SphericalUtil.computeHeading in degrees clockwise from
     * north, so a target due east of the current location gives 90.
     */
    override fun startGoTo(goToMarker: IBasemapObject): Double?{
        this.goToMarker = goToMarker
        val context = mContext.get() ?: return null

        var initialHeading: Double? = null

        if (mGoToPolyLine == null) {
            // A z-index of 501 draws the line above map objects with a lower z-index.
            mGoToPolyLine = map?.addPolyline(PolylineOptions()
                    .width(8f)
                    .zIndex(501f)
                    .color(ContextCompat.getColor(context, R.color.basemapGreen)))
            // Tags the line with its target so a polyline click can be traced back to it.
            mGoToPolyLine?.tag = goToMarker
            getCurrentLocation()?.let {
                val goToLatLng = LatLng(goToMarker.latitude, goToMarker.longitude)
                val currentLocationLatLng = LatLng(it.latitude, it.longitude)
                updateGoToLine(goToLatLng, currentLocationLatLng)

                val builder = LatLngBounds.Builder()
                builder.include(goToLatLng)
                builder.include(currentLocationLatLng)
                initialHeading = SphericalUtil.computeHeading(currentLocationLatLng, LatLng(goToMarker.getLocation().latitude, goToMarker.getLocation().longitude))
            }
        }
        return initialHeading
    }

    /**
     * Clears both the target and the line, so the next startGoTo builds a fresh polyline.
     */
    override fun stopGoTo(){
        goToMarker = null

        mGoToPolyLine?.remove()
        mGoToPolyLine = null
    }

    override fun goToInProgress() = goToMarker != null

    fun shouldResumePosition() = shouldResumePosition

    private fun updateGoToLine(goToMarker: IBasemapObject, currentLocation: Location){
        updateGoToLine(LatLng(goToMarker.latitude, goToMarker.longitude), LatLng(currentLocation.latitude, currentLocation.longitude))
    }

    private fun updateGoToLine(firstPoint: LatLng, secondPoint: LatLng){
        val points = ArrayList<LatLng>()
        points.add(firstPoint)
        points.add(secondPoint)
        updateGoToLine(points)
    }

    /**
     * Replaces all points at once; the line always has exactly the points passed in, here the two
     * ends.
     */
    private fun updateGoToLine(points: ArrayList<LatLng>){
        val context = mContext.get()
        if (context == null || mCurrentLocation == null) return

        mGoToPolyLine?.points?.clear()
        mGoToPolyLine?.points = points
    }

    /**
     * Skipped when a wrapper already exists for this local id. Unlike addMarker, the model is not
     * written to basemapDataModel and cluster() is not called.
     */
    override fun addEditedMarker(markerModel: MarkerModel) {
        if (hmMarkers.get(markerModel.localId) != null) {
            return
        }

        val newMarker = MarkerWrapper(markerModel)
        newMarker.shouldCluster = false
        mClusterManager.addItem(newMarker)

        hmMarkers.set(newMarker.marker.localId, newMarker)
    }

    /**
     * Returns the wrapper removed by removeEditingMarker to the cluster manager and the map. It
     * then clears the field, so a second call does nothing.
     */
    override fun addEditingMarker() {
        editingMarker?.let {
            if (editingMarker?.marker != null){
                mClusterManager.addItem(it)
                hmMarkers.put(editingMarker!!.marker.localId, it)
                editingMarker = null
            }
        }
    }

    override fun clearEditMarker() {
        editingMarker = null
    }

    /**
     * The marker is placed at the camera target, the centre of the view. Both timestamps come from
     * one millisecond reading, so they are equal. The model is stored before the wrapper is keyed,
     * and the key is the localId read after basemapDataModel.addMarker. The duplicate check at the
     * top uses the id from before that call.
     */
    override fun addMarker(marker: MarkerModel, notifyChange: Boolean) {
        if (hmMarkers.get(marker.localId) != null) {
            return
        }

        activeMarkerType?.let {
            marker.setMarkerType(it)
        }

        map?.let {map ->
            marker.setLatitude(map.cameraPosition.target.latitude)
            marker.setLongitude(map.cameraPosition.target.longitude)
            val timestamp = System.currentTimeMillis()
            marker.setCreateDate(TimeUtil.currentTimeUtc(timestamp))
            marker.updated = TimeUtil.currentTimeUtc(timestamp)
            basemapDataModel.addMarker(marker, notifyChange)
            val newMarker = MarkerWrapper(marker)
            newMarker.shouldCluster = false
            addClusterItem(newMarker, true)

            hmMarkers.set(marker.localId, newMarker)

            mMapObjectsActionListener?.onAddMarker()

            cluster()
        }
    }

    /**
     * When a wrapper already exists, the method always returns. If the remote ids match and the
     * incoming local id is 0, the wrapper's cluster item is removed first, but its map entry
     * stays. New gear drops are placed at the camera target and tagged with the profile's user id.
     */
    override fun addGearDropMarker(marker: GearDropMarkerModel, notifyChange: Boolean) {
        val existingMarker: GearDropMarkerWrapper? = hmGearDropMarkers.get(marker.localId)

        existingMarker?.let {
            if (marker.remoteId == it.remoteId && marker.localId == 0L) {
                removeClusterItem(it)
            }

            return
        }

        map?.let { map ->
            marker.setLatitude(map.cameraPosition.target.latitude)
            marker.longitude = map.cameraPosition.target.longitude
            val timestamp = System.currentTimeMillis()
            marker.setCreateDate(TimeUtil.currentTimeUtc(timestamp))
            marker.updated = TimeUtil.currentTimeUtc(timestamp)
            marker.setUserId(basemapDataModel.profile.id)
            basemapDataModel.addGearDropMarker(marker, notifyChange)
            val newMarker = GearDropMarkerWrapper(marker)
            newMarker.shouldCluster = false
            addClusterItem(newMarker, true)
            hmGearDropMarkers.set(marker.localId, newMarker)

            cluster()
        }
    }

    /**
     * Keeps the marker's own position rather than the camera target, and does not re-run
     * cluster(); otherwise the steps match addMarker.
     */
    override fun addShareMarker(marker: MarkerModel, notifyChange: Boolean) {
        if (hmMarkers.get(marker.localId) != null) {
            return
        }

        if (marker.markerType == null) {
            activeMarkerType?.let {
                marker.setMarkerType(it)
            }
        }

        val timestamp = System.currentTimeMillis()
        marker.setCreateDate(TimeUtil.currentTimeUtc(timestamp))
        marker.updated = TimeUtil.currentTimeUtc(timestamp)
        basemapDataModel.addMarker(marker, notifyChange)
        val newMarker = MarkerWrapper(marker)
        newMarker.shouldCluster = false
        addClusterItem(newMarker, true)

        hmMarkers.set(newMarker.marker.localId, newMarker)

        mMapObjectsActionListener?.onAddMarker()
    }

    /**
     * The duplicate check uses image.localId, but the entry is stored under the id returned by
     * addImage.
     */
    override fun addSharePhoto(image: ImageModel, notifyChange: Boolean) {
        if (hmImages.get(image.localId) != null) {
            return
        }
        val newId = basemapDataModel.addImage(image)
        hmImages.set(newId, image)
        mClusterManager.addItem(image)
    }

    /**
     * Shows an existing model without storing it in basemapDataModel or touching its fields.
     */
    override fun addMarkerToMap(marker: MarkerModel) {
        if (hmMarkers.get(marker.localId) != null) {
            return
        }
        val newMarker = MarkerWrapper(marker)
        newMarker.shouldCluster = false
        addClusterItem(newMarker, true)
        hmMarkers.put(marker.localId, newMarker)
    }

    /**
     * Follows the same duplicate rule as addGearDropMarker, but does not reposition or store the
     * model.
     */
    private fun addGearDropMarkerToMap(marker: GearDropMarkerModel) {
        val existingMarker = hmGearDropMarkers.get(marker.localId)
        existingMarker?.let {
            if (marker.remoteId == it.remoteId && marker.localId == 0L) {
                removeClusterItem(existingMarker)
            }
            return
        }
        val newMarker = GearDropMarkerWrapper(marker)
        newMarker.shouldCluster = false
        addClusterItem(newMarker, true)
        hmGearDropMarkers.set(marker.localId, newMarker)
    }

    /**
     * If the local id finds nothing, a remote-id scan is tried. A scan miss yields -1, which
     * removes nothing unless an entry is keyed -1. cluster() runs whether or not anything was
     * removed.
     */
    override fun removeMarker(image: ImageModel?) {
        image?.let {
            var deletedMarker = hmImages.remove(it.localId)
            if (deletedMarker == null) {
                val localId = remoteIdToLocalId(it.remoteId, hmImages)
                deletedMarker = hmImages.remove(localId)
            }
            deletedMarker?.let {
                removeClusterItem(it)
            }

            cluster()
        }
    }

    override fun removeMarker(marker: MarkerModel?) {
        marker?.let {
            var deletedMarker = hmMarkers.remove(it.localId)
            if (deletedMarker == null) {
                val localId = remoteIdToLocalId(it.remoteId, hmMarkers)
                deletedMarker = hmMarkers.remove(localId)
            }
            deletedMarker?.let {
                removeClusterItem(it)
            }
            // Copies the type from the removed wrapper onto a caller's model that lacks one, so
            // the caller can still read it after deletion.
            if (it.markerType == null) {
                if (deletedMarker != null) {
                    it.markerTypeId = deletedMarker.marker.markerTypeId
                    it.markerType = deletedMarker.marker.markerType
                }
            }

            cluster()
        }
    }

    override fun removeGearDropMarker(marker: GearDropMarkerModel?) {
        marker?.let {
            var deletedMarker = hmGearDropMarkers.remove(it.localId)
            if (deletedMarker == null) {
                val localId = remoteIdToLocalId(it.remoteId, hmGearDropMarkers)
                deletedMarker = hmGearDropMarkers.remove(localId)
            }
            deletedMarker?.let {
                removeClusterItem(it)
            }
        }
    }

    /**
     * Looks up only the local id, with no fallback to the remote id.
     */
    override fun removeGearDropMarker(markerId: Long) {
        val deletedMarker = hmGearDropMarkers.remove(markerId)
        deletedMarker?.let {
            removeClusterItem(it)
        }
    }

    /**
     * The past gear drops are looked up by remote id, the key they are stored under.
     */
    private fun removePastGearDropMarker(marker: GearDropMarkerModel?) {
        marker?.let {
            val deletedMarker = hmPastGearDropMarkers.remove(it.remoteId)
            deletedMarker?.let {
                removeClusterItem(it)
            }
        }
    }

    // Returns the local id of the item with the given remote id, or -1 if none matches.
    private fun remoteIdToLocalId(remoteId: Long, hashMap: HashMap<Long, *>): Long {
        // A linear scan returning the first match in HashMap iteration order, which is undefined
        // when remote ids repeat. The cast throws ClassCastException if a value is not a
        // BaseMapClusterItem.
        for ((_, value) in hashMap.entries) {
            val currentMarker = value as BaseMapClusterItem
            if (currentMarker.remoteId == remoteId) {
                return currentMarker.localId
            }
        }
        return -1L
    }

    /**
     * Overwrites any earlier editing marker. The field becomes null when no wrapper was stored
     * under that local id.
     */
    override fun removeEditingMarker(marker: MarkerModel?) {
        marker?.let {
            editingMarker = hmMarkers.remove(it.localId)
            editingMarker?.let { clusterItem ->
                removeClusterItem(clusterItem)
            }
        }
    }

    /**
     * Keeps the shape as the one being built and gives it the map, which may still be null.
     */
    override fun startShapeBuild(shape: IShape) {
        mShapeBuildInProgress = shape
        shape.setMap(map)
    }

    /**
     * If MapController is not initialized, the callback gets onCancel. When the bounds are null or
     * the context is gone, the callback is never called. In compass mode it gets onFinish without
     * a camera move. Otherwise the camera animates for 500 ms to the bounds, with padding from
     * getLatLngBoundsPadding at 0.2f.
     */
    override fun zoomTo(shape: IShape, cancelableCallback: GoogleMap.CancelableCallback?) {
        when {
            !MapController.isInitialized() -> {
                cancelableCallback?.onCancel()
                return
            }
            shape.latLngBounds == null -> return
            else -> if (mCompassMode) {
                cancelableCallback?.onFinish()
            } else {
                mContext.get()?.let {
                    val latLngBoundsToPadding = MapController.getLatLngBoundsPadding(it, 0.2f)
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(shape.latLngBounds, latLngBoundsToPadding)
                    map?.animateCamera(cameraUpdate, 500, cancelableCallback)
                }
            }
        }
    }

    /**
     * Unlike the shape overload, an uninitialized controller returns without calling the callback.
     * The compass check sits inside the context check, so a collected context also skips onFinish.
     */
    override fun zoomTo(track: Track, cancelableCallback: GoogleMap.CancelableCallback) {
        when {
            !MapController.isInitialized() -> return
            track.latLngBounds == null -> return
            else -> mContext.get()?.let {
                if (mCompassMode) {
                    cancelableCallback.onFinish()
                } else {
                    val latLngBoundsToPadding = MapController.getLatLngBoundsPadding(it, 0.2f)
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(track.latLngBounds, latLngBoundsToPadding)
                    map?.animateCamera(cameraUpdate, 500, cancelableCallback)
                }
            }
        }
    }

    /**
     * Shifts the camera target up the screen by the info-window offset, using the current
     * projection. For example, a marker at screen y 800 with a 100 px offset gives a target at y
     * 700. After the animation the marker sits 100 px below the centre. The context is
     * dereferenced with !!, so this throws if the context has been collected.
     */
    override fun zoomToImage(imageModel: ImageModel?, callback: GoogleMap.CancelableCallback?) {
        map?.let { map ->
            val projection = map.projection
            val offset = mContext.get()!!.resources.getDimension(R.dimen.info_window_image_offset).toInt()
            getZoomToLocation(imageModel?.position)?.let { markerLatLng ->
                val markerPoint = projection.toScreenLocation(markerLatLng)
                val markerPointWithOffset = Point(markerPoint.x, markerPoint.y - offset)
                val cameraTarget = projection.fromScreenLocation(markerPointWithOffset)
                val cameraUpdate = CameraUpdateFactory.newLatLng(cameraTarget)
                this.map!!.animateCamera(cameraUpdate, 500, callback)
            }
        }
    }


    /*
     * Drives a GoogleMap and a ClusterManager: it moves the camera, handles marker clicks, removes or
     * hides tracks, draws a wind-direction arrow and switches the base map type. The centering methods
     * store their CameraUpdate in centerLocation, set isCameraIsAnimating, and animate for 500 ms with
     * this object as the CancelableCallback. Cluster item clicks are routed by item kind to
     * IMapObjectsActionsListener and to shared flags on MapController. Tracks are looked up in
     * hmTracks by local or remote id. The Context is held weakly, so methods that need it stop when it
     * has been collected, and lateinit fields throw if they are read before being assigned.
     */

    /**
     * Animates to the image position at the given zoom over 500 ms; a null imageModel does
     * nothing. Unlike centerOn, this does not set isCameraIsAnimating.
     */
    override fun zoomToImage(imageModel: ImageModel?, cancelableCallback: GoogleMap.CancelableCallback?, zoom: Int) {
        imageModel?.let {
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(imageModel.position, zoom.toFloat())
            map?.animateCamera(cameraUpdate, 500, cancelableCallback)
        }
    }

    /**
     * Moves the camera so the marker lands infoWindowOffset pixels below screen centre, leaving
     * room for its info window; the zoom stays the same. Example: a marker at screen (540, 900)
     * with an offset of 100 gives a new centre at (540, 800).
     */
    override fun zoomToMarker(marker: MarkerModel, cancelableCallback: GoogleMap.CancelableCallback) {
        if (map != null) {
            val projection: Projection = map!!.projection
            val infoWindowOffset = mContext.get()!!.resources.getDimension(R.dimen.info_window_offset).toInt()
            val markerPosition: Point = projection.toScreenLocation(marker.position)
            val newWindowLocation = Point(markerPosition.x, markerPosition.y - infoWindowOffset)
            val finalPosition: LatLng = projection.fromScreenLocation(newWindowLocation)
            val zoomUpdate = CameraUpdateFactory.newLatLng(finalPosition)
            map!!.animateCamera(zoomUpdate, 500, cancelableCallback)
        }
    }

    /**
     * Registers this object as the camera-move listener again.
     */
    override fun reinitCameraListener() {
        map?.setOnCameraMoveListener(this)
    }

    /**
     * Polygons are fitted to their bounds with padding from getLatLngBoundsPadding(context, 0.1f);
     * other shapes are centred on their bounds' centre at zoom 15. Nothing happens if
     * MapController is not initialized or the shape has no bounds.
     */
    override fun centerOn(item: Measurement?) {
        if (MapController.isInitialized.not()) return
        val latLngBounds = item?.shape?.latLngBounds ?: return
        val context = mContext.get()
        if (context != null) {
            isCameraIsAnimating = true
            if (item.shape is BaseMapPolygon) {
                val padding = MapController.getLatLngBoundsPadding(context, 0.1f)
                centerLocation = CameraUpdateFactory.newLatLngBounds(item.shape!!.latLngBounds, padding)
                centerLocation?.let {
                    map?.animateCamera(it, 500, this)
                }
            } else {
                centerLocation = CameraUpdateFactory.newLatLngZoom(item.shape!!.latLngBounds.center, 15f)
                centerLocation?.let {
                    map?.animateCamera(it, 500, this)
                }
            }
        }
    }

    /**
     * Fits the cached basemap's visible region exactly, with zero padding; a null basemap or
     * region returns early.
     */
    override fun centerOn(cachedBasemap: CachedBasemap?) {
        if (MapController.isInitialized.not()) return
        if (cachedBasemap?.visibleRegion == null) return
        val context = mContext.get()
        if (context != null) {
            isCameraIsAnimating = true
            centerLocation =
                CameraUpdateFactory.newLatLngBounds(cachedBasemap.visibleRegion.latLngBounds, 0 /*paddingInPixel*/)
            centerLocation?.let {
                map?.animateCamera(it, 500, this)
            }
        }
    }

    /**
     * Adds the item without re-clustering, whereas removeClusterItem calls cluster() afterwards.
     */
    fun addClusterItem(clusterItem: BaseMapClusterItem, shouldCluster: Boolean) {
        mClusterManager.addItem(clusterItem)
    }

    /**
     * Items without a position are left in place; otherwise the item is removed and clustering
     * runs again so the markers update.
     */
    private fun removeClusterItem(clusterItem: BaseMapClusterItem) {
        if (clusterItem.position != null) {
            mClusterManager.removeItem(clusterItem)
            cluster()
        }
    }

    override fun setActiveMarkerType(markerType: MarkerType?) {
        activeMarkerType = markerType
    }

    override fun getActiveMarkerType(): MarkerType? {
        return activeMarkerType
    }

    /**
     * Re-centres on the image while keeping the current zoom level.
     */
    override fun centerOnMarker(imageModel: ImageModel?) {
        if (MapController.isInitialized.not()) return
        if (imageModel != null) {
            isCameraIsAnimating = true
            centerLocation = CameraUpdateFactory.newLatLngZoom(
                imageModel.latLng,
                getCurrentZoomLevel()
            )
            centerLocation?.let {
                map?.animateCamera(it, 500, this)
            }
        }
    }

    /**
     * Esri overlays are removed before every map type change, including changes made through the
     * Layer overload.
     */
    override fun setGoogleMapType(mapType: Int) {
        removeEsriOverlays()
        map?.mapType = mapType
    }

    /**
     * Passes animated = false, so the camera jumps straight away and notifyOnCameraIdle runs in
     * the same call.
     */
    override fun setZoom(zoom: Float) {
        setZoom(zoom, false, 200)
    }

    /**
     * Keeps the current camera target and changes only the zoom. The animated path uses its own
     * callback instead of this object.
     */
    override fun setZoom(zoom: Float, animated: Boolean, animationTime: Int) {
        if (map != null) {
            val position = CameraPosition.Builder().target(map!!.cameraPosition.target)
                .zoom(zoom)
                .build()

            if (animated) {
                isCameraIsAnimating = true
                map!!.animateCamera(CameraUpdateFactory.newCameraPosition(position), animationTime,
                    object : GoogleMap.CancelableCallback {
                        override fun onFinish() {
                            isCameraIsAnimating = false
                            shouldResumePosition = true
                        }

                        override fun onCancel() {
                            isCameraIsAnimating = false
                        }
                    })
            } else {
                // moveCamera applies at once, so idle handling is triggered directly here.
                map!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
                notifyOnCameraIdle()
            }
        }
    }

    override fun setMinZoomPreference(minZoom: Float) {
        map?.setMinZoomPreference(minZoom)
    }

    override fun setMaxZoomPreference(maxZoom: Float) {
        map?.setMaxZoomPreference(maxZoom)
    }

    /**
     * Does nothing until a location has been stored; the array is read as [longitude, latitude].
     */
    override fun centerOnLocation(zoom: Float) {
        if (MapController.isInitialized.not()) return
        mCurrentLocation?.let {
            centerCameraOnLocation(LatLng(it[1], it[0]), true, zoom)
        }
    }

    /**
     * Returning true consumes the click and false lets the map's default handling run. The clicked
     * item is recorded first, even when clicks are disabled. Checks run in order: vendor items,
     * gear drops, markers, then images.
     */
    override fun onClusterItemClick(clusterItem: BaseMapClusterItem): Boolean {
        MapController.clickedClusterItem = clusterItem
        if (!MapController.clickEnabled) {
            return true
        }
        // A vendor item with no vendorId, or whose vendor has no layer in hmVendorObjectsLayers,
        // is not consumed.
        if (clusterItem.isVendorItem() == true) {
            if (clusterItem.vendorId == null) {
                return false
            }
            val layer: VendorObjectsLayer? = hmVendorObjectsLayers[clusterItem.vendorId!!]
            if (layer != null) {
                layer.vendor?.let { mMapObjectsActionListener?.onVendorObjectClick(clusterItem, it) }
                return true
            }
            return false
        }

        // Every gear drop is centred on. Only past drops get a custom info window, which shows
        // their distance; a current guess opens its details.
        if (clusterItem is GearDropMarkerWrapper) {
            val wrapper = clusterItem
            centerOnLocation(wrapper.getLatLng(), true)
            if (wrapper.isPastMarker) {
                map?.let {
                    it.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                        override fun getInfoWindow(marker: Marker): View {
                            @SuppressLint("InflateParams")
                            val markerInfoWindow: View =
                                View.inflate(mContext.get(), R.layout.geardrop_marker_info_window, null)
                            val distanceView = markerInfoWindow.findViewById<TextView>(R.id.tvMarkerDistance)
                            if (distanceView != null) {
                                // The distance is formatted as value, a space, then the current
                                // unit text, for example the metric measure of distanceMeters
                                // followed by the metric unit.
                                if (UomManager.getInstance().isImperial) {
                                    distanceView.text =
                                        String.format(
                                            "%s %s",
                                            DistanceUtil.calculateImperialMeasure(wrapper.getDistanceMeters()),
                                            UomManager.getInstance().uomText
                                        )
                                } else {
                                    distanceView.text =
                                        String.format(
                                            "%s %s",
                                            DistanceUtil.calculateMetricMeasure(wrapper.getDistanceMeters()),
                                            UomManager.getInstance().uomText
                                        )
                                }
                            }
                            return markerInfoWindow
                        }

                        // Returning null here is fine because getInfoWindow always supplies the
                        // full window.
                        override fun getInfoContents(marker: Marker): View? {
                            return null
                        }
                    })
                }
                // If the renderer is not a BasemapClusterRenderer or the item has no rendered
                // marker, no window is shown and clicks stay enabled. Otherwise clicks are turned
                // off while the window is open.
                val clusterMarker =
                    (mClusterManager.renderer as? BasemapClusterRenderer)?.getMarkerFromCluster(clusterItem)
                if (clusterMarker != null) {
                    MapController.clickEnabled = false
                    clusterMarker.showInfoWindow()
                }
            } else mMapObjectsActionListener?.onMarkerClick(wrapper)
            return true
        }

        if (clusterItem is MarkerWrapper) {
            val marker = clusterItem
            centerOnLocation(marker.latLng, true)
            mMapObjectsActionListener?.onMarkerClick(marker)
            return true
        }

        MapController.clickedClusterItem = clusterItem

        // Images are centred through the overload that takes an ImageModel before the listener is
        // told about the click.
        if (clusterItem is ImageModel) {
            centerOnLocation(clusterItem)
            mMapObjectsActionListener?.onMarkerClick(clusterItem)
            return true
        }

        return false
    }

    /**
     * A user gesture releases the lock on the user's location and asks the listener to check
     * connectivity and cache. Developer animations update the button to match the lock, and other
     * reasons are ignored.
     */
    override fun onCameraMoveStarted(reason: Int) {
        when (reason) {
            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                mMapObjectsActionListener?.setCenterOnLocationButton(false)
                mMapObjectsActionListener?.checkIfNoConnectionAndCacheAvailable()
                mLockOnMyLocation = false
            }

            GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> {
                mMapObjectsActionListener?.setCenterOnLocationButton(mLockOnMyLocation)
            }
        }
    }

    /**
     * Hides a track
     */
    fun hideTrack(track: TrackWrapper) {
        // Removes only the polyline. The wrapper stays in hmTracks and in the cluster manager.
        // isVendorItem!! throws if it is null.
        if (track.track != null) {
            val trackWrapper: TrackWrapper? = if (track.isVendorItem() == true) {
                hmTracks[track.track.remoteId]
            } else {
                hmTracks[track.track.localId]
            }
            if (trackWrapper?.polyLine != null) {
                trackWrapper.polyLine!!.remove()
                trackWrapper.polyLine = null
            }
        }
    }

    /**
     * Removes track from Map
     */
    override fun removeTrack(track: Track?): TrackWrapper? {
        if (track == null) return null
        // The local id is tried first; vendor tracks stored under another key are found by mapping
        // their remoteId (an unsynced track's 0 would match another unsynced track).
        var trackWrapper: TrackWrapper? = hmTracks.remove(track.localId)
        if (trackWrapper == null && track.remoteId > 0) {
            val id = remoteIdToLocalId(track.remoteId, hmTracks)
            trackWrapper = hmTracks.remove(id)
        }
        if (trackWrapper != null) {
            // The track's cluster item is removed as well as its polyline, and the removed wrapper
            // is returned to the caller.
            removeClusterItem(trackWrapper)
            if (trackWrapper.polyLine != null) {
                trackWrapper.polyLine?.remove()
                trackWrapper.polyLine = null
            }
        }
        return trackWrapper
    }

    override fun getScreenPointForLocation(lat: Double, lng: Double): Point? {
        return map?.projection?.toScreenLocation(LatLng(lat, lng))
    }

    /**
     * Rotation is taken relative to the screen, so the camera bearing is subtracted to keep the
     * arrow on the world bearing. Example: a bearing of 90 with the camera at 30 gives a rotation
     * of 60. The 40 by 40 icon is centred on the location.
     */
    override fun addWindDirectionMarker(location: LatLng, bearing: Double) {
        removeWindDirectionMarker()
        val context = mContext.get()
        if (context != null) {
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_check_wind_arrow_marker) ?: return
            val iconBitmap =
                ImageUtils.drawableToBitmap(
                    drawable,
                    40.toPx(),
                    40.toPx()
                )
            mWindDirectionMarker = map?.addMarker(
                MarkerOptions()
                    .position(location)
                    .rotation(bearing.toFloat() - (map?.cameraPosition?.bearing ?: 0f))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
            )
        }
    }

    override fun removeWindDirectionMarker() {
        mWindDirectionMarker?.remove()
        mWindDirectionMarker = null
    }

    /**
     * Mapbox vector layers use the normal Google type and all other layers use satellite; the
     * no-labels style is then applied either way.
     */
    private fun setGoogleMapType(layer: Layer?) {
        val context = mContext.get()
        if (layer == null || context == null) {
            return
        }
        if (layer.isMapBoxVector) {
            setGoogleMapType(GoogleMap.MAP_TYPE_NORMAL)
        } else {
            setGoogleMapType(GoogleMap.MAP_TYPE_SATELLITE)
        }
        // Set style for google map
        try {
            val successMapStyle = map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.gms_no_labels_style))
            // setMapStyle returns false when the style fails to parse; null means no map is set
            // and is not logged.
            if (successMapStyle == false) {
                LogUtil.d("Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null for a null track or an empty location list. Bounds already stored on the track
     * are reused; otherwise they are built from [longitude, latitude] pairs and stored on the
     * track for later calls.
     */
    private fun getTrackBounds(track: Track?): LatLngBounds? {
        if (track == null || track.locations?.size == 0) {
            return null
        } else if (track.latLngBounds != null) return track.latLngBounds

        val builder = LatLngBounds.Builder()
        for (rawLocation in track.locations) {
            builder.include(LatLng(rawLocation[1], rawLocation[0]))
        }
        val result = builder.build()
        track.latLngBounds = result
        return result
    }

    /*
     * Wraps a GoogleMap for the base map: it keeps hash maps of the markers, images, tracks and
     * measurements shown, keyed by local id, and feeds vendor-owned objects into a ClusterManager with
     * clustering turned off for them. A vendor's objects come from the cache when it is valid or the
     * device is offline; otherwise they come from paged server requests that keep asking for the next
     * page until one comes back empty, saving the layer to the cache after each page. Map clicks are
     * hit-tested in a fixed order (measurements, shapes, then markers, images and tracks in compass
     * mode) before falling back to the listener. In marketing mode a stored deep link decides which
     * layers get toggled or turned off.
     */

    /**
     * Marks the wrapper as an unclustered vendor item before it enters the cluster manager;
     * addVendorImage follows the same steps for images.
     */
    private fun addVendorMarker(markerWrapper: MarkerWrapper) {
        markerWrapper.shouldCluster = false
        markerWrapper.setVendorItem(true)
        mClusterManager.addItem(markerWrapper)
    }

    private fun addVendorImage(imageModel: ImageModel) {
        imageModel.shouldCluster = false
        imageModel.setVendorItem(true)
        mClusterManager.addItem(imageModel)
    }

    /**
     * Only the clustering flag is set here; the vendor flag for measurements is set on the
     * Measurement itself by the callers.
     */
    private fun addVendorMeasurement(measurementWrapper: MeasurementWrapper) {
        measurementWrapper.shouldCluster = false
        mClusterManager.addItem(measurementWrapper)
    }

    /**
     * As with measurements, the vendor flag for tracks is set by the callers before this runs.
     */
    private fun addVendorTrack(trackWrapper: TrackWrapper) {
        trackWrapper.shouldCluster = false
        mClusterManager.addItem(trackWrapper)

    }

    /**
     * Each non-empty page adds its objects to objectsLayer and then requests page + 1, so the
     * layer grows until the server returns an empty page. For example, 450 objects with pageSize
     * 200 fill pages 0, 1 and 2, and the empty page 3 ends the chain. An error is only logged and
     * ends the chain, leaving the layer with the pages already received.
     */
    override fun loadVendorObjectsFromServer(vendorId: Int, page: Int, pageSize: Int, objectsLayer: VendorObjectsLayer, addToMap: Boolean) {
        disposables.add(
                basemapAPI.getVendorObjects(vendorId, page, pageSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    if (response.getVendorObjects().isNotEmpty()) {
                                        // Objects of any other type are skipped without being
                                        // stored or shown.
                                        for (serverObject in response.getVendorObjects()) {
                                            if (serverObject is MarkerModel) {
                                                val markerWrapper = MarkerWrapper(serverObject)
                                                markerWrapper.vendorId = vendorId
                                                if (addToMap) {
                                                    addVendorMarker(markerWrapper)
                                                }
                                                // The marker goes into the layer even when addToMap
                                                // is false, so it is still cached and can be shown
                                                // later from the cache path.
                                                objectsLayer.addMarker(markerWrapper)
                                            } else if (serverObject is ImageModel) {
                                                objectsLayer.addImage(serverObject)
                                                serverObject.vendorId = vendorId
                                                if (addToMap) {
                                                    addVendorImage(serverObject)
                                                }
                                            } else if (serverObject is Measurement) {
                                                // The vendor flag goes on the Measurement model,
                                                // which is also where the cache path of
                                                // addVendorObjects sets it.
                                                serverObject.setVendorItem(true)
                                                val measurementWrapper = MeasurementWrapper(serverObject)
                                                measurementWrapper.vendorId = vendorId
                                                if (addToMap) {
                                                    addVendorMeasurement(measurementWrapper)
                                                }
                                                objectsLayer.addMeasurement(measurementWrapper)

                                            } else if (serverObject is Track) {
                                                val trackWrapper = TrackWrapper(serverObject)
                                                trackWrapper.vendorId = vendorId
                                                trackWrapper.setVendorItem(true)
                                                if (addToMap) {
                                                    addVendorTrack(trackWrapper)
                                                }
                                                objectsLayer.addTrack(trackWrapper)
                                            }
                                        }

                                        // The recursive call reuses the same objectsLayer, so the
                                        // pages build up in one layer instead of replacing each
                                        // other.
                                        loadVendorObjectsFromServer(vendorId, page + 1, pageSize, objectsLayer, addToMap)
                                    }
                                    // Runs after every response, including the final empty page,
                                    // so the cache ends up with the whole layer once paging stops.
                                    vendorCacheManager.saveVendorObjects(objectsLayer, vendorId)
                                },
                                { e -> LogUtil.d(e.message) }
                        )
        )
    }

    /**
     * A no-op for a vendor whose layer is already registered or for a null id.
     */
    override fun addVendorObjects(vendorId: Int?) {
        if (hmVendorObjectsLayers.containsKey(vendorId)) {
            return
        }

        if (vendorId == null) {
            return
        }

        // The cache is used when it is valid or when offline. If no cached layer exists, nothing
        // is registered, so a later call can try again.
        if (vendorCacheManager.isObjectsCacheValid(vendorId) || !isOnline) {
            val vendorObjectsLayerFromCache = vendorCacheManager.getVendorObjectsById(vendorId)
            if (vendorObjectsLayerFromCache != null) {

                val vendor = basemapDataModel.getVendorById(vendorId)
                if (vendor != null) {
                    vendorObjectsLayerFromCache.vendor = vendor
                }

                // Registering before the items are added means a repeated call during this loop
                // already sees the key and returns.
                hmVendorObjectsLayers[vendorId] = vendorObjectsLayerFromCache

                for (track in vendorObjectsLayerFromCache.tracks) {
                    track.setVendorItem(true)
                    addVendorTrack(track)

                }

                for (measurement in vendorObjectsLayerFromCache.measurements) {
                    // Cached measurements have their vendor flag and vendor id set again before
                    // they are shown.
                    measurement.getMeasurement().setVendorItem(true)
                    measurement.vendorId = vendorId
                    addVendorMeasurement(measurement)
                }

                for (marker in vendorObjectsLayerFromCache.markers) {
                    addVendorMarker(marker)
                }

                for (image in vendorObjectsLayerFromCache.photos) {
                    addVendorImage(image)
                }

                hmVendorObjectsLayers[vendorId] = vendorObjectsLayerFromCache
            }
        }
        else {
            // The empty layer is registered at once, so a second call for this vendor returns
            // early instead of starting a second chain of server requests.
            val vendorObjectsLayer = VendorObjectsLayer(vendorId, ArrayList(), ArrayList(), ArrayList(), ArrayList(), null)

            val vendor = basemapDataModel.getVendorById(vendorId)
            if (vendor != null) {
                vendorObjectsLayer.vendor = vendor
            }

            hmVendorObjectsLayers[vendorId] = vendorObjectsLayer
            // Starts at page 0 with 200 objects per page and shows each object as it arrives.
            loadVendorObjectsFromServer(vendorId, 0, 200, vendorObjectsLayer, true)
        }
    }

    /**
     * Takes every object of the vendor's layer off the map and drops the layer. An id with no
     * registered layer does nothing.
     */
    override fun removeVendorObjects(vendorId: Int?) {
        val vendorObjectsLayer = hmVendorObjectsLayers[vendorId]

        if (vendorObjectsLayer != null) {
            for (markerWrapper in vendorObjectsLayer.markers) {
                removeClusterItem(markerWrapper)
            }
            for (imageModel in vendorObjectsLayer.photos) {
                removeClusterItem(imageModel)
            }
            for (measurementWrapper in vendorObjectsLayer.measurements) {
                // Measurements and tracks get remove(this) as well as removal from the cluster
                // manager; markers and images only leave the cluster manager.
                measurementWrapper.remove(this)
                removeClusterItem(measurementWrapper)
            }
            for (trackWrapper in vendorObjectsLayer.tracks) {
                trackWrapper.remove(this)
                removeClusterItem(trackWrapper)
            }
            // Removing the key lets a later addVendorObjects call load this vendor again.
            hmVendorObjectsLayers.remove(vendorId)
        }

    }

    override fun setBaseMapDeepLink(deepLink: BaseMapDeepLink) {
        this.baseMapDeepLink = deepLink
    }

    /**
     * Only acts in marketing mode while a deep link is pending, and clears the link afterwards, so
     * it runs its effect at most once per link.
     */
    private fun turnOffMarketingMode() {
        if (mMode == MapController.Mode.MARKETING && baseMapDeepLink != null) {
            // The deep link's layer is turned off unless it appears among the active layers, for
            // example after subscriptionPurchasedInMarketingMode added it. Nothing is turned off
            // when getActiveLayers returns null.
            val layer = basemapDataModel.getLayerById(baseMapDeepLink!!.layerId.toString())
            if (layer != null) {
                var isActive = false
                val activeLayers = basemapDataModel.getActiveLayers()
                if (activeLayers != null) {
                    for (activeLayer in activeLayers) {
                        if (activeLayer.getId() == layer.getId()) {
                            isActive = true
                        }
                    }
                    if (!isActive) {
                        turnOffLayer(layer)
                    }
                }
            }

            if (baseMapDeepLink?.paramData != null) {
                try {
                    // The link's parameter data is a JSON object whose "layers" array holds
                    // integer layer ids.
                    val paramJson = JSONObject(baseMapDeepLink!!.paramData!!)
                    val layers = paramJson.getJSONArray("layers")
                    for (index in 0 until layers.length()) {
                        val paramLayer = basemapDataModel.getLayerById(layers.getInt(index).toString())
                        if (paramLayer != null) {
                            // Basemap layers are left alone; any other listed layer has its active
                            // flag flipped, and one that ends up inactive is turned off. For
                            // example, a layer active before the link was handled becomes inactive
                            // and is removed.
                            if(!paramLayer.isBasemap()) {
                                paramLayer.setActive(!paramLayer.isActive());
                                if (!paramLayer.isActive()) {
                                    turnOffLayer(paramLayer);
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only printed; the deep link is still cleared below.
                    e.printStackTrace()
                }
            }

            baseMapDeepLink = null
        }
    }

    /**
     * Adding the promoted layer to the active layers means a later turnOffMarketingMode finds it
     * active and keeps it on.
     */
    override fun subscriptionPurchasedInMarketingMode() {
        if (mMode == MapController.Mode.MARKETING && baseMapDeepLink != null) {
            val layer = basemapDataModel.getLayerById(baseMapDeepLink!!.layerId.toString())
            if (layer != null) {
                basemapDataModel.addtoActiveLayers(layer)
            }
        }
    }

    /**
     * Returns null outside marketing mode, without a deep link, or when the link's layer id is
     * unknown.
     */
    override fun getPromotionLayer(): Layer? {
        var layer: Layer? = null
        if (mMode == MapController.Mode.MARKETING && baseMapDeepLink != null) {
            layer = basemapDataModel.getLayerById(baseMapDeepLink!!.layerId.toString())
        }
        return layer
    }

    /**
     * Limits where the camera target can go to a square around the given point whose half-width is
     * distance in miles.
     */
    override fun restrictMapView(latitude: Double, longitude: Double, distance: Int) {
        if (map == null)
            return
        // The point is built as x = longitude, y = latitude in WGS84 (4326) and projected to Web
        // Mercator (3857), so the buffer below is measured in meters.
        val point = GeometryEngine.project(
                com.esri.arcgisruntime.geometry.Point(longitude, latitude, SpatialReference.create(4326)),
                SpatialReference.create(3857)
        )
                as com.esri.arcgisruntime.geometry.Point
        // The buffered circle is projected back to WGS84, and its extent gives the corner
        // coordinates for the bounds.
        val polygon = GeometryEngine.project(
                GeometryEngine.buffer(point, DistanceUtil.calculateMilesToMeters(distance.toDouble())),
                SpatialReference.create(4326)
        ) as com.esri.arcgisruntime.geometry.Polygon
        val boundsBuilder = LatLngBounds.builder()
        // LatLng takes latitude first, so y values come before x values here.
        val southWest = LatLng(polygon.extent.yMin, polygon.extent.xMin)
        val northEast = LatLng(polygon.extent.yMax, polygon.extent.xMax)
        boundsBuilder.include(southWest).include(northEast)
        map?.setLatLngBoundsForCameraTarget(boundsBuilder.build())
    }

    override fun removeMeasurementsFromMap() {
        if (!hmMeasurements.isEmpty()) {
            // Iterating over a copy keeps the loop valid if removeMeasurement removes entries from
            // hmMeasurements.
            val measurementWrappers = ArrayList(hmMeasurements.values)
            for (measurementWrapper in measurementWrappers) {
                removeMeasurement(measurementWrapper.getMeasurement())
            }
        }
    }

    override fun getGoogleMap(): GoogleMap? {
        return map
    }

    override fun setMapPadding(top: Int, bottom: Int, left: Int, right: Int) {
        // setPadding takes left, top, right, bottom, so the arguments are reordered from this
        // method's top, bottom, left, right order.
        map?.setPadding(left, top, right, bottom)
    }

    override fun cluster() {
        mClusterManager.cluster()
    }

    override fun onMapClick(latLng: LatLng) {

        // Hide the marker info window if any
        if (mCurrentInfoMarker != null) {
            mCurrentInfoMarker?.hideInfoWindow()
        }

        // When clicks are disabled, only the info window is hidden and no listener is called.
        if (!MapController.getClickEnabled()) {
            return
        }

        // The shape info adapter is set before any click handler below can open an info window.
        map?.setInfoWindowAdapter(shapeInfoAdapter)

        // Stops at the first hit, so measurements take priority over shapes and vendor-free
        // objects, and the listener's onMapClick is not called.
        for (measurementWrapper in hmMeasurements.values) {
            val shape = measurementWrapper.getMeasurement().getShape()
            if (shape != null) {
                if (measurementWrapper.getMeasurement().getShape() is BaseMapPolygon) {
                    // Polygon measurements match when the point is inside the area, not just near
                    // the edge.
                    if (PolyUtil.containsLocation(latLng, shape.getPoints(), false)) {
                        onPolygonClick((shape as BaseMapPolygon).getPolygon())
                        return
                    }
                } else if (measurementWrapper.getMeasurement().getShape() is BasemapLine) {
                    // Lines match within about 20 screen pixels of their path, measured
                    // geodesically.
                    if (PolyUtil.isLocationOnPath(latLng, shape.getPoints(), true, getToleranceInMeters(latLng, 20))) {
                        val polyline = (shape as BasemapLine).getPolyline()
                        if (polyline != null) {
                            onPolylineClick(polyline)
                            return
                        }
                    }
                } else if (measurementWrapper.getMeasurement().getShape() is BaseMapCircle) {
                    val circle = (shape as BaseMapCircle).getCircle()
                    if (circle != null) {
                        // Circles match when the click's distance from the centre is no more than
                        // the radius in meters.
                        val radius = SphericalUtil.computeDistanceBetween(latLng, circle.center)
                        if (radius <= circle.radius) {
                            onCircleClick(circle)
                            return
                        }
                    }
                }
            }
        }

        for (polygon in shapes) {
            // Unlike polygon measurements, these polygons only match near their outline; a click
            // deep inside one falls through.
            if (PolyUtil.isLocationOnPath(latLng, polygon.getPoints(), true, getToleranceInMeters(latLng, 20))) {
                onPolygonClick(polygon)
                return
            }
        }

        if (mCompassMode) {
            for (markerWrapper in hmMarkers.values) {
                // Markers get a slightly larger pixel tolerance (25) than images and tracks (20).
                if (SphericalUtil.computeDistanceBetween(latLng, markerWrapper.getLatLng()) <= getToleranceInMeters(latLng, 25)) {
                    onClusterItemClick(markerWrapper)
                    return
                }
            }

            for (imageModel in hmImages.values) {
                if (SphericalUtil.computeDistanceBetween(latLng, imageModel.getLatLng()) <= getToleranceInMeters(latLng, 20)) {
                    onClusterItemClick(imageModel)
                    return
                }
            }

            for (trackWrapper in hmTracks.values) {
                // Tracks without a polyline or points are skipped; a click near a track goes to
                // onTrackClickListener instead of onMapClick.
                if (trackWrapper.polyLine?.points != null) {
                    val polyline = trackWrapper.polyLine
                    var points: List<LatLng?>? = null
                    if (polyline != null) {
                        points = polyline.points
                    }

                    if (PolyUtil.isLocationOnPath(latLng, points, true, getToleranceInMeters(latLng, 20))) {
                        mListener?.onTrackClickListener(trackWrapper)
                        return
                    }
                }
            }
        }

        // Reached only when no object was hit.
        mListener?.onMapClick(latLng)
    }

    // Converts a tolerance in screen pixels at the given position into meters on the map
    private fun getToleranceInMeters(latLng: LatLng, tolerance: Int): Double {
        // With no map, the tolerance is 0, so every tolerance check above then needs an exact hit.
        // Because the offset is applied on both axes, a tolerance of 20 measures a diagonal of
        // about 28 pixels, converted to meters at the current zoom.
        val googleMap = map ?: return 0.0
        val pointA = googleMap.projection.toScreenLocation(latLng)
        val pointB = Point(pointA.x + tolerance, pointA.y + tolerance)
        val latLngB = googleMap.projection.fromScreenLocation(pointB)
        return SphericalUtil.computeDistanceBetween(latLng, latLngB)
    }

    /**
     * True only when a wrapper is stored under the model's local id; other marker fields are not
     * compared.
     */
    override fun isMarkerOnMap(markerModel: MarkerModel): Boolean {
        return hmMarkers[markerModel.localId] != null
    }

    override fun isImageOnMap(imageModel: ImageModel): Boolean {
        return hmImages[imageModel.localId] != null
    }

    override fun isMeasurementOnMap(measurement: Measurement): Boolean {
        return hmMeasurements[measurement.getLocalId()] != null
    }

    /*
     * Wraps a GoogleMap for the app's map controller and tracks every marker, measurement, track and
     * image it has drawn in hash maps keyed by local id. The addAll methods first ask the matching
     * are...OnMap check and return early when it answers true. Otherwise they feed each model from
     * basemapDataModel through addServerObject and call cluster once at the end. The removeAll methods
     * walk an array copy of a map's values, because the single-object remove calls change those maps.
     * Compass mode locks map gestures and swaps the current-location bitmap, and companion helpers
     * handle info window closing and cluster clicks through MapController.
     */

//endregion

    override fun isTrackOnMap(track: Track?): Boolean {
        track ?: return false
        // A track counts as shown when a wrapper is stored under its localId.
        return hmTracks[track.localId] != null
    }

    /**
     * Removes every marker that is not a tree stand; tree stands are handled by
     * removeAllHuntStands.
     */
    override fun removeAllMarkers() {
        var iterator =
            hmMarkers.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val markerWrapper = iterator.next()
            if (!markerWrapper.isTreeStand()) removeMarker(markerWrapper.marker)
        }
    }

    /**
     * The mirror of removeAllMarkers: only tree-stand markers are removed.
     */
    override fun removeAllHuntStands() {
        var iterator =
            hmMarkers.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val markerWrapper = iterator.next()
            if (markerWrapper.isTreeStand()) removeMarker(markerWrapper.marker)
        }
    }

    override fun removeAllImages() {
        val iterator =
            hmImages.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val image = iterator.next()
            removeMarker(image)
        }
    }

    /**
     * Each wrapper is removed through its measurement, so removeMeasurement does the map and shape
     * cleanup.
     */
    override fun removeAllShapes() {
        val iterator =
            hmMeasurements.values.toTypedArray().iterator() // iterate over a copy to
        // avoid a concurrent modification
        // exception
        while (iterator.hasNext()) {
            val measurementWrapper = iterator.next()
            removeMeasurement(measurementWrapper.measurement)
        }
    }

    override fun removeAllTracks() {
        val iterator =
            hmTracks.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val trackWrapper = iterator.next()
            (removeTrack(trackWrapper.track))
        }
    }

    /**
     * Answers whether adding is unnecessary. It returns true when the model gives no list or has
     * no regular markers, or as soon as one regular marker's localId matches a displayed wrapper.
     * Example: model ids 3 and 5 with a wrapper for 5 gives true, so addAllMarkers loads nothing.
     */
    override fun areMarkersOnMap(): Boolean {
        val allMarkers = basemapDataModel.allMarkers ?: return true
        val markers = allMarkers.filter { !it.isHuntStand }

        //we know we can add markers - return as true when no markers exist
        if (markers.isEmpty()
        ) {
            return true
        }

        // Check whether any of the markers is displayed
        for (markerWrapper in hmMarkers.values) {
            for (marker in markers) {
                if (marker.localId == markerWrapper.marker.localId) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * The same check limited to hunt stands.
     */
    override fun areHuntStandsOnMap(): Boolean {
        val markers = basemapDataModel.allMarkers ?: return true
        val huntStands = markers.filter { it.isHuntStand }

        //we know we can add huntStands - return as true when no hunstands exist
        if (huntStands.isEmpty()
        ) {
            return true
        }

        // The scan runs while holding the hmMarkers monitor.
        synchronized(hmMarkers) {
            // Check whether any of the hunt stands is displayed
            for (huntStandWrapper in hmMarkers.values) {
                for (huntStand in huntStands) {
                    if (huntStand.localId == huntStandWrapper.marker.localId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * True when at least one image is shown or the image count is 0. Example: with 10 images in
     * the model and 1 on the map, the result is true, so addAllImages adds nothing.
     */
    override fun areImagesOnMap(): Boolean {

        //we know we can add images - return as true when no images exist
        return ((hmImages
            .isNotEmpty() ||
                basemapDataModel.getImageCount() ==
                0L) == true)
    }

    /**
     * Same rule for shapes: any shown measurement, or a measurement count of 0, gives true.
     */
    override fun areShapesOnMap(): Boolean {

        //we know we can add shapes - return as true when no shapes exist
        return (hmMeasurements
            .isNotEmpty() ||
                basemapDataModel.measurementCount ==
                0L)
    }

    /**
     * Same rule for tracks, using the track count.
     */
    override fun areTracksOnMap(): Boolean {

        //we know we can add tracks - return as true when no tracks exist
        return (hmTracks
            .isNotEmpty() ||
                basemapDataModel.getTrackCount() ==
                0L)
    }

    /**
     * Adds only the markers that are not hunt stands, and re-clusters once after the loop rather
     * than once per marker.
     */
    override fun addAllMarkers() {
        if (areMarkersOnMap()) {
            return
        }
        val markers = basemapDataModel.allMarkers
        if (markers != null) {
            for (markerModel in markers) {
                if (!markerModel.isHuntStand) {
                    addServerObject(markerModel)
                }
            }
        }

        cluster()
    }

    /**
     * Adds only hunt stands, after the same early-return check, then re-clusters once.
     */
    override fun addAllHuntStands() {
        if (areHuntStandsOnMap()) {
            return
        }

        val markers = basemapDataModel.allMarkers
        if (markers != null) {
            for (markerModel in markers) {
                if (markerModel.isHuntStand) {
                    addServerObject(markerModel)
                }
            }
        }

        cluster()
    }

    override fun addAllImages() {
        if (areImagesOnMap()) {
            return
        }
        // Unlike the other addAll methods, the photo list is used without a null check.
        for (imageModel in basemapDataModel.getAllPhotos()) {
            addServerObject(imageModel)
        }
        cluster()
    }

    override fun addAllShapes() {
        if (areShapesOnMap()) {
            return
        }
        val measurements = basemapDataModel.allMeasurements
        if (measurements != null) {
            for (measurement in measurements) {
                addServerObject(measurement)
            }
        }

        cluster()
    }

    override fun addAllTracks() {
        if (areTracksOnMap()) {
            return
        }
        val tracks = basemapDataModel.tracks
        if (tracks != null) {
            for (track in tracks) {
                this.addServerObject(track)
            }
        }

        cluster()
    }

    fun notifyCameraUpdateHybridTileProviders() {
    }

    override fun onLocalDeleteCache() {
    }

    override fun setMapState(mapState: BaseBottomSheetFragment.MapState) {
    }

    override fun isVectorCacheEnabled(): Boolean {
        return basemapDataModel.isVectorCacheEnabled()
    }

    /**
     * The check reads the previous mCompassMode before it is overwritten, so centering at zoom 18
     * happens only on the off-to-on switch.
     */
    override fun setCompassMode(enabled: Boolean) {
        if (enabled && !mCompassMode) { // compass mode just turned on
            centerOnLocation(18f)
        }
        mCompassMode = enabled
        // Rotate, scroll and tilt gestures are turned off, the plain green icon is loaded at
        // 100x100, and the dot is redrawn when a last known location exists.
        if (enabled) {  // lock the map gestures while in compass mode
            mShouldRotateMap = true
            val map = this.map
            map?.let {
                it.uiSettings.isRotateGesturesEnabled = false
                it.uiSettings.isScrollGesturesEnabled = false
                it.uiSettings.isTiltGesturesEnabled = false
            }
            mCurrentLocationMarkerBitmap = ImageUtils.drawableToBitmap(
                ContextCompat.getDrawable(mContext.get()!!, R.drawable.ic_green_location),
                100,
                100
            )
            if (BaseMapLocationService.lastKnownLocation != null) {
                updateGreenDot(BaseMapLocationService.lastKnownLocation)
            }
        }
        // Rotate and tilt follow the map-rotation setting, falling back to true when the context
        // is gone. Scroll is always turned back on, and the default rotation is applied.
        if (!enabled) { // restore the map gestures when leaving compass mode
            mShouldRotateMap = false
            if (map != null) {
                map!!.uiSettings.isRotateGesturesEnabled = mContext.get()?.let {
                    SettingsUtils.getMapRotation(
                        it
                    )
                } ?: true
                map!!.uiSettings.isScrollGesturesEnabled = true
                map!!.uiSettings.isTiltGesturesEnabled = mContext.get()?.let {
                    SettingsUtils.getMapRotation(
                        it
                    )
                } ?: true

                setDefaultRotation()
            }
            // Outside compass mode the dot uses the pointer icon, also drawn at 100x100.
            mCurrentLocationMarkerBitmap = ImageUtils.drawableToBitmap(
                ContextCompat.getDrawable(
                    mContext.get()!!,
                    R.drawable.ic_green_location_pointer
                ), 100, 100
            )
            if (BaseMapLocationService.lastKnownLocation != null) {
                updateGreenDot(BaseMapLocationService.lastKnownLocation)
            }
        }
    }

    /**
     * Registers this wrapper as the map click listener; does nothing while no map is attached.
     */
    override fun setMapClickListener() {
        if (!(map == null)) map!!.setOnMapClickListener(this)
    }


    /**
     * Each touch listener is bound to its button and to this wrapper. The same listener instances
     * go to both the buttons and the new adapter, so the two share their state.
     */
    private fun setInfoWindowListeners(
        editButton: Button, renameButton: Button,
        deleteButton: Button, context: Context,
        mapWrapperLayout: MapWrapperLayout?, infoWindow: ViewGroup
    ): BasemapMarkerInfoWindowAdapter {

        //region MarkerController button listeners
        val editListener = EditInfoWindowListener(editButton, this)
        editButton.setOnTouchListener(editListener)

        val renameListener = RenameInfoWindowListener(renameButton, this)
        renameButton.setOnTouchListener(renameListener)


        val deleteListener = DeleteInfoWindowListener(deleteButton, this)
        deleteButton.setOnTouchListener(deleteListener)

        return BasemapMarkerInfoWindowAdapter(
            context,
            editListener,
            deleteListener,
            renameListener,
            mapWrapperLayout, infoWindow
        )
        //endregion
    }

    override fun zoomToImageOffset(imageModel: ImageModel) {
    }

}
