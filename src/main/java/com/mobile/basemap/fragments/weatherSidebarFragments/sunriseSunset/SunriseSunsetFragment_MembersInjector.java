/*
 * Sets basemapDataModel and weatherCacheManager on a SunriseSunsetFragment from two Dagger
 * providers stored at construction. create and the constructor take the providers in the same
 * order. injectMembers asks each provider for an instance, data model first, and passes it to a
 * static setter that writes the fragment field directly.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments.sunriseSunset;

import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SunriseSunsetFragment_MembersInjector implements MembersInjector<SunriseSunsetFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<WeatherCacheManager> weatherCacheManagerProvider;

  public SunriseSunsetFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<WeatherCacheManager> weatherCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.weatherCacheManagerProvider = weatherCacheManagerProvider;
  }

  public static MembersInjector<SunriseSunsetFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<WeatherCacheManager> weatherCacheManagerProvider) {
    return new SunriseSunsetFragment_MembersInjector(basemapDataModelProvider, weatherCacheManagerProvider);
  }

  @Override
  public void injectMembers(SunriseSunsetFragment instance) {
    // A fresh get() per call means repeated injection overwrites both fields with whatever the
    // providers return then; if the first provider throws, the second field is never set.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectWeatherCacheManager(instance, weatherCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(SunriseSunsetFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectWeatherCacheManager(SunriseSunsetFragment instance,
      WeatherCacheManager weatherCacheManager) {
    instance.weatherCacheManager = weatherCacheManager;
  }
}
