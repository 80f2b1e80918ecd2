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

    fun getOfflineMapsHeader() : Int
    {
        // Null and empty both give 0; a list of three offline maps gives 1.
        return if (offlineMaps != null && !offlineMaps?.isEmpty()!!) 1 else 0
    }

    fun getMapBoundariesHeader() : Int
    {
        return if (mapBoundaries != null && !mapBoundaries?.isEmpty()!!) 1 else 0
    }

    fun getMarkersHeader() : Int
    {
        return if (markers != null && !markers?.isEmpty()!!) 1 else 0
    }

    fun getPhotosHeader() : Int
    {
        return if (photos != null && !photos?.isEmpty()!!) 1 else 0
    }

    fun getShapesHeader() : Int
    {
        return if (shapes != null && !shapes?.isEmpty()!!) 1 else 0
    }

    fun getHuntStandsHeader() : Int
    {
        return if (huntStands != null && !huntStands?.isEmpty()!!) 1 else 0
    }

    fun getTracksHeader() : Int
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
