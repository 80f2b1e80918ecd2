/*
 * Downloads offline map tiles for a cached basemap through the Mapbox offline API, one layer pack
 * at a time, and estimates tile counts and cache size for a visible region. downloadMapBox stores
 * the context, listener and cache in this singleton's shared state and starts a storage check. It
 * computes tileEstimate, then loadTiles builds one MapBoxPack per Mapbox layer, removes stored
 * regions with the same metadata and starts the first pack. Each pack's region observer reports
 * progress to the Listener and starts the next pack when its region completes. cancelDownload and
 * pauseDownload stop the timer and deactivate regions, and performedCancel and each pack's paused
 * flag make later status callbacks return early.
 */
package com.mobile.basemap.libs.maps.tiles

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair
import android.widget.Toast
import com.google.android.gms.maps.model.VisibleRegion
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineRegionError
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import java.nio.charset.StandardCharsets
import java.util.Timer
import java.util.TimerTask
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan
import org.json.JSONObject

/**
 * A singleton, so all fields are shared by every caller; each downloadMapBox call replaces the
 * listener, cache and pack lists of the previous one.
 */
object OfflineCacheManager {
    const val TAG = "MapBoxCacheManager"
    private var applicationContext: Context? = null
    private var currentCache: CachedBasemap? = null
    private var downloadedTiles = 0
    /**
     * Expected tile total for the whole download, sent with every progress report: set in
     * downloadMapBox as area tiles times layer count, then rescaled in loadTiles to count only
     * Mapbox packs.
     */
    var tileEstimate = 0
    var listener: Listener? = null
    private var storageCheckTimer: Timer? = null
    /**
     * Set by cancelDownload and cleared only when downloadMapBox starts again; the timer task,
     * loadTiles, startDownloadMapBoxLayers and every region observer check it and stop.
     */
    var performedCancel = false
    /**
     * Regions created during the current download, collected in onCreate so that cancelDownload
     * can deactivate and delete them.
     */
    var mapBoxOfflineRegionsForCancelDelete = arrayListOf<OfflineRegion>()
    /**
     * Highest zoom requested for vector packs; MapBoxPack clamps its range to this value.
     */
    const val VECTOR_TILES_MAX_ZOOM = 16

    private var cameraUpdateListener: ICameraUpdateListener? = null
    /**
     * Returns the singleton so calls can be chained; downloadMapBox sets this listener back to
     * null, so onCameraMove and onCameraIdle do nothing until it is set again.
     */
    fun setCameraUpdateListener(cameraUpdateListener: ICameraUpdateListener): OfflineCacheManager {
        this.cameraUpdateListener = cameraUpdateListener
        return this
    }
    
    /**
     * Sums inclusive tile rectangles over every zoom from minZoom to maxZoom; for example an x
     * span 10..12 and y span 5..6 at one zoom adds 3 * 2 = 6 tiles.
     */
    private fun estimateTileCountOfArea(region: VisibleRegion, minZoom: Int, maxZoom: Int): Int {
        var tileCount = 0
        for (zoom in minZoom..maxZoom) {
            val topRight = getTileNumber(region.nearRight.latitude, region.nearRight.longitude, zoom)
            val bottomLeft = getTileNumber(region.farLeft.latitude, region.farLeft.longitude, zoom)
            // The nearRight corner yields the larger x and y indices and farLeft the smaller ones,
            // because tile y grows southward, so both differences are non-negative and the +1
            // makes the ranges inclusive.
            val tilesInZoom = (topRight.x - bottomLeft.x + 1) * (topRight.y - bottomLeft.y + 1)
            tileCount += tilesInZoom
        }
        return tileCount
    }

