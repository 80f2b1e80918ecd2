/*
 * Acts as a process-wide facade that forwards map commands from the rest of the app to whichever
 * IMapWrapper was last installed with setMapController. When no wrapper is installed, every call
 * does nothing, and queries fall back to null, false, true or DEFAULT_ZOOM depending on the
 * method. Besides forwarding, it keeps some state of its own: click-gating flags read and reset by
 * getClickEnabled, the last NMEA altitude, the last coordinates seen by hasLocationChanged, and
 * the Listener that supplies heading and receives location, altitude, cache and gear drop events.
 * Location updates arrive by local broadcast between onResume and onPause, then go to the listener
 * and on to the map with a heading. The expected order is setMapController, then setListener, then
 * onResume/onPause pairs, and finally onDestroy, which drops both the map and the listener.
 */
package com.mobile.basemap.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Point
import android.location.Location
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.GoogleMap.CancelableCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.VisibleRegion
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.IServerObject
import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.BaseMapDeepLink
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.LayerFeature
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.firebase.GearDropUnlockFirebaseMessage
import com.mobile.basemap.firebase.IFireBaseMessage
import com.mobile.basemap.firebase.INotification
import com.mobile.basemap.firebase.OfflineCacheFireBaseMessage
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.SnapShotListener
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.shapes.IShape

/**
 * Because this is a Kotlin object, every field is shared by the whole process, so the installed
 * wrapper and listener outlive any single screen until onDestroy clears them.
 */
object MapController {

    /**
     * Backing value for isTesting, stored here so it can still be read when no wrapper is
     * installed.
     */
    private var mTesting: Boolean = false
    /**
     * Starts at 0.0, so through setNmeaAltitude the first nonzero reading notifies the listener,
     * but a first reading of exactly 0.0 does not.
     */
    private var nmeaAltitude = 0.0
    /**
     * Master switch: when false, getClickEnabled returns false before it reads or resets any other
     * flag.
     */
    var clickEnabled: Boolean = true
        @JvmName("isClickEnabledFlag") get
        @JvmName("setClickEnabledFlag") set
    /**
     * Armed by getClickEnabled when a click only closes an info window, so that the following
     * click is let through.
     */
    private var infoWindowOpenedClick: Boolean = false

    /**
     * Cleared by getClickEnabled whenever it lets a click through.
     */
    var isDisplayingImage = false

    var currentMarketingBasemap : String? = null

    var clickedClusterItem: BaseMapClusterItem? = null

    /**
     * While true, the next click that passes the blocking checks in getClickEnabled closes the
     * window instead of acting on the map.
     */
    var isInfoWindowShown: Boolean = false

    /**
     * Any click is refused while this is true, and getClickEnabled also resets it whenever it
     * clears the info window state.
     */
    var isCacheWindowShown: Boolean = false

    /**
     * While true, getClickEnabled returns false and leaves every other flag untouched.
     */
    var isWindCheckShown: Boolean = false

    var activeInfoWindowClusterItem: BaseMapClusterItem? = null

    var lastCameraPosition: CameraPosition? = null

    /**
     * Modes available to the app when viewing map content.
     */
    enum class Mode {
        /**
         * Returned by the mode property when no wrapper is installed.
         */
        ONLINE,
        CACHE,
        GEARDROP,
        /**
         * Entered only through setMarketingMode, and only when the deep link carries a latitude, a
         * longitude and a layer id.
         */
        MARKETING
    }

    fun setClickEnabled(clickEnabled: Boolean) {
        this.clickEnabled = clickEnabled
    }

    /**
     * A query with side effects, so call it once per click. The hard blocks (master switch, wind
     * check, cache window, the listener's create fragment) return false without changing state.
     * After them runs a two-click cycle. For example, with an info window shown: click 1 clears
     * the window flags, arms infoWindowOpenedClick and returns false; click 2 finds it armed,
     * disarms it and returns true; click 3 returns true as an ordinary click. Calling this twice
     * for one tap would move the cycle on twice.
     */
    fun getClickEnabled(): Boolean {
        if(!this.clickEnabled) { return this.clickEnabled }
        if(isWindCheckShown) { return false }
        if(isCacheWindowShown) { return false }
        // A null listener counts as not showing, because a null compared with true is false.
        if(listener?.showingCreateFragment() == true) { return false }

        // Second step of the cycle: the click after the one that closed the info window is allowed
        // and resets all window and image flags.
        if(this.infoWindowOpenedClick) {
            this.isCacheWindowShown = false
            this.isInfoWindowShown = false
            this.infoWindowOpenedClick = false
            this.isDisplayingImage = false
            return true
        }

        // First step of the cycle: this click is used up closing the info window, and the next one
        // is armed to go through.
        if(this.isInfoWindowShown) {
            this.isCacheWindowShown = false
            this.isInfoWindowShown = false
            this.infoWindowOpenedClick = true
            return false
        }

        // Ordinary click with no window involved.
        isDisplayingImage = false
        return true
    }

    fun centerOnMarker(imageModel: ImageModel?) {
        mCurrentMap?.centerOnMarker(imageModel)
    }

    /**
     * Mutable, and used both as the fallback in currentZoomLevel and as the minimum zoom in the
     * two-argument centerCameraOnLocationDefaultZoom, so changing it affects all of these at once.
     */
    var DEFAULT_ZOOM = 16

