/*
 * Handles user actions on saved content for an activity held only through a weak reference, so
 * every entry point does nothing once the activity is gone. It switches the map offline using
 * every cached map, starts or queues cache downloads, and focuses the camera on tracks, images and
 * markers. A download passes from onOfflineCacheDownload through vendor and image prefetching into
 * downloadMapbox and DownLoadService, then registers with offlineMapsManager. The global flag
 * BaseMap.isDownloadingCache is shared state: while it is set, new requests are queued and
 * downloadMapbox returns early. Zoom caps and size estimates come from the resolution entry that
 * matches the cache's resolution.
 */
package com.mobile.basemap.controllers

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.fragments.GearDropMarkerDetailFragment
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.fragments.LayersFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.services.MapCacheService
import com.mobile.basemap.utils.TimeUtil
import java.lang.ref.WeakReference

/**
 * Saved content controller.
 * Handles offline cache maps and clicks on saved tracks, images and markers.
 */
class SavedContentController(mainActivity: MainActivity) {

    /**
     * A weak reference, so this controller does not keep a finished activity alive; each method
     * reads it again and stops on null.
     */
    private val activityRef = WeakReference(mainActivity)

    // ── Offline cache logic ───────────────────────────────────────────────────

    fun onOfflineCacheMapClick(cachedBasemap: CachedBasemap?) {
        activityRef.get()?.let { activity ->
            activity.hideGlobalDataFragment()
            // Always uses every cached map in the data model, whatever cachedBasemap was passed;
            // the argument only chooses where the camera goes.
            val allOfflineCaches = activity.mDataModel.allCachedMaps
            val cacheArray = allOfflineCaches.toTypedArray()
            // If there are no caches, the user sees a dialog and offline mode is not entered.
            if (cacheArray.isEmpty()) {
                activity.launchNoOfflineMapsDialog()
                return
            }
            // The default basemap option is chosen from the first cache's layers only, against the
            // current basemap type.
            val firstCacheForOption = cacheArray[0]
            if (firstCacheForOption.layers == null && firstCacheForOption.layersIds != null) {
                firstCacheForOption.layers = ArrayList(firstCacheForOption.layersIds.mapNotNull { activity.dataModel.getLayerById(it.toString()) })
            }
            val basemapOptionType = activity.getDefaultMapOptionForOfflineCache(
                activity.mDataModel.currentBasemapTypeId, cacheArray[0].layers
            )
            if (basemapOptionType != null) {
                activity.mDataModel.saveCurrentBaseMapOptionTypeID(basemapOptionType.toInt())
            }
            for (cache in cacheArray) {
                // Synchronizable caches that are not yet downloaded are not prepared, but they
                // stay in cacheArray and are still passed to goOffline.
                if (cache.isSynchronizable && !cache.isDownloaded) continue
                // Resolves layers from their ids when needed; mapNotNull drops ids the data model
                // cannot find, so the list can be shorter than layersIds.
                if (cache.layers == null && cache.layersIds != null) {
                    val cacheLayers = ArrayList(cache.layersIds.mapNotNull { activity.dataModel.getLayerById(it.toString()) })
                    cache.layers = cacheLayers
                }
                cache.prepareCache(activity.mDataModel.currentBasemapTypeId)
            }
            activity.mCachedMaps = cacheArray
            activity.goOffline(cacheArray, false)
            activity.applicationAnalytics.click("Create Offline Map")
            // With no argument, the camera goes to the first cache that was prepared above. In
            // compass mode the camera is never moved.
            if (cachedBasemap == null) {
                val firstCache = cacheArray.firstOrNull { !it.isSynchronizable || it.isDownloaded }
                if (firstCache != null && !activity.bottomNavigationController.isInCompassMode()) {
                    MapController.lockOnMyLocation(false)
                    MapController.centerOn(firstCache)
                }
            } else {
                if (!activity.bottomNavigationController.isInCompassMode()) {
                    MapController.lockOnMyLocation(false)
                    MapController.centerOn(cachedBasemap)
                }
            }
            activity.mReturnToGearDrop = false
        }
    }

