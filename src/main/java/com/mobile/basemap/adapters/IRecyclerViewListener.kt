/*
 * Row-click and more-click callbacks, each receiving an integer list position.
 */
package com.mobile.basemap.adapters

interface IRecyclerViewListener {
    fun onRecyclerviewClick(position: Int)
    fun onMoreClick(adapterPosition: Int)
}
