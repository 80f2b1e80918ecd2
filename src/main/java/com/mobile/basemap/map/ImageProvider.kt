/*
 * Records which layer a map shows and passes camera, memory and lifecycle events to a tile
 * provider that setSingleTileProvider must attach first.
 */
package com.mobile.basemap.map

import com.mobile.basemap.libs.maps.tiles.Layer

/**
 * Keeps the layer shown on a map and forwards lifecycle calls to its tile provider.
 */

open class ImageProvider(googleMap: IMapWrapper, layer: Layer) {
    protected var mLayer: Layer? = null
    /**
     * Every forwarder reads this lateinit property, so calling one before setSingleTileProvider
     * throws.
     */
    protected lateinit var mSingleTileProvider: SingleTileProvider

    protected open fun addToMap(map: IMapWrapper, layer: Layer?) {
        mLayer = layer
    }

    fun onCameraIdle() {
        mSingleTileProvider.onCameraIdle()
    }

    fun onLowMemory() {
        mSingleTileProvider.onLowMemory()
    }

    open fun pause() {
        mSingleTileProvider.pause()
    }

    open fun resume(map: IMapWrapper) {
        mSingleTileProvider.resume()
        addToMap(map, mLayer)
    }

    open fun remove() {
        mSingleTileProvider.remove()
    }

    fun setSingleTileProvider(singleTileProvider: SingleTileProvider) {
        this.mSingleTileProvider = singleTileProvider
    }

    fun getLayer(): Layer? {
        return mLayer
    }

    /**
     * Runs after mLayer's null initializer, so the layer stored here is kept.
     */
    init {
        addToMap(googleMap, layer)
    }
}
