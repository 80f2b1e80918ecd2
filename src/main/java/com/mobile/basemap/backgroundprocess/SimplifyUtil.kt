/*
 * Reduces a track to the points that shape it, using Douglas-Peucker without recursion. simplify
 * squares the tolerance once, so the inner loop compares squared distances and never takes a
 * square root. simplifyDouglasPeucker keeps a stack of index ranges and one marker per point.
 * getSquareSegmentDistance measures each interior point against the chord of its range, treating
 * latitude, longitude and altitude as plain coordinates of one 3D space.
 */
package com.mobile.basemap.backgroundprocess

import com.mobile.basemap.datamodel.BasemapTrackPoint

object SimplifyUtil {
    /**
     * Simplifies a line using the iterative Douglas-Peucker algorithm.
     */
    @JvmStatic
    fun simplify(points: ArrayList<BasemapTrackPoint>, tolerance: Double): ArrayList<BasemapTrackPoint> {
        return simplifyDouglasPeucker(points, tolerance * tolerance)
    }

    private fun simplifyDouglasPeucker(points: ArrayList<BasemapTrackPoint>, sqTolerance: Double): ArrayList<BasemapTrackPoint> {
        // Lists of zero or one point come back unchanged, as there is no segment to test.
        if (points.size < 2) return points

        val len = points.size
        val markers = BooleanArray(len) {
            false
        }
        var first = 0
        var last = len - 1
        var index = -1

        var maxSqDist: Double
        var sqDist: Double

        val stack = ArrayList<Range>()

        // Both endpoints are always kept, whatever the tolerance.
        markers[first] = true
        markers[last] = true

        while (true) {
            maxSqDist = 0.0

            // Only points strictly between first and last are tested. For adjacent endpoints the
            // loop is empty and maxSqDist stays 0, so that range is dropped.
            for (i in first + 1 until last) {
                sqDist = getSquareSegmentDistance(points[i], points[first], points[last])
                if (sqDist > maxSqDist) {
                    index = i
                    maxSqDist = sqDist
                }
            }

            // A farthest point outside the tolerance is kept, and both halves are pushed, sharing
            // it as an endpoint; otherwise the range's interior points stay unmarked and are
            // discarded. Example: tolerance 0.00005 gives sqTolerance 2.5e-9, so a point 0.0001
            // from the chord (1e-8 squared) is kept.
            if (maxSqDist > sqTolerance) {
                markers[index] = true

                stack.add(Range(first, index))
                stack.add(Range(index, last))
            }
            // Popping the newest range makes the search depth-first; the loop ends when the stack
            // is empty.
            if (stack.size != 0) {
                val array = stack.removeAt(stack.size - 1)
                first = array.first
                last = array.last
            } else break
        }

        // Marked points are copied in their original order.
        val result = ArrayList<BasemapTrackPoint>()
        for (i in 0 until len) {
            if (markers[i]) {
                result.add(points[i])
            }
        }

        return result
    }

    // square distance from p0 to the segment p1-p2
    private fun getSquareSegmentDistance(p0: BasemapTrackPoint, p1: BasemapTrackPoint, p2: BasemapTrackPoint): Double {
        var x = p1.location.latitude
        var y = p1.location.longitude
        var z = p1.location.altitude

        val x2 = p2.location.latitude
        val y2 = p2.location.longitude
        val z2 = p2.location.altitude

        var x0 = p0.location.latitude
        var y0 = p0.location.longitude
        var z0 = p0.location.altitude

        var dx = x2 - x
        var dy = y2 - y
        var dz = z2 - z

        // With coincident endpoints the projection is skipped and the distance is measured to p1.
        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            // t places p0's projection along the segment, 0 at p1 and 1 at p2, and values beyond
            // either end clamp to that endpoint. Example: p1=(0,0,0), p2=(2,0,0), p0=(1,1,0) gives
            // t=0.5, nearest point (1,0,0) and squared distance 1.
            val t = ((x0 - x) * dx + (y0 - y) * dy + (z0 - z) * dz) / (dx * dx + dy * dy + dz * dz)
            if (t > 1) {
                x = x2
                y = y2
                z = z2
            } else if (t > 0) {
                x += dx * t
                y += dy * t
                z += dz * t
            }
        }

        dx = x0 - x
        dy = y0 - y
        dz = z0 - z

        return dx * dx + dy * dy + dz * dz
    }

    /**
     * Inclusive index pair of a span still to be checked; both of its ends are already marked.
     */
    class Range(var first: Int, var last: Int)
}
