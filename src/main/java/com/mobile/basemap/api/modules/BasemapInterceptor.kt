/*
 * OkHttp interceptor that adds a fixed Version value and a Platform value of Android to the
 * headers of each outgoing request before passing it on.
 */
package com.mobile.basemap.api.modules

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class BasemapInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()

        // add appends, so any Version or Platform header already on the request is kept alongside
        // the new one.
        val headers = request.headers.newBuilder()
                .add(APP_VERSION, 1635355487.toString())
                .add(PLATFORM, "Android")
                .build()

        request = request.newBuilder()
                .headers(headers)
                .build()

        return chain.proceed(request)
    }

    companion object {

        private const val APP_VERSION = "Version"
        private const val PLATFORM = "Platform"
    }
}
