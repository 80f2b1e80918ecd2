/*
 * Finishes an offline basemap after its zip file has downloaded. It first fetches, through the
 * activity's basemap API, each layer whose id is listed in layersIds but missing from layers. It
 * then unzips the cache file, deletes the zip, and writes each extracted shape file name onto the
 * layer with the matching id. Depending on the Mapbox layers and flags, it either completes the
 * cache through the offline maps manager or starts the Mapbox download service. A failure at any
 * point reports a cache error and clears BaseMap.isDownloadingCache.
 */
package com.mobile.basemap

import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.services.MapCacheService
import com.mobile.basemap.utils.BaseMapLogUtil

/**
 * With a null cachedBasemap the layer steps are skipped, and only a failed unzip has any effect.
 */
class OfflineCacheFinisher constructor(
    private val activity: MainActivity,
    private val cachedBasemap: CachedBasemap?,
    private val fileName: String,
    private val cacheId: Long,
    private val mapBoxLayers: ArrayList<Layer>
) {
    /**
     * Runs the network and file work synchronously; only the progress update is posted to the UI
     * thread.
     */
    fun execute() {
        try {

            val notFound = ArrayList<Int>()



            // collect layer ids that have no matching layer yet
            if (cachedBasemap?.layersIds != null) {

                // Ids are compared as strings because layersIds holds Ints; for example, layersIds
                // [4, 7] with only layer "4" present leaves notFound as [7].
                cachedBasemap.layersIds?.forEach { layerId ->

                    val found = cachedBasemap.layers?.find { it.id == layerId.toString() }

                    if (found == null) {
                        notFound.add(layerId)
                    }
                }
            }

            if (notFound.isNotEmpty()) {

                notFound.forEach { layerId ->
                    try {
                        // A throwing fetch skips only that id, and a null response adds nothing,
                        // so some layers may still be missing afterwards.
                        val layerResponse =
                            activity.basemapAPI.getLayer(layerId.toString())

                        layerResponse?.let {
                            cachedBasemap?.layers?.add(it)
                        }

                    } catch (error: Throwable) {
                        // a layer that cannot be fetched is skipped
                    }
                }

            }


            // A null result sends control to the error branch; each pair is a layer id and a shape
            // file name.
            val extractedFiles: ArrayList<Pair<String?, String?>>? =
                FileUtil.unzipCacheFile(
                    activity.applicationContext,
                    fileName,
                    cacheId,
                    cachedBasemap
                )

            if (extractedFiles != null) {

                if (cachedBasemap != null) {

                    // The zip is deleted only after a successful extraction, and localFilePath is
                    // cleared to match.
                    FileUtil.delete(fileName)

                    cachedBasemap.localFilePath = null

                    if (cachedBasemap.layers != null) {
                        extractedFiles.iterator().forEach {
                            // Pairs with a null part are skipped, and an id that matches several
                            // layers sets the name on all of them.
                            if (it.first != null && it.second != null) {
                                cachedBasemap.layers!!.forEach { layer ->
                                    if (layer.id == it.first) {
                                        layer.shapeFileName = it.second
                                    }
                                }
                            }
                        }
                    }

                    // Finishes here if there are no Mapbox layers, or if the Mapbox download is
                    // already running or complete; otherwise the Mapbox step is started below.
                    if (mapBoxLayers.isEmpty() || cachedBasemap.isDownloadingMapbox || cachedBasemap.isMapBoxComplete) {

                        cachedBasemap.updatedFrom = "zip done, lets finish"

                        activity.offlineMapsManager.updateCacheWithLocalValues(
                            cachedBasemap.localId,
                            cachedBasemap
                        )

                        // While Mapbox is still downloading, this step only adds 0.02 to
                        // downloadProgress (0.40 becomes 0.42), and the cache is not marked
                        // complete.
                        if (mapBoxLayers.isNotEmpty() && cachedBasemap.isDownloadingMapbox) {
                            cachedBasemap.downloadProgress =
                                cachedBasemap.downloadProgress + 0.02

                            activity.runOnUiThread {
                                activity.offlineMapsManager.updateProgress(
                                    cachedBasemap,
                                    activity
                                )
                            }

                        } else {
                            activity.offlineMapsManager.onCompleteOfflineCache(cachedBasemap)
                            activity.offlineMapsManager.showCompleteDialog(
                                activity,
                                cachedBasemap
                            )
                        }

                    } else {

                        // The flag is saved with the cache, so a later run with this state takes
                        // the finishing branch above.
                        cachedBasemap.isDownloadingMapbox = true

                        if (cachedBasemap.isDownloadingMapbox && !cachedBasemap.isPaused) {


                            // The service is not started while the cache is paused.
                            MapCacheService.startActionMapBoxDownload(
                                activity.applicationContext,
                                cachedBasemap,
                                activity.savedContentController.getMaxRasterCacheZoom(
                                    cachedBasemap,
                                    activity.dataModel
                                )
                            )

                        }

                        cachedBasemap.updatedFrom = "zip done, start mapbox"

                        activity.offlineMapsManager.updateCacheWithLocalValues(
                            cachedBasemap.localId,
                            cachedBasemap
                        )

                    }

                }

            } else {

                // After a failed unzip the zip is deleted and the global flag is cleared, even
                // with no basemap.
                if (cachedBasemap != null) {
                    activity.offlineMapsManager.onCacheError(cachedBasemap.localId)

                    BaseMapLogUtil.logEntry(
                        "Offline cache failed remoteId=${cachedBasemap.remoteId}, while unzipping!",
                        "error"
                    )
                }

                FileUtil.delete(fileName)

                BaseMap.isDownloadingCache = false

            }

        } catch (error: Exception) {

            // Any other exception logs an error and reports it for the cache, if there is one,
            // then clears the downloading flag.
            error.printStackTrace()

            cachedBasemap?.let {

                BaseMapLogUtil.logEntry(
                    "Offline cache failed remoteId=${it.remoteId}, stack trace: ${error.message}",
                    "error"
                )

                activity.offlineMapsManager.onCacheError(it.localId)
            }

            BaseMap.isDownloadingCache = false

        }
    }
}
