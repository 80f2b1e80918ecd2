/*
 * Deletes the stored data of cached basemaps that are flagged for clearing. One pass over every
 * cached map removes its files, its tile and shape directories and its rows in per-layer mbtiles
 * files. The same pass collects Mapbox region metadata and the basemaps whose database rows must
 * go. Mapbox offline regions are then listed, and those whose metadata bytes match a collected
 * entry are deleted inside the SDK callback, which can run after this method has returned.
 * Database rows are removed through the content resolver straight after the listing request,
 * without waiting for its callback.
 */
package com.mobile.basemap.jobs

import android.content.Context
import android.provider.BaseColumns
import android.util.Log
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.db.MBTileHelper
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import java.io.File
import org.json.JSONObject

object CacheCleanJob {

    fun cleanCaches(dataModel: BasemapDataModel, context: Context) {

        val cachedBasemaps = dataModel.getAllCachedMaps(true)
        val mapboxRegionsMetadata = ArrayList<ByteArray?>()
        val basemapsToBeDeleted = ArrayList<CachedBasemap>()
        val offlineManager = OfflineManager.getInstance(context)
        offlineManager.setRepeatDownloadOnError(false)


        for (basemap in cachedBasemaps) {
            // Only synchronizable basemaps flagged for clearing are handled, and a basemap whose
            // isDirty is 1 is left untouched.
            if (!basemap.isSynchronizable || !basemap.isNeedsToBeCleared || basemap.isDirty == 1) continue

            //delete cached basemap file
            basemap.localFilePath?.let {
                FileUtil.delete(it)
            }

            //delete tiles cache, etc
            var mapDirPath = FileUtil.getMapsCacheDir(context).toString() + File.separator + basemap.getLocalId().toString() + File.separator
            FileUtil.delete(mapDirPath)

            //delete cached shapes
            val shapeFilePath = FileUtil.getShapesCacheDir(context).toString() + File.separator + basemap.getLocalId().toString() + File.separator
            FileUtil.delete(shapeFilePath)

            //delete mapbox sdk cache //prepare for offlineManager regions deleting
            basemap.layers?.let { layers ->
                for (layer in layers) {
                    if (layer.isMapBox) {
                        try {
                            val definition = JSONObject()
                            // The remote id and layer id are joined with no separator. The bytes
                            // of this JSON string must equal a region's stored metadata exactly,
                            // because matching in onList compares bytes.
                            definition.put("region_name",basemap.remoteId.toString()+layer.id)
                            val metadata = definition.toString().toByteArray()
                            mapboxRegionsMetadata.add(metadata)

                        } catch (e: Exception) {
                            Log.e("CacheCleanJob", "Failed to encode metadata: " + e.message)
                            // A null entry records that encoding failed, and matching skips null
                            // entries.
                            mapboxRegionsMetadata.add(null)
                        }
                    }
                }
            }


            //delete basemap entry
            if (!basemap.isLocalDeleteOnly ) {
                basemapsToBeDeleted.add(basemap)
            }

            //delete the tiles from mbtiles files
            if (basemap.isVectorCache) {
                val dir = FileUtil.getMapsCacheDir(context)
                basemap.layers?.let {layers ->
                    for (layer in layers) {
                        if (!layer.isBasemap) {
                            // Each mbtiles file is named only by layer id, so the file is kept and
                            // only this basemap's rows, keyed by its local id string, are deleted.
                            val cachePath = dir.path + "/" + layer.id + ".mbtiles"
                            val tileHelper = MBTileHelper(context, cachePath, layer.id)
                            tileHelper.deleteCache(basemap.localId.toString())
                            tileHelper.close()
                        }
                    }
                }
            }
        }


        //delete mapbox caches - step1 : get regions
        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {

            // This runs asynchronously once the loop above has filled mapboxRegionsMetadata, and
            // every region is checked against every collected entry.
            override fun onList(regions: Array<out OfflineRegion>?) {
                //delete mapbox caches - step2 : for each region check with metadata
                regions?.let {
                    for (region in regions) {
                        for (mapboxRegionMetadata in mapboxRegionsMetadata) {
                            // contentEquals compares byte contents, and a region without metadata
                            // never matches.
                            if (region.metadata != null && mapboxRegionMetadata != null && mapboxRegionMetadata.contentEquals(region.metadata)) {
                                region.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
                                    override fun onDelete() {
                                    }

                                    override fun onError(error: String) {
                                    }
                                })
                            }
                        }
                    }
                }
            }

            // When listing fails, no Mapbox region is deleted.
            override fun onError(error: String) {

            }
        })


        //delete cached entries
        for (basemap in basemapsToBeDeleted) {
            // Removes the row whose _ID equals the basemap's local id from the basemap's own uri.
            context.contentResolver.delete(
                basemap.uri,
                BaseColumns._ID + " =?",
                arrayOf(basemap.localId.toString())
            )
        }
    }
}
