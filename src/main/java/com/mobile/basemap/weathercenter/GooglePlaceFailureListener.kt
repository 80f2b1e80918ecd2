package com.mobile.basemap.weathercenter

import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener

private object GooglePlaceFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        // Log the error message.
        if (exception is ApiException) {
            val apiException = exception as ApiException
            Log.e("WeatherCenterActivity", "Place not found: " + apiException.message)
        }
    }
}
