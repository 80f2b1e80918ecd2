/*
 * Finds map features near one coordinate for the nearby-features action by combining two sources.
 * The first is a Mapbox snapshot of the vector overlays, rendered off-screen and then queried. The
 * second is a spatial query around the point on each shapefile table. The snapshot runs on the UI
 * thread while execute waits on a semaphore for up to ten seconds, and the shapefile queries then
 * run on the calling thread by polling each future. Both phases share a list of feature hash codes
 * so repeats are left out, and each accepted response goes into responses, which execute returns.
 */
package com.mobile.basemap.libs.tasks

import android.app.Activity
import android.content.Intent
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ShapefileFeatureTable
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polygon
import com.esri.arcgisruntime.geometry.SpatialReference
import com.google.android.gms.maps.model.LatLng
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter
import com.mobile.basemap.datamodel.LayerFeature
import com.mobile.basemap.libs.api.LayerFeatureResponse
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.VectorStyleHelper
import java.util.concurrent.ExecutionException
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Each shapeFiles entry must hold a Layer at index 0 and a ShapefileFeatureTable at index 1,
 * because execute casts both without checks.
 */
class BasemapVectorTilesQueryTask(internal val activity: Activity,
                                  private val id: String,
                                  private val latLng: LatLng,
                                  private val zoom: Double,
                                  private val cachedBasemaps: List<CachedBasemap>,
                                  internal val vectorOverlays: List<Layer>,
                                  private val styleUrl: String,
                                  private val shapeFiles: ArrayList<Array<Any>>): BasemapTask {

    companion object {
        val ACTION_GET_FEATURES_NEARBY = "mapbox_features_near_by"
    }

    /**
     * Results from both query phases are added here, and execute returns this collection itself.
     */
    private var responses: MutableCollection<LayerFeatureResponse> = ArrayList()
    /**
     * Kept in a field so the interrupt handler can cancel the snapshotter that was created on the
     * UI thread.
     */
    private var mapSnapshotter: MapSnapshotter? = null

    override fun getId(): String = id

    override fun execute(intent: Intent): Any {
        // Holds the hash codes of every accepted feature and is shared by both phases, so a
        // feature whose hash code is already listed counts as a repeat.
        val encounteredObjectIds = arrayListOf<Number>()
        if (vectorOverlays.isNotEmpty()) {
            val cameraPosition = CameraPosition.Builder()
                .bearing(0.0)
                .tilt(0.0)
                .zoom(zoom)
                .target(com.mapbox.mapboxsdk.geometry.LatLng(latLng.latitude, latLng.longitude))
                .build()
            // Sets up a 256 by 256 snapshot at pixel ratio 2, centred on the point with no bearing
            // or tilt, so the query covers only a small area around it.
            val options = MapSnapshotter.Options(256, 256)
            options.withStyle(styleUrl)
            options.withLogo(false)
            options.withPixelRatio(2f)
            options.withCameraPosition(cameraPosition)
            // Starts with no permits, and only the snapshot callback releases one, so execute
            // cannot go on before that callback finishes or the wait ends.
            val semaphore = Semaphore(0)
            activity.runOnUiThread {
                val snapshotter = MapSnapshotter(activity, options)
                mapSnapshotter = snapshotter
                snapshotter.setObserver(object: MapSnapshotter.Observer {
                    override fun onStyleImageMissing(imageId: String) { }

                    override fun onDidFinishLoadingStyle() {
                        // Images are added only once the style has loaded, because the snapshotter
                        // has no style to hold them before that.
                        VectorStyleHelper.addBaseMapImagesToSnapshotter(activity, snapshotter)
                    }

                    // Rewrites the downloaded style in order: it drops every source and layer,
                    // builds a combined style from vectorOverlays, and then removes all filters.
                    override fun onStyleParsing(style: String): String? {
                        return VectorStyleHelper.removeAllSourcesAndLayers(style).let { strippedStyle ->
                            VectorStyleHelper.createCombinedStyle(activity, strippedStyle, vectorOverlays).let {
                                    combinedStyle -> VectorStyleHelper.removeAllFilters(combinedStyle)
                            }
                        }

                    }
                })
                snapshotter.start {
                    val map = mutableMapOf<String, MutableList<com.mapbox.geojson.Feature>>()
                    val duplicateFreeCache = arrayListOf<String>()
                    // The query argument is the whole zoom minus 6, clamped to 0..10, so zoom 14.7
                    // gives 8, zoom 4 gives 0 and zoom 18 gives 10.
                    val mapboxFeatures = snapshotter.query((zoom.toInt() - 6).coerceAtLeast(0).coerceAtMost(10))
                    mapboxFeatures.forEach { feature ->
                        feature.properties()?.get("sourceIdentifier")?.also {
                            val identifier = feature.getIdentifier()
                            // Dedupes features by getIdentifier, and features that fall back to a
                            // random UUID never match, so they are always kept.
                            if (!duplicateFreeCache.contains(identifier)) {
                                val layerIdByJson = it.asString
                                if (!map.containsKey(layerIdByJson)) {
                                    map[layerIdByJson] = arrayListOf()
                                }
                                map[layerIdByJson]?.add(feature)
                                duplicateFreeCache.add(identifier)
                            }
                        }
                    }
                    // Each group goes to the first overlay whose vectorLayerId appears in the
                    // source id, ignoring case, and groups with no match are dropped.
                    map.forEach { (id, value) ->
                        vectorOverlays.firstOrNull { id.contains(it.vectorLayerId, true) }?.also { layer ->
                            val response = LayerFeatureResponse()
                            response.features = ArrayList(value.map {
                                LayerFeature.fromMapboxFeature(it).buildHashTable()
                            })
                            response.layer = layer
                            if (response.features.size > 0) {
                                for (feature in response.features) {
                                    var match = false
                                    // Each hash code is compared as an Int with every recorded id,
                                    // and a feature with no match records all its hash codes and
                                    // adds the whole response.
                                    for (featureHashCode: Int? in feature.hashCodes) {
                                        for (objectId in encounteredObjectIds) {
                                            if (featureHashCode == objectId.toInt()) match = true
                                        }
                                        if (!match) {
                                            encounteredObjectIds.addAll(feature.hashCodes)
                                            if (responses.none { r -> r === response }) responses.add(response)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Released only after grouping and filtering finish, so the waiting thread
                    // sees encounteredObjectIds and responses fully built.
                    semaphore.release()
                }
            }
            // Wait at most 10 seconds for the snapshot query
            try {
                if (!semaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                    activity.runOnUiThread {
                        mapSnapshotter?.cancel()
                        mapSnapshotter = null
                        semaphore.release()
                    }
                    semaphore.acquire()
                }
            } catch (e: Exception) {
                // Runs only if a wait is interrupted; a timeout cancels the snapshotter on the UI
                // thread and execution goes on with whatever was gathered.
                mapSnapshotter?.cancel()
                mapSnapshotter = null
            }
        }
        shapeFiles.forEach {
            val layer = it[0] as Layer
            // Projects the point to Web Mercator so the buffer distance of 5 is in metres, then
            // projects the buffer back to WGS 84 for the query geometry.
            val point = GeometryEngine.project(Point(latLng.longitude, latLng.latitude, SpatialReference.create(4326)), SpatialReference.create(3857)) as Point
            val buffer = GeometryEngine.buffer(point, 5.0)
            val polygon = GeometryEngine.project(
                    buffer,
                    SpatialReference.create(4326)
            ) as Polygon
            val query = QueryParameters()
            query.geometry = polygon
            val shapefileFeatureTable = it[1] as ShapefileFeatureTable
            val interrupted = booleanArrayOf(false)

            // call select features
            val future = shapefileFeatureTable.queryFeaturesAsync(query)
            try {
                // poll the query until it is done or the counter runs out
                var timeElapsed = 0L
                // Each pass sleeps 100 ms and adds 100 to the counter, so an unfinished query is
                // abandoned after about 3 seconds.
                while (!future.isDone && !future.isCancelled) {
                    Thread.sleep(100)
                    if (timeElapsed == 3000L) {
                        interrupted[0] = true
                        break
                    }
                    timeElapsed += 100
                }

                if (interrupted[0] || future.isCancelled)
                    // A timed-out or cancelled query skips only this table, and the next entry is
                    // still queried.
                    return@forEach

                try
                {
                    val response = LayerFeatureResponse()
                    val layerFeatures: ArrayList<LayerFeature> = ArrayList()
                    response.features = layerFeatures
                    response.layer = layer
                    // The future is done at this point, so get returns at once; a failed query
                    // throws ExecutionException, which is printed and leaves this table without a
                    // response.
                    future.get().forEach { feature: Feature? ->
                        val layerFeature = LayerFeature.fromEsriFeature(feature as Feature)
                        layerFeature.buildHashTable()
                        layerFeatures.add(layerFeature)
                    }
                    response.features = layerFeatures
                    if (response.features.size > 0) {
                        // Uses the same repeat check as the snapshot phase, so shapefile features
                        // whose hash codes were already recorded there are left out.
                        for (feature in response.features) {
                            var match = false
                            for (featureHashCode: Int? in feature.hashCodes) {
                                for (objectId in encounteredObjectIds) {
                                    if (featureHashCode == objectId.toInt()) match = true
                                }
                                if (!match) {
                                    encounteredObjectIds.addAll(feature.hashCodes)
                                    if (responses.none { r -> r === response }) responses.add(response)
                                }
                            }
                        }
                    }
                } catch (exception: InterruptedException) {
                    exception.printStackTrace()
                } catch (exception: ExecutionException) {
                    exception.printStackTrace()
                }
            } catch (sleepException: InterruptedException) {
                sleepException.printStackTrace()
                LogUtil.e(sleepException.message)
                Thread.currentThread().interrupt()
                return responses
            }
        }
        return responses
    }

    /**
     * Ties this task to ACTION_GET_FEATURES_NEARBY from the companion object.
     */
    override fun getAction(): String = ACTION_GET_FEATURES_NEARBY
}
