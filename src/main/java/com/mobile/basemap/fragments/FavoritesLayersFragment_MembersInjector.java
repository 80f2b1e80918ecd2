/*
 * Sets FavoritesLayersFragment's mDataModel field from a single Provider of BasemapDataModel.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoritesLayersFragment_MembersInjector
    implements MembersInjector<FavoritesLayersFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public FavoritesLayersFragment_MembersInjector(
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<FavoritesLayersFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new FavoritesLayersFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(FavoritesLayersFragment instance) {
    // get() is called on every injection, so sharing one data model across fragments depends on
    // the Provider.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * Static, so the field can be set without constructing this injector.
   */
  public static void injectMDataModel(FavoritesLayersFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
