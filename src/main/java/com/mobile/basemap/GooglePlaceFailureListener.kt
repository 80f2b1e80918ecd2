/*
 * Task failure listener that logs ApiException failures as a missing place under the main
 * activity's tag, and ignores any other exception.
 */
package com.mobile.basemap

import android.util.Log

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener

object GooglePlaceFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        if (exception is ApiException) {
            Log.e(MainActivity.TAG, "Place not found: " + exception.message)
        }
    }
}
