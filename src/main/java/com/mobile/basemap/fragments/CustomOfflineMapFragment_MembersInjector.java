/*
 * Sets CustomOfflineMapFragment's basemapDataModel field from one Provider on each injectMembers
 * call.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomOfflineMapFragment_MembersInjector
    implements MembersInjector<CustomOfflineMapFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public CustomOfflineMapFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<CustomOfflineMapFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new CustomOfflineMapFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(CustomOfflineMapFragment instance) {
    // Asks the Provider each time, so repeated injection may hand the fragment a different data
    // model.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Writes the field directly, so the field must not be private to the fragment.
   */
  public static void injectBasemapDataModel(CustomOfflineMapFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
