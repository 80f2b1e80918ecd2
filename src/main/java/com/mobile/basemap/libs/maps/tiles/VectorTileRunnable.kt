/*
 * Fetches one vector tile for a MapTile. Tiles outside the layer extent, tiles not allowed at the
 * zoom limit, and failed or empty downloads all finish through completed(). Downloaded data goes
 * to completedVectorTile instead, so each run calls exactly one of the two.
 */
package com.mobile.basemap.libs.maps.tiles

import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.libs.HttpFactory
import com.mobile.basemap.libs.providers.TileProviders
import java.io.IOException
import java.net.URL

class VectorTileRunnable(private val mapTile: MapTile,private val layerExtent:LayerExtent?,private val maxZoomLevel: Int)
    : Runnable {

    override fun run() {

        var isCompleted = false

        // The extent check comes first, so no request is made for a tile outside the layer.
        if (mapTile.isOutOfLayerExtent(layerExtent)) {
            isCompleted = true
        } else {
            if (!mapTile.canDownloadForZoom(maxZoomLevel)) {
                isCompleted = true
            } else {

                val data = download()
                if (data != null) {
                    mapTile.completedVectorTile(data)
                    return // completed() is not called once the tile data was delivered
                } else {
                    isCompleted = true
                }

            }
        }

        if (isCompleted) {
            mapTile.completed()
        }
    }

    fun download():ByteArray? {
        try {
            val conn = HttpFactory.getConnection(URL(mapTile.url), BasemapLibs.getToken())

            val data = TileProviders.inputStreamToByteArray(conn.inputStream)
            // An empty array is treated like a failure, so the caller ends up calling completed().
            return if (data != null && data.isNotEmpty())
                data
            else
                null

        } catch (e: IOException) {
            // Only IOException is caught; it is printed and the method falls through to return
            // null.
            e.printStackTrace()
        }

        return null
    }
}
