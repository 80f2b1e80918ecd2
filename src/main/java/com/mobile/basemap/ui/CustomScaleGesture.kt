/*
 * Routes touches on a map view either to a tap handler or to a pinch zoom on the GoogleMap camera.
 * onTouch remembers the previous action, so an ACTION_UP coming right after DOWN or MOVE is turned
 * from screen pixels into a LatLng and passed to MapController as a click. Every other event goes
 * to the ScaleGestureDetector, which calls back onScale. onScale zooms around the location given
 * to setLocation, or around the current camera target when none was set.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.map.MapController
import kotlin.math.abs
import kotlin.math.ln

class CustomScaleGesture(context: Context?, private val googleMap: GoogleMap, private var centerLocation: LatLng? = null) : View.OnTouchListener,
    ScaleGestureDetector.OnScaleGestureListener {
    private lateinit var view: View
    private val gestureScale: ScaleGestureDetector = ScaleGestureDetector(context, this)
    /**
     * Starts at -1, so an UP with no earlier DOWN or MOVE goes to the detector instead of being
     * treated as a click.
     */
    private var lastAction: Int = -1

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        this.view = view
        if (event.action == MotionEvent.ACTION_UP) {
            if (lastAction == MotionEvent.ACTION_DOWN || lastAction == MotionEvent.ACTION_MOVE){
                val location = googleMap.projection.fromScreenLocation(Point(event.x.toInt(), event.y.toInt()))
                MapController.onMapClick(location)
            }else gestureScale.onTouchEvent(event)
        }else gestureScale.onTouchEvent(event)
        lastAction = event.action
        // Every event is claimed by this listener, whichever branch handled it.
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        var targetZoom = googleMap.cameraPosition.zoom.toDouble()
        val factor = 1.5
        // Zoom change is the scale factor expressed in steps of 1.5x
        targetZoom += ln(detector.scaleFactor.toDouble()) / ln(factor)
        // Changes under 0.1 level (a scale factor of roughly 0.96 to 1.04) are skipped, but
        // returning true still consumes them, so such small steps do not add up.
        if (abs(ln(detector.scaleFactor.toDouble()) / ln(factor)) < 0.1)
            return true
        val location = centerLocation ?: googleMap.cameraPosition.target
        // Zoom is capped one level below the map maximum, with no lower bound applied here.
        if (targetZoom >= googleMap.maxZoomLevel - 1)
            targetZoom = (googleMap.maxZoomLevel - 1).toDouble()
        // Skips moveCamera when the clamped zoom equals the current zoom, for example when already
        // at the cap.
        if (googleMap.cameraPosition.zoom != targetZoom.toFloat()) {
            if (location != null){
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, targetZoom.toFloat())
                googleMap.moveCamera(cameraUpdate)
            }
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }

    fun setLocation(latLng: LatLng){
        centerLocation = latLng
    }

}
