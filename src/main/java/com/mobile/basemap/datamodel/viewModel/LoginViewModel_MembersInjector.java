/*
 * Fills the two injected fields of a LoginViewModel, the API client and the data model, from
 * Dagger providers. injectMembers fetches a value from each provider and assigns it through the
 * static helpers, API first. Each helper can also be used alone.
 */
package com.mobile.basemap.datamodel.viewModel;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  private final Provider<BasemapAPI> basemapAPIProvider;

  private final Provider<BasemapDataModel> mDataModelProvider;

  public LoginViewModel_MembersInjector(Provider<BasemapAPI> basemapAPIProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    this.basemapAPIProvider = basemapAPIProvider;
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<LoginViewModel> create(Provider<BasemapAPI> basemapAPIProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    return new LoginViewModel_MembersInjector(basemapAPIProvider, mDataModelProvider);
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    // A LoginViewModel constructor that is given its own client assigns it after this call, so
    // that assignment wins over the value set here.
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectBasemapAPI(LoginViewModel instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  public static void injectMDataModel(LoginViewModel instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
