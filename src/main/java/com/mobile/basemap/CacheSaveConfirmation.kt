package com.mobile.basemap

import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.SnapShotListener

/**
 * Waits for the map snapshot of a confirmed offline cache; with or without the snapshot the
 * tile download then starts (see [CacheSaveSnapShotCompletion]).
 */
class CacheSaveConfirmation(
    val activity: MainActivity,
    val offlineCache: CachedBasemap,
    val cacheSizeBytes: Long
) : SnapShotListener {

    override fun onSnapShotComplete(snapShotPair: Pair<String, String>?) {
        CacheSaveSnapShotCompletion(this, snapShotPair).complete()
    }

    override fun onSnapShotError() {
        CacheSaveSnapShotCompletion(this, null).complete()
    }
}
