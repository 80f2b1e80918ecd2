/*
 * Callbacks for list actions: picking a layer, asking for its details, removal by adapter
 * position, and vendor actions.
 */
package com.mobile.basemap.adapters.listeners

import com.mobile.basemap.libs.maps.tiles.Layer

interface LayerItemClickListener {
    fun onClick(layer: Layer)
    fun onMoreLayerInformationClick(layerWrapper: Layer)
    fun onRemoveLayerFromList(adapterPosition: Int)
    /**
     * Both vendor callbacks accept a null layerNodeId.
     */
    fun onVendorLocationClick(vendorId: Int, layerNodeId: Int?)
    fun onVendorInfoClick(vendorId: Int, layerNodeId: Int?)
}
