package com.mobile.basemap

import android.widget.RelativeLayout

/**
 * Thread used to hide the pro tip after a delay
 * @param activity[MainActivity] the main activity
 */
class GoOfflineThread(private val activity: MainActivity) : Thread() {

    /**
     * After 10 seconds, hide the pro tip
     */
    override fun run() {
        // An interrupt only ends the wait early; the tip still gets hidden.
        try {
            Thread.sleep(10000)
        } catch (e: InterruptedException) {
        }

        // View changes must run on the UI thread.
        activity.runOnUiThread {
            activity.findViewById<RelativeLayout>(R.id.rlProTip).gone()
        }
    }
}
