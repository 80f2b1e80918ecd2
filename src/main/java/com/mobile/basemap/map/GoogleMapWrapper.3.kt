/*
 * Wraps a GoogleMap behind IMapWrapper and drives its camera, tile overlays and markers for each
 * MapController mode. Camera requests go through centerCameraOnLocation, which sets
 * isCameraIsAnimating while an animation runs and relies on CancelableCallbacks to clear it.
 * setMode resets bounds and gesture settings per mode. For gear drop and marketing it takes the
 * layer from basemapDataModel or fetches it on an IO thread, then continues on the main thread.
 * Overlays and markers are kept in hash maps keyed by id, and user-facing actions are handed to
 * mMapObjectsActionListener; most methods do nothing while map is null.
 */
package com.mobile.basemap.map

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlay
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.BaseMapDeepLink
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.SnapShotListener
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.PhotoUtils
import com.mobile.basemap.utils.SettingsUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements the map, cluster and dialog listener interfaces itself, so it can pass `this`
 * straight to calls such as animateCamera and setOnCameraMoveListener.
 */
class GoogleMapWrapper(private val mContext: WeakReference<Context>) : IMapWrapper, GoogleMap.OnMapLoadedCallback,
    GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnPolylineClickListener,
    GoogleMap.OnCameraIdleListener, ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>,
    GoogleMap.OnCameraMoveStartedListener, GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    /**
     * Set to true only when a centering animation started by the three-argument
     * centerCameraOnLocation finishes; an animation that is cancelled leaves it unchanged.
     */
    private var shouldResumePosition: Boolean = false
    /**
     * Returned as is by getCurrentZoomLevel; starts at 0.
     */
    private var mCurrentZoom: Float = 0f
    /**
     * Nullable, so most calls on it are safe calls that silently do nothing while it is null.
     */
    private var map: GoogleMap? = null
    /**
     * Holds the last camera update built by the four-argument centerCameraOnLocation.
     */
    private var centerLocation: CameraUpdate? = null

    /**
     * Removed whenever online, gear drop or marketing mode is applied.
     */
    private var mCurrentCacheOverlay: OfflineAreaTileOverlay? = null
    /**
     * Reading this before setMode has run with a non-null map throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMode: MapController.Mode
    private val mEsriOverlaysHashMap: HashMap<String, TileOverlay> = HashMap()
    /**
     * In CACHE mode the first key from this map's iterator is taken as the layer id; with several
     * providers, HashMap iteration order decides which one is used.
     */
    private val mMapboxProviderHashMap: HashMap<String, IMapBoxTileProvider> = HashMap()

    /**
     * Collects the layer-fetch subscriptions started by setMode.
     */
    private val disposables = CompositeDisposable()
    private val markers: MutableList<Marker> = ArrayList()

    /**
     * Cleared and the center-on-location button switched off whenever a gear drop or marketing
     * layer is applied.
     */
    private var mLockOnMyLocation = false
    /**
     * Set to true when centering with no location; while it is true, centerOnLocation always uses
     * zoom 15 for a real location.
     */
    private var mManuallyCentered: Boolean = false
    private var mCompassMode: Boolean = false
    private var baseMapDeepLink: BaseMapDeepLink? = null

    /**
     * The host's handler for user actions; every call through it is a safe call, so a null
     * listener just drops the action.
     */
    var mMapObjectsActionListener: IMapObjectsActionsListener? = null

    private var hmMeasurements: HashMap<Long, MeasurementWrapper> =
        HashMap()  // Key is the measurement local id
    /**
     * Checked in addPastDropGuessMarkers so that the same remote id is never added twice.
     */
    private var hmPastGearDropMarkers: HashMap<Long, GearDropMarkerWrapper> =
        HashMap() // Key is the gear drop marker remote id

    /**
     * Set to true when an animation starts here, and cleared through setCameraIsAnimating(false)
     * in the callbacks.
     */
    private var isCameraIsAnimating: Boolean = false

    /**
     * Callbacks the host implements for edits, deletions, marker clicks, marketing-mode exit and
     * UI state that this wrapper cannot handle itself.
     */
    interface IMapObjectsActionsListener {
        fun onEditMarker(markerModel: BaseMapClusterItem)
        fun onRenameMeasurement(measurement: Measurement)
        fun onEditMeasurement(measurement: Measurement)
        fun onAddMarker()
        fun delete(uri: Uri)
        fun onDeleteMarker(markerModel: BaseMapClusterItem)
        fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor)
        fun checkIfNoConnectionAndCacheAvailable()
        fun getPastGearDrop(): GearDropModel?
        fun getMarkerTypes(listener: BasemapAPI.Listener)
        fun onMarkerClick(clusterItem: BaseMapClusterItem)
        fun closeMarketingMode(error: String?)
        fun setLayerName(layerName: String)
        fun setCenterOnLocationButton(state: Boolean)
    }

    /**
     * Only forwards the request, so listener is never called when no host listener is set.
     */
    override fun getMarkerTypes(listener: BasemapAPI.Listener) {
        mMapObjectsActionListener?.getMarkerTypes(listener)
    }

    /**
     * Ignored in compass mode, so cached areas do not move the camera then.
     */
    override fun setMapCache(cachedBasemaps: Array<CachedBasemap?>) {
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
                mManuallyCentered = false
            }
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
        cancelableCallback: GoogleMap.CancelableCallback
    ) {
        // The callback still gets onCancel, so callers that wait on it can reset their animating
        // state.
        if (!MapController.isInitialized()) {
            cancelableCallback.onCancel()
            return
        }

        centerLocation = CameraUpdateFactory.newLatLngZoom(latLng, zoom)

        val centerLoc = centerLocation
        if (centerLoc == null) {
            cancelableCallback.onCancel()
            return
        }

        // Animated moves take 200 ms and report back through the given callback. Instant moves
        // call onFinish at once, in the same call, right after moveCamera.
        if (animated) {
            isCameraIsAnimating = true
            map?.animateCamera(centerLoc, 200, cancelableCallback)
        } else {
            map?.moveCamera(centerLoc)
            cancelableCallback.onFinish()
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
                    setCameraIsAnimating(false)
                    shouldResumePosition = true
                }

                override fun onCancel() {
                    setCameraIsAnimating(false)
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

                    setBaseMapOptionType(81)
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

                    // Saves the camera before gear drop changes it, so that the next non-gear-drop
                    // mode can animate back to it.
                    MapController.lastCameraPosition = googleMap.cameraPosition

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
                                        setCameraIsAnimating(false)
                                    }

                                    override fun onCancel() {
                                        setCameraIsAnimating(false)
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
                        val gdmw = GearDropMarkerWrapper(marker)
                        gdmw.isPastMarker = true
                        // Past markers are flagged as non-clustering before being added.
                        gdmw.shouldCluster = false
                        addClusterItem(gdmw, true)
                        hmPastGearDropMarkers[marker.remoteId] = gdmw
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
}
