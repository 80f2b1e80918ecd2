/*
 * Contract for a basemap overlay whose add call yields an OfflineAreaTileOverlay.
 */
package com.mobile.basemap.map

interface IBasemapOverlay {

    fun add(): OfflineAreaTileOverlay

    fun hide()

    fun remove()

    fun turnOnOfflineBasemap(basemapTypeId: Int)
}
