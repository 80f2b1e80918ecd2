/*
 * Supplies a VendorCacheManager to Dagger through AppModule.providesVendorCacheManager, refusing
 * to hand out null.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.VendorCacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesVendorCacheManagerFactory implements Factory<VendorCacheManager> {
  private final AppModule module;

  public AppModule_ProvidesVendorCacheManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public VendorCacheManager get() {
    // The module is consulted on each get and its value is passed straight through, while null
    // triggers NullPointerException with the message given.
    return Preconditions.checkNotNull(
        module.providesVendorCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesVendorCacheManagerFactory create(AppModule module) {
    return new AppModule_ProvidesVendorCacheManagerFactory(module);
  }

  /**
   * Same checked call as get, but on a module the caller passes in.
   */
  public static VendorCacheManager proxyProvidesVendorCacheManager(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesVendorCacheManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