    /**
     * Written by both googleMapType and toggleOfflineBasemap, so the getter reports the last id
     * passed to either one, even if no map was installed at the time.
     */
    private var mapTypeId: Int = 0

    /**
     * The getter returns the cached id rather than asking the wrapper; the setter caches the id
     * first and then forwards it.
     */
    var googleMapType: Int
        get() {
            return mapTypeId
        }
        set(googleMapTypeId) {
            this.mapTypeId = googleMapTypeId
            mCurrentMap?.setGoogleMapType(googleMapTypeId)
        }

    /**
     * animationTime defaults to 200 when omitted; the value is passed to the wrapper as given.
     */
    fun setZoom(zoom : Float, animated : Boolean, animationTime : Int = 200){
        mCurrentMap?.setZoom(zoom, animated, animationTime)
    }

    fun setZoom(zoom: Float) {
        mCurrentMap?.setZoom(zoom)
    }

    fun setMinZoomPreference(zoom: Float) {
        mCurrentMap?.setMinZoomPreference(zoom)
    }

    fun setMaxZoomPreference(zoom: Float) {
        mCurrentMap?.setMaxZoomPreference(zoom)
    }

    fun centerOnLocation(zoomLevel: Int) {
        mCurrentMap?.centerOnLocation(zoomLevel.toFloat())
    }

    /**
     * Last coordinates accepted by hasLocationChanged. Both start at 0.0, so a first check of
     * exactly (0.0, 0.0) reports no change.
     */
    private var prevLatitude: Double = 0.0
    private var prevLongitude: Double = 0.0

    fun updateHeading(heading : Float){
        mCurrentMap?.updateHeading(heading)
    }

    fun startNewTrack(track: Track?) {
        track?.let { mCurrentMap?.startNewTrack(it) }
    }

    fun removeTrack(track: Track?) {
        mCurrentMap?.removeTrack(track)
    }

    fun stopTracking() {
        mCurrentMap?.stopTracking()
    }

    fun lockOnMyLocation(lockOnMyLocation : Boolean){
        mCurrentMap?.setLockOnMyLocation(lockOnMyLocation)
    }

    /**
     * A null array is dropped here and never reaches the wrapper.
     */
    fun setElevationProfileLocation(location : DoubleArray?) {
        if (location != null) {
            mCurrentMap?.setElevationProfileLocation(location)
        }
    }

    /**
     * The setter stores the flag and forwards it to the current wrapper only; a wrapper installed
     * later is not sent the stored value from here.
     */
    var isTesting: Boolean
        get() = mTesting
        set(testing) {
            this.mTesting = testing
            mCurrentMap?.setTesting(testing)
        }

    fun resumeTrack(track : Track, reloadGeometry : Boolean){

        mCurrentMap?.resumeTrack(track, reloadGeometry)

    }

    fun zoomToTrack(track : Track?) {
        mCurrentMap?.zoomToTrack(track)
    }

    /**
     * Returns the bounds the wrapper reports for the added features, or null when no wrapper is
     * installed.
     */
    fun addPolygons(layerFeatureResponses: LayerFeature): LatLngBounds? {
        return mCurrentMap?.addPolygons(layerFeatureResponses)
    }

    fun addLandownerPolygon(polygon: ArrayList<LatLng>): LatLngBounds? {
        return mCurrentMap?.addLandownerPolygon(polygon)
    }

    /**
     * True only between setMapController and onDestroy.
     */
    val isInitialized: Boolean
        get() = mCurrentMap != null

    /**
     * The wrapper is torn down before the references are dropped. The listener is cleared as well,
     * so setListener must be called again after a new wrapper is installed. Cached values such as
     * mapTypeId, the click flags and the altitude are kept.
     */
    fun onDestroy() {
        mCurrentMap?.onDestory()
        mCurrentMap = null
        listener = null
    }

    /**
     * Shares the mapTypeId cache with googleMapType, so googleMapType returns this basemap id
     * afterwards.
     */
    fun toggleOfflineBasemap(basemapTypeId: Int) {
        this.mapTypeId = basemapTypeId
        mCurrentMap?.toggleOfflineBasemap(basemapTypeId)
    }

    fun startShapeBuild(polygon: IShape) {
        mCurrentMap?.startShapeBuild(polygon)
    }

    fun zoomTo(shape: IShape, cancelableCallback: CancelableCallback?) {
        mCurrentMap?.zoomTo(shape, cancelableCallback)
    }

    fun zoomTo(track: Track, cancelableCallback: CancelableCallback) {
        mCurrentMap?.zoomTo(track, cancelableCallback)
    }

    fun setMeasurementName(measurement: Measurement) {
        mCurrentMap?.setMeasurementName(measurement)
    }

    fun reinitCameraListener() {
        mCurrentMap?.reinitCameraListener()
    }

    fun centerOn(item: Measurement?) {
        mCurrentMap?.centerOn(item)
    }

    fun centerOn(item: CachedBasemap?) {
        mCurrentMap?.centerOn(item)
    }

    fun addServerObject(dirtyServerObject: IServerObject?) {
        mCurrentMap?.addServerObject(dirtyServerObject)
    }

    fun removeServerObject(dirtyServerObject: IServerObject) {
        mCurrentMap?.removeServerObject(dirtyServerObject)
    }

