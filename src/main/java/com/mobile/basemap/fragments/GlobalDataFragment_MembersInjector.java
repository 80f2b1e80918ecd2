/*
 * Injects the shared data model into GlobalDataFragment: create or the constructor keeps a
 * Provider, and injectMembers resolves it and hands the result to the static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlobalDataFragment_MembersInjector implements MembersInjector<GlobalDataFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public GlobalDataFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<GlobalDataFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new GlobalDataFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(GlobalDataFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Sets the field directly without any provider; each call overwrites whatever model was there
   * before.
   */
  public static void injectBasemapDataModel(
      GlobalDataFragment instance, BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
