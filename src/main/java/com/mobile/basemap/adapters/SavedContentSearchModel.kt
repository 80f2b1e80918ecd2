/*
 * Collects saved-content search results by category, each held as a nullable list, and reports for
 * each category whether a header row is needed. Each header getter returns 1 only when its list
 * exists and holds at least one item, so callers can add the results straight into row counts.
 */
package com.mobile.basemap.adapters

import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.libs.datamodel.CachedBasemap

class SavedContentSearchModel {
    var offlineMaps: ArrayList<CachedBasemap>? = null
    var mapBoundaries: ArrayList<MapBoundary>? = null
    var markers: ArrayList<MarkerModel>? = null
    var photos: ArrayList<ImageModel>? = null
    var shapes: ArrayList<Measurement>? = null
    var huntStands: ArrayList<MarkerModel>? = null
    var tracks: ArrayList<Track>? = null

    val offlineMapsHeader : Int get()
    {
        // Null and empty both give 0; a list of three offline maps gives 1.
        return if (offlineMaps != null && !offlineMaps?.isEmpty()!!) 1 else 0
    }

    val mapBoundariesHeader : Int get()
    {
        return if (mapBoundaries != null && !mapBoundaries?.isEmpty()!!) 1 else 0
    }

    val markersHeader : Int get()
    {
        return if (markers != null && !markers?.isEmpty()!!) 1 else 0
    }

    val photosHeader : Int get()
    {
        return if (photos != null && !photos?.isEmpty()!!) 1 else 0
    }

    val shapesHeader : Int get()
    {
        return if (shapes != null && !shapes?.isEmpty()!!) 1 else 0
    }

    val huntStandsHeader : Int get()
    {
        return if (huntStands != null && !huntStands?.isEmpty()!!) 1 else 0
    }

    val tracksHeader : Int get()
    {
        return if (tracks != null && !tracks?.isEmpty()!!) 1 else 0
    }

    /**
     * Empties the lists but keeps them non-null, so afterwards every header getter returns 0;
     * lists that are still null stay null.
     */
    fun clear() {
        offlineMaps?.clear()
        mapBoundaries?.clear()
        markers?.clear()
        photos?.clear()
        shapes?.clear()
        huntStands?.clear()
        tracks?.clear()
    }
}
