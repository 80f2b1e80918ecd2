package com.mobile.basemap.map

import com.mobile.basemap.libs.maps.SnapShotListener

/**
 * This class lets us obtain a snap shot of the current state of the map.
 */
class SnapShotRunnable(// parent class
                       internal val wrapper: GoogleMapWrapper, // callback listener
                       internal val listener: SnapShotListener) : Runnable {

    /**
     * Without a map the listener gets onSnapShotError at once; otherwise the result arrives
     * through SnapShotReadyCallback.
     */
    override fun run() {

        if (wrapper.map != null) {

            wrapper.map?.snapshot(SnapShotReadyCallback(this))

        } else {

            listener.onSnapShotError()
        }
    }
}