    /**
     * Returns (estimated bytes, tile count); tileMap maps a zoom level to its average tile size in
     * bytes.
     */
    fun estimateTileCacheSize(visibleRegion: VisibleRegion, zoomMin: Int, zoomMax: Int, tileMap: HashMap<Int, Int>): Pair<Long, Long> {
        var cacheSizeBytes: Long = 0
        var totalTiles: Long = 0

        for (zoom in zoomMin..zoomMax) {
            val topRight = getTileNumber(visibleRegion.nearRight.latitude, visibleRegion.nearRight.longitude, zoom)
            val bottomLeft = getTileNumber(visibleRegion.farLeft.latitude, visibleRegion.farLeft.longitude, zoom)

            // Converting to Long before multiplying keeps large rectangles at high zoom from
            // overflowing Int.
            val tilesInZoom = (topRight.x - bottomLeft.x + 1).toLong() * (topRight.y - bottomLeft.y + 1).toLong()
            // Zooms missing from tileMap use a fixed average; for example 6 tiles at such a zoom
            // add 6 * 24744 = 148464 bytes.
            val avgTileSize = tileMap[zoom] ?: 24744

            cacheSizeBytes += tilesInZoom * avgTileSize
            totalTiles += tilesInZoom
        }

        return Pair.create(cacheSizeBytes, totalTiles)
    }

    /**
     * Standard Web Mercator tile numbering with 2^zoom tiles per axis; for example lat 0, lon 0 at
     * zoom 1 gives n = 2, x = floor(180 / 360 * 2) = 1 and y = floor((1 - ln(1) / π) / 2 * 2) = 1.
     */
    private fun getTileNumber(lat: Double, lon: Double, zoom: Int): Point {
        val n = 1 shl zoom
        var xtile = floor((lon + 180) / 360 * n).toInt()
        var ytile = floor(
            (1 - ln(tan(Math.toRadians(lat)) + 1 / cos(Math.toRadians(lat))) / Math.PI) / 2 * n).toInt()

        // Clamping keeps indices inside 0..n-1: longitude 180 gives x = n, and latitudes beyond
        // the Mercator limit give y below 0 or at least n.
        if (xtile < 0)
            xtile = 0
        if (xtile >= n)
            xtile = (n - 1)
        if (ytile < 0)
            ytile = 0
        if (ytile >= n)
            ytile = (n - 1)

        return Point(xtile, ytile)
    }

    /**
     * Both camera callbacks only forward to cameraUpdateListener and are dropped while it is null.
     */
    fun onCameraMove(maxZoom: Float) {
        cameraUpdateListener?.onCameraUpdate(maxZoom)
    }

    fun onCameraIdle(position: BasemapCameraPosition , visibleRegion: VisibleRegion) {
        cameraUpdateListener?.onCameraIdle(position, visibleRegion)
    }

    /**
     * Order matters: state is reset before the timer and estimate, and loadTiles runs last because
     * it reads currentCache, tileEstimate and applicationContext.
     */
    fun downloadMapBox(cachedBasemap: CachedBasemap, applicationContext: Context, listener: Listener) {
        this@OfflineCacheManager.listener = listener
        cameraUpdateListener = null
        this@OfflineCacheManager.applicationContext = applicationContext
        performedCancel = false
        currentCache = cachedBasemap
        storageCheckTimer?.cancel()
        storageCheckTimer = Timer()
        // stop the download once less than 100 MB of cache storage is left
        storageCheckTimer?.schedule(object :TimerTask() {
            override fun run() {
                val storage = FileUtil.getAvailableMapsCacheStorage(applicationContext)
                // The first check runs one minute after start and then once a minute; the
                // performedCancel test keeps the limit from being reported and cancelled more than
                // once.
                if(!performedCancel && storage < 104857600L) {
                    Handler(Looper.getMainLooper()).post {
                        if(!performedCancel) {
                            listener.onStorageLimitReached()
                            cancelDownload(applicationContext)
                        }
                    }
                }
            }

        }, 1000 * 60, 1000 * 60)
        // estimating tile count
        currentCache?.let {
            // For example 1000 area tiles and 3 layers give tileEstimate = 3000; a cache with null
            // layers gives 0.
            tileEstimate = estimateTileCountOfArea(it.visibleRegion, it.minZoom, it.maxZoom)
            tileEstimate *= it.layers?.size ?: 0
        }
        
        // With null layers no pack is created and no download starts, though the storage timer
        // keeps running.
        cachedBasemap.layers?.let { loadTiles(it) }
    }
    /**
     * One download unit per Mapbox layer, tracking progress, completion and pause state for that
     * layer's offline region.
     */
    class MapBoxPack(var layer: Layer, var cacheName: String, var tilesCount: Int, var minZoomLevel: Int, var maxZoomLevel: Int) {
        var complete = false
        var downloadedTiles = 0
        var paused = false

