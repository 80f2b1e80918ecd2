/*
 * Contract that supplies one tile URL (possibly null) and receives a nullable bitmap plus a
 * cancellation flag.
 */
package com.mobile.basemap.libs.maps

import android.graphics.Bitmap

interface ISingleTileProvider {

    fun onTileDownloadComplete(bitmap: Bitmap?, canceled: Boolean)
    fun getTileUrl(): String?
}
