/*
 * Dagger module that builds the app-wide data model, session, cache and offline-map managers, each
 * from the single Application passed into the constructor. Every provider is @Singleton, so within
 * one component each method runs at most once and all injection points share the instance it
 * returned.
 */
package com.mobile.basemap.api.modules

import android.app.Application

import com.mobile.basemap.common.ConversionDataCacheManager
import com.mobile.basemap.common.ConversionDataCacheManagerImpl
import com.mobile.basemap.common.GearDropCacheManager
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.common.OfflineMapsManager
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.common.VendorCacheManager
import com.mobile.basemap.common.WeatherCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.DataController

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(var mApplication: Application) {

    @Provides
    @Singleton
    fun providesDataController(): DataController {
        return DataController(mApplication)
    }

    @Provides
    @Singleton
    fun providesBasemapDatamodel(): BasemapDataModel {
        return BasemapDataModel(mApplication)
    }

    @Provides
    @Singleton
    fun providesApplication(): Application {
        return mApplication
    }

    @Provides
    @Singleton
    fun providesSessionManager(): SessionManager {
        return SessionManager(mApplication)
    }

    @Provides
    @Singleton
    fun providesWeatherCacheManager(): WeatherCacheManager {
        return WeatherCacheManager(mApplication)
    }

    @Provides
    @Singleton
    fun providesGearDropCacheManager(): GearDropCacheManager {
        return GearDropCacheManager(mApplication)
    }

    @Provides
    @Singleton
    fun providesHarvestLogCacheManager(): HarvestLogCacheManager {
        return HarvestLogCacheManager(mApplication)
    }

    @Provides
    @Singleton
    fun providesVendorCacheManager(): VendorCacheManager {
        return VendorCacheManager(mApplication)
    }

    @Provides
    @Singleton
    fun providesConversionData(): ConversionDataCacheManager {
        return ConversionDataCacheManagerImpl(mApplication)
    }

    @Provides
    @Singleton
    fun providesOfflineMapsManager(): OfflineMapsManager {
        return OfflineMapsManager(mApplication)
    }

}
