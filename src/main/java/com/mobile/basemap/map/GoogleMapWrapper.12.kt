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
package com.mobile.basemap.map

import android.content.Context
import android.graphics.Point
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.SpatialReference
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.BaseMapDeepLink
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.shapes.BaseMapCircle
import com.mobile.basemap.libs.shapes.BaseMapPolygon
import com.mobile.basemap.libs.shapes.BasemapLine
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the map's click, camera, polyline, cluster-item and dialog listener at once, so all of
 * these events are routed through this one object and its shared hash maps.
 */
class GoogleMapWrapper internal constructor(ctx: Context, mode: MapController.Mode) : IMapWrapper, OnMapLoadedCallback, OnMapClickListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnPolylineClickListener,
        GoogleMap.OnCameraIdleListener,
        ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    /**
     * When true, onMapClick also hit-tests markers, images and tracks by screen distance instead
     * of going straight to the listener.
     */
    private var mCompassMode: Boolean = false
    private val disposables = CompositeDisposable()
    /**
     * Polygons tested in onMapClick against their outline only, with a pixel tolerance, not
     * against their inside.
     */
    private lateinit var shapes: MutableList<Polygon>
    /**
     * This map and the three below are keyed by local id; the isXOnMap methods read them to report
     * whether an object is shown.
     */
    private lateinit var hmMarkers: HashMap<Long, MarkerWrapper>
    private lateinit var hmImages: HashMap<Long, ImageModel>
    private lateinit var hmTracks: HashMap<Long, TrackWrapper>
    private lateinit var hmMeasurements: HashMap<Long, MeasurementWrapper>
    /**
     * Keyed by vendor id; a key being present is what makes addVendorObjects return early, even
     * while that vendor's server load is still in progress.
     */
    private lateinit var hmVendorObjectsLayers: HashMap<Int?, VendorObjectsLayer?>
    private lateinit var shapeInfoAdapter: BasemapMarkerInfoWindowAdapter
    private var isOnline: Boolean = false
    /**
     * Set by setBaseMapDeepLink and read only in marketing mode; turnOffMarketingMode clears it
     * once it has been handled.
     */
    private var baseMapDeepLink: BaseMapDeepLink? = null
    private var map: GoogleMap? = null
    /**
     * Hidden at the start of every map click, whether or not clicks are enabled.
     */
    private var mCurrentInfoMarker: Marker? = null
    private lateinit var mClusterManager: ClusterManager<BaseMapClusterItem>
    private var mListener: MapController.Listener? = null
    private lateinit var mMode: MapController.Mode

    /**
     * Marks the wrapper as an unclustered vendor item before it enters the cluster manager;
     * addVendorImage follows the same steps for images.
     */
    private fun addVendorMarker(markerWrapper: MarkerWrapper) {
        markerWrapper.setShouldCluster(false)
        markerWrapper.setVendorItem(true)
        mClusterManager.addItem(markerWrapper)
    }

    private fun addVendorImage(imageModel: ImageModel) {
        imageModel.setShouldCluster(false)
        imageModel.setVendorItem(true)
        mClusterManager.addItem(imageModel)
    }

    /**
     * Only the clustering flag is set here; the vendor flag for measurements is set on the
     * Measurement itself by the callers.
     */
    private fun addVendorMeasurement(measurementWrapper: MeasurementWrapper) {
        measurementWrapper.setShouldCluster(false)
        mClusterManager.addItem(measurementWrapper)
    }

    /**
     * As with measurements, the vendor flag for tracks is set by the callers before this runs.
     */
    private fun addVendorTrack(trackWrapper: TrackWrapper) {
        trackWrapper.setShouldCluster(false)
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
                                                markerWrapper.setVendorId(vendorId)
                                                if (addToMap) {
                                                    addVendorMarker(markerWrapper)
                                                }
                                                // The marker goes into the layer even when addToMap
                                                // is false, so it is still cached and can be shown
                                                // later from the cache path.
                                                objectsLayer.addMarker(markerWrapper)
                                            } else if (serverObject is ImageModel) {
                                                objectsLayer.addImage(serverObject)
                                                serverObject.setVendorId(vendorId)
                                                if (addToMap) {
                                                    addVendorImage(serverObject)
                                                }
                                            } else if (serverObject is Measurement) {
                                                // The vendor flag goes on the Measurement model,
                                                // which is also where the cache path of
                                                // addVendorObjects sets it.
                                                serverObject.setVendorItem(true)
                                                val measurementWrapper = MeasurementWrapper(serverObject)
                                                measurementWrapper.setVendorId(vendorId)
                                                if (addToMap) {
                                                    addVendorMeasurement(measurementWrapper)
                                                }
                                                objectsLayer.addMeasurement(measurementWrapper)

                                            } else if (serverObject is Track) {
                                                val trackWrapper = TrackWrapper(serverObject)
                                                trackWrapper.setVendorId(vendorId)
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
                    vendorObjectsLayerFromCache.setVendor(vendor)
                }

                // Registering before the items are added means a repeated call during this loop
                // already sees the key and returns.
                hmVendorObjectsLayers[vendorId] = vendorObjectsLayerFromCache

                for (track in vendorObjectsLayerFromCache.getTracks()) {
                    track.setVendorItem(true)
                    addVendorTrack(track)

                }

                for (measurement in vendorObjectsLayerFromCache.getMeasurements()) {
                    // Cached measurements have their vendor flag and vendor id set again before
                    // they are shown.
                    measurement.getMeasurement().setVendorItem(true)
                    measurement.setVendorId(vendorId)
                    addVendorMeasurement(measurement)
                }

                for (marker in vendorObjectsLayerFromCache.getMarkers()) {
                    addVendorMarker(marker)
                }

                for (image in vendorObjectsLayerFromCache.getPhotos()) {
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
                vendorObjectsLayer.setVendor(vendor)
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
            for (markerWrapper in vendorObjectsLayer.getMarkers()) {
                removeClusterItem(markerWrapper)
            }
            for (imageModel in vendorObjectsLayer.getPhotos()) {
                removeClusterItem(imageModel)
            }
            for (measurementWrapper in vendorObjectsLayer.getMeasurements()) {
                // Measurements and tracks get remove(this) as well as removal from the cluster
                // manager; markers and images only leave the cluster manager.
                measurementWrapper.remove(this)
                removeClusterItem(measurementWrapper)
            }
            for (trackWrapper in vendorObjectsLayer.getTracks()) {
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
            val layer = basemapDataModel.getLayerById(baseMapDeepLink!!.getLayerId().toString())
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

            if (baseMapDeepLink?.getParamData() != null) {
                try {
                    // The link's parameter data is a JSON object whose "layers" array holds
                    // integer layer ids.
                    val bundle = JSONObject(baseMapDeepLink!!.getParamData()!!)
                    val layers = bundle.getJSONArray("layers")
                    for (index in 0 until layers.length()) {
                        val pLayer = basemapDataModel.getLayerById(layers.getInt(index).toString())
                        if (pLayer != null) {
                            // Basemap layers are left alone; any other listed layer has its active
                            // flag flipped, and one that ends up inactive is turned off. For
                            // example, a layer active before the link was handled becomes inactive
                            // and is removed.
                            if(!pLayer.isBasemap()) {
                                pLayer.setActive(!pLayer.isActive());
                                if (!pLayer.isActive()) {
                                    turnOffLayer(pLayer);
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
            val layer = basemapDataModel.getLayerById(baseMapDeepLink!!.getLayerId().toString())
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
            layer = basemapDataModel.getLayerById(baseMapDeepLink!!.getLayerId().toString())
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
                GeometryEngine.buffer(point, DistanceUtil.calculateMilesToMeters(distance)),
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
                if (trackWrapper.getPolyLine()?.points != null) {
                    val polyline = trackWrapper.getPolyLine()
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
        return hmMarkers[markerModel.getLocalId()] != null
    }

    override fun isImageOnMap(imageModel: ImageModel): Boolean {
        return hmImages[imageModel.getLocalId()] != null
    }

    override fun isMeasurementOnMap(measurement: Measurement): Boolean {
        return hmMeasurements[measurement.getLocalId()] != null
    }
}
