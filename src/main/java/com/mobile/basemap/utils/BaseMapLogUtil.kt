/*
 * Sends log entries to the Basemap API and writes profile-related messages to the debug log. init
 * must run first, because it fills the lateinit fields through the application's component.
 * logEntry then posts each entry from a background IO coroutine.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.provider.Settings

import com.mobile.basemap.BaseMap
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.logging.DeviceDetails

import dagger.Lazy

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A class for logging utilities.
 */
object BaseMapLogUtil {

    /**
     * Wrapped in Dagger's Lazy, so the API instance is only obtained on the first get() in
     * logEntry.
     */
    @set:Inject
    internal lateinit var mBaseMapAPI: Lazy<BasemapAPI>

    @set:Inject
    internal lateinit var mBasemapDataModel: BasemapDataModel

    /**
     * Sends a given log entry and its log level to the Basemap API.
     */
    fun logEntry(text: String, logLevel: String) {
        // Launched on GlobalScope, so the send is not tied to any lifecycle and the caller returns
        // at once.
        GlobalScope.launch(Dispatchers.IO) {
            mBaseMapAPI.get().log(text, logLevel)
        }
    }

    /**
     * The DI object initialization method.
     */
    fun init(context: Context) {
        (context as BaseMap).netComponent.inject(this)
    }

    fun logToFirebase(context: Context, message: String? = null, data: Map<String, Any>? = null) {
        val deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        DeviceDetails(deviceId)
        val profile = mBasemapDataModel.profile

        val logData = profile?.run {
            val map = mapOf(
                "email" to email,
                "isPro" to isPro)

            data?.let { map.plus(it) } ?: map
        } ?: data
        // A null message prints as an empty string, and with no profile a null data map prints
        // as "null".
        LogUtil.d("${message ?: ""} data: $logData")
    }
}
