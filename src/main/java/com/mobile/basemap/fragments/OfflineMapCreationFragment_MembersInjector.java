/*
 * Fills the two dependency fields of an OfflineMapCreationFragment from providers kept at
 * construction. injectMembers takes a value from each provider and hands it to a static setter,
 * data model first and API second. The static setters can also be called directly with values the
 * caller already has.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OfflineMapCreationFragment_MembersInjector implements MembersInjector<OfflineMapCreationFragment> {
  private final Provider<BasemapDataModel> dataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public OfflineMapCreationFragment_MembersInjector(Provider<BasemapDataModel> dataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider) {
    this.dataModelProvider = dataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<OfflineMapCreationFragment> create(
      Provider<BasemapDataModel> dataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new OfflineMapCreationFragment_MembersInjector(dataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(OfflineMapCreationFragment instance) {
    // The providers are queried on every call. If the data model lookup throws, the API provider
    // is never read and basemapAPI keeps its old value.
    injectDataModel(instance, dataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  /**
   * Writes the field directly with no null check, so the fragment's dataModel field must be
   * visible from this package.
   */
  public static void injectDataModel(OfflineMapCreationFragment instance, BasemapDataModel dataModel) {
    instance.dataModel = dataModel;
  }

  public static void injectBasemapAPI(OfflineMapCreationFragment instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
