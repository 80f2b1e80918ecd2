/*
 * Fills the basemapDataModel field of LegacyOfflineMapsFragment by way of Dagger's
 * MembersInjector, holding one javax.inject Provider and resolving it per injectMembers call.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LegacyOfflineMapsFragment_MembersInjector implements MembersInjector<LegacyOfflineMapsFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public LegacyOfflineMapsFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    // Stores the provider as given; with no null check here, a null provider only fails later when
    // injectMembers calls get.
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<LegacyOfflineMapsFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new LegacyOfflineMapsFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(LegacyOfflineMapsFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(
      LegacyOfflineMapsFragment instance, BasemapDataModel basemapDataModel) {
    // Plain field write with no validation.
    instance.basemapDataModel = basemapDataModel;
  }
}
