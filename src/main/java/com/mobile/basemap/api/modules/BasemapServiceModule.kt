/*
 * Dagger module that builds the singleton Retrofit client and the BasemapAPI wrapped around it.
 * Requests pass through BasemapTokenInterceptor and then BasemapErrorInterceptor. On a 401 the
 * callback refreshes the access token under the AccessTokenManager lock and saves it in
 * SessionManager, with the retry counter on this module limiting how often that happens. Gson
 * reads lenient JSON and only @Expose fields, using custom deserializers for dates, weather times
 * and geometry.
 */
package com.mobile.basemap.api.modules

import android.content.Context

import com.google.gson.GsonBuilder
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.api.token.BasemapTokenInterceptor
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BaseMapGeometry
import com.mobile.basemap.datamodel.WeatherDateTime
import com.mobile.basemap.utils.BaseMapDateDeserializer
import com.mobile.basemap.utils.GeometryDeserializer
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.WeatherDateTimeDeserializer

import dagger.Module
import dagger.Provides

import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class BasemapServiceModule(
        var mBaseUrl: String,
        var context: Context,
) {

    /**
     * Shared by every 401 callback of the one client, and changed only inside the synchronized
     * block.
     */
    var retry: Int = 0
    var retryLimit = 5

    @Provides
    @Singleton
    fun providesRetrofit(sessionManager: SessionManager): Retrofit {

        // Fields without @Expose are skipped in both directions, so a new model field needs the
        // annotation to be sent or read.
        val gson = GsonBuilder()
            .setLenient()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(Date::class.java, BaseMapDateDeserializer())
            .registerTypeAdapter(WeatherDateTime::class.java, WeatherDateTimeDeserializer())
            .registerTypeAdapter(BaseMapGeometry::class.java, GeometryDeserializer())
            .create()

        val client = OkHttpClient()
            .newBuilder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(BasemapTokenInterceptor())
            .addInterceptor(BasemapErrorInterceptor(object : BasemapErrorInterceptor.BasemapErrorListner {
                override fun onError(httpCode: Int) {
                    // The lock refresh itself holds, so a refresh that meets a 401 on another thread
                    // cannot deadlock against this one.
                    synchronized(AccessTokenManager.getInstance()) {
                    try {
                        // Starting at 0, the first two 401s move retry 0→2 and 2→4 with a refresh
                        // each; the third reaches 5, skips the refresh and resets to 0.
                        retry++
                        LogUtil.d("http 401: refreshing access token")

                        if (retry != retryLimit) {
                            retry++
                            val token = AccessTokenManager.getInstance().refresh(false)
                            sessionManager.saveAccessToken(token)
                        } else {
                            retry = 0
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    }
                }
            }))
            .build()

        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(mBaseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
    }

    @Provides
    @Singleton
    fun providesBasemapService(retrofit: Retrofit): BasemapAPI {
        return BasemapAPI(retrofit,context)
    }
}
