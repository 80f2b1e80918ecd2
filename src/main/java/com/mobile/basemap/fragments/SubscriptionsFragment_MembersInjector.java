/*
 * Gives a SubscriptionsFragment its data model and API. The two providers are stored at
 * construction. injectMembers reads the data model provider before the API provider and passes
 * each value to its static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionsFragment_MembersInjector implements MembersInjector<SubscriptionsFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public SubscriptionsFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<SubscriptionsFragment> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new SubscriptionsFragment_MembersInjector(mDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(SubscriptionsFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
    // Only reached after mDataModel is set. If the API provider throws, the fragment keeps the new
    // data model and its old basemapAPI.
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectMDataModel(SubscriptionsFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  /**
   * No null check; a null basemapAPI is stored as given.
   */
  public static void injectBasemapAPI(SubscriptionsFragment instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
