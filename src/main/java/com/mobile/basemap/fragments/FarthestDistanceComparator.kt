/*
 * Orders map boundaries by distance from the camera location, farthest first.
 */
package com.mobile.basemap.fragments

import com.mobile.basemap.datamodel.MapBoundary

internal object FarthestDistanceComparator : java.util.Comparator<MapBoundary> {
    override fun compare(first: MapBoundary, second: MapBoundary): Int {
        val firstDistance = first.distanceFromCameraLocation
        val secondDistance = second.distanceFromCameraLocation
        // The operands are swapped, so distances 5 and 2 give a negative result and 5 sorts first.
        return secondDistance.compareTo(firstDistance)
    }
}
