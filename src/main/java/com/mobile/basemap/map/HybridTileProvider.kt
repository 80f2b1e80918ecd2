/*
 * Runs a SingleTileProvider and a WMS tile overlay for the same layer as one unit, pausing,
 * resuming and removing both together. newHybridTileProvider creates the SingleTileProvider and
 * sets it before returning, and pause, resume and remove all rely on it. addToMap only adds the
 * overlay and records the layer so resume can add it again.
 */
package com.mobile.basemap.map

import com.google.android.gms.maps.model.TileOverlay
import com.mobile.basemap.libs.maps.tiles.Layer

/**
 * This extends ImageProvider and displays the single tile provider's content
 * together with a WMS tile overlay for the same layer.
 */

class HybridTileProvider(googleMap: IMapWrapper, layer: Layer) : ImageProvider(googleMap, layer) {
    /**
     * Stays null until addToMap runs, and is also null if the map wrapper's addTileOverlay returns
     * null.
     */
    private var mWmsTileOverlay: TileOverlay? = null

    override fun addToMap(map: IMapWrapper, layer: Layer?) {
        mLayer = layer
        mWmsTileOverlay = map.addTileOverlay(layer)
    }

    override fun pause() {
        mSingleTileProvider.pause()
        // Remove the WMS tile overlay, if one was added.
        mWmsTileOverlay?.remove()
    }

    override fun resume(map: IMapWrapper) {
        // Gated on the single provider's paused flag, so an active provider never gets a second
        // overlay. Because pause removed the old overlay instead of hiding it, addToMap creates a
        // fresh one.
        if (mSingleTileProvider.paused) {
            mSingleTileProvider.resume()
            addToMap(map, mLayer)
        }
    }

    override fun remove() {
        mSingleTileProvider.remove()

        mWmsTileOverlay?.remove()
    }

    companion object {
        fun newHybridTileProvider(
                mMap: IMapWrapper,
                windowWidth: Int,
                windowHeight: Int,
                layer: Layer,
                listener: SingleTileProvider.OnCameraIdleListener
        ): HybridTileProvider {
            val singleTileProvider = SingleTileProvider.newInstance(mMap, windowWidth, windowHeight, layer, listener)
            return HybridTileProvider(mMap, layer).also {
                it.setSingleTileProvider(singleTileProvider)
            }
        }
    }
}
