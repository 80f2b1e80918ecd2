/*
 * Adds Authorization, Version and Platform headers to every request passing through this OkHttp
 * interceptor. The public intercept asks AccessToken for the current token. If that throws
 * BasemapError, the error is printed and the request still goes out with no token. The private
 * overload also hands any token it has to BasemapLibs before building the request.
 */
package com.mobile.basemap.api.token

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.libs.BasemapLibs

import okhttp3.Interceptor
import okhttp3.Response

class BasemapTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken: AccessToken?
        try {
            accessToken = AccessToken.getCurrentAccessToken()
        } catch (e: BasemapError) {
            e.printStackTrace()
            return intercept(chain, null)
        }

        return intercept(chain, accessToken)
    }

    private fun intercept(chain: Interceptor.Chain, accessToken: AccessToken?): Response {

        if (accessToken != null) {
            val token = accessToken.token
            BasemapLibs.setAuthenticationToken(token)
        }

        val original = chain.request()
        // Without a token, the Authorization header is sent with an empty value rather than left
        // out.
        val tokenString = if (accessToken != null) accessToken.token else ""
        val request = original.newBuilder()
            .addHeader("Authorization", tokenString)
            .addHeader("Version", "1658865082")
            .addHeader("Platform", "Android")
            .build()
        return chain.proceed(request)
    }
}