        /**
         * Worked ranges: vector 18..20 becomes 16..16 then 15..16; vector 10..14 becomes 9..14;
         * raster 10..14 becomes 8..13.
         */
        init {
            if(layer.isMapBoxVector) {
                // Inside init the plain names refer to the constructor arguments, so both checks
                // compare the requested zooms and not values already clamped.
                if(minZoomLevel > VECTOR_TILES_MAX_ZOOM) {
                    this.minZoomLevel = VECTOR_TILES_MAX_ZOOM
                    this.maxZoomLevel = VECTOR_TILES_MAX_ZOOM
                }
                if(maxZoomLevel > VECTOR_TILES_MAX_ZOOM) {
                    this.maxZoomLevel = VECTOR_TILES_MAX_ZOOM
                }
                this.minZoomLevel = this.minZoomLevel - 1
            }
            else {
                this.maxZoomLevel = this.maxZoomLevel - 1
                this.minZoomLevel = this.minZoomLevel - 2
            }
        }
    }
    /**
     * Packs in download order; observers look packs up by index, and completion of index i starts
     * index i + 1.
     */
    var mapBoxPacksForDownload = arrayListOf<MapBoxPack>()
    private fun loadTiles(layers:ArrayList<Layer>) {
        mapBoxPacksForDownload = arrayListOf()
        mapBoxOfflineRegionsForCancelDelete = arrayListOf()
        // One metadata entry per pack, null when encoding fails, compared byte for byte with
        // stored regions below.
        val metadatas = arrayListOf<ByteArray?>()
        for(layer in layers) {

            // A cancel during this loop returns before any stored region is removed or a download
            // starts.
            if(performedCancel)
                return
            if(layer.isMapBox) {
                currentCache?.let { cache ->
                    var maxZoom = cache.maxZoom
                    // Raster layers use the cache's maxZoomForDownload while vector layers use its
                    // maxZoom; MapBoxPack then adjusts either range.
                    if(layer.isMapBoxRaster) {
                        maxZoom = cache.maxZoomForDownload
                    }

                        // Each pack gets an equal share of tileEstimate using integer division,
                        // for example 3000 / 3 = 1000 tiles.
                        mapBoxPacksForDownload.add(
                            MapBoxPack(
                                layer,
                                cache.remoteId.toString() + layer.id,
                                tileEstimate / layers.size,
                                cache.minZoom,
                                maxZoom
                            )
                        )
                    val metadata = try {
                        val jsonObject = JSONObject().put("region_name", cache.remoteId.toString() + layer.id)
                        jsonObject.toString().toByteArray(Charsets.UTF_8)
                    } catch (exception: Exception) {
                        Log.e(TAG, "Failed to encode metadata: ${exception.message}")
                        null
                    }

                    metadatas.add(metadata)
                }
            }
        }
        if(mapBoxPacksForDownload.isNotEmpty()) {
            // Rescales to Mapbox packs only, for example (3000 / 3) * 2 = 2000 when two of three
            // layers are Mapbox.
            tileEstimate = (tileEstimate / layers.size) * mapBoxPacksForDownload.size
        }
        applicationContext?.let { context ->
            // Get the OfflineManager instance
            val offlineManager = OfflineManager.getInstance(context)
            offlineManager.setRepeatDownloadOnError(true)
            var deletedOfflineRegion =false
            // Delete existing offline regions whose metadata matches one of the new packs
            offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
                override fun onList(offlineRegions: Array<out OfflineRegion>?) {
                    if (offlineRegions != null) {
                        for (offlineRegion in offlineRegions) {
                            for(metadata in metadatas) {
                                if(offlineRegion.metadata != null && metadata != null) {
                                    if(offlineRegion.metadata!!.contentEquals(metadata!!)) {
                                        offlineRegion.delete(object: OfflineRegion.OfflineRegionDeleteCallback {
                                            override fun onDelete() {
                                                Log.d(TAG, "Offline region deleted!")
                                                deletedOfflineRegion = true
                                                offlineManager.packDatabase(null)
                                            }

                                            override fun onError(error: String) {
                                                Log.e(TAG, "Failed to delete offline region: $error")
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onError(error: String) {
                }
            })

            if(deletedOfflineRegion){
                offlineManager.packDatabase(null)
            }

        }
        // Called whether or not a context is set; startDownloadMapBoxLayers itself skips the
        // download when applicationContext is null.
        startDownloadMapBoxLayers()
    }
    /**
     * Starts only the first pack with index 0; the rest are chained from each region's completion
     * callback.
     */
    private fun startDownloadMapBoxLayers() {
        if(this.performedCancel) {
            LogUtil.d("downloading offline map cancel was performed already")
            return
        }
        if(mapBoxPacksForDownload.isNotEmpty()) {
            val pack = mapBoxPacksForDownload[0]
            LogUtil.d("downloading offline map start mapbox pack:${pack.cacheName} Zoom range [${pack.minZoomLevel}, ${pack.maxZoomLevel}]")
            applicationContext?.let { loadAndDownloadMapbox(pack, 0, it, mapBoxPacksForDownload.size) }
        }
    }
    /**
     * Builds a tile pyramid region from the cached visible bounds and this pack's zoom range,
     * creates it with metadata naming the pack, and attaches an observer that tracks progress and
     * chains to the next pack.
     */
    private fun loadAndDownloadMapbox(
        pack: MapBoxPack,
        index: Int,
        applicationContext: Context,
        packCount: Int
    ) {
        currentCache ?: return
        // Reports progress before each pack starts, using the object-level downloadedTiles rather
        // than the per-pack sums used later.
        listener?.onTileDownloadProgress(tileEstimate, downloadedTiles)
        // Get the OfflineManager instance
        val offlineManager = OfflineManager.getInstance(applicationContext)
        offlineManager.setRepeatDownloadOnError(true)

        // Set the OfflineManager Mapbox Tile Count Limit
        // Use Integer.MAX_VALUE for no limit
        offlineManager.setOfflineMapboxTileCountLimit(Int.MAX_VALUE.toLong())
        // The bounds are rebuilt from the northeast and southwest corners of the cached visible
        // region.
        val boundsBuilder = LatLngBounds.Builder()
        val offlineRegionDefinition: OfflineTilePyramidRegionDefinition
        val bounds = boundsBuilder
            .include(
                LatLng(
                    currentCache!!.visibleRegion.latLngBounds.northeast.latitude,
                    currentCache!!.visibleRegion.latLngBounds.northeast.longitude
                )
            )
            .include(
                LatLng(
                    currentCache!!.visibleRegion.latLngBounds.southwest.latitude,
                    currentCache!!.visibleRegion.latLngBounds.southwest.longitude
                )
            )
            .build()

        // The layer's serverLayerName is passed as the style URL of the region definition.
        val styleURL = pack.layer.serverLayerName

        // Screen density is passed as the pixel ratio, so tiles are stored for this device's
        // display.
        offlineRegionDefinition = OfflineTilePyramidRegionDefinition(
            styleURL, bounds, pack.minZoomLevel.toDouble(),
            pack.maxZoomLevel.toDouble(), applicationContext.resources.displayMetrics.density
        )
        // Bounds outside the world extent cancel the whole download, deleting regions already
        // created, and report onMapBoxRegionFailed; no later pack starts.
        if (!LatLngBounds.world().contains(offlineRegionDefinition.bounds)) {
            Log.e(TAG, "Invalid offline region definition: " + bounds)
            cancelDownload(applicationContext)
            listener?.onMapBoxRegionFailed()
            return
        }
        // Build a JSONObject using the pack's cache name,
        // convert it into string, and use it to create a metadata variable.
        // The metadata variable will later be passed to createOfflineRegion()
        val metadata: ByteArray = try {
            // These bytes equal the ones built in loadTiles for the same name, which is what lets
            // loadTiles and pauseDownload find this region later.
            val jsonObject = JSONObject().put("region_name", pack.cacheName)
            val json = jsonObject.toString()
            json.toByteArray(StandardCharsets.UTF_8)
        } catch (exception: java.lang.Exception) {
            Log.e(TAG, "Failed to encode metadata: ${exception.message}")
            null
        }!!

        // Create the offline region and launch the download
        offlineManager.createOfflineRegion(
            offlineRegionDefinition,
            metadata,
            object : OfflineManager.CreateOfflineRegionCallback {
                // The region is activated, recorded for cancelDownload, and then observed for
                // status changes.
                override fun onCreate(offlineRegion: OfflineRegion) {
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
                    mapBoxOfflineRegionsForCancelDelete.add(offlineRegion)
                    // Monitor the download progress using setObserver
                    offlineRegion.setObserver(object : OfflineRegion.OfflineRegionObserver {
                        override fun onStatusChanged(status: OfflineRegionStatus) {
                            if(performedCancel) {
                                LogUtil.d("downloading offline map cancel was performed already")
                                return
                            }
                            // Calculate the downloaded fraction
                            val percentage =
                                if (status.requiredResourceCount >= 0) {
                                    // Fraction of resources done, for example 250 of 1000 gives
                                    // 0.25; a negative required count gives 0.0.
                                    status.getCompletedResourceCount().toDouble() /
                                            status.requiredResourceCount
                                } else {
                                    0.0
                                }
                            // The index captured for this region selects its pack, so the list
                            // must keep its order while downloads run.
                            val mapBoxPack = mapBoxPacksForDownload[index]
                            // After pauseDownload marks this pack paused, further status updates
                            // leave its counts and completion untouched.
                            if(mapBoxPack.paused) {
                                return
                            }
                            // Scales the pack's share by the fraction, for example 1000 * 0.25 =
                            // 250 tiles.
                            mapBoxPack.downloadedTiles = (mapBoxPack.tilesCount * percentage).toInt()
                            mapBoxPacksForDownload[index] = mapBoxPack
                            // The complete flag makes completion handling run once per pack even
                            // if complete status is reported again.
                            if (status.isComplete && !mapBoxPack.complete) {
                                LogUtil.d("downloading offline map box is completed:${mapBoxPack.cacheName}")
                                // Download complete
                                Log.d(TAG, "Region downloaded successfully.")
                                mapBoxPack.complete = true
                                mapBoxPacksForDownload[index] = mapBoxPack
                                // With packCount 3, completing index 2 reports onDownloadComplete,
                                // while completing index 1 starts the pack at index 2.
                                if(index + 1 == packCount) {
                                    storageCheckTimer?.cancel()
                                    storageCheckTimer = null
                                    offlineManager.setRepeatDownloadOnError(false)
                                    listener?.onDownloadComplete()
                                }
                                else if(mapBoxPacksForDownload.size > index + 1)  {
                                    val nextPack = mapBoxPacksForDownload[index+1]
                                    LogUtil.d("downloading offline map start mapbox pack:${nextPack.cacheName} Zoom range [${nextPack.minZoomLevel}, ${nextPack.maxZoomLevel}]")
                                    loadAndDownloadMapbox(nextPack, index +1, applicationContext, mapBoxPacksForDownload.size)
                                }
                            } else if (status.isRequiredResourceCountPrecise) {
                                // Track the download progress
                                var progress =
                                    0
                                // Overall progress is the sum of every pack's downloadedTiles, so
                                // finished packs keep contributing their last value.
                                mapBoxPacksForDownload.indices.forEach {
                                    progress += mapBoxPacksForDownload[it].downloadedTiles
                                }
                                listener?.onTileDownloadProgress(tileEstimate, progress)
                            }
                        }

                        override fun onError(error: OfflineRegionError) {
                            // Connection errors are left unlogged; any other reason and message go
                            // to the log without stopping the download.
                            if ("REASON_CONNECTION" != error.reason) {
                                Log.e(TAG, "Mapbox onError reason: " + error.reason)
                                Log.e(TAG, "MapBox onError message: " + error.message)
                            }
                        }

                        // Reaching the tile limit, set to Int.MAX_VALUE above, shows a toast and
                        // cancels the whole download.
                        override fun mapboxTileCountLimitExceeded(limit: Long) {
                            Log.e(TAG, "Mapbox tile count limit exceeded: $limit")
                            BaseMapToast.makeText(applicationContext, "Mapbox tile count limit exceeded!", Toast.LENGTH_LONG)
                            cancelDownload(applicationContext)
                        }
                    })
                }

                // Failure to create a region cancels every pack, not only this one.
                override fun onError(error: String) {
                    BaseMapToast.makeText(applicationContext, "Unexpected download mapbox error!", Toast.LENGTH_LONG)
                    Log.e(TAG, "Error: $error")
                    cancelDownload(applicationContext)
                }
            })
    }
    /**
     * Sets performedCancel first so observers and the storage timer stop acting, then deactivates
     * and deletes every region created in this run and packs the database.
     */
    fun cancelDownload(applicationContext: Context) {
        this.performedCancel = true
        if(this.storageCheckTimer != null) {
            this.storageCheckTimer?.cancel()
            this.storageCheckTimer = null
        }    
        val offlineManager = OfflineManager.getInstance(applicationContext)
        offlineManager.setRepeatDownloadOnError(false)
        // Only regions recorded in onCreate during the current download are deleted; older stored
        // regions are left alone.
        for(offlineRegion in mapBoxOfflineRegionsForCancelDelete) {

            offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE)
            offlineRegion.delete(object: OfflineRegion.OfflineRegionDeleteCallback {
                override fun onDelete() {
                    Log.d(TAG, "Offline region deleted")
                }

                override fun onError(error: String) {
                    Log.e(TAG, "Error: $error")
                }
            })
        }
        offlineManager.packDatabase(null)

    }
    /**
     * Stops the storage timer and marks each incomplete pack paused once its stored region,
     * matched by metadata, is set inactive; unlike cancelDownload it keeps regions and does not
     * set performedCancel.
     */
    fun pauseDownload(applicationContext: Context) {
        if(this.storageCheckTimer != null) {
            this.storageCheckTimer?.cancel()
            this.storageCheckTimer = null
        }
        val offlineManager = OfflineManager.getInstance(applicationContext)
        offlineManager.setRepeatDownloadOnError(false)
        for(mapBoxPack in mapBoxPacksForDownload) {
            if(!mapBoxPack.complete) {
                // The same JSON region name as at creation, so a byte-equal comparison finds this
                // pack's region.
                val metadata = try {
                    val jsonObject = JSONObject().put("region_name", mapBoxPack.cacheName)
                    val json = jsonObject.toString()
                    json.toByteArray(StandardCharsets.UTF_8)
                } catch (exception: java.lang.Exception) {
                    Log.e(TAG, "Failed to encode metadata: ${exception.message}")
                    null
                }
                offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
                    override fun onList(offlineRegions: Array<out OfflineRegion>?) {
                        if (offlineRegions != null) {
                            for (offlineRegion in offlineRegions) {

                                metadata?.let {
                                    if (offlineRegion.metadata != null) {
                                        if (offlineRegion.metadata!!.contentEquals(it)) {
                                            offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE)
                                            mapBoxPack.paused = true
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onError(error: String) {
                    }
                })
            }
        }
    }

    /**
     * Callbacks to the download's owner: progress with the tile estimate, completion, region
     * failure and the storage limit.
     */
    interface Listener{
        fun onTileDownloadProgress(tileEstimate: Int, tileDownloadCount: Int)
        fun onDownloadComplete()
        fun onMapBoxRegionFailed()
        fun onStorageLimitReached()
        fun onCacheFailed()
        fun getShapeFileRunnable(cachedBasemap: CachedBasemap): Runnable?
    }
}
