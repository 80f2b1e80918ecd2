/*
 * Gives a FreeTrialInAppLoginWithEmailFragment its BasemapDataModel and BasemapAPI. The injector
 * keeps one provider for each, and every injectMembers call fetches a value from both, data model
 * first, and stores them in the fragment's fields via the static setters.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FreeTrialInAppLoginWithEmailFragment_MembersInjector implements MembersInjector<FreeTrialInAppLoginWithEmailFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public FreeTrialInAppLoginWithEmailFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<FreeTrialInAppLoginWithEmailFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new FreeTrialInAppLoginWithEmailFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(FreeTrialInAppLoginWithEmailFragment instance) {
    // If the data model provider throws, neither field is touched; if the API provider throws,
    // only the data model has been set.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectBasemapDataModel(FreeTrialInAppLoginWithEmailFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * Static so it works without an injector instance; a null fragment raises NullPointerException.
   */
  public static void injectBasemapAPI(FreeTrialInAppLoginWithEmailFragment instance,
      BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
