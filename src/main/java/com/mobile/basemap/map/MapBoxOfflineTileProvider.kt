/*
 * Renders map tiles for a Google Maps tile overlay by taking offscreen Mapbox snapshots of each
 * requested tile's area, limited to areas covered by cached basemaps. getTile turns tile
 * coordinates into a Web Mercator box and wraps it in a MapBoxTileTask. It submits the task to a
 * small priority executor and blocks until the tile image comes back. Each task borrows a
 * SnapshotThread slot from a fixed pool, renders on the UI thread, and waits on a semaphore for
 * the snapshot callback. The combined vector style JSON is built once, then shared between tasks
 * and the provider until toggleLayer clears it.
 */
package com.mobile.basemap.map

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlay
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.IntersectionUtil
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.VectorStyleHelper
import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RunnableFuture
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.pow
import org.jcodec.common.PriorityFuture

class MapBoxOfflineTileProvider(private val mMap: IMapWrapper, val layer: Layer, private val cachedMaps: Array<CachedBasemap>,
                                private val vectorLayers: ArrayList<Layer>) : IMapBoxTileProvider {
    private var tileOverlay: TileOverlay? = null
    /**
     * Screen density, or null when the context is gone; getTile returns no tile while this is
     * null.
     */
    private val mDeviceScale: Float? = mMap.getContext().get()?.resources?.displayMetrics?.density
    /**
     * Fixed pool of renderer slots, filled in init with one slot per worker thread; slots are
     * claimed by acquiredSnapshotThread and freed by release or cancel.
     */
    private val mSnapshotThreadPool = ArrayList<SnapshotThread>()
    /**
     * Combined style JSON, filled through the task's style callback and passed to later tasks so
     * the style is merged only once.
     */
    private var mapStyleJson: String? = null
    /**
     * Rising counter stamped on each task; combined with the comparator, the most recently
     * requested tile runs first.
     */
    private var priority = 0
    /**
     * Raised by toggleLayer so that tasks created before a toggle do not store their style.
     */
    @Volatile
    private var styleGeneration = 0

    companion object {
        private var THREADS_COUNT = 2
        fun newInstance(mMap: IMapWrapper, layer: Layer, cachedMaps: Array<CachedBasemap>,
                        vectorLayers: ArrayList<Layer>): MapBoxOfflineTileProvider {
            return MapBoxOfflineTileProvider(mMap, layer, cachedMaps, vectorLayers)
        }

        /**
         * EPSG 4326, the WGS84 latitude/longitude reference used for the projected output.
         */
        private fun getWGS84SRS(): SpatialReference {
            return SpatialReference.create(4326)
        }

        /**
         * EPSG 3857, the Web Mercator metre reference used by tile bounding boxes.
         */
        private fun getWebMercatorSRS(): SpatialReference {
            return SpatialReference.create(3857)
        }
    }

    /**
     * A slot holding one reusable MapSnapshotter plus flags saying whether a task holds it and
     * whether a low-memory signal asks for a fresh snapshotter.
     */
    class SnapshotThread(val id: Int) {
        var mapSnapshotter: MapSnapshotter? = null
        var receivedMemoryWarning = false
        var isAvailable: Boolean = true
        /**
         * Synchronized on the slot so the flag write is published to the thread that next scans
         * the pool.
         */
        @Synchronized
        fun release() {
            isAvailable = true
            println(String.format("MB(%d) Snapshot thread released", id))
        }
    }

    /**
     * Worker pool whose waiting tasks sit in a PriorityBlockingQueue ordered by
     * PriorityFutureComparator.
     */
    var queue: ExecutorService = object : ThreadPoolExecutor(THREADS_COUNT, THREADS_COUNT, 0L, TimeUnit.MILLISECONDS,
        PriorityBlockingQueue(1, PriorityFutureComparator())) {
        // ThreadPoolExecutor.submit calls this, so every submitted callable is wrapped in a
        // PriorityFuture carrying the task priority the comparator reads; the cast means only
        // MapBoxTileTask callables may be submitted.
        override fun <T> newTaskFor(callable: Callable<T>): RunnableFuture<T> {
            val future = super.newTaskFor(callable)
            val result = PriorityFuture(future, (callable as MapBoxOfflineTileProvider.MapBoxTileTask).priority)
            return result as RunnableFuture<T>
        }
    }

    init {
        val context = mMap.getContext().get()
        context?.let {
            if (it.getSystemService(Context.ACTIVITY_SERVICE) is ActivityManager) {
                val activityMgr = it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityMgr.getMemoryInfo(memoryInfo)
                // Total device memory in MiB; devices reporting at least 3000 MiB raise the worker
                // count to three.
                val totalMemoryMb = memoryInfo.totalMem / 1048576
                if (totalMemoryMb >= 3000) {
                    THREADS_COUNT = 3
                }
            }
        }
        // One slot per worker, so each running task can normally claim a slot.
        for (i in 0 until THREADS_COUNT) {
            mSnapshotThreadPool.add(SnapshotThread(i))
        }
    }

    /**
     * Orders queued futures so nulls come first and otherwise the larger priority value comes
     * first. For example, priorities 5 and 7 compare as 1, which places 7 ahead of 5.
     */
    inner class PriorityFutureComparator : Comparator<Runnable> {
        override fun compare(leftTask: Runnable?, rightTask: Runnable?): Int {
            if (leftTask == null && rightTask == null) {
                return 0
            }
            if (leftTask == null) {
                return -1
            }
            if (rightTask == null) {
                return 1
            }
            val leftPriority = (leftTask as PriorityFuture<*>).priority
            val rightPriority = (rightTask as PriorityFuture<*>).priority
            if (leftPriority < rightPriority) {
                return 1
            }
            if (leftPriority == rightPriority) {
                return 0
            }
            return -1
        }

    }

    /**
     * Marks every slot so that the next task using it builds a new snapshotter instead of reusing
     * the old one.
     */
    override fun onLowMemory() {
        for (mapSnapshotThread in mSnapshotThreadPool) {
            mapSnapshotThread.receivedMemoryWarning = true
        }
    }

    /**
     * shutdown stops new submissions but lets tasks already queued run to completion.
     */
    override fun remove() {
        tileOverlay?.remove()
        queue.shutdown()
    }

    override fun setOverlay(overlay: TileOverlay) {
        tileOverlay = overlay
    }

    /**
     * Renders one tile: it claims a slot, drives a snapshot on the UI thread, and returns the tile
     * together with the style JSON it used.
     */
    class MapBoxTileTask(val mMap: IMapWrapper, private val mLayer: Layer, private val mProvider: MapBoxOfflineTileProvider,
                         private val x: Int, private val y: Int, private val z: Int, private val bbox: DoubleArray, val priority: Int,  val vectorLayers: ArrayList<Layer>, var mapStyleJson: String? = null, val styleCallback: (json: String?) -> Unit) : Callable<Pair<Tile?, String?>?> {
        private var result: Tile? = null
        @Volatile
        private var isCancelled = false
        /**
         * Extra logical pixels added to the snapshot size so that edge labels are drawn before the
         * border is cropped off.
         */
        private val imageBuffer = 16
        var snapshotThread: SnapshotThread? = null
        /**
         * Projects Web Mercator metres to WGS84 and builds a Mapbox LatLng, with y as latitude and
         * x as longitude.
         */
        private fun getLatLngFromMeters(x: Double, y: Double): com.mapbox.mapboxsdk.geometry.LatLng {
            val point =
                GeometryEngine.project(
                    Point(x, y, getWebMercatorSRS()),
                    getWGS84SRS()
                ) as Point
            return com.mapbox.mapboxsdk.geometry.LatLng(point.y, point.x)
        }

        override fun call(): Pair<Tile?, String?>? {
            // Throws when every slot is busy, which fails this future, so getTile logs the error
            // and returns no tile.
            snapshotThread = mProvider.acquiredSnapshotThread()
            if (snapshotThread == null) {
                throw Exception("MB Could not acquire snapshot thread")
            }
            if (mMap.getContext().get() == null) {
                snapshotThread?.release()
                throw Exception("MB Context is null")
            }

            println(String.format("MB(%d) %d,%d,%d Snapshot thread acquired", snapshotThread?.id ?: 0, x, y, z))

            val semaphore = Semaphore(0)
            // Snapshotter work must run on the UI thread; this worker thread then blocks on the
            // semaphore until the success callback releases it.
            mMap.getActivity().runOnUiThread {
                val startTime = System.currentTimeMillis()
                println(String.format("MB(%d) %d,%d,%d Begin Priority(%d)", snapshotThread?.id ?: 0, x, y, z, priority))
                // bbox is [xMin, xMax, yMin, yMax], so the camera targets the midpoint of the
                // tile.
                val center = getLatLngFromMeters((bbox[0] + bbox[1]) / 2, (bbox[2] + bbox[3]) / 2)
                val position = CameraPosition.Builder()
                    .bearing(0.0)
                    .tilt(0.0)
                    .zoom(z.toDouble())
                    .target(center)
                    .build()
                // A new snapshotter is built when the slot has none or after a memory warning;
                // otherwise the existing one is reset and only its camera is moved.
                if (snapshotThread?.mapSnapshotter == null || snapshotThread?.receivedMemoryWarning == true) {
                    snapshotThread?.receivedMemoryWarning = false
                    val width = 512 + imageBuffer
                    val height = 512 + imageBuffer
                    val options = MapSnapshotter.Options(width, height)
                    options.withStyle(mLayer.serverLayerName)
                    options.withLogo(false)
                    options.withPixelRatio(2.0f)
                    options.withCameraPosition(position)
                    snapshotThread?.mapSnapshotter = MapSnapshotter(mMap.getContext().get()!!, options)
                    snapshotThread?.mapSnapshotter?.setObserver(object : MapSnapshotter.Observer {
                        // Used only when vector layers exist: it returns the stored JSON, or
                        // merges the vector layers into the server style once, and reports the
                        // result back through styleCallback.
                        override fun onStyleParsing(style: String): String {
                            if(vectorLayers.isNotEmpty()) {
                                 val context = mMap.getContext().get()

                                if(context != null) {
                                    if(mapStyleJson != null) {
                                        styleCallback(mapStyleJson!!)
                                        return mapStyleJson!!
                                    }
                                    mapStyleJson = VectorStyleHelper.createCombinedStyle(context, style, vectorLayers.toList())
                                    styleCallback(mapStyleJson)
                                    return mapStyleJson!!
                                }
                            }
                            return style
                        }

                        // Runs after the style loads, so the basemap images are registered on the
                        // snapshotter before it draws.
                        override fun onDidFinishLoadingStyle() {
                            // Add custom images after style loads
                            val context = mMap.getContext().get()
                            val snapshotter = snapshotThread?.mapSnapshotter

                            if (context != null && snapshotter != null) {
                                VectorStyleHelper.addBaseMapImagesToSnapshotter(context, snapshotter)
                            }
                        }
                        override fun onStyleImageMissing(imageId: String) {

                        }
                    })
                } else {
                    snapshotThread?.mapSnapshotter?.reset()
                    snapshotThread?.mapSnapshotter?.setCameraPosition(position)
                }
                snapshotThread?.mapSnapshotter?.start({ snapshot ->
                    println(String.format("MB(%d) %d,%d,%d Finished in %d ms Priority(%d)", snapshotThread?.id ?: 0, x, y, z, System.currentTimeMillis() - startTime, priority))
                    snapshot.bitmap?.let {
                        // Crop the buffer border rendered around the tile at pixel ratio 2
                        val image = if (it.height == 1024 + imageBuffer*2) {
                            // With a 528-point size at pixel ratio 2, the bitmap is 1056 pixels
                            // square, which equals 1024 + 16 × 2; starting at offset 16 keeps the
                            // central 1024 × 1024 pixels.
                            Bitmap.createBitmap(it, imageBuffer, imageBuffer, 1024, 1024)
                        } else {
                            it
                        }
                        val outputStream = ByteArrayOutputStream()
                        // Encoded as JPEG at quality 100, and declared to the overlay as a
                        // 1024-pixel tile.
                        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        val imageData = outputStream.toByteArray()
                        result = Tile(1024, 1024, imageData)
                    } ?: println(String.format("MB(%d) %d,%d,%d no tile image", snapshotThread?.id ?: 0, x, y, z))
                    // Only the success path releases the semaphore; after a failure the waiting
                    // thread runs until its timeout.
                    semaphore.release()
                }, {
                    LogUtil.e(String.format("MB(%d) %d,%d,%d snapshot failed %s", snapshotThread?.id ?: 0, x, y, z, it))
                })
            }
            try {
                // Waits at most 10 s; the thrown TimeoutException is caught right away, and the
                // snapshotter is cancelled and dropped so the slot builds a fresh one next time.
                if (!semaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                    throw TimeoutException()
                }
            } catch (timeOutException: Exception) {
                println(String.format("MB(%d) %d,%d,%d Timeout", snapshotThread?.id ?: 0, x, y, z))
                snapshotThread?.mapSnapshotter?.cancel()
                snapshotThread?.mapSnapshotter = null
            }
            // The task always frees the slot it claimed; a cancelled task then returns null.
            snapshotThread?.release()
            if(!isCancelled) {
                return Pair(result, mapStyleJson)
            }
            return null
        }

        /**
         * Called by getTile after a failure or timeout; it marks the task so its result is
         * dropped. The task frees its own slot, and its own timeout stops a stuck snapshot.
         */
        fun cancel() {
            isCancelled = true
        }

    }

    /**
     * Returns null without rendering when density is unknown or the tile does not overlap any
     * cached basemap region. Otherwise it blocks the caller until the task finishes.
     */
    override fun getTile(x: Int, y: Int, z: Int): Tile? {
        val bbox = getBoundingBox(x, y, z)
        // The southwest corner is (xMin, yMin) and the northeast corner is (xMax, yMax), both
        // converted to latitude/longitude.
        val tileBound = LatLngBounds(getLatLngFromMeters(bbox[0], bbox[2]), getLatLngFromMeters(bbox[1], bbox[3]))
        var hasIntersection = false
        for (cachedMap in cachedMaps) {
            if (IntersectionUtil.hasIntersection(cachedMap.visibleRegion.latLngBounds, tileBound)) {
                hasIntersection = true
                break
            }
        }
        if(mDeviceScale == null) {
            return null
        }
        if(!hasIntersection) {
            return null
        }
        // The callback writes any newly built style JSON back into the provider, so later tasks
        // reuse it.
        val generation = styleGeneration
        val task = MapBoxTileTask(mMap, layer, this, x, y, z, bbox, priority, vectorLayers, mapStyleJson){
            json -> if (generation == styleGeneration) mapStyleJson = json
        }
        priority++;
        // The counter restarts at 0 before it reaches Int.MAX_VALUE.
        if(priority == Int.MAX_VALUE) {
            priority = 0
        }
        val future = queue.submit(task)
        var tile: Tile? = null
        var json: String? = null
        var exception: Exception? = null
        var result: Pair<Tile?, String?>? = null
        try {
			// Waits up to 30 s for the worker; a timeout, a failure in call(), or an interruption
			// lands in the catch block.
			result = future.get(30, TimeUnit.SECONDS)
            tile = result?.first
        } catch (e: Exception) {
            exception = e
        }
        if (exception == null) {
            try {
                json = result?.second
                // Keeps the style JSON the task ended with, which may be null when there are no
                // vector layers, unless toggleLayer has run since the task was created.
                if (generation == styleGeneration) {
                    mapStyleJson = json
                }
            } catch (e: Exception) {
              exception = e
            }
        }
        if(exception != null) {
            LogUtil.e("MB " + exception.message)
            // Cancelling marks the task so its late result is dropped; the task frees its own
            // slot when it finishes.
            task.cancel()
        }
        println(String.format("MB Tile %d,%d,%d %s", x, y, z, if(tile == null) "has no data" else "has data"))
        return tile
    }

    /**
     * Same projection as in the task, but it returns a Google Maps LatLng for the bounds check.
     */
    private fun getLatLngFromMeters(x: Double, y: Double): LatLng {
        val point =
            GeometryEngine.project(
                Point(x, y, getWebMercatorSRS()),
                getWGS84SRS()
            ) as Point
        return LatLng(point.y, point.x)
    }

    /**
     * Copies the active flag onto the matching vector layers, then clears the shared style and
     * every slot's snapshotter. Later snapshots therefore rebuild the combined style, and clearing
     * the overlay cache makes the map request its tiles again.
     */
    fun toggleLayer(layer: Layer) {
        for (vectorLayer in vectorLayers) {
            if(vectorLayer.id == layer.id) {
                vectorLayer.isActive = layer.isActive
            }
        }
        styleGeneration++
        mapStyleJson = null
        for (mapSnapshotThread in mSnapshotThreadPool) {
            mapSnapshotThread.mapSnapshotter = null
        }
        tileOverlay?.clearTileCache()
    }

    // Web Mercator bounds of the tile as [xMin, xMax, yMin, yMax]
    private fun getBoundingBox(x: Int, y: Int, zoom: Int): DoubleArray {
        // Half the width of the Web Mercator world in metres. For example, at zoom 1 with x = 1
        // and y = 0, tileSpan equals originShift, so x runs from 0 to originShift and the returned
        // y range is 0 to originShift, which is the northeast quarter.
        val originShift = 2.003750834789244E07
        val tileSpan: Double = 2 * originShift / 2.0.pow(zoom)
        val xMin: Double = x * tileSpan - originShift
        val xMax: Double = (x + 1) * tileSpan - originShift
        val yMin: Double = y * tileSpan - originShift
        val yMax: Double = (y + 1) * tileSpan - originShift
        // Tile rows count downward from the top, so negating and swapping the y values turns row
        // bounds into northing bounds.
        return doubleArrayOf(xMin, xMax, -yMax, -yMin)
    }

    @Synchronized
    private fun acquiredSnapshotThread(): SnapshotThread? {
        // Scans in pool order and claims the first free slot; synchronization keeps two workers
        // from claiming the same slot.
        for (mapSnapshotThread in mSnapshotThreadPool) {
                if (mapSnapshotThread.isAvailable) {
                    mapSnapshotThread.isAvailable = false
                    return mapSnapshotThread
                }
        }
        return null
    }

}
