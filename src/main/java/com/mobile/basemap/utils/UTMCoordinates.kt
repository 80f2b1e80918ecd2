/*
 * Holds a UTM position as northing and easting within a numbered grid zone and hemisphere.
 */
package com.mobile.basemap.utils

class UTMCoordinates(val northing: Double, val easting: Double, val gridZone: Int, val hemisphere: UTMHemisphere)
