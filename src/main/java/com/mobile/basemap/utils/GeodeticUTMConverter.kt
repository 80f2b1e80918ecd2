/*
 * Converts between WGS84 latitude/longitude in degrees and UTM northing, easting, zone and
 * hemisphere, using series expansions of the transverse Mercator projection. toUTM converts the
 * input to radians and picks the 6° zone and its central meridian. It then projects through
 * locationToTMCoordinates, which builds on the meridian arc length from arcLengthOfMeridian, and
 * applies the 0.9996 scale factor and the false offsets. toGeodetic removes the offsets and the
 * scale, finds the footpoint latitude for the northing, and evaluates the inverse series in
 * TMCoordinatesToLatitudeAndLongitude. All methods share only the three constant ellipsoid and
 * scale values at the bottom and keep no mutable state.
 */
package com.mobile.basemap.utils

import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/*
* Converts Geodetic coordinate to UTM coordinate and vice versa
*/
object GeodeticUTMConverter {

    /**
     * Converts Geodetic coordinate to UTM coordinates
     * @param latitude latitude in degrees
     * @param longitude longitude in degrees
     * @return UTM coordinates(northing, easting)
     */
    fun toUTM(latitude: Double, longitude: Double):UTMCoordinates {

        // Every trigonometric series below needs radians, while the zone arithmetic uses degrees:
        // longitude 10.5 gives floor(190.5 / 6) + 1 = 32, whose central meridian is -183 + 32 × 6
        // = 9°.
        val latlong = Pair(Math.toRadians(latitude), Math.toRadians(longitude))

        // Compute the UTM Zone from the latitude and longitude.
        val UTMZone: Double = floor((longitude + 180.0) / 6) + 1

        // Hemisphere comes only from the sign of the latitude, so a latitude of exactly 0.0 counts
        // as northern.
        var hemisphere:UTMHemisphere = UTMHemisphere.hemisphereNorthren
        if (latitude < 0.0) {
            hemisphere = UTMHemisphere.hemisphereSouthern
        }

        //Get UTM Center Meridian
        val centralMeridian: Double = getUTMCentralMeridian(UTMZone.toInt())

        // Get location in TM coordinates
        val TMCoord: Pair<Double,Double> = locationToTMCoordinates(latlong,centralMeridian)

        // Derived from the scale factor and false easting
        // Multiply the x value by the scale factor, then add the false easting (500,000 meters).
        // Multiply the y value by the scale factor. If the result is negative (southern hemisphere),
        // add the false northing (10,000,000 meters) to the result.
        val easting = TMCoord.first * utmScaleFactor + 500000.0

        // A point on the equator maps to 0. Any negative result gets the 10,000,000 m false
        // northing: latitude -10° on the central meridian gives an arc of about -1,105,855 m ×
        // 0.9996 ≈ -1,105,413, so the northing is about 8,894,587 m.
        var northingInMeters = TMCoord.second * utmScaleFactor
        if (northingInMeters < 0.0){
            northingInMeters += 10000000.0
        }

        // The zone is returned as an Int so toGeodetic can recompute the same central meridian
        // from it.
        return UTMCoordinates(northingInMeters, easting, UTMZone.toInt(), hemisphere)
    }

    /**
     * Converts UTM coordinates to Geodetic coordinates
     * @param utmCoordinates UTM coordinates(northing, easting, UTM Zone, Hemisphere)
     * @return Geodetic coordinates(latitude, longitude)
     */
    fun toGeodetic(utmCoordinates: UTMCoordinates):Pair<Double,Double>? {

        // Retrieve the easting and Northing from the UTMCoordinates
        // Subtract the false easting from the easting, divide the result by the scale factor.
        // If working in the southern hemisphere, subtract the false northing from the northing.
        // Then, divide the adjusted northing by the scale factor.
        val easting = utmCoordinates.easting
        val northing = utmCoordinates.northing


        val utmZone = utmCoordinates.gridZone
        // The stored hemisphere, not the size of the northing, decides whether the false northing
        // is removed, so southern coordinates must carry hemisphereSouthern to round-trip.
        val hemisphere = utmCoordinates.hemisphere

        // x is the unscaled distance from the central meridian; an easting of exactly 500,000
        // gives x = 0, so the longitude comes out equal to the central meridian.
        val x = (easting  - 500000.0) / utmScaleFactor
        var y = if (hemisphere == UTMHemisphere.hemisphereSouthern) northing - 10000000.0 else northing
        y /= utmScaleFactor
        val cm = getUTMCentralMeridian(utmZone)

        // The result is (latitude, longitude) in degrees, built from the unscaled TM x and y.
        return TMCoordinatesToLatitudeAndLongitude(x,y,cm)
    }

