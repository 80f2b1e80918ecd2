/*
 * Holds the map view and makes the buttons of a marker's info window touchable. GoogleMap draws an
 * info window as a picture, so touches on it never reach its views; this layout finds the info
 * window's place on screen from the marker's projected position and the bottom offset, and hands
 * each touch on that area to the info window view before the map gets it.
 */
package com.mobile.basemap.map

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.google.android.gms.maps.model.Marker

class MapWrapperLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Distance in pixels from the marker's anchor point to the bottom of its info window.
     */
    private var bottomOffsetPixels: Int = 0

    private var marker: Marker? = null

    private var infoWindow: ViewGroup? = null

    fun setBottomOffsetPixels(bottomOffsetPixels: Int) {
        this.bottomOffsetPixels = bottomOffsetPixels
    }

    /**
     * Called from the info window adapter each time it hands out infoWindow for marker.
     */
    fun setMarkerWithInfoWindow(marker: Marker, infoWindow: ViewGroup) {
        this.marker = marker
        this.infoWindow = infoWindow
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var consumed = false
        val marker = marker
        val infoWindow = infoWindow
        val map = MapController.map?.map
        if (marker != null && marker.isInfoWindowShown && map != null && infoWindow != null) {
            // The info window is centred above the marker's anchor, its bottom edge
            // bottomOffsetPixels above it.
            val point = map.projection.toScreenLocation(marker.position)
            val copy = MotionEvent.obtain(ev)
            copy.offsetLocation(
                    (-point.x + infoWindow.width / 2).toFloat(),
                    (-point.y + infoWindow.height + bottomOffsetPixels).toFloat())
            consumed = infoWindow.dispatchTouchEvent(copy)
            copy.recycle()
        }
        return consumed || super.dispatchTouchEvent(ev)
    }
}
