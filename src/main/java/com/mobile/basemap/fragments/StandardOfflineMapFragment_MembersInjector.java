/*
 * Sets the dataModel field of a StandardOfflineMapFragment from a provider kept at construction.
 * injectMembers reads that provider once per call and passes the value to the static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StandardOfflineMapFragment_MembersInjector implements MembersInjector<StandardOfflineMapFragment> {
  private final Provider<BasemapDataModel> dataModelProvider;

  public StandardOfflineMapFragment_MembersInjector(
      Provider<BasemapDataModel> dataModelProvider) {
    this.dataModelProvider = dataModelProvider;
  }

  public static MembersInjector<StandardOfflineMapFragment> create(
      Provider<BasemapDataModel> dataModelProvider) {
    return new StandardOfflineMapFragment_MembersInjector(dataModelProvider);
  }

  @Override
  public void injectMembers(StandardOfflineMapFragment instance) {
    injectDataModel(instance, dataModelProvider.get());
  }

  /**
   * Writes the fragment field directly, so dataModel must be visible from this package; null is
   * stored unchanged.
   */
  public static void injectDataModel(StandardOfflineMapFragment instance,
      BasemapDataModel dataModel) {
    instance.dataModel = dataModel;
  }
}