    /*
      Function to calculate the Central Meridian (in radians) for a UTM zone, given the zone (from 1 - 60).
      */
    private fun getUTMCentralMeridian(zone:Int):Double{

        // Zone 1 is centered at -177° and each zone adds 6°, so zone 60 is centered at 177°; the
        // value is returned in radians to match the series inputs.
        val cmeridian =  Math.toRadians(-183.0 + (zone * 6.0))
        return cmeridian
    }

    /**
     * Converts a Geodetic location to Transverse Mercator coordinates relative to a central meridian
     * @param latLong latitude and longitude in radians
     * @param centralMeridian central meridian
     * @return Transverse Mercator coordinates
     */
    private fun locationToTMCoordinates(latLong:Pair<Double, Double>,centralMeridian:Double):Pair<Double,Double>{

        // Both the location and centralMeridian must be in radians, as produced by toUTM and
        // getUTMCentralMeridian.
        val currLatitude = latLong.first
        val currLongitude = latLong.second

        val equitorialRadius = GeodeticUTMConverter.equitorialRadius
        val polarRadius = GeodeticUTMConverter.polarRadius

        // Second eccentricity squared scaled by cos^2 of the latitude
        val n: Double = (equitorialRadius.pow(2) - polarRadius.pow(2)) / polarRadius.pow(2) * cos(currLatitude).pow(2)

        // v is the prime vertical radius of curvature, written as a² / (b·√(1 + n)). At the
        // equator n is about 0.00674, √(1 + n) equals a / b, and v equals the equatorial radius.
        val v: Double = equitorialRadius.pow(2) / (polarRadius * sqrt(1 + n))
        val t: Double = tan(currLatitude)

        // Longitude difference from the central meridian
        val a: Double = currLongitude - centralMeridian

        // Calculate x and y UTM components in meters
        var x: Double = cos(currLatitude) * v * a + v / 6.0 * cos(currLatitude).pow(3) * (1.0 - t.pow(2) + n) * a.pow(3) +
                (v / 120.0 * cos(currLatitude).pow(5) * (5.0 - 18.0 * t.pow(2) + t.pow(4) + 14.0 * n - 58.0 * t.pow(2) * n) *
                a.pow(5) +
                v / 5040.0 * cos(currLatitude).pow(7) * (61.0 - 479.0 * t.pow(2) + 179.0 * t.pow(4) - t.pow(6)) * a.pow(7))

        // x uses odd powers of a up to a⁷, and y adds even powers up to a⁸ to the meridian arc. On
        // the central meridian (a = 0), x is 0 and y is exactly arcLengthOfMeridian(latitude);
        // inside its own zone, a stays within ±3° (about 0.052 rad).
        val y: Double = arcLengthOfMeridian(currLatitude) + t / 2.0 * v * cos(currLatitude).pow(2) * a.pow(2) +
                t / 24.0 * v * cos(currLatitude).pow(4) * (5.0 - t.pow(2) + 9 * n + 4.0 * n.pow(2)) * a.pow(4) +
                t / 720.0 * v * cos(currLatitude).pow(6) *
                (61.0 - 58.0 * t.pow(2) + t.pow(4) + 270.0 * n - 330.0 * t.pow(2) * n) * a.pow(6) +
                t / 40320.0 * v * cos(currLatitude).pow(8) * (1385.0 - 3111.0 * t.pow(2) + 543.0 * t.pow(4) - t.pow(6)) * a.pow(8)


        // Values are unscaled metres; toUTM applies the scale factor and false easting afterwards.
        return Pair(x,y)
    }


