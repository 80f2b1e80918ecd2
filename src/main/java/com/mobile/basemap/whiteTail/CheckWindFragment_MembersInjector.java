/*
 * Dagger MembersInjector for CheckWindFragment. It sets three fields: the data model, the API, and
 * a WeatherCacheManager stored as windCache. injectMembers calls get on each provider and hands
 * the result to a static helper. Each helper writes one field and can be used on its own. create
 * simply wraps the constructor.
 */
package com.mobile.basemap.whiteTail;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckWindFragment_MembersInjector implements MembersInjector<CheckWindFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  /**
   * This is the same WeatherCacheManager type the weather center activity receives, injected here
   * under the field name windCache.
   */
  private final Provider<WeatherCacheManager> windCacheProvider;

  public CheckWindFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider,
      Provider<WeatherCacheManager> windCacheProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
    this.windCacheProvider = windCacheProvider;
  }

  public static MembersInjector<CheckWindFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider,
      Provider<WeatherCacheManager> windCacheProvider) {
    return new CheckWindFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider, windCacheProvider);
  }

  /**
   * Each call asks the providers again, so injecting the same fragment twice replaces its fields
   * with whatever the providers return at that time.
   */
  @Override
  public void injectMembers(CheckWindFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectWindCache(instance, windCacheProvider.get());
  }

  public static void injectBasemapDataModel(CheckWindFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectBasemapAPI(CheckWindFragment instance,
      BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  public static void injectWindCache(CheckWindFragment instance,
      WeatherCacheManager windCache) {
    instance.windCache = windCache;
  }
}
