/*
 * Sets FollowersFragment's basemapDataModel field from one Provider each time injectMembers runs.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FollowersFragment_MembersInjector
    implements MembersInjector<FollowersFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public FollowersFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  /**
   * Only stores the Provider; the data model is first requested during injectMembers.
   */
  public static MembersInjector<FollowersFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new FollowersFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(FollowersFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Direct field write, so the field must be visible within the package; repeated calls overwrite
   * it.
   */
  public static void injectBasemapDataModel(FollowersFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