    fun updateServerObject(dirtyServerObject: IServerObject?) {
        mCurrentMap?.updateServerObject(dirtyServerObject)
    }

    fun removeMeasurement(measurement: Measurement) {
        mCurrentMap?.removeMeasurement(measurement)
    }

    fun clickMeasurement(measurementWrapper: MeasurementWrapper?) {
        mCurrentMap?.clickMeasurement(measurementWrapper)
    }

    fun setCurrentShapeColor(color: String) {
        mCurrentMap?.setCurrentShapeColor(color)
    }

    fun clearMap() {
        mCurrentMap?.clearMap()
    }

    fun addWinningLocationMarker(gearDropModel: GearDropModel, image: Bitmap) {
        mCurrentMap?.addWinningLocationMarker(gearDropModel, image)
    }

    fun removeWinningGearDropLocation() {
        mCurrentMap?.removeWinningGearDropLocation()
    }

    fun addMeasurementToCluster(measurement: Measurement) {
        mCurrentMap?.addMeasurementToCluster(measurement)
    }

    fun getCurrentPolyline(): Polyline? {
        return mCurrentMap?.getCurrentPolyline()
    }

    fun removeUnitPolygons() {
        mCurrentMap?.removeUnitPolygons()
    }

    fun toggleOfflineLayer(layer: Layer) {
        mCurrentMap?.toggleOfflineLayer(layer)
    }

    fun setZoomToTrackScreenOffset(zoomToTrackScreenOffset: Boolean) {
        mCurrentMap?.setZoomToTrackScreenOffset(zoomToTrackScreenOffset)
    }

    fun updateRealTimeLocation(firebasemessage: IFireBaseMessage) {
        mCurrentMap?.updateRealTimeLocation(firebasemessage)
    }

    /**
     * Goes to the listener rather than the map, so it is dropped when no listener is set.
     */
    fun gearDropUnlocked(firebasemessage: GearDropUnlockFirebaseMessage) {
        listener?.gearDropUnlocked(firebasemessage)
    }

    fun addRealTimeLocations(baseMapUsers: ArrayList<BaseMapUser>?) {
        mCurrentMap?.addRealTimeLocations(baseMapUsers)
    }

    fun addOfflineMapBoundaries(cachedBasemaps : ArrayList<CachedBasemap>?, useInterSection : Boolean){
        mCurrentMap?.addOfflineCacheBoundaries(cachedBasemaps, useInterSection)
    }

    /**
     * A null cache is ignored here, whereas removeCacheMapBoxPolygon passes null on to the
     * wrapper.
     */
    fun removeOfflineCacheBoundary(cache: CachedBasemap?){
        if(cache != null){
            mCurrentMap?.removeCacheMapBoxPolygon(cache)
        }
    }

    fun removeElevationProfileMarker()
    {
        mCurrentMap?.removeElevationProfileMarker()
    }

    /**
     * A null marker returns early and never reaches the wrapper.
     */
    fun updateMarkerOnMap(marker : MarkerModel?){
        if(marker == null) return
        mCurrentMap?.updateMarkerOnMap(marker)
    }

    /**
     * Returns the Double the wrapper computes, or null when no wrapper is installed.
     */
    fun startGoTo(activeMarkerWrapper: IBasemapObject): Double? {
        return mCurrentMap?.startGoTo(activeMarkerWrapper)
    }

    fun stopGoTo() {
        mCurrentMap?.stopGoTo()
    }

    /**
     * Reports false when no wrapper is installed.
     */
    fun goToInProgress(): Boolean
    {
        return mCurrentMap?.goToInProgress() ?: false
    }

    fun removeProfilePinForUser(baseMapUser : BaseMapUser)
    {
        mCurrentMap?.removeProfilePinForUser(baseMapUser)
    }

    fun shouldResumePosition(shouldResumePosition : Boolean)
    {
        mCurrentMap?.setShouldResumePosition(shouldResumePosition)
    }

    fun setUpLocationSharing(setup : Boolean)
    {
        mCurrentMap?.setupLocationSharing(setup)
    }

    fun setUpLocationSharingForUser(setup : Boolean, baseMapUser: BaseMapUser)
    {
        mCurrentMap?.setupLocationSharingForUser(setup, baseMapUser)
    }

    fun updateRealTimeLocation(notification : INotification)
    {
        mCurrentMap?.updateRealTimeLocation(notification)
    }

    fun getLatLngBndsForSearching(): LatLngBounds?
    {
        return mCurrentMap?.getLatLngBndsForSearching()
    }

    /**
     * A null viewport is ignored rather than forwarded.
     */
    fun zoomTo(viewport : LatLngBounds?){
        if(viewport == null){
            return
        }

        mCurrentMap?.zoomTo(viewport)
    }

    fun addSearchResultMarker(searchResultPin : LatLng?)
    {
        mCurrentMap?.addSearchResultMarker(searchResultPin)
    }

    fun removeSearchResultsMarker()
    {
        mCurrentMap?.removeSearchResultsMarker()
    }

    fun addOutfitterLocationMarker(outFittersPin : LatLng)
    {
        mCurrentMap?.addOutfitterLocationMarker(outFittersPin)
    }

    fun removeOutfitterLocationMarker()
    {
        mCurrentMap?.removeOutfitterLocationMarker()
    }

