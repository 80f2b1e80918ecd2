/*
 * Adds basemap download, deselection, empty-state and header callbacks to the base list listener.
 */
package com.mobile.basemap.adapters

import com.mobile.basemap.libs.datamodel.CachedBasemap

interface IHorizontalRecyclerviewListener: IRecyclerViewListener {

    /**
     * Unlike pause, cancel accepts a null basemap.
     */
    fun onCancelDownload(cachedBasemap: CachedBasemap?)
    fun onPauseDownload(cachedBasemap: CachedBasemap)
    fun onRecyclerviewUnClick(position: Int)
    fun onEmptyAdapter()
    fun onNonEmptyAdapter()
    fun onHeaderItemClick()
}
