/*
 * Sets BiographicalInfoFragment's basemapDataModel field from a single Provider.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BiographicalInfoFragment_MembersInjector
    implements MembersInjector<BiographicalInfoFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public BiographicalInfoFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<BiographicalInfoFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new BiographicalInfoFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(BiographicalInfoFragment instance) {
    // A new get() call on every injection; whether the fragment gets a shared data model depends
    // on the Provider's binding.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Direct assignment, so the target field has to be reachable from this package.
   */
  public static void injectBasemapDataModel(BiographicalInfoFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
