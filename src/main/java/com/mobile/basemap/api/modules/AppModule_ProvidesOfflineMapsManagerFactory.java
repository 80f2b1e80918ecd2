/*
 * Provides an OfflineMapsManager to Dagger, fetched from the stored AppModule's
 * providesOfflineMapsManager method and guarded against null.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.OfflineMapsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesOfflineMapsManagerFactory implements Factory<OfflineMapsManager> {
  private final AppModule module;

  public AppModule_ProvidesOfflineMapsManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OfflineMapsManager get() {
    // Runs the module method on every get, and a null return fails fast with NullPointerException
    // instead of being injected.
    return Preconditions.checkNotNull(
        module.providesOfflineMapsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesOfflineMapsManagerFactory create(AppModule module) {
    return new AppModule_ProvidesOfflineMapsManagerFactory(module);
  }

  /**
   * Static entry point doing the same call and check on a given module.
   */
  public static OfflineMapsManager proxyProvidesOfflineMapsManager(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesOfflineMapsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
