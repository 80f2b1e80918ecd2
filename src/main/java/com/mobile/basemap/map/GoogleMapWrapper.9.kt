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
package com.mobile.basemap.map

import android.app.Activity
import android.content.Context
import android.location.Location
import android.view.View
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.MapTileManager
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader
import com.mobile.basemap.libs.maps.tiles.CacheableLayer
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.providers.TileProviders
import com.mobile.basemap.libs.shapes.BasemapLine
import java.lang.ref.WeakReference

/**
 * Serves as the GoogleMap, cluster-item and delete-confirmation listener, so one instance holds
 * all map state for its activity.
 */
class GoogleMapWrapper : IMapWrapper, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraMoveListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnCameraIdleListener,
    ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>, GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    /**
     * While true, updateHeading leaves the camera alone so a heading rotation does not cut into a
     * running animation; zoomToLog's callbacks set it back to false.
     */
    private var isCameraIsAnimating = false
    private var mCurrentMapLogItem: IMapLogItem? = null
    private var mIvCompass: View? = null
    private var mLayerBasemapOptionType: Layer? = null
    private var mLocationMarker: Marker? = null
    /**
     * When true, each heading update turns the camera bearing and the compass; otherwise only the
     * location marker turns.
     */
    private var mShouldRotateMap = false
    private var shouldResumePosition = false
    /**
     * When true, notifyOnCameraIdle does nothing.
     */
    private var testing = false
    /**
     * Screen size is handed to every HybridTileProvider created below.
     */
    private var mScreenHeight = 0
    private var mScreenWidth = 0
    /**
     * Keyed by Esri server; addEsriTileOverlay calls removeEsriOverlays before it stores a new
     * entry, so a single server's overlay is meant to remain.
     */
    private val mEsriOverlaysHashMap = HashMap<String, TileOverlay?>()
    /**
     * Keyed by layer id and replaced the same way as the Esri map; values may be null when a
     * provider could not be created.
     */
    private val mMapboxProviderHashMap = HashMap<String, IMapBoxTileProvider?>()
    /**
     * Overlays that belong to the current base-map option, keyed by layer id; they are removed
     * whenever the base option changes.
     */
    private val mOverlaysProviderHashMap = HashMap<String, ImageProvider>()
    /**
     * Tile providers for data layers switched on through turnOnLayer(s), keyed by layer id.
     */
    private val mImageProviderHashMap = HashMap<String, ImageProvider>()
    /**
     * Providers for the overlay layers nested inside data layers, kept apart from the base-option
     * overlays.
     */
    private val mLayerOverlaysProviderHashMap = HashMap<String, ImageProvider>()
    /**
     * These three maps are keyed by localId so the same item is never added to the cluster manager
     * twice.
     */
    private var hmMarkers = HashMap<Long, MarkerWrapper>()
    private var hmMeasurements = HashMap<Long, MeasurementWrapper>()
    private var hmImages = HashMap<Long, ImageModel>()
    private var map: GoogleMap? = null
    private val mActivity: Activity
    private val mContext: WeakReference<Context>
    private val mMapTileManager: MapTileManager
    private val mClusterManager: ClusterManager<BaseMapClusterItem>

    companion object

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
                        setCameraIsAnimating(false)
                        shouldResumePosition = true
                    }

                    override fun onCancel() {
                        setCameraIsAnimating(false)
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
            for (l in layer.overlayLayers) {
                addLayerOverlayProvider(l)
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
            for (l in layer.overlayLayers) {
                removeLayerOverlayProvider(l)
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
                    for (l in layer.overlayLayers) {
                        addLayerOverlayProvider(l)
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
                    override fun onDownLoadComplete(mSingletTile: SingleTileProvider) {
                        mMapTileManager.onDownloadComplete(mSingletTile)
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

}
