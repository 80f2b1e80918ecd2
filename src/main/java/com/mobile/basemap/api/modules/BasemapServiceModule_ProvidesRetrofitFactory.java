/*
 * Supplies Retrofit to Dagger by asking a Provider for a SessionManager and passing it to
 * BasemapServiceModule.providesRetrofit. Each get repeats both steps, while the create and
 * constructor paths only store the module and provider. A null Retrofit from the module causes
 * NullPointerException.
 */
package com.mobile.basemap.api.modules;

import com.mobile.basemap.common.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BasemapServiceModule_ProvidesRetrofitFactory implements Factory<Retrofit> {
  private final BasemapServiceModule module;

  /**
   * Read lazily inside get, not at construction, so the SessionManager need not exist when the
   * factory is built.
   */
  private final Provider<SessionManager> sessionManagerProvider;

  public BasemapServiceModule_ProvidesRetrofitFactory(
      BasemapServiceModule module, Provider<SessionManager> sessionManagerProvider) {
    this.module = module;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public Retrofit get() {
    return Preconditions.checkNotNull(
        module.providesRetrofit(sessionManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BasemapServiceModule_ProvidesRetrofitFactory create(
      BasemapServiceModule module, Provider<SessionManager> sessionManagerProvider) {
    return new BasemapServiceModule_ProvidesRetrofitFactory(module, sessionManagerProvider);
  }

  /**
   * Variant taking a SessionManager directly.
   */
  public static Retrofit proxyProvidesRetrofit(
      BasemapServiceModule instance, SessionManager sessionManager) {
    return Preconditions.checkNotNull(
        instance.providesRetrofit(sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
