/*
 * Pairs a LayerNode with an expand flag and a growable list of child items of any type.
 */
package com.mobile.basemap.datamodel

class LayerCategoryHeader(val layerNode: LayerNode) {
    var isExpanded = false

    val childList: MutableList<Any> = ArrayList()

    fun addItemToChildList(childItem: Any) {
        this.childList.add(childItem)
    }
}
