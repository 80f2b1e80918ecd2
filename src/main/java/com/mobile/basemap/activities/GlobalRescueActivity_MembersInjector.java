/*
 * Sets the data model and API fields of a GlobalRescueActivity from two Dagger Providers.
 * injectMembers fetches from each provider in turn and hands the value to a static setter that
 * writes the field directly, as the injector shares the activity's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlobalRescueActivity_MembersInjector
    implements MembersInjector<GlobalRescueActivity> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public GlobalRescueActivity_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<GlobalRescueActivity> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new GlobalRescueActivity_MembersInjector(mDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(GlobalRescueActivity instance) {
    // The data model is assigned first. A get() that throws leaves the API field, and any field
    // after it, untouched, so the activity can be left partly filled.
    injectMDataModel(instance, mDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectMDataModel(GlobalRescueActivity instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectBasemapAPI(GlobalRescueActivity instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
