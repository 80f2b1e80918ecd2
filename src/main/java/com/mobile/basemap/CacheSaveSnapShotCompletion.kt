/*
 * Finishes saving an offline cache once the map snapshot is ready. It refreshes the access token,
 * sets the thumbnail name, starts the tile download service, clears the busy state, unwinds the
 * back stack and shows the download progress dialog, in that order.
 */
package com.mobile.basemap

import androidx.fragment.app.FragmentManager

import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog
import com.mobile.basemap.services.MapCacheService

import java.io.IOException

class CacheSaveSnapShotCompletion(private val owner: CacheSaveConfirmation, private val result: Pair<String, String>?) {

    fun complete() {

        try {
            AccessTokenManager.getInstance().refresh(true)
        } catch (e: IOException) {
            // The download is started even if the token refresh fails.
        }

        // A null snapshot result gives the thumbnail the name "unknown".
        owner.offlineCache.setThumbNailName(
            result?.first ?: "unknown"
        )

        MapCacheService.startActionTileDownload(
            owner.activity.applicationContext,
            owner.offlineCache
        )

        owner.activity.hideBusyProgress()
        owner.activity.mReturnToGearDrop = false

        // If fragmentManager is null, nothing is popped and no progress dialog is shown.
        owner.activity.fragmentManager?.run {
            popBackStack()
            popBackStack()
            // After two plain pops, this inclusive pop removes the named entry and everything
            // above it.
            popBackStack("MapImageryResolutionSelectionFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)

            CacheDownloadProgressDialog.newInstance(
                owner.offlineCache,
                owner.cacheSizeBytes
            ).show(this, "CacheNameConfirmationDialog")
        }
    }

}
