/*
 * Supplies LocationManagementFragment with a BasemapDataModel and a BasemapAPI. The injector keeps
 * both providers from construction; injectMembers resolves the data model first, then the API, and
 * each value reaches the fragment through its own static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationManagementFragment_MembersInjector implements MembersInjector<LocationManagementFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public LocationManagementFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<LocationManagementFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider) {
    return new LocationManagementFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(LocationManagementFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    // Evaluated after the data model is written; if the API provider throws, the fragment ends up
    // with a new basemapDataModel and its previous basemapAPI.
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectBasemapDataModel(LocationManagementFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectBasemapAPI(LocationManagementFragment instance,
      BasemapAPI basemapAPI) {
    // Can be called alone to swap the API object without touching the data model.
    instance.basemapAPI = basemapAPI;
  }
}
