/*
 * Supplies HarvestLogCacheManager instances to Dagger by delegating to
 * AppModule.providesHarvestLogCacheManager, with a null check on every result.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.HarvestLogCacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesHarvestLogCacheManagerFactory implements Factory<HarvestLogCacheManager> {
  private final AppModule module;

  public AppModule_ProvidesHarvestLogCacheManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public HarvestLogCacheManager get() {
    // Calls the module each time rather than storing a value, so instance reuse, if any, is
    // decided by the module method, and null leads to NullPointerException.
    return Preconditions.checkNotNull(
        module.providesHarvestLogCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesHarvestLogCacheManagerFactory create(AppModule module) {
    return new AppModule_ProvidesHarvestLogCacheManagerFactory(module);
  }

  /**
   * Lets code with only an AppModule get the same checked result without building a factory.
   */
  public static HarvestLogCacheManager proxyProvidesHarvestLogCacheManager(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesHarvestLogCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
