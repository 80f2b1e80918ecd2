/*
 * Populates two fields of GlobalRescueActivationFragment, dataModel and basemapAPI, from two
 * javax.inject Providers held since construction, following Dagger's MembersInjector contract.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlobalRescueActivationFragment_MembersInjector implements MembersInjector<GlobalRescueActivationFragment> {
  private final Provider<BasemapDataModel> dataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public GlobalRescueActivationFragment_MembersInjector(
      Provider<BasemapDataModel> dataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    this.dataModelProvider = dataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<GlobalRescueActivationFragment> create(
      Provider<BasemapDataModel> dataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    // Arguments keep the constructor's order: data model provider first, API provider second.
    return new GlobalRescueActivationFragment_MembersInjector(dataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(GlobalRescueActivationFragment instance) {
    // Order matters on failure: the data model is written first, so if basemapAPIProvider.get()
    // throws, the fragment keeps the new dataModel but an unchanged basemapAPI.
    injectDataModel(instance, dataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectDataModel(GlobalRescueActivationFragment instance,
      BasemapDataModel dataModel) {
    instance.dataModel = dataModel;
  }

  /**
   * Independent of injectDataModel; either setter may be called alone, and each writes only its
   * one field.
   */
  public static void injectBasemapAPI(GlobalRescueActivationFragment instance,
      BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
