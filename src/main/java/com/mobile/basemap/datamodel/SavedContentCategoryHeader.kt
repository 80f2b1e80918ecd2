/*
 * Groups child items of any type under a category id with an expanded flag, keeping children in
 * insertion order.
 */
package com.mobile.basemap.datamodel

/**
 * Category header holding its expandable child items
 */
class SavedContentCategoryHeader(val categoryId: Int) {

    var isExpanded: Boolean = false
    val childList: MutableList<Any> = ArrayList()

    fun addItemToChildList(childItem: Any) {
        childList.add(childItem)
    }
}