    /**
     * Returns the layer ids to leave out of the size estimate. For an unknown resolution, or when
     * there is no configuration, the list is empty.
     */
    private fun getExcludedLayersFromEstimate(cachedBasemap: CachedBasemap, dataModel: BasemapDataModel): ArrayList<Int> {
        val layers = ArrayList<Int>()
        // Lowercasing lets "High" and "HIGH" match the "high" branch. The first resolutions entry
        // that has that field set is used.
        val resolution = cachedBasemap.resolution.lowercase()
        val resolutions = dataModel.offlineCacheConfiguration?.resolutions
        when (resolution) {
            "low" -> resolutions?.firstOrNull { it.low != null }?.low
            "medium" -> resolutions?.firstOrNull { it.medium != null }?.medium
            "high" -> resolutions?.firstOrNull { it.high != null }?.high
            else -> null
        }?.let { layers.addAll(it.excludedFromEstimate) }
        return layers
    }

    /**
     * Returns the smaller of the cache's maxZoom and the resolution's maxRasterCacheZoom. For
     * example, maxZoom 18 with a cap of 14 gives 14, and maxZoom 12 with a cap of 14 gives 12.
     * With no cap, maxZoom is returned unchanged.
     */
    fun getMaxRasterCacheZoom(cachedBasemap: CachedBasemap, dataModel: BasemapDataModel): Int {
        var maxRasterCacheZoom: Int? = cachedBasemap.maxZoom
        val resolution = cachedBasemap.resolution.lowercase()
        val resolutions = dataModel.offlineCacheConfiguration?.resolutions
        val res = when (resolution) {
            "low" -> resolutions?.firstOrNull { it.low != null }?.low
            "medium" -> resolutions?.firstOrNull { it.medium != null }?.medium
            "high" -> resolutions?.firstOrNull { it.high != null }?.high
            else -> null
        }
        res?.maxRasterCacheZoom?.let {
            if (maxRasterCacheZoom != null) maxRasterCacheZoom = minOf(maxRasterCacheZoom!!, it)
        }
        return maxRasterCacheZoom ?: cachedBasemap.maxZoom
    }

    /**
     * Adds the first value of each tile-size estimate over the cache's visible region, from
     * minZoom to the given maxZoom. Only MapBox layers count, so a cache without them estimates 0.
     */
    fun getMapBoxSizeEstimate(cachedBasemap: CachedBasemap, dataModel: BasemapDataModel, maxZoom: Int): Long {
        var result: Long = 0
        val excludedFromEstimate = getExcludedLayersFromEstimate(cachedBasemap, dataModel)
        for (layer in cachedBasemap.layers) {
            // Layer ids are compared as Ints with the excluded ids from the resolution
            // configuration.
            if (excludedFromEstimate.contains(layer.id.toInt())) continue
            if (layer.isMapBox) {
                result += OfflineCacheManager.estimateTileCacheSize(
                    cachedBasemap.visibleRegion,
                    cachedBasemap.minZoom, maxZoom,
                    layer.vectorTilesEstimationTable
                ).first
            }
        }
        return result
    }

