/*
 * Provides a DataController to Dagger by forwarding to AppModule.providesDataController and
 * checking that the result is not null.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.datamodel.DataController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesDataControllerFactory implements Factory<DataController> {
  private final AppModule module;

  public AppModule_ProvidesDataControllerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public DataController get() {
    // No caching here: every get call reaches the module, and a null answer is turned into a
    // NullPointerException with the message shown.
    return Preconditions.checkNotNull(
        module.providesDataController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesDataControllerFactory create(AppModule module) {
    return new AppModule_ProvidesDataControllerFactory(module);
  }

  /**
   * Same check, without needing a factory instance.
   */
  public static DataController proxyProvidesDataController(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesDataController(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
