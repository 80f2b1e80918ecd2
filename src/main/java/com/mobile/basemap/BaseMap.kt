/*
 * The Application. Builds the Dagger component that every screen injects from, starts the
 * analytics and attribution SDKs, and keeps the process-wide flags that the screens and services
 * share (sync in progress, pending refresh, cache download, background state, window size).
 */
package com.mobile.basemap

import android.app.Application

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.mobile.basemap.api.components.DaggerNetComponent
import com.mobile.basemap.api.components.NetComponent
import com.mobile.basemap.api.modules.AppModule
import com.mobile.basemap.api.modules.BasemapServiceModule
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.common.ConversionDataCacheManager
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.utils.BaseMapLogUtil
import com.mobile.basemap.utils.GpsUtils
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.SettingsUtils

import javax.inject.Inject

import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig

class BaseMap : Application() {

    lateinit var netComponent: NetComponent

    @Inject
    lateinit var conversionDataCache: ConversionDataCacheManager

    override fun onCreate() {
        super.onCreate()
        windowWidth = resources.displayMetrics.widthPixels
        windowHeight = resources.displayMetrics.heightPixels

        LogUtil.init(isDevelopmentBuild()).appName(getString(R.string.app_name)).ingestKey(packageName)
        BasemapLibs.init(BuildConfig.API_URL)
        netComponent = DaggerNetComponent.builder()
            .appModule(AppModule(this))
            .basemapServiceModule(BasemapServiceModule(BuildConfig.API_URL, this))
            .build()
        netComponent.inject(this)
        BaseMapLogUtil.init(this)
        AccessTokenManager.getInstance().init(this)
        // The stored units (Imperial unless the user chose otherwise) are in force before any screen reads them.
        UomManager.getInstance().setUom(SettingsUtils.getUnits(this))
        GpsUtils.coordsSetting = SettingsUtils.getCoords(this)

        FacebookSdk.sdkInitialize(this)
        Countly.sharedInstance().init(CountlyConfig(this, packageName, BuildConfig.API_URL).setLoggingEnabled(false))
        AppsFlyerLib.getInstance().init(packageName, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
                data?.forEach { (key, value) -> conversionDataCache.add(key, value) }
            }

            override fun onConversionDataFail(error: String?) {
                LogUtil.d("conversion data: $error")
            }

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
                data?.forEach { (key, value) -> conversionDataCache.add(key, value) }
            }

            override fun onAttributionFailure(error: String?) {
                LogUtil.d("attribution: $error")
            }
        }, this)
        AppsFlyerLib.getInstance().start(this)
    }

    companion object {
        @JvmField
        val isIgaapBuild: Boolean = BuildConfig.FLAVOR.startsWith("igaap")

        @JvmField
        var isSyncInProgress = false

        /** Bit flags of the refresh the sync owes the screens once it ends (1, 2, 4 and 5 are used). */
        @JvmField
        var refreshAction = 0

        @JvmField
        var isBackgrounded = false

        var isDownloadingCache = false
        var splashScreenShown = false
        var windowWidth = 0
        var windowHeight = 0

        @JvmStatic
        fun isIgaapBuild(): Boolean = isIgaapBuild

        @JvmStatic
        fun isDevelopmentBuild(): Boolean = BuildConfig.FLAVOR.contains("staging")

        @JvmStatic
        fun isBackgrounded(backgrounded: Boolean) {
            isBackgrounded = backgrounded
        }

        @JvmStatic
        fun setSyncInProgress(inProgress: Boolean) {
            isSyncInProgress = inProgress
        }

        @JvmStatic
        fun setRefreshAction(action: Int) {
            refreshAction = action
        }
    }
}