    fun onOfflineCacheDownload(cachedBasemap: CachedBasemap?) {
        activityRef.get()?.let { activity ->
            if (!activity.dataModel.canCreateNewCache()) {
                activity.runOnUiThread {
                    activity.launchProSubscriptionRequiredDialog(null, null)
                }
                return
            }
            // While another download is running, this cache is only queued. The saved-maps list is
            // refreshed only if the queue accepted it and GlobalDataFragment is present.
            if (BaseMap.isDownloadingCache) {
                cachedBasemap?.let { cache ->
                    val added = activity.offlineMapsManager.addCacheToQueue(cache)
                    if (added) {
                        (activity.fragmentManager?.findFragmentByTag("GlobalDataFragment") as? GlobalDataFragment)?.refreshCachedMapsAdapter()
                    }
                }
                return
            }
            // Nothing starts for a missing cache, one with no remote file, or one that is in error
            // or paused.
            if (cachedBasemap == null || cachedBasemap.filename == null || cachedBasemap.isOnError || cachedBasemap.isPaused)
                return

            if (cachedBasemap.layers == null && cachedBasemap.layersIds != null) {
                cachedBasemap.layers = ArrayList(cachedBasemap.layersIds.mapNotNull { activity.dataModel.getLayerById(it.toString()) })
            }
            // isManBox becomes true if any layer is MapBox. isFile stays true only if every layer
            // is MapBox, or if there are no layers. For example, MapBox plus raster gives isManBox
            // true and isFile false.
            var isManBox = false
            var isFile = true
            for (layer in cachedBasemap.layers) {
                if (layer.isMapBox) isManBox = true else isFile = false
                val vendorId = layer.vendorId
                // For each vendor layer, vendors for its node are cached first. The listener then
                // prefetches the vendor's image and logo into Glide's cache and loads its objects
                // from the server. Unknown vendor ids are ignored.
                if (vendorId != null) {
                    activity.dataModel.cacheVendorsForNode(
                        layer.layerNodeId.toInt(),
                        object : LayersFragment.IVendorLoaderListener {
                            override fun onStartLoading() { }

                            override fun onVendorsLoaded() {
                                val vendor = activity.dataModel.vendorCacheManager.getVendorById(vendorId) ?: return
                                Glide.with(activity.applicationContext).downloadOnly().load(vendor.imageUrl).submit()
                                Glide.with(activity.applicationContext).downloadOnly().load(vendor.logoUrl).submit()
                                val data = VendorObjectsLayer(
                                    vendor.id, ArrayList(), ArrayList(), ArrayList(), ArrayList(), null
                                )
                                MapController.loadVendorObjectsFromServer(vendor.id, 0, 200, data, false)
                            }

                            override fun onError() { }
                        }
                    )
                }
            }
            // Progress resets only when no download is running, so calling this again during a
            // download keeps the progress shown.
            if (!cachedBasemap.isDownloading) {
                cachedBasemap.totalProgress = 0.0
                cachedBasemap.downloadProgress = 0.0
            }
            // MapBox progress is kept if that part is running or already complete.
            if (!cachedBasemap.isDownloadingMapbox && !cachedBasemap.isMapBoxComplete) {
                cachedBasemap.mapBoxProgress = 0.0
            }
            cachedBasemap.isQueued = false
            // This must run before BaseMap.isDownloadingCache is set at the end, because
            // downloadMapbox returns immediately when the flag is true.
            if (isManBox && !cachedBasemap.isMapBoxComplete && !cachedBasemap.isDownloadingMapbox) {
                downloadMapbox(cachedBasemap, getMaxRasterCacheZoom(cachedBasemap, activity.dataModel))
            }
            // When every layer is MapBox there is no archive to fetch, so the file part is marked
            // finished at 1.0.
            if (isFile) {
                cachedBasemap.downloadProgress = 1.0
            } else {
                // The current UTC milliseconds give each archive its own local name.
                val filePath = "offline_cache${TimeUtil.currentMillisecondsUtc()}.zip"
                DownLoadService.downloadCacheFile(
                    activity.applicationContext, cachedBasemap.filename, cachedBasemap.localId,
                    filePath
                )
                cachedBasemap.isDownloadEnabled = true
                cachedBasemap.isDownloading = true
                cachedBasemap.localFilePath = filePath
                cachedBasemap.setNeedsToBeCleared(false)
                // Caches with no MapBox layers estimate 0. A MapBox cache is estimated only when
                // its estimate is exactly 0; a null estimate is left alone.
                if (!isManBox) {
                    cachedBasemap.cacheSizeEstimate = 0
                } else if (cachedBasemap.cacheSizeEstimate != null && cachedBasemap.cacheSizeEstimate == 0L) {
                    val estimate = getMapBoxSizeEstimate(cachedBasemap, activity.dataModel, getMaxRasterCacheZoom(cachedBasemap, activity.dataModel))
                    cachedBasemap.cacheSizeEstimate = estimate
                }
            }
            activity.offlineMapsManager.addNewOfflineCache(cachedBasemap.localId, cachedBasemap)
            activity.offlineMapsManager.onDownloadStarted(cachedBasemap.localId)
            // Prefetches each layer's picture, using largeImageUrl unless it is null or empty.
            for (layer in cachedBasemap.layers) {
                val imageUrl = if (!layer.largeImageUrl.isNullOrEmpty()) layer.largeImageUrl else layer.imageUrl
                Glide.with(activity.applicationContext).downloadOnly().load(imageUrl).submit()
            }
            BaseMap.isDownloadingCache = true
        }
    }

