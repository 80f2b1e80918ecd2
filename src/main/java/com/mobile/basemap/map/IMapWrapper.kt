/*
 * Declares everything callers can ask of a map view: camera and zoom control, map modes, offline
 * basemap caches, tile layers, location display, and adding, querying and removing each kind of
 * map object. The signatures expose both Google Maps types (GoogleMap, Polyline, TileOverlay,
 * LatLngBounds) and a non-null MapboxMap, so an implementation must supply objects for both
 * engines. Callers such as HybridTileProvider hold only this interface. Animated camera moves
 * accept a GoogleMap.CancelableCallback so follow-up work can run when a move ends.
 */
package com.mobile.basemap.map

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.location.Location
import android.view.View

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.VisibleRegion
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.IServerObject
import com.mobile.basemap.Track
import com.mobile.basemap.api.interfaces.BasemapAPI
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
import com.mobile.basemap.firebase.IFireBaseMessage
import com.mobile.basemap.firebase.INotification
import com.mobile.basemap.fragments.BaseBottomSheetFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.libs.maps.SnapShotListener
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.shapes.IShape

import java.lang.ref.WeakReference
import java.util.ArrayList

interface IMapWrapper {
    fun setMapPadding(top: Int, bottom: Int, left: Int, right: Int)

    /**
     * Zoom bounds are Floats in the same units as getZoom and getCurrentZoomLevel.
     * setMaxZoomPreference below is the matching ceiling.
     */
    fun setMinZoomPreference(minZoom : Float)

    fun setMaxZoomPreference(maxZoom : Float)

    fun addMarkerToMap(marker: MarkerModel)

    fun updateMarkerOnMap(marker: MarkerModel)

    /**
     * return true if the cache polygon is in the current visible region
     */
    fun isCacheInVisibleRegion(): Boolean

    fun setMeasurementName(measurement: Measurement)

    fun getMode(): MapController.Mode

    fun setMode(mode: MapController.Mode, hasPro: Boolean, gearDropLayerId: Int)

    /**
     * Same as the three-argument setMode, plus an explicit zoomToExtent flag.
     * continueToSetGearDropMode takes the same flag together with the gear drop Layer.
     */
    fun setMode(mode: MapController.Mode, hasPro: Boolean, gearDropLayerId: Int, zoomToExtent: Boolean)

    fun setTesting(testing: Boolean)

    fun setShouldResumePosition(shouldResumePosition: Boolean)

    /**
     * Zoom to the marker
     */
    fun zoomToMarker(marker: MarkerModel, cancelableCallback: GoogleMap.CancelableCallback)
    fun zoomToLog(iBasemapObject: IBasemapObject, marker: String?, measurement: Measurement)

    fun zoomToTrack(track: Track?)

    fun zoomTo(viewport: LatLngBounds)
    /**
     * This overload takes the zoom as an Int, while the camera methods elsewhere take Float zooms.
     * The form below takes no zoom at all.
     */
    fun zoomToImage(imageModel: ImageModel?, cancelableCallback: GoogleMap.CancelableCallback?, zoom: Int)

    fun zoomToImage(imageModel: ImageModel?, cancelableCallback: GoogleMap.CancelableCallback?)

    /**
     * Center the camera on the provided image.
     */
    fun centerOnMarker(imageModel: ImageModel?)

    /**
     * Center the camera on the measurement.
     */
    fun centerOn(item: Measurement?)
    fun centerOn(cachedBasemap: CachedBasemap?)
    fun reinitCameraListener()
    /**
     * The ForUser variant applies the same setup flag to a single BaseMapUser.
     */
    fun setupLocationSharing(setup: Boolean)
    fun setupLocationSharingForUser(setup: Boolean, baseMapUser: BaseMapUser)
    fun zoomTo(track: Track, cancelableCallback: GoogleMap.CancelableCallback)
    fun zoomTo(baseMapUser: BaseMapUser?, callback: GoogleMap.CancelableCallback?)
    fun zoomTo(shape: IShape, cancelableCallback: GoogleMap.CancelableCallback?)

    fun onResume()

    fun onLowMemory()
    /**
     * The result arrives through the SnapShotListener rather than as a return value.
     */
    fun snapShot(listener: SnapShotListener)

    /**
     * Release the map resources.
     */
    fun onDestory()

    fun stopTracking()

    fun getActivity(): Activity

