/*
 * Wraps a GoogleMap for the app: it draws boundary and cached-map outlines, moves the camera to
 * boundaries or cache extents, keeps a compass view in step with the map's bearing, and routes
 * taps on shapes to listeners. Camera move and idle events update the compass and cached zoom and
 * visible region, then forward to the registered ICameraUpdateListener. Every drawn outline goes
 * into the shared shapes list that getPolygons exposes. Shape taps are routed by the object held
 * in each shape's tag, so drawing code must set the tag that the click handlers expect. Methods
 * that touch the map do nothing until a map is present.
 */
package com.mobile.basemap.map

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.VisibleRegion
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.utils.IntersectionUtil
import com.mobile.basemap.utils.SettingsUtils
import java.lang.ref.WeakReference

// This excerpt holds the map's camera, compass, polygon and click handling.
// Members used here but declared in other parts of the class:
//   internal val mSessionManager: SessionManager
//   internal val basemapDataModel: BasemapDataModel
//   fun getContext(): WeakReference<Context>
//   private fun handleMeasurementClusterItemClick(measurementWrapper: MeasurementWrapper?)
//   private fun handleMeasurementClick(measurement: Measurement?)
//   private fun cachedBaseMapIsAlreadyVisible(cachedBasemap: CachedBasemap): Boolean
//   fun cluster()
class GoogleMapWrapper : IMapWrapper, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraMoveListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnCameraIdleListener,
    ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>, GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    /**
     * Holds a reference to the home activity
     */
    lateinit var mActivity: Activity
    private lateinit var mContext: WeakReference<Context>

    /**
     * Receives cache and track taps; while null, those taps are dropped.
     */
    private var mListener: MapController.Listener? = null
    /**
     * While true, setPositionForCompass leaves the compass view alone.
     */
    private var mCompassMode: Boolean = false
    private var mIvCompass: View? = null

    private var groundOverlay: GroundOverlay? = null
    private var map: GoogleMap? = null
    /**
     * Only the first entry is used, as the target of the zoom in onMapLoaded.
     */
    private var mMapBoundaries: List<MapBoundary>? = null
    /**
     * Set to true just before each animated camera move started here.
     */
    private var isCameraIsAnimating: Boolean = false
    /**
     * Updated on every camera move, so after the first move it holds the current zoom.
     */
    private var previousZoomLevel: Float? = null
    private var mCurrentZoom: Float = 0f
    private var mVisibleRegion: VisibleRegion? = null
    private var listener: ICameraUpdateListener? = null
    /**
     * Keyed by vendor id; onPolylineClick looks up a vendor track's layer here to find its Vendor.
     */
    private var hmVendorObjectsLayers: HashMap<Int, VendorObjectsLayer> = hashMapOf()
    /**
     * Every boundary and cached-map outline drawn here, in order of drawing; getPolygons hands out
     * this same list.
     */
    private val shapes: MutableList<Polygon> = ArrayList()

    internal var mMapObjectsActionListener: IMapObjectsActionsListener? = null

    /**
     * Callbacks for actions on map objects; this part of the class calls only onVendorObjectClick.
     */
    interface IMapObjectsActionsListener {
        fun closeMarketingMode(error: String)
        fun onEditMeasurement(measurement: Measurement)
        fun onRenameMeasurement(measurement: Measurement)
        fun onDeleteMarker(markerModel: BaseMapClusterItem)
        fun onEditMarker(markerModel: BaseMapClusterItem)
        fun onAddMarker()
        fun delete(uri: Uri)
        fun setCenterOnLocationButton(state: Boolean)
        fun onMarkerClick(clusterItem: BaseMapClusterItem)
        fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor?)
        fun setLayerName(layerName: String)
        fun checkIfNoConnectionAndCacheAvailable()
        fun getPastGearDrop(): GearDropModel
        fun getMarkerTypes(listener: BasemapAPI.Listener)
    }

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
    private fun addCachedMapPolygons(cachedBasemaps: Array<CachedBasemap?>?) {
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
        val far_left =
            map!!.projection.visibleRegion.farLeft
        val near_left =
            map!!.projection.visibleRegion.nearLeft
        val center =
            map!!.cameraPosition.zoom
        val middle_latitude =
            Math.abs(far_left.latitude - near_left.latitude.toFloat())
        return 2 * Math.PI * 6378137 * Math.cos(middle_latitude * Math.PI / 180) / (256 * Math.pow(
            2.0,
            center.toDouble()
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

        isCameraIsAnimating = true
        val padding =
            MapController.getLatLngBoundsPadding(
                mContext.get()!!,
                0.2f
            )
        val mBuilder = LatLngBounds.builder()

        // LatLngBounds.Builder.build throws when nothing was included, so the camera only moves if
        // at least one cache contributed corners.
        var latLngDataFound = false

        for (cachedBasemap in cachedBasemaps) {
            // skip caches without complete bounds
            if (cachedBasemap.visibleRegion!!.latLngBounds.northeast == null || cachedBasemap.visibleRegion!!.latLngBounds.southwest == null)
                continue

            mBuilder.include(cachedBasemap.visibleRegion!!.latLngBounds.northeast)
            mBuilder.include(cachedBasemap.visibleRegion!!.latLngBounds.southwest)
            latLngDataFound = true
        }

        if (latLngDataFound) {
            // Any exception from building or starting the update is printed, and the camera stays
            // where it was.
            try {
                map?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(mBuilder.build(), padding),
                    500,
                    this
                )
            } catch (exception: Exception) {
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
            if (trackWrapper != null && trackWrapper.isVendorItem) {
                val layer = hmVendorObjectsLayers[trackWrapper.vendorId]
                // A vendor track whose vendorId has no layer in hmVendorObjectsLayers is ignored.
                if (layer != null) {
                    mMapObjectsActionListener?.onVendorObjectClick(
                        trackWrapper as BaseMapClusterItem,
                        layer.vendor
                    )
                }
            } else {
                // Clears the tracking-started-from-feed flag before the track listener is told of
                // the tap.
                mSessionManager.updateTrackingStartedFromFeed(false)
                mListener?.onTrackClickListener(polyline.tag as TrackWrapper?)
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

    override fun setCameraUpdateListener(listener: ICameraUpdateListener) {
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
}
