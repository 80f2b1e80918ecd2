/*
 * Gives Dagger a WeatherCacheManager by forwarding each request to the held AppModule's
 * providesWeatherCacheManager and checking the result for null.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.WeatherCacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesWeatherCacheManagerFactory implements Factory<WeatherCacheManager> {
  private final AppModule module;

  public AppModule_ProvidesWeatherCacheManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public WeatherCacheManager get() {
    // No value is stored here, so each call reaches the module, and if it returns null a
    // NullPointerException is thrown.
    return Preconditions.checkNotNull(
        module.providesWeatherCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesWeatherCacheManagerFactory create(AppModule module) {
    return new AppModule_ProvidesWeatherCacheManagerFactory(module);
  }

  /**
   * Static form for callers with a module but no factory.
   */
  public static WeatherCacheManager proxyProvidesWeatherCacheManager(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesWeatherCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
