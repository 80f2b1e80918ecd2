/*
 * Fills five package-visible fields of a BasemapDataModel from Dagger providers. The providers are
 * captured once, through create or the constructor. Each injectMembers call then asks every
 * provider for a value and hands it to the matching static inject method, which assigns the field
 * directly. Values come from get() at injection time, so each provider's own scoping decides
 * whether instances are shared or fresh.
 */
package com.mobile.basemap.datamodel;

import android.app.Application;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.VendorCacheManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasemapDataModel_MembersInjector
        implements MembersInjector<BasemapDataModel> {
    /**
     * One provider per injected field; they are final and are read only in injectMembers.
     */
    private final Provider<BasemapAPI> basemapAPIProvider;
    private final Provider<Application> mApplicationProvider;
    private final Provider<SessionManager> mSessionManagerProvider;
    private final Provider<GearDropCacheManager> gearDropCacheManagerProvider;
    private final Provider<VendorCacheManager> vendorCacheManagerProvider;

    public BasemapDataModel_MembersInjector(
            Provider<BasemapAPI> basemapAPIProvider,
            Provider<Application> mApplicationProvider,
            Provider<SessionManager> mSessionManagerProvider,
            Provider<GearDropCacheManager> gearDropCacheManagerProvider,
            Provider<VendorCacheManager> vendorCacheManagerProvider) {
        this.basemapAPIProvider = basemapAPIProvider;
        this.mApplicationProvider = mApplicationProvider;
        this.mSessionManagerProvider = mSessionManagerProvider;
        this.gearDropCacheManagerProvider = gearDropCacheManagerProvider;
        this.vendorCacheManagerProvider = vendorCacheManagerProvider;
    }

    /**
     * Static factory equivalent to the constructor, returning the instance typed as the
     * MembersInjector interface.
     */
    public static MembersInjector<BasemapDataModel> create(
            Provider<BasemapAPI> basemapAPIProvider,
            Provider<Application> mApplicationProvider,
            Provider<SessionManager> mSessionManagerProvider,
            Provider<GearDropCacheManager> gearDropCacheManagerProvider,
            Provider<VendorCacheManager> vendorCacheManagerProvider) {
        return new BasemapDataModel_MembersInjector(basemapAPIProvider,
                mApplicationProvider,
                mSessionManagerProvider,
                gearDropCacheManagerProvider,
                vendorCacheManagerProvider);
    }

    @Override
    public void injectMembers(BasemapDataModel instance) {
        injectBasemapAPI(instance, basemapAPIProvider.get());
        injectMApplication(instance, mApplicationProvider.get());
        injectMSessionManager(instance, mSessionManagerProvider.get());
        injectGearDropCacheManager(instance, gearDropCacheManagerProvider.get());
        injectVendorCacheManager(instance, vendorCacheManagerProvider.get());
    }

    /**
     * The static inject methods can be called on their own to set one field without any provider;
     * the argument, null included, is stored as is and overwrites the previous value.
     */
    public static void injectBasemapAPI(
            BasemapDataModel instance, BasemapAPI basemapAPI) {
        instance.basemapAPI = basemapAPI;
    }

    public static void injectMApplication(
            BasemapDataModel instance, Application mApplication) {
        instance.mApplication = mApplication;
    }

    public static void injectMSessionManager(
            BasemapDataModel instance, SessionManager mSessionManager) {
        instance.mSessionManager = mSessionManager;
    }

    public static void injectGearDropCacheManager(BasemapDataModel instance, GearDropCacheManager gearDropCacheManager) {
        instance.gearDropCacheManager = gearDropCacheManager;
    }

    public static void injectVendorCacheManager(BasemapDataModel instance, VendorCacheManager vendorCacheManager) {
        instance.vendorCacheManager = vendorCacheManager;
    }
}
