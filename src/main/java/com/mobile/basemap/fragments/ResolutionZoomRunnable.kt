/*
 * When run, applies the zoom range of a cache resolution held in a shared reference to the map
 * controller.
 */
package com.mobile.basemap.fragments

import com.mobile.basemap.datamodel.CacheResolution
import com.mobile.basemap.map.MapController

import kotlin.jvm.internal.Ref

internal class ResolutionZoomRunnable(private val resolution: Ref.ObjectRef<CacheResolution>) : Runnable {
    override fun run() {
        // The minimum is set one level below minZoom, so minZoom 5 gives 4.0; a null element
        // throws here.
        MapController.setMinZoomPreference((resolution.element!!.minZoom - 1).toFloat())
        MapController.setMaxZoomPreference(resolution.element!!.maxZoom.toFloat())
    }
}
