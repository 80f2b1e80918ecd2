/*
 * OkHttp interceptor that reports HTTP 401 responses to a listener and passes every request and
 * response through unchanged.
 */
package com.mobile.basemap.api.modules

import okhttp3.Interceptor
import okhttp3.Response

class BasemapErrorInterceptor(private val basemapErrorListner: BasemapErrorListner) : Interceptor {

    interface BasemapErrorListner {
        fun onError(httpCode: Int)
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()
        val response = chain.proceed(request)

        // Only 401 is reported, and the listener runs before the response is handed back.
        if (response.code == 401) {
            basemapErrorListner.onError(response.code)
        }

        return response
    }
}
