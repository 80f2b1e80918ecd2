/*
 * Logs a failed place lookup under the WeatherCenterActivity tag; any failure other than
 * ApiException is dropped without logging.
 */
package com.mobile.basemap.weathercenter

import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener

private object GooglePlaceFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        // Log the error message.
        if (exception is ApiException) {
            Log.e("WeatherCenterActivity", "Place not found: " + exception.message)
        }
    }
}