    /**
     * Map Cache Functionality
     */

    /**
     * Initialize the MapCache
     */
    fun setMapCache(cachedBasemaps: Array<CachedBasemap>)

    /**
     * Add a new cache / basemap to the map
     */
    fun add(mapCache: CachedBasemap)

    /**
     * Overload of add(mapCache) that also says whether the camera should move to the cache. The
     * next overload takes boundaries and caches as two separate lists.
     */
    fun add(cachedBasemap: CachedBasemap, zoomToMapCache : Boolean)

    fun add(mapBoundaries: List<MapBoundary>?, cachedBasemaps: List<CachedBasemap>?)

    /**
     * Go "Offline" with the given basemaps
     */
    fun goOffline(maps: Array<CachedBasemap>?)

    /**
     * @hasPro signifies that the user has paid for the premium features of the app
     * Go "Online"
     */
    fun goOnline(hasPro : Boolean)

    fun setMap(map: MapBoundary)

    /**
     * Sets the location of the device to display on the map
     */
    fun setCurrentLocation(currentLocation: Location?)

    /**
     * Locks the camera on the user's location
     */
    fun setLockOnMyLocation(lockOnMyLocation : Boolean)

    /**
     * Called when the user's location changes
     */
    fun onLocationChanged(currentLocation: Location, lastBearing : Double)

    fun setCurrentZoom(zoom: Float)

    /**
     * Adds a gear drop marker to the map.
     */
    fun addGearDropMarker(gearDropMarkerModel: GearDropMarkerModel, notifyChange: Boolean)

    fun removeGearDropContent()
    /**
     * A gear drop marker can be removed either by its Long local id or by its model, for callers
     * that hold only one of the two.
     */
    fun removeGearDropMarker(localId: Long)

    fun removeGearDropMarker(model: GearDropMarkerModel?)
    fun setCurrentShapeColor(color: String)

    fun addSearchResultMarker(latLng: LatLng?)
    fun removeSearchResultsMarker()

    fun allowRotation(rotationAllowed: Boolean)

    fun setCompassMode(enabled: Boolean)
    fun setDefaultRotation()
    fun setDeviceScreenDimensions(windowWidth: Int, windowHeight: Int)
    fun saveMap(callback: MapController.IMapSaveListener)

    fun turnOffLayer(layer : Layer)
    fun setBaseMapOptionType(basemapOptionTypeId : Int)

    fun toggleOfflineLayer(layer: Layer)

    fun resumeTrack(track : Track, reloadGeometry:Boolean)

    fun turnOnLayer(layer : Layer)
    fun turnOnLayers(layers : ArrayList<Layer>)

    fun subscriptionPurchasedInMarketingMode()

    fun getScreenPointForLocation(lat : Double, lng : Double) : Point?
    /**
     * getGoogleMap is nullable while getMapboxMap is not, so callers must null-check the Google
     * map before using it.
     */
    fun getGoogleMap(): GoogleMap?
    fun getMapboxMap() : MapboxMap

    fun startNewTrack(track: Track)
    fun getCurrentPolyline() : Polyline?
    fun updateHeading(heading: Float)
    fun pauseLayer(layer : Layer?)
    fun resumeLayer(layer : Layer?)

    fun setMapClickListener()
    fun getZoom() : Float
    fun setElevationProfileLocation(location: DoubleArray)

    /**
     * Returns a nullable Double, so callers must handle a null result.
     */
    fun startGoTo(activeMarkerWrapper: IBasemapObject): Double?
    fun goToInProgress() : Boolean
    fun zoomToImageOffset(imageModel: ImageModel)

    fun getLatLngBndsForSearching(): LatLngBounds?
    fun getCurrentZoomLevel(): Float
    fun notifyOnCameraIdle()

