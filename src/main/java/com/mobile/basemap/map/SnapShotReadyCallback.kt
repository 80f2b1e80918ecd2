/*
 * Saves the snapshot bitmap requested by SnapShotRunnable through PhotoUtils and hands the result
 * to that runnable's listener.
 */
package com.mobile.basemap.map

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import com.mobile.basemap.utils.PhotoUtils

internal class SnapShotReadyCallback(// parent object
                                     private val parent: SnapShotRunnable) : GoogleMap.SnapshotReadyCallback {

    override fun onSnapshotReady(bitmap: Bitmap?) {

        val context = parent.wrapper.getContext().get()
        // Without a context, the listener gets no callback.
        if(context != null) {
            parent.listener.onSnapShotComplete(PhotoUtils.saveBitmapToFile(bitmap, context))
        }

    }
}
