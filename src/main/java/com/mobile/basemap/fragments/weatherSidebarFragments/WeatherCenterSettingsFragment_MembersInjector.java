/*
 * Sets the weatherCacheManager field of a WeatherCenterSettingsFragment from a Dagger provider
 * kept since construction. injectMembers pulls one instance per call and passes it to the static
 * setter, which callers can also use with an instance they already hold.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments;

import com.mobile.basemap.common.WeatherCacheManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeatherCenterSettingsFragment_MembersInjector implements MembersInjector<WeatherCenterSettingsFragment> {
  private final Provider<WeatherCacheManager> weatherCacheManagerProvider;

  public WeatherCenterSettingsFragment_MembersInjector(
      Provider<WeatherCacheManager> weatherCacheManagerProvider) {
    this.weatherCacheManagerProvider = weatherCacheManagerProvider;
  }

  public static MembersInjector<WeatherCenterSettingsFragment> create(
      Provider<WeatherCacheManager> weatherCacheManagerProvider) {
    return new WeatherCenterSettingsFragment_MembersInjector(weatherCacheManagerProvider);
  }

  @Override
  public void injectMembers(WeatherCenterSettingsFragment instance) {
    injectWeatherCacheManager(instance, weatherCacheManagerProvider.get());
  }

  public static void injectWeatherCacheManager(WeatherCenterSettingsFragment instance,
      WeatherCacheManager weatherCacheManager) {
    // Direct field write, so the field must not be private for this to compile.
    instance.weatherCacheManager = weatherCacheManager;
  }
}