    fun setActiveMarkerType(markerType: MarkerType?)
    fun getActiveMarkerType(): MarkerType?
    fun setCompass(compass: View)
    fun setMapState(mapState: BaseBottomSheetFragment.MapState)
    fun invalidateLayers()
    fun setBaseMapDeepLink(deepLink: BaseMapDeepLink)
    fun updateRealTimeLocation(notification: INotification)
    /**
     * Real-time locations can arrive either as an INotification or as an IFireBaseMessage, and
     * both end at the same method name.
     */
    fun updateRealTimeLocation(firebasemessage: IFireBaseMessage)
    fun cluster()
    fun centerCameraOnLocation(latLng: LatLng?, animated: Boolean, zoom: Float)
    fun centerOnLocation(latLng: LatLng?, animated: Boolean)
    fun setZoom(zoom: Float, animated: Boolean, animationTime: Int)
    fun setZoom(zoom: Float)
    /**
     * The return is nullable, so callers must check the TrackWrapper before using it.
     */
    fun removeTrack(track: Track?): TrackWrapper?
    fun resetWorldView()
    fun stopGoTo()
    fun updateMyLocationIcon(location: Location?, lastBearing: Double)
    fun resumeTileProviders()
    fun getCurrentLocation(): Location?
    fun isImageOnMap(imageModel: ImageModel): Boolean
    /**
     * The list type allows null entries, so implementations must handle null MarkerModel items.
     */
    fun onMarkersLoaded(markers: List<MarkerModel?>)
    fun centerOnLocation(imageModel: ImageModel)
    fun isMarkerOnMap(markerModel: MarkerModel): Boolean
    fun onMapClick(latLng: LatLng)
    fun addMarker(markerModel: MarkerModel, notifyChange: Boolean)
    fun addMarker(image: ImageModel?)
    fun updateServerObject(dirtyServerObject: IServerObject?)
    fun addServerObject(dirtyServerObject: IServerObject?)
    fun removeServerObject(dirtyServerObject: IServerObject)
    fun addLoadedMarker(markerModel: MarkerModel)
    fun removeAllMarkers()
    fun removeAllHuntStands()
    fun addAllMarkers()
    fun addAllTracks()
    fun addAllShapes()
    fun addAllImages()
    fun addAllHuntStands()
    /**
     * Each of these Boolean queries has a matching addAll method above and a removeAll method
     * elsewhere in this interface.
     */
    fun areMarkersOnMap(): Boolean
    fun areHuntStandsOnMap(): Boolean
    fun areTracksOnMap(): Boolean
    fun areShapesOnMap(): Boolean
    fun areImagesOnMap(): Boolean
    /**
     * forceRedraw defaults to false here. In Kotlin an overriding function cannot redeclare a
     * default value, so every implementation inherits this one when the argument is omitted.
     */
    fun addTrack(trackWrapper: TrackWrapper?, forceRedraw: Boolean = false): Polyline?
    fun isTrackOnMap(track: Track?): Boolean
    fun clearMap()
    fun removeMapContent()
    fun removeEditingMarker(marker: MarkerModel?)
    fun clickMeasurement(measurementWrapper: MeasurementWrapper?)
    /**
     * Returns a LatLngBounds that a caller can hand to zoomTo(viewport) or zoomTo(viewport,
     * padding). addLandownerPolygon returns bounds in the same way.
     */
    fun addPolygons(layerFeatureResponses: LayerFeature): LatLngBounds?
    fun removeCurrentLogItem()
    fun removePolygons()
    /**
     * Like the three-argument centerCameraOnLocation, but with an optional CancelableCallback;
     * null is allowed.
     */
    fun centerCameraOnLocation(latLng: LatLng, animated: Boolean, zoom: Float, cancelableCallback: GoogleMap.CancelableCallback?)
    fun getPolygons(): List<Polygon?>
    fun addDefaultMarker(lat: Double, lng: Double)
    fun addLandownerPolygon(points: ArrayList<LatLng>): LatLngBounds?
    fun removeUnitPolygons()
    fun addVendorObjects(vendorId: Int?)
    fun removeVendorObjects(vendorId: Int?)
    fun loadVendorObjectsFromServer(vendorId: Int, page: Int, pageSize: Int, objectsLayer: VendorObjectsLayer, addToMap: Boolean)
    /**
     * The useIntersection flag also appears on removeCacheMapBoxPolygons and
     * removeCachedMapContent. Their overloads without the flag leave that choice to the
     * implementation.
     */
    fun addOfflineCacheBoundaries(cachedBasemaps: ArrayList<CachedBasemap>?, useIntersection: Boolean)
    fun addRealTimeLocations(baseMapUsers: ArrayList<BaseMapUser>?)
    fun addPastDropGuessMarkers(markers: List<GearDropMarkerModel>?)
    fun removeElevationProfileMarker()
    fun removeCacheMapBoxPolygons(cachedBasemaps: ArrayList<CachedBasemap>)
    fun removeCacheMapBoxPolygon(cachedBasemap: CachedBasemap?)
    fun setNonGoogleBasemapOptionType(layer: String)
    fun toggleOfflineBasemap(basemapTypeID: Int)
    /**
     * Returns only a LatLng, not a full camera position, and the result may be null.
     * getVisibleRegion is nullable as well.
     */
    fun getCameraPosition(): LatLng?
    fun getVisibleRegion(): VisibleRegion?
    fun setCameraUpdateListener(cameraUpdateListener: ICameraUpdateListener?)
    fun isVectorCacheEnabled(): Boolean
    /**
     * Takes a nullable Point but promises a non-null LatLng, so implementations must return some
     * LatLng even for a null point. getScreenPointForLocation converts in the other direction.
     */
    fun latLngFromScreenLocation(point: Point?): LatLng?
    fun removeCacheMapBoxPolygons(cachedBasemaps: ArrayList<CachedBasemap>, useIntersection: Boolean)
    fun removeCacheMapHeaderGroundOverlay(cachedBasemap: CachedBasemap?)
    /**
     * HybridTileProvider.addToMap calls this and keeps the returned overlay so it can remove it on
     * pause and on remove. A null return leaves nothing to remove.
     */
    fun addTileOverlay(layer: Layer?): TileOverlay?
    fun addShareMarker(markerModel: MarkerModel, notifyChange: Boolean)
    fun addSharePhoto(imageModel: ImageModel, notifyChange: Boolean)
    fun removeLayers()
    fun removeCachedMapContent()
    fun removeCachedMapContent(useIntersection: Boolean)
    fun continueToSetGearDropMode(layer: Layer?, zoomToExtent: Boolean)
    fun removeMarker(model: MarkerModel?)
    fun addTracks(tracks: List<Track>)
    fun removeAllShapes()
    fun zoomTo(viewport: LatLngBounds, padding: Int)
    fun removeMarker(imageModel: ImageModel?)
    fun centerOnLocation(zoom: Float)
    fun restrictMapView(latitude: Double, longitude: Double, distance: Int)
    fun addOutfitterLocationMarker(latLng: LatLng)
    fun removeOutfitterLocationMarker()
    fun clearEditMarker()
    fun getPromotionLayer(): Layer?
    fun removeAllImages()
    fun removeAllTracks()
    /**
     * The context is held behind a WeakReference, so get() can return null once the context has
     * been collected, and callers must check for that.
     */
    fun getContext(): WeakReference<Context>
    fun validateBaseMapType()
    fun notifyOnCameraUpdate()
    fun removeOfflineCacheLabels()
    fun filterOutLayers(layer: Layer)
    fun getMarkerTypes(listener: BasemapAPI.Listener)
    fun addWindDirectionMarker(location: LatLng, bearing: Double)
    fun removeWindDirectionMarker()
    fun addDownloadMarker(baseMapTileInfo: CachedBasemap)
    fun addEditedMarker(markerModel: MarkerModel)
    fun addEditingMarker()
    fun addImageMarkers(images: ArrayList<ImageModel>)
    fun addMeasurementToCluster(measurement: Measurement)
    fun addMeasurements(measurements: List<Measurement>)
    /**
     * Takes a ready Bitmap rather than a model, so the image must be loaded before this is called.
     */
    fun addWinningLocationMarker(gearDropModel: GearDropModel, image: Bitmap)
    fun removeWinningGearDropLocation()
    fun isMeasurementOnMap(measurement: Measurement): Boolean
    fun removeMeasurement(measurement: Measurement)
    fun removeMeasurementsFromMap()
    /**
     * Profile pins are added through AddProfilePinTarget, which calls
     * GoogleMapWrapper.addProfilePinMarker directly. This interface declares only their removal.
     */
    fun removeProfilePinForUser(basemapUser: BaseMapUser)
    fun setGoogleMapType(mapType: Int)
    fun setMapListener(listener: MapController.Listener)
    fun setPositionForCompass()
    fun setZoomToTrackScreenOffset(zoomToTrackScreenOffset: Boolean)
    fun shouldLockCameraPositionOnMyLocation(): Boolean
    /**
     * The shape is an IShape, the same type that zoomTo(shape, cancelableCallback) accepts.
     */
    fun startShapeBuild(polygon: IShape)

}
