/*
 * Contract for a map log item exposing a single remove operation.
 */
package com.mobile.basemap.map

interface IMapLogItem {

    fun remove()
}
