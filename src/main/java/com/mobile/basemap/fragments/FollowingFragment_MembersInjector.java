/*
 * Fills the basemapDataModel field of a FollowingFragment through Dagger's MembersInjector
 * contract, pulling the value from a javax.inject Provider only when injectMembers runs.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FollowingFragment_MembersInjector implements MembersInjector<FollowingFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public FollowingFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider) {
    // Only the provider is stored here; get is not called until injection, so building the
    // injector does not create the data model.
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<FollowingFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new FollowingFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(FollowingFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(
      FollowingFragment instance, BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