    fun zoomTo(baseMapUser: BaseMapUser?, cancelableCallback: CancelableCallback?) {
        mCurrentMap?.zoomTo(baseMapUser, cancelableCallback)
    }

    fun invalidateLayers() {
        mCurrentMap?.invalidateLayers()
    }

    fun validateBaseMapType(){
        mCurrentMap?.validateBaseMapType()
    }

    fun resumeLayer(layer: Layer?) {
        mCurrentMap?.resumeLayer(layer)
    }

    fun pauseLayer(layer: Layer?) {
        mCurrentMap?.pauseLayer(layer)
    }

    fun resumeTileProviders() {
        mCurrentMap?.resumeTileProviders()
    }

    fun turnOnLayer(layer: Layer) {
        mCurrentMap?.turnOnLayer(layer)
    }

    fun turnOffLayer(layer: Layer) {
        mCurrentMap?.turnOffLayer(layer)
    }

    fun filterOutLayers(layer: Layer) {
        mCurrentMap?.filterOutLayers(layer)
    }

    fun setBaseMapOptionType(basemapOptionTypeId: Int) {
        mCurrentMap?.setBaseMapOptionType(basemapOptionTypeId)
    }

    fun removeContent() {
        mCurrentMap?.removeMapContent()
    }

    fun removeGearDropContent() {
        mCurrentMap?.removeGearDropContent()
    }

    fun removeCachedMapContent() {
        mCurrentMap?.removeCachedMapContent()
    }

    fun removeCachedMapContent(useIntersection: Boolean) {
        mCurrentMap?.removeCachedMapContent(useIntersection)
    }

    fun zoomToLog(baseMapObject: IBasemapObject, title: String?, measurement : Measurement) {
        mCurrentMap?.zoomToLog(baseMapObject, title, measurement)
    }

    fun removeCurrentLogItem() {
        mCurrentMap?.removeCurrentLogItem()
    }

    /**
     * The single wrapper that every forwarding method goes through; null before setMapController
     * and after onDestroy.
     */
    private var mCurrentMap: IMapWrapper? = null

    /**
     * A typed view of the same wrapper. It is null both when none is installed and when the
     * installed wrapper is another IMapWrapper implementation.
     */
    val map: GoogleMapWrapper?
        get() = mCurrentMap as? GoogleMapWrapper

    /**
     * Call forms of properties of this object, for the callers that use getter/setter syntax.
     */
    @JvmName("getMapCall") fun getMap(): GoogleMapWrapper? = map
    @JvmName("isInitializedCall") fun isInitialized(): Boolean = isInitialized
    @JvmName("getCurrentZoomLevelCall") fun getCurrentZoomLevel(): Float = currentZoomLevel
    @JvmName("setInfoWindowShownCall") fun setInfoWindowShown(shown: Boolean) { isInfoWindowShown = shown }
    @JvmName("setCacheWindowShownCall") fun setCacheWindowShown(shown: Boolean) { isCacheWindowShown = shown }
    @JvmName("setWindCheckShownCall") fun setWindCheckShown(shown: Boolean) { isWindCheckShown = shown }
    @JvmName("setActiveInfoWindowClusterItemCall") fun setActiveInfoWindowClusterItem(item: BaseMapClusterItem?) { activeInfoWindowClusterItem = item }

    /**
     * Destroys the previous wrapper before replacing it, so only one is ever held; passing the
     * already-installed instance would destroy it first. The listener is not moved onto the new
     * wrapper, because mapListener is assigned only in setListener.
     */
    fun setMapController(mapController: IMapWrapper) {
        mCurrentMap?.onDestory()
        this.mCurrentMap = mapController
    }

    fun centerOnLocation(location: LatLng?, shouldZoom: Boolean) {
        mCurrentMap?.centerOnLocation(location, shouldZoom)
    }

    fun setMode(mode: Mode, hasPro: Boolean, gearDropLayerId: Int) {
        mCurrentMap?.setMode(mode, hasPro, gearDropLayerId)
    }

    /**
     * Unlike setMode, this uses the four-argument wrapper call, so the caller chooses whether to
     * zoom to the gear drop extent.
     */
    fun setGearDropMode(hasPro: Boolean, gearDropLayerId: Int, zoomToExtent: Boolean){
        mCurrentMap?.setMode(Mode.GEARDROP, hasPro, gearDropLayerId, zoomToExtent)
    }

    fun continueToSetGearDropMode( layer: Layer, zoomToExtent: Boolean){
        mCurrentMap?.continueToSetGearDropMode(layer, zoomToExtent);
    }

    /**
     * Reports ONLINE when no wrapper is installed.
     */
    val mode: Mode
        get() {
            return mCurrentMap?.getMode() ?: Mode.ONLINE
        }

    /**
     * Assigned only through setListener, and only while a wrapper is installed; onDestroy clears
     * it.
     */
    private var listener: Listener? = null
    /**
     * The comparison runs before the store, so repeated equal readings notify only once. For
     * example, with 120.0 stored, another 120.0 sends no callback, and 121.5 calls
     * onAltitudeChanged(121.5) and is then stored.
     */
    fun setNmeaAltitude(nmeaAltitude: Double) {
        if (this.nmeaAltitude != nmeaAltitude) {
            listener?.onAltitudeChanged(nmeaAltitude)
        }
        this.nmeaAltitude = nmeaAltitude
    }

