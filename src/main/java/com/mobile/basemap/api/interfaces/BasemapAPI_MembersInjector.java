/*
 * Fills BasemapAPI's application field from a provider. It also exposes the assignment as a static
 * method, which the factory calls right after construction.
 */
package com.mobile.basemap.api.interfaces;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasemapAPI_MembersInjector implements MembersInjector<BasemapAPI> {
  private final Provider<Application> applicationProvider;

  public BasemapAPI_MembersInjector(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<BasemapAPI> create(Provider<Application> applicationProvider) {
    return new BasemapAPI_MembersInjector(applicationProvider);
  }

  @Override
  public void injectMembers(BasemapAPI instance) {
    injectApplication(instance, applicationProvider.get());
  }

  /**
   * Writes the field directly, so it must be visible to this package; any earlier value is
   * replaced.
   */
  public static void injectApplication(BasemapAPI instance, Application application) {
    instance.application = application;
  }
}
