/*
 * Wraps a Google map to show and remove basemap content: cached-basemap outline polygons and their
 * ground overlays, tile image providers for the active subscription layers, the basemap option
 * type with its zoom limits, and marker, track, measurement, gear drop and vendor-object content.
 * Content drawn on the map is tracked in lists and id-keyed maps, so removal first finds the map
 * object there and then takes it off both the map and the collection. Layer changes flow from the
 * data model's active layer list into the provider maps, which are pruned to match. Most
 * operations check for a null map.
 */
package com.mobile.basemap.map

import android.os.Handler
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.Polygon
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.UserSubscriptions
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Constants
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.IntersectionUtil
import com.mobile.basemap.utils.LogUtil
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the listener for map load, click, camera and cluster-item events and as the delete
 * dialog listener, so one instance holds all state for one map.
 */
class GoogleMapWrapper : IMapWrapper, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnCameraIdleListener, ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>, GoogleMap.OnCameraMoveStartedListener, GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    /**
     * Ground overlay that header removal depends on: while it is null,
     * removeCacheMapHeaderGroundOverlay does nothing.
     */
    private var groundOverlay: GroundOverlay? = null
    private var mScreenHeight = 0
    private var mScreenWidth = 0
    /**
     * Cached-basemap polygons; each is matched back to its basemap through a CachedBasemap stored
     * as its tag.
     */
    private val shapes: MutableList<Polygon> = ArrayList()
    /**
     * Ground overlays tagged with their CachedBasemap, searched by header removal with the same
     * tag matching as the polygons.
     */
    private val groundOverlays = ArrayList<GroundOverlay>()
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
    private var hmTracks = HashMap<Long, TrackWrapper>()
    private var hmMarkers = HashMap<Long, MarkerWrapper>()
    private var hmMeasurements = HashMap<Long, MeasurementWrapper>()
    private var hmImages = HashMap<Long, ImageModel>()
    private var hmGearDropMarkers = HashMap<Long, GearDropMarkerWrapper>()
    private var hmPastGearDropMarkers = HashMap<Long, GearDropMarkerWrapper>()
    /**
     * Vendor object layers keyed by vendor id; removeMapContent reloads every key found here.
     */
    private var hmVendorObjectsLayers = HashMap<Int, VendorObjectsLayer>()
    /**
     * In GEARDROP mode the latest gear drop layer is kept among the active layers when layers are
     * invalidated.
     */
    private var mMode: MapController.Mode? = null
    var map: GoogleMap? = null

    // Marker Cluster Manager
    private lateinit var mClusterManager: ClusterManager<BaseMapClusterItem>

    /**
     * This method removes all the polygons from the current map without maintaining any list.
     */
    override fun removePolygons() {
        shapes.forEach { shape -> shape.remove() }
    }

    override fun removeCacheMapBoxPolygon(cachedBasemap: CachedBasemap?) {
        // Runs on the UI thread because it removes map objects and edits the polygon list.
        activity.runOnUiThread {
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

    override fun removeCacheMapHeaderGroundOverlay(cachedBasemap: CachedBasemap) {
        val headerOverlay = groundOverlay
        if (null != headerOverlay) {
            // Matches are collected and removed after the loop so the list is not changed while it
            // is iterated.
            val groundOverlays2Remove = ArrayList<GroundOverlay>()

            for (overlay in groundOverlays) {
                val tag = overlay?.tag
                val basemap = if (tag is CachedBasemap) tag else null

                if (null != basemap) {
                    // Synchronizable basemaps are matched by local id; the others by name and
                    // thumbnail path.
                    if (basemap.isSynchronizable) {
                        if (basemap.localId == cachedBasemap.localId) {
                            overlay.remove()
                            groundOverlays2Remove.add(overlay)
                        }
                    } else if (basemap.name != null) {
                        if (basemap.name!!.compareTo(cachedBasemap.name!!) == 0) {
                            if (null != basemap.thumbNailPath && null != cachedBasemap.thumbNailPath) {
                                if (basemap.thumbNailPath!!.compareTo(cachedBasemap.thumbNailPath!!) == 0) {
                                    overlay.remove()
                                    groundOverlays2Remove.add(overlay)
                                }
                            }
                        } else {
                            // When the names differ, a matching thumbnail path still selects the
                            // overlay, so for named non-synchronizable basemaps the thumbnail test
                            // alone decides.
                            if (null != basemap.thumbNailPath && null != cachedBasemap.thumbNailPath) {
                                if (basemap.thumbNailPath!!.compareTo(cachedBasemap.thumbNailPath!!) == 0) {
                                    overlay.remove()
                                    groundOverlays2Remove.add(overlay)
                                }
                            }
                        }
                    }
                }
            }

            for (overlay in groundOverlays2Remove) {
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

    override fun setDeviceScreenDimensions(windowWidth: Int, windowHieght: Int) {
        mScreenWidth = windowWidth
        mScreenHeight = windowHieght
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

    override fun resumeLayer(mPausedLayer: Layer?) {
        if (mPausedLayer != null) {
            val imageProvider = mImageProviderHashMap[mPausedLayer.id]

            imageProvider?.resume(this)
        }
    }

    override fun invalidateLayers() {
        if (null != basemapDataModel.getmSubscriptionPlanController().userSubscriptions) {
            // Passes the subscription flags on so the active layer list can be rebuilt for them.
            invalidateLayers(basemapDataModel.getmSubscriptionPlanController()!!.userSubscriptions!!.flags)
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
        validateBaseMapType(basemapDataModel.getmSubscriptionPlanController().userSubscriptions)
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
                val baseLayer = value.layer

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
        if (activeLayers.isNotEmpty()) {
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
                        setBaseMapOptionType(81)
                    } else {
                        try {
                            if (!layer.isEnabled) {
                                // A disabled layer also falls back to option type 81, which calls
                                // this method again with retry on.
                                setBaseMapOptionType(81)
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

}
