/*
 * Supplies GearDropMarkerDetailFragment with its basemapDataModel by implementing Dagger's
 * MembersInjector over a single javax.inject Provider.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GearDropMarkerDetailFragment_MembersInjector implements MembersInjector<GearDropMarkerDetailFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public GearDropMarkerDetailFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<GearDropMarkerDetailFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    // Does the same as the constructor, but returns the interface type so callers depend only on
    // MembersInjector.
    return new GearDropMarkerDetailFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(GearDropMarkerDetailFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(
      GearDropMarkerDetailFragment instance, BasemapDataModel basemapDataModel) {
    // Plain assignment with no null check, so a null instance throws NullPointerException and a
    // null model is stored as given.
    instance.basemapDataModel = basemapDataModel;
  }
}