    /**
     * Starts the MapBox tile download through MapCacheService and registers the cache. It does
     * nothing while another download is flagged.
     */
    fun downloadMapbox(cachedBasemap: CachedBasemap, maxRasterCacheZoom: Int) {
        activityRef.get()?.let { activity ->
            if (BaseMap.isDownloadingCache) return
            if (cachedBasemap.layers == null && cachedBasemap.layersIds != null) {
                cachedBasemap.layers = ArrayList(cachedBasemap.layersIds.mapNotNull { activity.dataModel.getLayerById(it.toString()) })
            }
            // True if at least one layer is MapBox.
            var isMapbox = false
            for (layer in cachedBasemap.layers) {
                if (!layer.isMapBox) continue
                isMapbox = true
            }
            if (isMapbox) {
                cachedBasemap.isDownloadEnabled = true
                cachedBasemap.isDownloaded = false
                cachedBasemap.isDownloading = true
                cachedBasemap.setNeedsToBeCleared(false)
                if (cachedBasemap.cacheSizeEstimate != null && cachedBasemap.cacheSizeEstimate == 0L) {
                    cachedBasemap.cacheSizeEstimate = getMapBoxSizeEstimate(cachedBasemap, activity.dataModel, maxRasterCacheZoom)
                }
                // The service starts only if the MapBox part is not complete and not already
                // running. isDownloadingMapbox is set before the start, so a repeated call cannot
                // start a second run.
                if (!cachedBasemap.isMapBoxComplete && !cachedBasemap.isDownloadingMapbox) {
                    val mapBoxLayers = cachedBasemap.layers.filter { it.isMapBox }
                    if (mapBoxLayers.isNotEmpty()) cachedBasemap.isDownloadingMapbox = true
                    if (cachedBasemap.isDownloadingMapbox) {
                        MapCacheService.startActionMapBoxDownload(
                            activity.applicationContext, cachedBasemap, maxRasterCacheZoom
                        )
                    }
                }
            } else {
                // With no MapBox layers the estimate is zeroed. The cache is still flagged and
                // registered below.
                cachedBasemap.cacheSizeEstimate = 0
            }
            BaseMap.isDownloadingCache = true
            activity.offlineMapsManager.addNewOfflineCache(cachedBasemap.localId, cachedBasemap)
            activity.offlineMapsManager.onDownloadStarted(cachedBasemap.localId)
        }
    }

    // ── Saved content: track / image / carousel ───────────────────────────────

    fun onTapEvent() {
        // Passes the tap to the activity's bottom sheet, if there is one.
        val view = activityRef.get()?.mBottomSheetBehavior
        if (view != null) {
            view.onTapEvent()
        }
    }

    /**
     * The image is removed from the data model first and then from the map.
     */
    fun deleteImage(imageModel: ImageModel) {
        activityRef.get()?.let { activity ->
            activity.mDataModel.remove(imageModel)
            MapController.removeMarker(imageModel)
        }
    }

    fun shouldShowSavedContent(): Boolean {
        // Returns true when the activity is gone.
        val activity = activityRef.get() ?: return true   // safe default
        return activity.mDataModel.shouldShowSavedMapContent()
    }

    /**
     * The global data panel is hidden first. If the gear-drop detail fragment is visible, the
     * method stops there, before zooming or opening track details.
     */
    fun onTrackClick(track: Track?) {
        activityRef.get()?.let { activity ->
            activity.hideGlobalDataFragment()

            val detailFragment = activity.fragmentManager?.findFragmentByTag("GearDropMarkerDetailFragment") as GearDropMarkerDetailFragment?
            if (detailFragment?.isVisible == true) return

            MapController.zoomToTrack(track)

            activity.setTrackDetailsFragment(track)

            // When saved content is hidden on the map, the track is added as a single server
            // object so it is still drawn.
            if (!activity.mDataModel.shouldShowSavedMapContent()) {
                MapController.addServerObject(track)
            }
        }
    }

    fun onImageCarouselClick(imageModel: ImageModel?) {
        activityRef.get()?.let { activity ->
            activity.hideGlobalDataFragment()
            MapController.lockOnMyLocation(false)
            MapController.centerOnMarker(imageModel)

            // Same rule as for tracks: the image marker is added on its own only when saved
            // content is hidden.
            if (!activity.mDataModel.shouldShowSavedMapContent()) {
                MapController.addServerObject(imageModel)
            }
        }
    }

    fun onCarouselMarkerClick(markerModel: MarkerModel?) {
        activityRef.get()?.let { activity ->
            activity.hideGlobalDataFragment()

            // A null marker gives coordinates 0.0, 0.0, and the camera still moves there.
            val latLng = LatLng(markerModel?.latitude ?: 0.0, markerModel?.longitude ?: 0.0)
            MapController.lockOnMyLocation(false)
            MapController.centerCameraOnLocationDefaultZoom(latLng, true)

            // The marker is added on its own only when saved content is hidden, since otherwise it
            // is already drawn with the saved content.
            if (!activity.mDataModel.shouldShowSavedMapContent()) {
                MapController.addLoadedMarker(markerModel)
            }
        }
    }

}
