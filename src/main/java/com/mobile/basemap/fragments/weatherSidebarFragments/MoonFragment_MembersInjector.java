/*
 * Sets the two injected fields of a MoonFragment, basemapDataModel and weatherCacheManager, from
 * Dagger providers held since construction. injectMembers asks each provider for an instance, data
 * model first, and hands it to the matching static setter. Each setter writes the fragment field
 * directly, so both fields must be reachable from this package.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments;

import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoonFragment_MembersInjector implements MembersInjector<MoonFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<WeatherCacheManager> weatherCacheManagerProvider;

  public MoonFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<WeatherCacheManager> weatherCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.weatherCacheManagerProvider = weatherCacheManagerProvider;
  }

  public static MembersInjector<MoonFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<WeatherCacheManager> weatherCacheManagerProvider) {
    return new MoonFragment_MembersInjector(basemapDataModelProvider, weatherCacheManagerProvider);
  }

  @Override
  public void injectMembers(MoonFragment instance) {
    // get() is called on every injection, so each fragment receives whatever instance the provider
    // hands out at that moment, and running injectMembers twice overwrites both fields.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectWeatherCacheManager(instance, weatherCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(MoonFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectWeatherCacheManager(MoonFragment instance,
      WeatherCacheManager weatherCacheManager) {
    instance.weatherCacheManager = weatherCacheManager;
  }
}
