/*
 * Fills seven fields of a MainActivity, from the data model and API to the session, cache and
 * offline map managers, each from its own Provider. The constructor or create stores the
 * providers. injectMembers then draws one value from each and hands it to a matching static inject
 * method, which writes the field directly. Those static methods can also be called alone with a
 * value already in hand.
 */
package com.mobile.basemap;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.common.OfflineMapsManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * One provider per target field; each is queried only inside injectMembers, never at
   * construction.
   */
  private final javax.inject.Provider<BasemapDataModel> mDataModelProvider;

  private final javax.inject.Provider<BasemapAPI> basemapAPIProvider;

  private final javax.inject.Provider<SessionManager> sessionManagerProvider;

  private final javax.inject.Provider<WeatherCacheManager> weatherCacheManagerProvider;

  private final javax.inject.Provider<GearDropCacheManager> gearDropCacheManagerProvider;

  private final javax.inject.Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  private final javax.inject.Provider<OfflineMapsManager> offlineMapsManagerProvider;

  /**
   * Stores the providers without calling them, so nothing is created until injectMembers runs.
   */
  public MainActivity_MembersInjector(javax.inject.Provider<BasemapDataModel> mDataModelProvider,
      javax.inject.Provider<BasemapAPI> basemapAPIProvider,
      javax.inject.Provider<SessionManager> sessionManagerProvider,
      javax.inject.Provider<WeatherCacheManager> weatherCacheManagerProvider,
      javax.inject.Provider<GearDropCacheManager> gearDropCacheManagerProvider,
      javax.inject.Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider,
      javax.inject.Provider<OfflineMapsManager> offlineMapsManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.weatherCacheManagerProvider = weatherCacheManagerProvider;
    this.gearDropCacheManagerProvider = gearDropCacheManagerProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
    this.offlineMapsManagerProvider = offlineMapsManagerProvider;
  }

  /**
   * Static factory returning the injector typed as MembersInjector<MainActivity>, with the same
   * argument order as the constructor.
   */
  public static MembersInjector<MainActivity> create(
      javax.inject.Provider<BasemapDataModel> mDataModelProvider,
      javax.inject.Provider<BasemapAPI> basemapAPIProvider,
      javax.inject.Provider<SessionManager> sessionManagerProvider,
      javax.inject.Provider<WeatherCacheManager> weatherCacheManagerProvider,
      javax.inject.Provider<GearDropCacheManager> gearDropCacheManagerProvider,
      javax.inject.Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider,
      javax.inject.Provider<OfflineMapsManager> offlineMapsManagerProvider) {
    return new MainActivity_MembersInjector(mDataModelProvider, basemapAPIProvider, sessionManagerProvider, weatherCacheManagerProvider, gearDropCacheManagerProvider, harvestLogCacheManagerProvider, offlineMapsManagerProvider);
  }

  /**
   * Fields are filled one after another in this order; if a provider throws, the fields after it
   * stay unset. Calling this twice draws new values, which replace the old ones unless the
   * providers return the same instances.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectMDataModel(instance, mDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectWeatherCacheManager(instance, weatherCacheManagerProvider.get());
    injectGearDropCacheManager(instance, gearDropCacheManagerProvider.get());
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
    injectOfflineMapsManager(instance, offlineMapsManagerProvider.get());
  }

  /**
   * Writes MainActivity's mDataModel straight through, so that field must stay non-private and in
   * this package; the same holds for each inject method below.
   */
  public static void injectMDataModel(MainActivity instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectBasemapAPI(MainActivity instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  /**
   * A null sessionManager is stored as is; no inject method checks its argument.
   */
  public static void injectSessionManager(MainActivity instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectWeatherCacheManager(MainActivity instance,
      WeatherCacheManager weatherCacheManager) {
    instance.weatherCacheManager = weatherCacheManager;
  }

  public static void injectGearDropCacheManager(MainActivity instance,
      GearDropCacheManager gearDropCacheManager) {
    instance.gearDropCacheManager = gearDropCacheManager;
  }

  public static void injectHarvestLogCacheManager(MainActivity instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }

  /**
   * This comes last in the injectMembers order, so it is the first field left unset when an
   * earlier provider fails.
   */
  public static void injectOfflineMapsManager(MainActivity instance,
      OfflineMapsManager offlineMapsManager) {
    instance.offlineMapsManager = offlineMapsManager;
  }
}
