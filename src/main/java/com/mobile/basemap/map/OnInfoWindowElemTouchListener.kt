/*
 * Touch listener for a button inside a marker's info window (see MapWrapperLayout). GoogleMap shows
 * the info window as a picture, so a pressed state is shown by swapping the button's background and
 * redrawing the window with showInfoWindow; the click is confirmed a short moment after the finger
 * lifts, so the released look is drawn before onClickConfirmed runs. Null backgrounds leave the
 * button's background as it is.
 */
package com.mobile.basemap.map

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

import com.google.android.gms.maps.model.Marker

abstract class OnInfoWindowElemTouchListener(
        private val view: View,
        private val bgDrawableNormal: Drawable?,
        private val bgDrawablePressed: Drawable?
) : View.OnTouchListener {

    private val handler = Handler(Looper.getMainLooper())

    private var marker: Marker? = null

    private var pressed = false

    private val confirmClickRunnable = Runnable {
        if (endPress()) {
            onClickConfirmed(marker)
        }
    }

    fun setMarker(marker: Marker) {
        this.marker = marker
    }

    override fun onTouch(touchedView: View, event: MotionEvent): Boolean {
        if (0 <= event.x && event.x <= view.width && 0 <= event.y && event.y <= view.height) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> startPress()
                // A short delay lets the released look be drawn before the click is handled.
                MotionEvent.ACTION_UP -> handler.postDelayed(confirmClickRunnable, 150)
                MotionEvent.ACTION_CANCEL -> endPress()
            }
        } else {
            // The finger left the button: the press ends without a click.
            endPress()
        }
        return false
    }

    private fun startPress() {
        if (!pressed) {
            pressed = true
            handler.removeCallbacks(confirmClickRunnable)
            bgDrawablePressed?.let { view.background = it }
            marker?.showInfoWindow()
        }
    }

    private fun endPress(): Boolean {
        return if (pressed) {
            pressed = false
            handler.removeCallbacks(confirmClickRunnable)
            bgDrawableNormal?.let { view.background = it }
            marker?.showInfoWindow()
            true
        } else {
            false
        }
    }

    /**
     * Runs once the click on the button is confirmed, with the marker whose info window holds it.
     */
    protected abstract fun onClickConfirmed(marker: Marker?)
}
