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
    injectBasemapApi(instance, basemapApiProvider.get());
  }

  public static void injectBasemapApi(AppMessageFragmentDialog instance, BasemapAPI basemapApi) {
    instance.basemapApi = basemapApi;
  }
}
