/*
 * TileProvider that is also given its TileOverlay and reacts to low-memory signals.
 */
package com.mobile.basemap.map

import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileProvider

interface IMapBoxTileProvider : TileProvider {

    fun onLowMemory()

    fun remove()

    fun setOverlay(overlay: TileOverlay)
}
