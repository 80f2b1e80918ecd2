/*
 * A predicate that is true only for a Layer whose id equals the stored layerId.
 */
package com.mobile.basemap.fragments

import com.mobile.basemap.libs.maps.tiles.Layer

internal class OnLayerRemoveLayerListFilter(private val layerId: String) : (Layer) -> Boolean {
    override fun invoke(layer: Layer): Boolean {
        return layer.id == this.layerId
    }
}
