package com.mobile.basemap.fragments

import android.view.MotionEvent
import android.view.View

import com.jjoe64.graphview.series.LineGraphSeries

class LocationViewingTouchListener(
    private val series: LineGraphSeries<*>,
    private val fragment: LocationViewingFragment
) : View.OnTouchListener {
    /**
     * Only move events are consumed, and only when the track has locations. Everything else
     * returns false so other handlers still see it.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            fragment.track ?: return false // No data, so nothing to do here
            fragment.track?.locations ?: return false // No data, so nothing to do here
            fragment.touchGraphBasedOnLocations(v, event)
            return true
        }
        return false
    }
}
