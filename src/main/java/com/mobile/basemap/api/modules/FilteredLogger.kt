/*
 * Forwards OkHttp log lines to LogUtil.d, dropping any line that contains the U+FFFD replacement
 * character.
 */
package com.mobile.basemap.api.modules

import com.mobile.basemap.utils.LogUtil

import okhttp3.logging.HttpLoggingInterceptor

internal object FilteredLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        if (!message.contains("\uFFFD")) {
            LogUtil.d(message)
        }
    }
}
