/*
 * OkHttp interceptor that resumes a download by asking for a byte range; downloadedBytes 1000 with
 * fileSize 5000 gives "bytes=1000-5000".
 */
package com.mobile.basemap.api

import okhttp3.Interceptor
import okhttp3.Response

class ContentRangeInterceptor(val downloadedBytes: Long, val fileSize: Long) :
    Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Apply the range header to the request
        val newRequest = chain.request().newBuilder()
            .addHeader("Range", "bytes=" + downloadedBytes + "-" + fileSize).build()

        // Return the response
        return chain.proceed(newRequest)
    }
}
