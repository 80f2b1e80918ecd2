/*
 * Injects the BasemapAPI field of an AppMessageFragmentDialog for Dagger. create wraps a provider,
 * and injectMembers takes one instance from it on each call and passes it to injectBasemapApi,
 * which writes the field directly.
 */
package com.mobile.basemap.dialogs;

import com.mobile.basemap.api.interfaces.BasemapAPI;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppMessageFragmentDialog_MembersInjector implements MembersInjector<AppMessageFragmentDialog> {
  private final Provider<BasemapAPI> basemapApiProvider;

  public AppMessageFragmentDialog_MembersInjector(Provider<BasemapAPI> basemapApiProvider) {
    this.basemapApiProvider = basemapApiProvider;
  }

  public static MembersInjector<AppMessageFragmentDialog> create(
      Provider<BasemapAPI> basemapApiProvider) {
    return new AppMessageFragmentDialog_MembersInjector(basemapApiProvider);
  }

  @Override
  public void injectMembers(AppMessageFragmentDialog instance) {
    // A new get() runs for every injected dialog, so whether dialogs share one BasemapAPI depends
    // on how the provider is scoped.
    injectBasemapApi(instance, basemapApiProvider.get());
  }

  public static void injectBasemapApi(AppMessageFragmentDialog instance, BasemapAPI basemapApi) {
    instance.basemapApi = basemapApi;
  }
}
