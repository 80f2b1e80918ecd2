/*
 * Supplies an AddYourLocationFragment with its BasemapDataModel and BasemapAPI: create or the
 * constructor keeps one provider per dependency, and injectMembers reads each once per call and
 * assigns the values through the two static setters.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddYourLocationFragment_MembersInjector implements MembersInjector<AddYourLocationFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public AddYourLocationFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<AddYourLocationFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new AddYourLocationFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(AddYourLocationFragment instance) {
    // Calling injectMembers again re-reads both providers and overwrites fields already set.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  /**
   * Public and static so a caller can set the data model alone, without building an injector or
   * touching the API field.
   */
  public static void injectBasemapDataModel(AddYourLocationFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectBasemapAPI(AddYourLocationFragment instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
