/*
 * Fills the one dependency field of a GearDropFragment with a BasemapDataModel. The provider
 * passed to create or to the constructor is held, and each injectMembers call asks it for a value
 * and hands that value to the static setter.
 */
package com.mobile.basemap.fragments.geardrop;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GearDropFragment_MembersInjector implements MembersInjector<GearDropFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public GearDropFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<GearDropFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new GearDropFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(GearDropFragment instance) {
    // The provider is queried on every call, so injecting twice fetches a value twice.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(GearDropFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
