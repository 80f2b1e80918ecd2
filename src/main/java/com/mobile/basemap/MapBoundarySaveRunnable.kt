/*
 * Runnable that makes a saved boundary the activity's active map boundary; MapSaveCallback runs it
 * on the UI thread.
 */
package com.mobile.basemap

import com.mobile.basemap.datamodel.MapBoundary

class MapBoundarySaveRunnable(private val saveCallback: MapSaveCallback, private val mapBoundary: MapBoundary) : Runnable {
    override fun run() {
        saveCallback.snapShotListener.listener.activity.activeMapBoundary = mapBoundary
    }
}