    fun getNmeaAltitude(): Double {
        return nmeaAltitude
    }

    fun removeOfflineCacheLabels() {
        mCurrentMap?.removeOfflineCacheLabels()
    }

    fun screenShot(listener: SnapShotListener) {
        mCurrentMap?.snapShot(listener)
    }

    /**
     * Registers the receiver before resuming the map. Each onResume needs a matching onPause, or
     * the receiver keeps receiving updates.
     */
    fun onResume(context: Context) {
        // Register Broadcast Location Receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(mLocationBroadcastReceiver,
                IntentFilter("action_location_update"))

        mCurrentMap?.onResume()
    }

    /**
     * Only unregisters the receiver; the wrapper itself is not paused here.
     */
    fun onPause(context: Context) {
        // Unregister Broadcast Location Receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mLocationBroadcastReceiver)
    }

    private val firstUpdate = true

    /**
     * For each matching broadcast, the altitude is applied through setNmeaAltitude before
     * onLocationChanged stores it again. This order matters: if the two were reversed, the
     * comparison in setNmeaAltitude would always see an equal value and never notify the listener.
     */
    private val mLocationBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ((intent.action != null) && (intent.action == "action_location_update")) {
                // A missing location extra gives null, and then the whole update, altitude
                // included, is skipped.
                val location = intent.getParcelableExtra<Location>("arg_location")
                if (location != null) {
                    // When the broadcast carries no separate altitude, the Location's own altitude
                    // is used.
                    val altitude = intent.getDoubleExtra("arg_altitude", location.altitude)
                    setNmeaAltitude(altitude)
                    onLocationChanged(location, altitude)
                }
            }
        }
    }

    fun latLngFromScreenLocation(point: Point): LatLng? {
        return mCurrentMap?.latLngFromScreenLocation(point)
    }

    fun saveMap(callback: IMapSaveListener) {
        mCurrentMap?.saveMap(callback)
    }

    fun setMap(map: MapBoundary) {
        mCurrentMap?.setMap(map)
    }

    fun add(mapBoundaries: List<MapBoundary>?, mapBoundaryTileInfos: List<CachedBasemap>?) {
        mCurrentMap?.add(mapBoundaries, mapBoundaryTileInfos)
    }

    fun add(baseMapTileInfo: CachedBasemap) {
        mCurrentMap?.add(baseMapTileInfo)
    }

    fun add(baseMapTileInfo: CachedBasemap, zoomToCachedMap: Boolean) {
        mCurrentMap?.add(baseMapTileInfo, zoomToCachedMap)
    }

    fun goOffline(offlineCaches: Array<CachedBasemap>) {
        mCurrentMap?.goOffline(offlineCaches)
    }

    fun goOnline(hasPro: Boolean) {
        mCurrentMap?.goOnline(hasPro)
    }

    /**
     * When no wrapper is installed, the call is ignored and any earlier listener stays in place.
     * Otherwise the wrapper's mapListener and this listener are set to the same object.
     */
    fun setListener(listener: Listener) {
        if (mCurrentMap != null) {
            mCurrentMap?.setMapListener(listener)
            this.listener = listener
        }
    }

    fun setCompass(compass: View) {
        mCurrentMap?.setCompass(compass)
    }

    fun updateMyLocationIcon(location: Location, rotation: Double) {
        mCurrentMap?.updateMyLocationIcon(location, rotation)
    }

    fun setCameraUpdateListener(cameraIdleListener: ICameraUpdateListener) {
        mCurrentMap?.setCameraUpdateListener(cameraIdleListener)
    }

    /**
     * Stores the altitude without notifying, unlike setNmeaAltitude. A null location stores only
     * the altitude. Heading choice: start from the bearing; if a listener exists, use its heading,
     * falling back to the bearing when that heading is null. For example, with bearing 90 and
     * listener heading 45.0 the map gets 45.0; with a null heading, or no listener, it gets 90.0.
     */
    fun onLocationChanged(currentLocation: Location?, nmeaAltitude: Double) {
        this.nmeaAltitude = nmeaAltitude
        if (currentLocation != null) {
            var mapOrientation: Double? = currentLocation.bearing.toDouble()
            // The listener hears about the location before its heading is read, so the heading it
            // returns can already reflect this update.
            listener?.onLocationChanged(currentLocation, nmeaAltitude)

            // Prefer the listener's heading over the location bearing when one is available.
            if (listener != null) {
                mapOrientation = listener?.heading
            }

            if (mapOrientation == null) {
                mapOrientation = currentLocation.bearing.toDouble()
            }
            mCurrentMap?.onLocationChanged(currentLocation, mapOrientation)
        }
    }

    fun removeCacheMapBoxPolygon(cachedBasemap: CachedBasemap?) {

        mCurrentMap?.removeCacheMapBoxPolygon(cachedBasemap)

    }

    fun setCurrentLocation(location : Location){
        mCurrentMap?.setCurrentLocation(location)
    }

    fun setPositionForCompass(){
        mCurrentMap?.setPositionForCompass()
    }

    /**
     * Zooms in to at least DEFAULT_ZOOM but never zooms out. For example, with DEFAULT_ZOOM 16, a
     * current zoom of 12 centers at 16, and a current zoom of 18 stays at 18. Does nothing when no
     * wrapper is installed.
     */
    fun centerCameraOnLocationDefaultZoom(location: LatLng?, animateCamera: Boolean) {
        if (mCurrentMap != null) {
            if (mCurrentMap!!.getCurrentZoomLevel() < DEFAULT_ZOOM) {
                mCurrentMap!!.centerCameraOnLocation(location, animateCamera, DEFAULT_ZOOM.toFloat())
            } else {
                mCurrentMap!!.centerCameraOnLocation(location, animateCamera, mCurrentMap!!.getCurrentZoomLevel())
            }
        }
    }

    /**
     * Keeps the current zoom and only moves the center.
     */
    fun centerCameraOnLocationCurrentZoom(location: LatLng?, animateCamera: Boolean) {
        if (mCurrentMap != null) {
            val zoomLevel = mCurrentMap!!.getCurrentZoomLevel()
            mCurrentMap!!.centerCameraOnLocation(location, animateCamera, zoomLevel)
        }
    }

    /**
     * Uses the caller's zoomLevel directly, with no DEFAULT_ZOOM minimum.
     */
    fun centerCameraOnLocationDefaultZoom(location: LatLng, animateCamera: Boolean, zoomLevel: Float) {
        mCurrentMap?.centerCameraOnLocation(location, animateCamera, zoomLevel)
    }

    /**
     * Always centers at DEFAULT_ZOOM, so unlike the two-argument version it can zoom out.
     */
    fun centerCameraOnLocation(location: LatLng, animateCamera: Boolean, callback: CancelableCallback) {
        mCurrentMap?.centerCameraOnLocation(location, animateCamera, DEFAULT_ZOOM.toFloat(), callback)
    }

    fun centerCameraOnLocation(location: LatLng, animateCamera: Boolean, zoomLevel: Float, callback: CancelableCallback) {
        mCurrentMap?.centerCameraOnLocation(location, animateCamera, zoomLevel, callback)
    }

    fun notifyOnCameraIdle() {
        mCurrentMap?.notifyOnCameraIdle()
    }

    fun notifyOnCameraUpdate(){
        mCurrentMap?.notifyOnCameraUpdate()
    }

    fun onLowMemory() {
        mCurrentMap?.onLowMemory()
    }

    fun setDeviceScreenDimensions(windowWidth: Int, windowHeight: Int) {
        mCurrentMap?.setDeviceScreenDimensions(windowWidth, windowHeight)
    }

    fun turnOnLayers(layers: ArrayList<Layer>) {
        mCurrentMap?.turnOnLayers(layers)
    }

    fun addMarkers(markers: List<MarkerModel>) {
        mCurrentMap?.onMarkersLoaded(markers)
    }

    fun addLoadedMarker(marker: MarkerModel?) {
        if (marker != null) {
            mCurrentMap?.addLoadedMarker(marker)
        }
    }

    /**
     * Re-clusters after every single image added, whereas the MarkerModel overload leaves any
     * refresh to its notifyChange flag.
     */
    fun addMarker(image: ImageModel?) {
        mCurrentMap?.addMarker(image)
        mCurrentMap?.cluster()
    }

    fun addMarker(mapMarkerModel: MarkerModel, notifyChange: Boolean) {
        mCurrentMap?.addMarker(mapMarkerModel, notifyChange)
    }

    fun addGearDropMarker(mapMarkerModel: GearDropMarkerModel, notifyChange: Boolean) {
        mCurrentMap?.addGearDropMarker(mapMarkerModel, notifyChange)
    }

    fun addShareMarker(mapMarkerModel: MarkerModel, notifyChange: Boolean) {
        mCurrentMap?.addShareMarker(mapMarkerModel, notifyChange)
    }

    fun addSharePhoto(imageModel: ImageModel, notifyChange: Boolean) {
        mCurrentMap?.addSharePhoto(imageModel, notifyChange)
    }

    fun removeEditingMarker(marker: MarkerModel?) {
        mCurrentMap?.removeEditingMarker(marker)
    }

    fun removeMarker(dirtyMarker: MarkerModel?) {
        mCurrentMap?.removeMarker(dirtyMarker)
    }

    fun removeMarker(dirtyImage: ImageModel?) {
        mCurrentMap?.removeMarker(dirtyImage)
    }

    /**
     * Posted to the wrapper's activity UI thread, so it may be called from a background thread.
     * Nothing is posted when the wrapper or its activity is null. The wrapper is read again when
     * the runnable runs, so if onDestroy happened in between, the removal does nothing.
     */
    fun removeGearDropMarker(gearDropMarker: GearDropMarkerModel) {
        mCurrentMap?.getActivity()?.runOnUiThread {
            mCurrentMap?.removeGearDropMarker(gearDropMarker)
        }
    }

    fun removeGearDropMarker(id: Long) {
        mCurrentMap?.getActivity()?.runOnUiThread {
            mCurrentMap?.removeGearDropMarker(id)
        }
    }

    fun getActiveMarkerType(): MarkerType? {
        return mCurrentMap?.getActiveMarkerType()
    }

    fun setActiveMarkerType(type: MarkerType?) {
        mCurrentMap?.setActiveMarkerType(type)
    }

    fun getCameraPosition(): LatLng? {
        return mCurrentMap?.getCameraPosition()
    }

    /**
     * Builds a new Location that carries only the camera target's latitude and longitude; other
     * fields keep their defaults. Returns null when there is no wrapper or no camera position.
     */
    fun getCameraLocation(): Location? {
        val cameraLoc = getCameraPosition()
        if (cameraLoc != null) {
            val location = Location("")
            location.latitude = cameraLoc.latitude
            location.longitude = cameraLoc.longitude
            return location
        }
        return null
    }

    /**
     * Falls back to DEFAULT_ZOOM when no wrapper is installed.
     */
    val currentZoomLevel: Float
        get() {
            return if (mCurrentMap != null) {
                mCurrentMap!!.getCurrentZoomLevel()
            } else DEFAULT_ZOOM.toFloat()
        }

    /**
     * Stateful and uses exact equality. For example, a first call with (45.0, -93.0) returns true;
     * the same pair again returns false; (45.00001, -93.0) returns true and becomes the stored
     * pair. Callers checking different sources interleaved will each see a change every time.
     */
    fun hasLocationChanged(latitude: Double, longitude: Double): Boolean {
        if (prevLatitude == latitude && prevLongitude == longitude) {
            return false
        }
        prevLatitude = latitude
        prevLongitude = longitude
        return true
    }

    fun allowRotation(mapOrientationAllowed: Boolean) {
        mCurrentMap?.allowRotation(mapOrientationAllowed)
    }

    fun zoomToImage(imageModel: ImageModel?, cancelableCallback: CancelableCallback?) {
        mCurrentMap?.zoomToImage(imageModel, cancelableCallback)
    }

    fun zoomToImage(imageModel: ImageModel?, cancelableCallback: CancelableCallback?, zoomIncrement: Int) {
        mCurrentMap?.zoomToImage(imageModel, cancelableCallback, zoomIncrement)
    }

    fun setDefaultRotation() {
        mCurrentMap?.setDefaultRotation()
    }

    /**
     * Takes the shorter screen side times padRatio, truncated to an Int. For example, 1080 by 2340
     * pixels with 0.1 gives 108.
     */
    fun getLatLngBoundsPadding(context: Context, padRatio: Float): Int {
        return (Math.min(context.resources.displayMetrics.widthPixels,
                context.resources.displayMetrics.heightPixels)
                * padRatio).toInt()
    }

    /**
     * Reports false when no wrapper is installed.
     */
    fun isCacheInVisibleRegion(): Boolean {
        return mCurrentMap?.isCacheInVisibleRegion() ?: false
    }

    fun setCompassMode(enabled: Boolean) {
        mCurrentMap?.setCompassMode(enabled)
    }

    fun addPastDropGuessMarkers(dropLocations: List<GearDropMarkerModel?>?) {
        mCurrentMap?.addPastDropGuessMarkers(dropLocations?.filterNotNull())
    }

    fun subscriptionPurchasedInMarketingMode() {
        mCurrentMap?.subscriptionPurchasedInMarketingMode()
    }

    /**
     * If latitude, longitude or layerId is null, the whole call is ignored. The deep link is
     * handed to the wrapper before the mode switch, with extent zooming requested, and the view is
     * restricted only when the link also carries a distance.
     */
    fun setMarketingMode(link: BaseMapDeepLink, hasPro: Boolean) {
        if (link.latitude != null && link.longitude != null && link.layerId != null) {
            mCurrentMap?.setBaseMapDeepLink(link)
            mCurrentMap?.setMode(Mode.MARKETING, hasPro, link.layerId!!, true)
            if (link.distance != null) {
                mCurrentMap?.restrictMapView(link.latitude, link.longitude, link.distance)
            }
        }
    }

    val promotionLayer: Layer?
        get() = mCurrentMap?.getPromotionLayer()

    fun removeMeasurementsFromMap() {
        mCurrentMap?.removeMeasurementsFromMap()
    }

    fun resetWorldView() {
        mCurrentMap?.resetWorldView()
    }

    fun getPointForLocation(latitude: Double, longitude: Double): Point? {
        return mCurrentMap?.getScreenPointForLocation(latitude, longitude)
    }


    fun addWindDirectionMarker(location: LatLng, windDirection: Double) {
        mCurrentMap?.addWindDirectionMarker(location, windDirection)
    }

     fun removeWindDirectionMarker(){
        mCurrentMap?.removeWindDirectionMarker()
    }

    /**
     * Goes to the listener only; it is dropped when no listener is set.
     */
    fun cacheStatusChanged(offlineCacheFireBaseMessage: OfflineCacheFireBaseMessage) {
        listener?.offlineCacheStatusChanged(offlineCacheFireBaseMessage)
    }

    /**
     * Reads the bearing straight from the GoogleMap camera. Returns null when there is no wrapper
     * or the wrapper returns no GoogleMap.
     */
    fun getMapBearing(): Float?
    {
        return this.mCurrentMap?.getGoogleMap()?.cameraPosition?.bearing
    }

    /**
     * This allows us to move the content on the map up or down
     */
    fun setMapPadding(top: Int = 0, bottom: Int = 0, left: Int = 0, right: Int = 0){
        mCurrentMap?.setMapPadding(top, bottom, left, right)
    }

    fun cluster() {
        mCurrentMap?.cluster()
    }

    fun onMapClick(latLng: LatLng)
    {
        mCurrentMap?.onMapClick(latLng)
    }

    /**
     * This and the other per-item checks below report false when no wrapper is installed.
     */
    fun isMarkerOnMap(marker: MarkerModel): Boolean
    {
        return mCurrentMap?.isMarkerOnMap(marker) ?: false
    }

    fun addMarkerToMap(marker: MarkerModel)
    {
        mCurrentMap?.addMarkerToMap(marker)
    }

    fun isImageOnMap(imageModel: ImageModel): Boolean
    {
        return mCurrentMap?.isImageOnMap(imageModel) ?: false
    }

    fun isMeasurementOnMap(measurement: Measurement): Boolean
    {
        return mCurrentMap?.isMeasurementOnMap(measurement) ?: false
    }

    fun isTrackOnMap(track: Track): Boolean
    {
        return mCurrentMap?.isTrackOnMap(track) ?: false
    }

    fun removeAllMarkers()
    {
        mCurrentMap?.removeAllMarkers()
    }

    fun removeAllHuntStands()
    {
        mCurrentMap?.removeAllHuntStands()
    }

    fun removeAllImages()
    {
        mCurrentMap?.removeAllImages()
    }

    fun removeAllShapes()
    {
        mCurrentMap?.removeAllShapes()
    }

    fun removeAllTracks()
    {
        mCurrentMap?.removeAllTracks()
    }

    /**
     * Unlike the per-item checks, this and the other are-on-map queries report true when no
     * wrapper is installed.
     */
    fun areMarkersOnMap(): Boolean
    {
        return mCurrentMap?.areMarkersOnMap() ?: true
    }

    fun areImagesOnMap(): Boolean
    {
        return mCurrentMap?.areImagesOnMap() ?: true
    }

    fun areShapesOnMap(): Boolean
    {
        return mCurrentMap?.areShapesOnMap() ?: true
    }

    fun areHuntStandsOnMap(): Boolean
    {
        return mCurrentMap?.areHuntStandsOnMap() ?: true
    }

    fun areTracksOnMap(): Boolean
    {
        return mCurrentMap?.areTracksOnMap() ?: true
    }

    fun addAllMarkers()
    {
        mCurrentMap?.addAllMarkers()
    }

    fun addAllHuntStands()
    {
        mCurrentMap?.addAllHuntStands()
    }

    fun addAllImages()
    {
        mCurrentMap?.addAllImages()
    }

    fun addAllShapes()
    {
        mCurrentMap?.addAllShapes()
    }

    fun addAllTracks()
    {
        mCurrentMap?.addAllTracks()
    }

    /**
     * Goes to the listener, not the map, so it is dropped when no listener is set.
     */
    fun cacheLayerThumbnails(layers: ArrayList<Int>)
    {
        listener?.cacheLayerThumbnails(layers)
    }

    fun getCurrentLocation(): Location?
    {
        return mCurrentMap?.getCurrentLocation()
    }

    fun shouldLockCameraPositionOnMyLocation(): Boolean
    {
        return mCurrentMap?.shouldLockCameraPositionOnMyLocation() ?: false
    }

    /**
     * This pulls objects from the server and adds them to the map
     * or it returns the object if the addToMap param is set to false allowing the caller to decide what to do with it
     */
    fun loadVendorObjectsFromServer(id: Int, page: Int, takeCount: Int, objectsLayer: VendorObjectsLayer, addToMap: Boolean = true)
    {
        mCurrentMap?.loadVendorObjectsFromServer( id,  page,  takeCount,  objectsLayer,  addToMap)
    }

    fun setMapClickListener()
    {
        mCurrentMap?.setMapClickListener()
    }

    /**
     * Implemented by the host screen and shared with the wrapper through setListener.
     */
    interface Listener {
        fun onLocationChanged(currentLocation: Location?, altitude: Double)
        fun onAltitudeChanged(nmeaAltitude: Double)
        /**
         * Read on every location update; null makes the map fall back to the location's bearing.
         */
        val heading: Double?
        fun offlineCacheStatusChanged(fireBaseMessage: OfflineCacheFireBaseMessage)
        fun gearDropUnlocked(firebaseMessage: GearDropUnlockFirebaseMessage)
        fun cacheLayerThumbnails(layers: ArrayList<Int>)
        /**
         * Consulted by getClickEnabled; while it returns true, every map click is refused.
         */
        fun showingCreateFragment(): Boolean

        fun onOfflineLayerClick(location: LatLng?, zoom: Double, offlineAreas: Array<CachedBasemap>?,
                                mapOverlays: Array<Layer>?, style: String?, shapeFiles: ArrayList<Array<Any>>?)

        fun onOfflineLayerClick(location: LatLng?, offlineAreas: Array<CachedBasemap>?, shapeFiles: ArrayList<Array<Any>>?)

        fun onTrackClickListener(trackWrapper: TrackWrapper)

        fun onCacheClickListener(mapBoundary: CachedBasemap)

        fun onRealtimeLocationMarkerInfoWindowClick(baseMapUser: BaseMapUser)

        fun onMapClick(latLng: LatLng)
    }

    /**
     * Passed through saveMap to the wrapper, which reports the saved region and camera position
     * here.
     */
    interface IMapSaveListener {
        fun onMapSaveSuccessful(highResolutionBndInMeters: VisibleRegion, cameraPosition: CameraPosition?)
    }
}