    /**
     * Converts Transverse Mercator coordinates to Geodetic coordinates(longitude and latitude)
     * @param coord easting in TM coordinates
     * @param pointCoord northing in TM coordinates
     * @param lambda0 Central meridian
     * @return Geodetic coordinate
     */
    private fun TMCoordinatesToLatitudeAndLongitude(coord:Double, pointCoord:Double, lambda0:Double):Pair<Double,Double>{

        // East Longitudes are positive, West longitudes are negative.
        // North latitudes are positive, South latitudes are negative
        // Calculate the Footpoint Latitude
        val equitorialRadius = GeodeticUTMConverter.equitorialRadius
        // coord is the unscaled distance east of lambda0 (east positive), pointCoord is the
        // unscaled distance from the equator, and lambda0 is in radians.
        val polarRadius = GeodeticUTMConverter.polarRadius

        // phif is the latitude on the central meridian whose arc length equals pointCoord. The
        // latitude series then subtracts even powers of coord from it, and the longitude series
        // adds odd powers of coord to lambda0.
        val phif = footpointLatitude(pointCoord)

        // Precalculate ep2
        val ep2 = (equitorialRadius.pow(2) - polarRadius.pow(2)) / polarRadius.pow(2)

        // Precalculate cos (phif)
        val cf = cos(phif)

        // Precalculate nuf2
        val nuf2 = ep2 * cf.pow(2)

        // Precalculate Nf
        val Nf = equitorialRadius.pow(2) / (polarRadius * sqrt(1 + nuf2))

        // Precalculate Nf squared
        val Nf2 = Nf * Nf

        // Precalculate tan(phif)
        val tf = tan(phif)


        // Precalculate tf2
        val tf2 = tf*tf

        // Precalculate tf4
        val tf4 = tf2*tf2


        // Calculate the coefficients for the latitude and longitude series
        // Coefficient 1 for calculatinng latitude first term
        val x2frac:Double = tf/(2.0* Nf2)

        // Coefficient 2 for calculating latitude for second term
        val x4frac:Double = tf / (24.0 * Nf.pow(4))

        // Coefficient 3 for calculating latitude for third term
        val x6frac:Double = tf / (720.0 * Nf.pow(6))

        // Coefficient 4 for calculating latitude for fourth term
        val x8frac:Double = tf / (40320.0 * Nf.pow(8))

        // Coefficient 5 for calculating longitude
        val x1frac:Double = 1.0/(Nf * cf)

        // Coefficient 6 for calculating longitude
        val x3frac:Double = 1.0/(6.0*Nf.pow(3)*cf)

        // Coefficient 7 for calculating longitude
        val x5frac:Double = 1.0/(120.0*Nf.pow(5) * cf)

        // Coefficient 8 for calculating longitude
        val x7frac:Double = 1.0/(5040.0*Nf.pow(7) * cf)

        // Calculate latitude
        val latitude = phif + x2frac * (-1.0 - nuf2)*(coord*coord) + x4frac * (5.0 + 3.0*tf2 + 6.0*nuf2-6.0*tf2 * nuf2 - 3.0*(nuf2*nuf2) -
                9.0 * tf2 * (nuf2*nuf2)) * coord.pow(4) + x6frac * (-61.0 - 90.0 * tf2 - 45 * (tf4) - 107 * nuf2 + 162.0 * tf2 * nuf2)* (coord.pow(6)) +
                x8frac * (1385.0 + 3633.0 * tf2 + 4095.0 * tf4 + 1575 * (tf4*tf2)) * coord.pow(8)

        // Calculate longitude
        val longitude = lambda0 + x1frac * coord + x3frac * (-1.0 - 2.0*tf2 - nuf2) * coord.pow(3) + x5frac * (5.0 + 28.0 * tf2 + 24.0 * tf4 +
                6.0 * nuf2 + 8*tf2 * nuf2) * coord.pow(5) + x7frac * (-61.0 - 662.0 * tf2 - 1320.0 * tf4 - 720.0 * (tf4*tf2)) * coord.pow(7)

        // Convert latitude and longitude from radians to degrees

        return Pair(Math.toDegrees(latitude),Math.toDegrees(longitude))
    }

