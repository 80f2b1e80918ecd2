package com.mobile.basemap.fragments

import com.mobile.basemap.libs.maps.tiles.Layer

/**
 * Matches a layer by its id
 */
internal class OnLayerRemoveClickedListFilter(private val layerId: String) : (Layer) -> Boolean {
    /**
     * Case-sensitive comparison, so a null layer id never matches.
     */
    override fun invoke(layer: Layer): Boolean {
        return layer.id == this.layerId
    }
}
