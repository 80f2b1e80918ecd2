/*
 * Builds the BasemapAPI for Dagger from two inputs: a BasemapServiceModule and a Provider of
 * Retrofit. On each get, a Retrofit is first pulled from the provider and then passed to the
 * module's providesBasemapService, and the result must not be null.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.api.interfaces.BasemapAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BasemapServiceModule_ProvidesBasemapServiceFactory implements Factory<BasemapAPI> {
  private final BasemapServiceModule module;

  /**
   * Queried once per get call, so the Retrofit used is whatever this provider returns at that
   * moment.
   */
  private final Provider<Retrofit> retrofitProvider;

  public BasemapServiceModule_ProvidesBasemapServiceFactory(
      BasemapServiceModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BasemapAPI get() {
    return Preconditions.checkNotNull(
        module.providesBasemapService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BasemapServiceModule_ProvidesBasemapServiceFactory create(
      BasemapServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new BasemapServiceModule_ProvidesBasemapServiceFactory(module, retrofitProvider);
  }

  /**
   * Takes a ready Retrofit instead of a provider, with the same null check.
   */
  public static BasemapAPI proxyProvidesBasemapService(
      BasemapServiceModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.providesBasemapService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
