/*
 * Wires a BasemapDataModel and a BasemapAPI into a FreeTrialInAppSignUpWithEmailFragment. create
 * and the constructor only store the two providers; they are first queried when injectMembers
 * runs, which passes one value from each to the static setters.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FreeTrialInAppSignUpWithEmailFragment_MembersInjector implements MembersInjector<FreeTrialInAppSignUpWithEmailFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public FreeTrialInAppSignUpWithEmailFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<FreeTrialInAppSignUpWithEmailFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new FreeTrialInAppSignUpWithEmailFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(FreeTrialInAppSignUpWithEmailFragment instance) {
    // The two fetches happen on every call, so repeated injection replaces both fields with
    // whatever the providers return at that moment.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectBasemapDataModel(FreeTrialInAppSignUpWithEmailFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * The fragment's basemapAPI field is written directly, so it must stay visible from this
   * package.
   */
  public static void injectBasemapAPI(FreeTrialInAppSignUpWithEmailFragment instance,
      BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
