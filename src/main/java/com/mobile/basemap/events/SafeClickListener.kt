/*
 * Wraps a click callback so that taps arriving within defaultInterval milliseconds of the last
 * accepted tap are dropped.
 */
package com.mobile.basemap.events

import android.os.SystemClock
import android.view.View

class SafeClickListener(private var defaultInterval: Int = 1000, private val onSafeCLick: (View) -> Unit)
    : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        // Timing uses elapsedRealtime, so wall-clock changes don't matter, and the first tap
        // always passes while lastTimeClicked is zero.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval && lastTimeClicked > 0) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
