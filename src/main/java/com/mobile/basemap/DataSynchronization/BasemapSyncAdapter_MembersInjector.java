/*
 * Fills the five dependency fields of a BasemapSyncAdapter from Dagger providers. create builds
 * the injector from one provider per dependency. injectMembers asks each provider for a value and
 * hands it to the matching static setter, in a fixed order: data model, API, weather cache,
 * offline maps manager, session manager. The static inject methods can also be called alone to set
 * a single field. They assign the adapter's fields directly, so those fields must stay visible
 * within this package.
 */
package com.mobile.basemap.DataSynchronization;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.OfflineMapsManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasemapSyncAdapter_MembersInjector implements MembersInjector<BasemapSyncAdapter> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  /**
   * Supplies the WeatherCacheManager that ends up in the adapter's windCache field.
   */
  private final Provider<WeatherCacheManager> windCacheProvider;

  private final Provider<OfflineMapsManager> offlineMapsManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public BasemapSyncAdapter_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider, Provider<WeatherCacheManager> windCacheProvider,
      Provider<OfflineMapsManager> offlineMapsManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
    this.windCacheProvider = windCacheProvider;
    this.offlineMapsManagerProvider = offlineMapsManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * Static factory that does the same as the constructor, so callers need not use new.
   */
  public static MembersInjector<BasemapSyncAdapter> create(
      Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider,
      Provider<WeatherCacheManager> windCacheProvider,
      Provider<OfflineMapsManager> offlineMapsManagerProvider,
      Provider<SessionManager> sessionManagerProvider) { 
    return new BasemapSyncAdapter_MembersInjector(mDataModelProvider, basemapAPIProvider, windCacheProvider, offlineMapsManagerProvider, sessionManagerProvider);
  }

  /**
   * Works on an adapter that already exists, so none of these fields are set while its constructor
   * runs.
   */
  @Override
  public void injectMembers(BasemapSyncAdapter instance) {
    // Each get() may give a fresh or a shared object, depending on the binding's scope; nothing
    // here keeps the value beyond the assignment.
    injectMDataModel(instance, mDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectWindCache(instance, windCacheProvider.get());
    injectOfflineMapsManager(instance, offlineMapsManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectMDataModel(BasemapSyncAdapter instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectBasemapAPI(BasemapSyncAdapter instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  public static void injectWindCache(BasemapSyncAdapter instance, WeatherCacheManager windCache) {
    instance.windCache = windCache;
  }

  public static void injectOfflineMapsManager(BasemapSyncAdapter instance,
      OfflineMapsManager offlineMapsManager) {
    instance.offlineMapsManager = offlineMapsManager;
  }

  public static void injectSessionManager(BasemapSyncAdapter instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
