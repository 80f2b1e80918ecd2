/*
 * Serves map tiles by asking the app's backend to render a Mapbox style for each x, y and zoom
 * over a connection opened with the app's token. The overlay it feeds is attached afterwards
 * through setOverlay, so remove() can take it off the map.
 */
package com.mobile.basemap.map

import android.net.Uri
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileProvider
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.libs.HttpFactory
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.providers.TileProviders
import java.io.IOException
import java.net.URL

class MapBoxOnlineTileProvider(private val mLayer: Layer) : IMapBoxTileProvider {
    private var tileOverlay: TileOverlay? = null
    private val simpleStyle: String = this.mLayer.serverLayerName.replaceFirst("mapbox://styles/".toRegex(), "")

    override fun remove() {
        this.tileOverlay?.remove()
    }

    override fun setOverlay(overlay: TileOverlay) {
        this.tileOverlay = overlay
    }

    override fun getTile(x: Int, y: Int, z: Int): Tile? {
        // For x=3, y=5, z=4 the request goes to api/v1.0/Mapbox/Render with layer, x=3, y=5,
        // zoom=4, tileSize=256 and retinaFlag=true.
        val builder = Uri.parse(BasemapLibs.getBaseUrl() + "api/v1.0/").buildUpon()
                .appendPath("Mapbox")
                .appendPath("Render")
                .appendQueryParameter("layer", simpleStyle)
                .appendQueryParameter("x", x.toString())
                .appendQueryParameter("y", y.toString())
                .appendQueryParameter("zoom", z.toString())
                .appendQueryParameter("tileSize", "256")
                .appendQueryParameter("retinaFlag", "true")
        val url = builder.build()
        try {
            val tileStream = HttpFactory.getConnection(URL(url.toString()), BasemapLibs.getToken()).inputStream
            val byteTile = TileProviders.inputStreamToByteArray(tileStream)
            // A null or empty body becomes NO_TILE, which tells the map there is nothing to draw
            // at this coordinate.
            return if (byteTile != null && byteTile.isNotEmpty()) {
                Tile(256, 256, byteTile)
            } else {
                TileProvider.NO_TILE
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached only after an IOException. Returning null lets the map ask for the tile again
        // later.
        return null
    }

    override fun onLowMemory() {

    }

    companion object {
        fun newInstance(layer: Layer) : MapBoxOnlineTileProvider{
            return MapBoxOnlineTileProvider(layer)
        }
    }
}
