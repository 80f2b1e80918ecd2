/*
 * Orders integer arrays ascending by their first element; later elements are ignored.
 */
package com.mobile.basemap.fragments

import java.util.Comparator

object ElevationComparator : Comparator<IntArray> {
    override fun compare(first: IntArray, second: IntArray): Int {
        return first[0].compareTo(second[0])
    }
}
