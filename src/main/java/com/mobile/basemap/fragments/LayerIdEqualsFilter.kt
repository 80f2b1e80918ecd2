/*
 * Predicate that is true for a layer whose id equals layerId.
 */
package com.mobile.basemap.fragments

import com.mobile.basemap.libs.maps.tiles.Layer

internal class LayerIdEqualsFilter(val layerId: String) : (Layer) -> Boolean {
    override fun invoke(layer: Layer): Boolean {
        return layer.id == layerId
    }
}