    /*
     Compute the footpoint latitude in radians for a given northing
    */
    private fun footpointLatitude(orthogonalCoord:Double):Double{

        val equitorialRadius = GeodeticUTMConverter.equitorialRadius
        val polarRadius = GeodeticUTMConverter.polarRadius
        // n is the third flattening, about 0.001679 for these radii, and every coefficient below
        // is a power series in it.
        val n = (equitorialRadius - polarRadius) / (equitorialRadius + polarRadius)

        // alpha is the same value as in arcLengthOfMeridian, so y / alpha is the rectifying
        // latitude that the sine series corrects back to a geodetic one.
        val alpha = (equitorialRadius + polarRadius) / 2.0 * (1 + n.pow(2) / 4 + (n.pow(4)) / 64)

        // For example, 10,001,966 m (a quarter meridian) gives y ≈ π/2, where every sine term
        // vanishes and the result is 90°.
        val y = orthogonalCoord / alpha

        // beta through epsilon are the reverse-series coefficients; they differ from those in
        // arcLengthOfMeridian because this series inverts that one.
        val beta = 3.0 * n / 2.0 + (-27.0 * n.pow(3.0) / 32.0) + (269.0 * n.pow(5.0) / 512.0)

        val gamma = 21.0 * n.pow(2.0) / 16.0 + (-55 * n.pow(4.0) / 32.0)

        val delta = (151 * n.pow(3.0)) / 96.0 + (-417 * n.pow(5.0) / 128.0)

        val epsilon = 1097.0 * n.pow(4.0) / 512.0

        // Return the footpoint latitude
        return y + beta * sin(2.0 * y) + gamma * sin(4.0 * y) + delta * sin(6.0 * y) + epsilon * sin(8.0 * y)
    }

    /*
     Approximate the surface distance from the equator to a given latitude in Radians
    */
    private fun arcLengthOfMeridian(latitudeInRadians:Double):Double{

        val equitorialRadius = GeodeticUTMConverter.equitorialRadius
        val polarRadius = GeodeticUTMConverter.polarRadius

        // Uses the same third flattening n as footpointLatitude.
        val n = (equitorialRadius - polarRadius) / (equitorialRadius + polarRadius)


        // Precalculate alpha.
        val alpha = ((equitorialRadius + polarRadius)/ 2.0) * (1.0 + n.pow(2.0) / 4.0 + ( n.pow(4.0)) / 64.0)

        // Precalculate beta
        val beta = (-3.0 * n / 2.0) + (9.0 * n.pow(3.0) / 16.0) + (-3.0 * (n.pow(5.0)) / 32.0)

        // Precalculate gamma
        val gamma = (15 * n.pow(2.0) / 16.0) + ( -15 * n.pow(4.0) / 32.0)

        // Precalculate delta
        val delta = (-35.0 * n.pow(3) / 48.0) + (105.0 * n.pow(5.0) / 256.0)

        // Precalculate epsilon
        val epsilon = (315.0 * n.pow(4.0) / 512.0)

        // Latitude 0 gives 0 because every sine is 0. Latitude π/2 gives alpha × π/2 ≈ 10,001,966
        // m as the sines vanish again. Negative latitudes give negative lengths, which toUTM later
        // offsets with the false northing.
        return alpha * (latitudeInRadians + beta * sin(2.0 * latitudeInRadians) + gamma * sin(4.0 * latitudeInRadians) +
                delta * sin(6.0 * latitudeInRadians) + epsilon * sin(8.0 * latitudeInRadians))

    }
    /**
     * WGS84 semi-major axis in metres; together with polarRadius it feeds every series above.
     */
    private val equitorialRadius: Double = 6378137.0
    /**
     * WGS84 semi-minor axis in metres.
     */
    private val polarRadius: Double = 6356752.3142
    /**
     * UTM central-meridian scale: toUTM multiplies by it and toGeodetic divides by it.
     */
    private val utmScaleFactor: Double = 0.9996

}
