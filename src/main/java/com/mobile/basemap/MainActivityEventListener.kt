package com.mobile.basemap

/**
 * Anything acting for the main activity (the intent listener and the consumers it hands its
 * results to) reaches the activity through this.
 */
interface MainActivityEventListener {
    val activity: MainActivity
}
