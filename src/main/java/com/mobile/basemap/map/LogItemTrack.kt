/*
 * Draws a measurement as a track on the map held by MapController and asks MapController to zoom
 * to it. remove() takes the track off that same map.
 */
package com.mobile.basemap.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.datamodel.Measurement

class LogItemTrack(private val map: GoogleMap?, private val context: Context?, private val src: String?, private val measurement: Measurement) : IMapLogItem{
    private var mRemoved = false
    private var mMarker: Marker? = null
    private var trackWrapper: TrackWrapper? = null

    init {
        this.addCustomTrack(this.measurement)
    }

    private fun addCustomTrack(measurement: Measurement) {

        // toTrack is called twice, so the zoom and the drawn track use separate objects built from
        // the same measurement.
        MapController.zoomToTrack(measurement.toTrack())
        this.trackWrapper = TrackWrapper(measurement.toTrack())
        MapController.getMap()?.let { it -> this.trackWrapper?.show(it) }
    }

    override fun remove() {
        mRemoved = true
        // If MapController has no map at this point, the track stays in place.
        this.trackWrapper?.let { wrapper ->
            MapController.getMap()?.let {
                wrapper.remove(it)
            }
        }
        this.mMarker?.remove()
    }

    companion object{
        fun newInstance(map: GoogleMap?, context: Context?, src: String?, measurement: Measurement) : IMapLogItem {
            return LogItemTrack(map, context, src, measurement)
        }
    }
}
