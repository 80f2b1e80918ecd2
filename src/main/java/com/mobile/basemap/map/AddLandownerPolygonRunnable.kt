/*
 * Adds a polygon built from the given options to the wrapper's map and keeps it in unitPolygons.
 */
package com.mobile.basemap.map

import com.google.android.gms.maps.model.PolygonOptions

/**
 * This class will add a landowner polygon to the map
 */
internal class AddLandownerPolygonRunnable(val polygonOptions: PolygonOptions,
                                           val wrapper: GoogleMapWrapper,
                                           val points: ArrayList<*>)
    : Runnable {

    override fun run() {
        // Nothing is added or recorded while the map is still null.
        if (wrapper.map != null) {

            val polygon = wrapper.map?.addPolygon(polygonOptions)
            wrapper.unitPolygons.add(polygon!!)
        }


    }
}
