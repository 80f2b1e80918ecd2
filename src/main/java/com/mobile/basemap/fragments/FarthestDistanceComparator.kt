package com.mobile.basemap.fragments

import com.mobile.basemap.datamodel.MapBoundary

internal object FarthestDistanceComparator : java.util.Comparator<MapBoundary> {
    override fun compare(mapBoundary: MapBoundary, mapBoundary1: MapBoundary): Int {
        val mapBoundaryDistance = mapBoundary.distanceFromCameraLocation
        val mapBoundary1Distance = mapBoundary1.distanceFromCameraLocation
        // Arguments are swapped to give descending distance. Ties keep their original order.
        return mapBoundary1Distance.compareTo(mapBoundaryDistance)
    }
}
