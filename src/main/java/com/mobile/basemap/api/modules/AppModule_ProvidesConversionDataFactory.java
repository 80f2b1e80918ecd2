/*
 * Hands Dagger a ConversionDataCacheManager taken from AppModule.providesConversionData, with
 * create building the factory and get doing the lookup.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.ConversionDataCacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesConversionDataFactory implements Factory<ConversionDataCacheManager> {
  private final AppModule module;

  public AppModule_ProvidesConversionDataFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ConversionDataCacheManager get() {
    // Each get calls the module anew, so whether the same instance comes back depends on that
    // method, and a null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providesConversionData(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesConversionDataFactory create(AppModule module) {
    return new AppModule_ProvidesConversionDataFactory(module);
  }

  /**
   * Static variant for a caller holding just the module, with the same null check.
   */
  public static ConversionDataCacheManager proxyProvidesConversionData(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesConversionData(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
