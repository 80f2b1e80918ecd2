/*
 * Assigns a BasemapDataModel to a FriendsListFragment's basemapDataModel field via Dagger's
 * MembersInjector, reading the provider each time injectMembers is called.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FriendsListFragment_MembersInjector implements MembersInjector<FriendsListFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public FriendsListFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<FriendsListFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new FriendsListFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(FriendsListFragment instance) {
    // get is evaluated before the static helper runs, so if the provider throws, the field is left
    // unchanged.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(
      FriendsListFragment instance, BasemapDataModel basemapDataModel) {
    // The field is written directly from this class, so it must be visible within this package.
    instance.basemapDataModel = basemapDataModel;
  }
}
