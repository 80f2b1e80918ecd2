package com.mobile.basemap.fragments

import com.mobile.basemap.datamodel.MapBoundary

internal object ClosestDistanceComparator : Comparator<MapBoundary> {
    override fun compare(mapBoundary: MapBoundary, mapBoundary1: MapBoundary): Int {
        val mapBoundaryDistance = mapBoundary.distanceFromCameraLocation
        val mapBoundary1Distance = mapBoundary1.distanceFromCameraLocation
        // Ascending distance. Ties return 0, and since Collections.sort is stable, tied items keep
        // their order.
        return mapBoundaryDistance.compareTo(mapBoundary1Distance)
    }
}
