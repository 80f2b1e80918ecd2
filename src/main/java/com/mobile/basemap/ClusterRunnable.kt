package com.mobile.basemap

import com.mobile.basemap.map.MapController

/**
 * Runnable used to cluster markers currently showing on the map
 */
object ClusterRunnable : Runnable {


    /**
     * A single shared instance; each run re-clusters whatever markers are currently shown.
     */
    override fun run() {
        MapController.cluster()
    }
}
