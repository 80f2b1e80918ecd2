/*
 * Orders map boundaries by distance from the camera location, nearest first.
 */
package com.mobile.basemap.fragments

import com.mobile.basemap.datamodel.MapBoundary

internal object ClosestDistanceComparator : Comparator<MapBoundary> {
    override fun compare(first: MapBoundary, second: MapBoundary): Int {
        val firstDistance = first.distanceFromCameraLocation
        val secondDistance = second.distanceFromCameraLocation
        // Distances 2 and 5 give a negative result, so 2 sorts first.
        return firstDistance.compareTo(secondDistance)
    }
}
