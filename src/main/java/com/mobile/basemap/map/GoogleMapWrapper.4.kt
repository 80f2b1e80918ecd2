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
package com.mobile.basemap.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.maps.android.clustering.ClusterManager
import com.mapbox.mapboxsdk.Mapbox
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Segment
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.tiles.Layer
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * The wrapper is its own listener for map load, click, camera, polyline, cluster-item and
 * animation-completion events and for the delete confirmation dialog, so all of these arrive in
 * one object that also holds the map state below.
 */
class GoogleMapWrapper : IMapWrapper, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraMoveListener, GoogleMap.OnPolylineClickListener,
    GoogleMap.OnCameraIdleListener, ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    //region properties
    private var map: GoogleMap? = null
    /**
     * Values may be null, so removeMapboxLayers removes each one with a safe call before clearing
     * the map.
     */
    private val mMapboxProviderHashMap: HashMap<String, IMapBoxTileProvider?> = HashMap()
    /**
     * The context is held weakly, and every method that needs it checks get() first and does
     * nothing when it returns null.
     */
    private val mContext: WeakReference<Context> = WeakReference(null)
    private lateinit var locationManager: LocationManager
    private var listener: ICameraUpdateListener?= null
    private var mCurrentPolyline: Polyline?= null
    /**
     * getZoomToLocation shifts by a quarter of this value, so while it is 0 the track offset has
     * no effect.
     */
    private var mScreenHeight: Int = 0
    /**
     * Set to false only by goOffline when it receives a non-empty array, and set to true by
     * goOnline.
     */
    private var isOnline: Boolean = false
    private var mMapBoundaries: List<MapBoundary>?= null
    private var mCurrentMapBoundary: MapBoundary?= null
    private var mCachedMaps: List<CachedBasemap>?= null
    /**
     * Both provider maps are emptied together by removeImageProviders, after each provider has
     * been removed from the map.
     */
    private val mLayerOverlaysProviderHashMap: HashMap<String, ImageProvider> = HashMap()
    private val mImageProviderHashMap: HashMap<String, ImageProvider> = HashMap()
    /**
     * Keyed by vendor id; goOnline removes the objects of every key held here.
     */
    private var hmVendorObjectsLayers: HashMap<Int, VendorObjectsLayer> = HashMap()
    /**
     * Replaced on each goOffline and removed in goOnline, so at most one offline overlay is
     * tracked at a time.
     */
    private var mCurrentCacheOverlay: OfflineAreaTileOverlay?= null
    private var mListener: MapController.Listener? = null
    private var mMode: MapController.Mode? = null
    /**
     * Holds every winning marker ever added, while mGearDropWinningMarker keeps only the latest,
     * so removal must go through this list.
     */
    private var winningGearDropMarkerLocation: MutableList<Marker?> = mutableListOf()
    private var mGearDropWinningMarker: Marker? = null
    /**
     * While true, each location update moves the camera to the new fix; setMap turns it off.
     */
    private var mLockOnMyLocation: Boolean = false
    private var mLocationMarker: Marker?= null
    private var mAccuracyCircle: Circle?= null
    /**
     * While true, location-lock recentring and the idle notification in onResume are skipped, so
     * they do not interrupt a running camera animation.
     */
    private var isCameraIsAnimating: Boolean = false
    /**
     * Ordered longitude, latitude and then an optional altitude.
     */
    private var mCurrentLocation: DoubleArray?= null
    private var goToMarker: IBasemapObject? = null
    private var mCurrentLocationMarkerBitmap: Bitmap? = null

    private var track: Track? = null
    private var unitPolygons: MutableList<Polygon> = mutableListOf()
    /**
     * When true, getZoomToLocation moves camera targets down by a quarter of the screen height.
     */
    private var zoomToTrackScreenOffset: Boolean = false
    private var mMapObjectsActionListener: IMapObjectsActionsListener? = null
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

    override fun latLngFromScreenLocation(point: Point): LatLng? {
        // Returns null until a map is set. Otherwise the current camera projection converts the
        // screen pixel to coordinates.
        return map?.projection?.fromScreenLocation(point)
    }

    //region IMapWrapper methods
    override fun getMode(): MapController.Mode? {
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
                                latLng: LatLng,
                                cachedBasemaps: Array<CachedBasemap>,
                                shapeFiles: ArrayList<Array<Any>>
                            ) {
                                mListener?.onOfflineLayerClick(latLng, offlineAreas, shapeFiles)
                            }

                            override fun findFeaturesNearBy(
                                latLng: LatLng,
                                zoom: Double,
                                cachedBasemaps: Array<out CachedBasemap>,
                                vectorOverlays: Array<out com.mobile.basemap.libs.maps.tiles.Layer>,
                                styleUrl: String,
                                shapeFiles: ArrayList<Array<out Any>>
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
        for (mGearDropWinningMarker in winningGearDropMarkerLocation) {
            mGearDropWinningMarker?.remove()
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

    override fun setCurrentLocation(currentLocation: Location) {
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
                return locationManager.getLastKnownLocation(
                    LocationManager.GPS_PROVIDER
                )
            }

        }
        return null
    }

    //endregion

    interface IMapObjectsActionsListener {
        /**
         * setMap calls this with false whenever it releases the location lock.
         */
        fun setCenterOnLocationButton(state: Boolean)
        fun onEditMarker(markerModel: BaseMapClusterItem)
        fun onAddMarker()
        fun closeMarketingMode(error: String)
        fun onMarkerClick(clusterItem: BaseMapClusterItem)
        fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor)
        fun setLayerName(layerName: String)
        fun getMarkerTypes(listener: BasemapAPI.Listener)
        fun onDeleteMarker(markerModel: BaseMapClusterItem)
        fun delete(uri: Uri)
        fun onEditMeasurement(measurement: Measurement)
        fun onRenameMeasurement(measurement: Measurement)
        fun getPastGearDrop(): GearDropModel
        fun checkIfNoConnectionAndCacheAvailable()
    }
}
