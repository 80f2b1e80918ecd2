/*
 * Keeps one process-wide base URL and access token in a single shared instance, which the
 * companion functions read and write. Both values stay null until init and setAuthenticationToken
 * are called, and each later call replaces the previous value.
 */
package com.mobile.basemap.libs

class BasemapLibs {
    private var accessTokenInternal: String? = null
    private var baseUrlInternal: String? = null

    private fun initInternal(baseUrl:String) {
        baseUrlInternal = baseUrl
    }

    private fun setAccessTokenInternal(token: String) {
        accessTokenInternal = token
    }


    fun getAccessTokenInternal(): String? {
        return accessTokenInternal
    }

    companion object {
        private val sharedInstance = BasemapLibs()

        fun getInstance(): BasemapLibs {
            return sharedInstance
        }

        fun init(baseUrl:String) {
            getInstance().initInternal(baseUrl)
        }

        fun getBaseUrl(): String? {
          return getInstance().baseUrlInternal
        }

        fun setAuthenticationToken(token: String) {
            getInstance().setAccessTokenInternal(token)
        }

        fun getToken(): String? {
            return getInstance().getAccessTokenInternal()
        }
    }
}
