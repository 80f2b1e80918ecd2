/*
 * Gives Dagger a GearDropCacheManager: create wraps an AppModule, and get forwards to its
 * providesGearDropCacheManager method.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.GearDropCacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesGearDropCacheManagerFactory implements Factory<GearDropCacheManager> {
  private final AppModule module;

  public AppModule_ProvidesGearDropCacheManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public GearDropCacheManager get() {
    // The module method runs on each call, and its result is returned as is unless it is null, in
    // which case NullPointerException is thrown.
    return Preconditions.checkNotNull(
        module.providesGearDropCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesGearDropCacheManagerFactory create(AppModule module) {
    return new AppModule_ProvidesGearDropCacheManagerFactory(module);
  }

  /**
   * Static form taking the module directly, with the same null rule.
   */
  public static GearDropCacheManager proxyProvidesGearDropCacheManager(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesGearDropCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
