/*
 * Marks the info window as hidden and turns map clicks back on.
 */
package com.mobile.basemap.map

object HideInfoWindowRunnable: Runnable {
    override fun run() {
        MapController.setInfoWindowShown(false)
        MapController.setInfoWindowShown(false)
        MapController.setClickEnabled(true)
    }
}
