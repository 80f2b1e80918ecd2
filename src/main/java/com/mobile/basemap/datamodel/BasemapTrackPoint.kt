/*
 * Pairs an Android Location with a timestamp and a running distance total, and measures elapsed
 * time and straight-line distance to another point.
 */
package com.mobile.basemap.datamodel

import android.location.Location

class BasemapTrackPoint(loc: Location,altitude : Double, time : Double ) {

    var location: Location = loc
    var totalDistance:Int = 0
    var timeStamp:Double = time

    /**
     * Writes the altitude onto the passed Location object itself, which the caller still holds.
     */
    init {
        loc.altitude = altitude
    }

    fun getTimeDiffFrom(point: BasemapTrackPoint): Double {
        return timeStamp - point.timeStamp
    }

    fun distanceFrom(point: BasemapTrackPoint): Double {
        return location.distanceTo(point.location).toDouble()
    }

    fun getAltitude():Double
    {
        return location.altitude
    }
    fun getLatitude():Double
    {
        return location.latitude

    }
    fun getLongitude():Double
    {
        return location.longitude
    }

}
