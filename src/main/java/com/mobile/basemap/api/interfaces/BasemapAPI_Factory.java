/*
 * Builds BasemapAPI instances for Dagger from three providers. Each get call asks the Retrofit and
 * Context providers for values and constructs a new instance with them. It then has the members
 * injector set the application field, so the constructor always runs before field injection. The
 * static create and newBasemapAPI methods let callers build the factory or an instance without the
 * providers.
 */
package com.mobile.basemap.api.interfaces;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BasemapAPI_Factory implements Factory<BasemapAPI> {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Application> applicationProvider;

  public BasemapAPI_Factory(Provider<Retrofit> retrofitProvider,
      Provider<Context> contextProvider,
      Provider<Application> applicationProvider) {
    this.retrofitProvider = retrofitProvider;
    this.contextProvider = contextProvider;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Each call constructs a new BasemapAPI and injects the application into it afterwards.
   */
  @Override
  public BasemapAPI get() {
    BasemapAPI instance = newBasemapAPI(retrofitProvider.get(), contextProvider.get());
    BasemapAPI_MembersInjector.injectApplication(instance, applicationProvider.get());
    return instance;
  }

  public static BasemapAPI_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<Context> contextProvider,
      Provider<Application> applicationProvider) {
    return new BasemapAPI_Factory(retrofitProvider, contextProvider, applicationProvider);
  }

  /**
   * Builds an instance without setting application, which stays unset until injectApplication
   * runs.
   */
  public static BasemapAPI newBasemapAPI(Retrofit retrofit, Context context) {
    return new BasemapAPI(retrofit, context);
  }
}
