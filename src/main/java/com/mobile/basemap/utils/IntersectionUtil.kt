/*
 * Converts Google Maps LatLng bounds into ArcGIS WGS84 envelopes, so the ArcGIS GeometryEngine can
 * test overlap and measure distance. That distance is then used to order cached basemaps by how
 * close they are to the current view.
 */
package com.mobile.basemap.utils

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.mobile.basemap.libs.datamodel.CachedBasemap
import kotlin.math.roundToInt

object IntersectionUtil {

    //WGS84
    private fun getWgS84SRS(): SpatialReference {
        return SpatialReference.create(4326)
    }

    fun hasIntersection(bounds1: LatLngBounds, bounds2: LatLngBounds): Boolean {
        val geo1 = getAGSEnveloperFromBounds(bounds1)
        val geo2 = getAGSEnveloperFromBounds(bounds2)
        return GeometryEngine.intersects(geo1, geo2)
    }

    fun getAGSPointFromLatLng(latLng: LatLng): Point {
        // ArcGIS points take x before y, so longitude goes first.
        return Point(latLng.longitude, latLng.latitude, getWgS84SRS())
    }

    fun getAGSEnveloperFromBounds(bounds: LatLngBounds): Envelope {
        val northeast: Point = getAGSPointFromLatLng(bounds.northeast)
        val southwest: Point = getAGSPointFromLatLng(bounds.southwest)
        // The northeast and southwest corners together fix the envelope's full extent.
        return Envelope(northeast, southwest)
    }

    fun sortItemsByDistance(
        cachedMaps: Array<CachedBasemap>?,
        mCurrentMapBounds: LatLngBounds?
    ): List<CachedBasemap> {
        if (cachedMaps == null || cachedMaps.isEmpty())
            return ArrayList()
        // Without current bounds, the maps come back as a copy in their original order.
        if (mCurrentMapBounds == null)
            return cachedMaps.toMutableList()
        val mapList = cachedMaps.toMutableList()
        val mapCenter = getAGSPointFromLatLng(mCurrentMapBounds.center)
        // Distance is in WGS84 degrees and is scaled by 100 and rounded, so maps within about
        // 0.005 of each other share a key. Because sortBy is stable, such maps keep their input
        // order, and an envelope containing the center sorts as 0.
        mapList.sortBy {
            val geo = getAGSEnveloperFromBounds(it.visibleRegion.latLngBounds)
            (GeometryEngine.distanceBetween(
                geo,
                mapCenter
            ) * 100).roundToInt()
        }
        return mapList
    }
}
