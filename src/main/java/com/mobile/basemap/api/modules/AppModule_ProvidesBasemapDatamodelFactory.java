/*
 * Supplies a BasemapDataModel to Dagger by delegating each get call to the held AppModule's
 * providesBasemapDatamodel method and refusing a null result.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesBasemapDatamodelFactory implements Factory<BasemapDataModel> {
  private final AppModule module;

  public AppModule_ProvidesBasemapDatamodelFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BasemapDataModel get() {
    // The module is asked again on every call, so nothing is cached at this level, and a null
    // return throws NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.providesBasemapDatamodel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppModule_ProvidesBasemapDatamodelFactory create(AppModule module) {
    return new AppModule_ProvidesBasemapDatamodelFactory(module);
  }

  public static BasemapDataModel proxyProvidesBasemapDatamodel(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.providesBasemapDatamodel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
