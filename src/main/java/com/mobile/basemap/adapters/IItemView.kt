/*
 * Lets a list item report its integer view type.
 */
package com.mobile.basemap.adapters

interface IItemView {
    fun getViewType(): Int
}
