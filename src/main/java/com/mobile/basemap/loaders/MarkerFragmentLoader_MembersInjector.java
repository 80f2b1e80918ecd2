/*
 * Assigns MarkerFragmentLoader's package-private mBasemapDataModel from a Provider. injectMembers
 * fetches one value per call and hands it to the static setter, which can also be used directly
 * with an existing data model.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarkerFragmentLoader_MembersInjector
    implements MembersInjector<MarkerFragmentLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public MarkerFragmentLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<MarkerFragmentLoader> create(
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new MarkerFragmentLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(MarkerFragmentLoader instance) {
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  /**
   * Stores whatever it is given, null included, with no check.
   */
  public static void injectMBasemapDataModel(MarkerFragmentLoader instance,
      BasemapDataModel mBasemapDataModel) {
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
