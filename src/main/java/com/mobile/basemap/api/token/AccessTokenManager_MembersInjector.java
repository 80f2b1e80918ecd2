/*
 * Sets the basemapDataModel and basemapApi fields of an existing AccessTokenManager from two
 * providers. create only wraps the providers. Each injectMembers call asks both providers for a
 * value and hands the values to the static setters, which assign the fields directly and therefore
 * need them visible within this package.
 */
package com.mobile.basemap.api.token;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccessTokenManager_MembersInjector implements MembersInjector<AccessTokenManager> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapApiProvider;

  public AccessTokenManager_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapApiProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapApiProvider = basemapApiProvider;
  }

  public static MembersInjector<AccessTokenManager> create(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapApiProvider) {
    return new AccessTokenManager_MembersInjector(basemapDataModelProvider, basemapApiProvider);
  }

  @Override
  public void injectMembers(AccessTokenManager instance) {
    // The data model is set before the API. Each call fetches fresh values from the providers, so
    // whether instances are shared depends on how those providers are scoped.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapApi(instance, basemapApiProvider.get());
  }

  public static void injectBasemapDataModel(AccessTokenManager instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectBasemapApi(AccessTokenManager instance, BasemapAPI basemapApi) {
    instance.basemapApi = basemapApi;
  }
}
