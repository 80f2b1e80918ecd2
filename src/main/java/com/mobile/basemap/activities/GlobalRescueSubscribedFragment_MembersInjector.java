/*
 * Sets a GlobalRescueSubscribedFragment's data model and API from two Dagger Providers.
 * injectMembers calls each provider's get() and passes the result to a static setter. That setter
 * assigns the field directly because the injector lives in the fragment's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlobalRescueSubscribedFragment_MembersInjector
    implements MembersInjector<GlobalRescueSubscribedFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public GlobalRescueSubscribedFragment_MembersInjector(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<GlobalRescueSubscribedFragment> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new GlobalRescueSubscribedFragment_MembersInjector(mDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(GlobalRescueSubscribedFragment instance) {
    // The two fields are filled one after the other, data model first. A failing get() on the data
    // model provider stops injection before the API is set.
    injectMDataModel(instance, mDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectMDataModel(GlobalRescueSubscribedFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  /**
   * Static so callers can set the API alone, without running the data model provider.
   */
  public static void injectBasemapAPI(GlobalRescueSubscribedFragment instance,
      BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
