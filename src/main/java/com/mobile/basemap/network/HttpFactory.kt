/*
 * Opens and sends HTTP GET requests, returning the connection already connected so that callers
 * can read its status and body.
 */
package com.mobile.basemap.network

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object HttpFactory {
    @Throws(IOException::class)
    fun getConnection(url: URL, token: String?, appVersion: String): HttpURLConnection {
        val connection = url.openConnection() as HttpURLConnection
        // A null token leaves out the Authorization header; otherwise the token is sent as the
        // header value unchanged.
        if (token != null) {
            connection.setRequestProperty("Authorization", token)
        }
        connection.addRequestProperty(APP_VERSION, appVersion)
        connection.addRequestProperty(PLATFORM, "Android")
        connection.requestMethod = "GET"
        connection.readTimeout = 120000
        connection.connectTimeout = 120000
        // Reading responseCode sends the request, so every header and timeout must be set above
        // it; a non-200 status is only logged, never thrown.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            Log.e("BaseLink", "Error")
        }
        return connection
    }

    @Throws(IOException::class)
    fun getConnection(url: URL): HttpURLConnection {
        // This overload sends no extra headers and keeps the default timeouts.
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            Log.e("BaseLink", "Error")
        }
        return connection
    }

    private const val APP_VERSION = "Version"
    private const val PLATFORM = "Platform"
}
