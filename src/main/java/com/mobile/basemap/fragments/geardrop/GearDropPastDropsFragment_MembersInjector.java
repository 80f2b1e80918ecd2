/*
 * Sets the BasemapDataModel field of a GearDropPastDropsFragment: create wraps the given provider,
 * and injectMembers pulls one value from it per call and passes it to injectBasemapDataModel.
 */
package com.mobile.basemap.fragments.geardrop;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GearDropPastDropsFragment_MembersInjector implements MembersInjector<GearDropPastDropsFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public GearDropPastDropsFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<GearDropPastDropsFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new GearDropPastDropsFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(GearDropPastDropsFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Usable on its own to set the field without a provider; the fragment's field must stay
   * reachable from this package, and a null instance raises NullPointerException.
   */
  public static void injectBasemapDataModel(GearDropPastDropsFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
