/*
 * Holds the marker groups produced by MarkerFragmentLoader as a read-only list.
 */
package com.mobile.basemap.loaders

import com.mobile.basemap.datamodel.MarkerGroup

class MarkerFragmentPayload(markerGroupArrayList: List<MarkerGroup>) {
    val markerGroupArrayList: List<MarkerGroup>

    init {
        this.markerGroupArrayList = markerGroupArrayList
    }
}
