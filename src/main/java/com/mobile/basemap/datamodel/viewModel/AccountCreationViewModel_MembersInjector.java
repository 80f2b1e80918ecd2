/*
 * Fills the two injected fields of an AccountCreationViewModel, the API client and the data model,
 * from Dagger providers. injectMembers asks each provider for a value and writes it through the
 * static inject helpers, API first and data model second. Each helper can also be called on its
 * own to set one field.
 */
package com.mobile.basemap.datamodel.viewModel;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountCreationViewModel_MembersInjector implements MembersInjector<AccountCreationViewModel> {
  private final Provider<BasemapAPI> basemapAPIProvider;

  private final Provider<BasemapDataModel> mDataModelProvider;

  public AccountCreationViewModel_MembersInjector(Provider<BasemapAPI> basemapAPIProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    this.basemapAPIProvider = basemapAPIProvider;
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<AccountCreationViewModel> create(
      Provider<BasemapAPI> basemapAPIProvider, Provider<BasemapDataModel> mDataModelProvider) {
    return new AccountCreationViewModel_MembersInjector(basemapAPIProvider, mDataModelProvider);
  }

  @Override
  public void injectMembers(AccountCreationViewModel instance) {
    // get() is called on every injection, so the provider's scoping decides whether view models
    // share one instance.
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectBasemapAPI(AccountCreationViewModel instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  public static void injectMDataModel(AccountCreationViewModel instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
