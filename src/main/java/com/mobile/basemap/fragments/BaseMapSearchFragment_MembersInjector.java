/*
 * Sets BaseMapSearchFragment's basemapDataModel field from one Provider each time injectMembers
 * runs.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMapSearchFragment_MembersInjector
    implements MembersInjector<BaseMapSearchFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public BaseMapSearchFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  /**
   * Same as the constructor; the Provider is kept and first asked for a value during
   * injectMembers.
   */
  public static MembersInjector<BaseMapSearchFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new BaseMapSearchFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(BaseMapSearchFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Static setter usable without this injector; it overwrites any earlier value of the field.
   */
  public static void injectBasemapDataModel(BaseMapSearchFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
