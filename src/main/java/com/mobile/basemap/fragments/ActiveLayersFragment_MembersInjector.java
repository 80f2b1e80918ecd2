/*
 * Sets ActiveLayersFragment's mDataModel field from a single Provider of BasemapDataModel.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActiveLayersFragment_MembersInjector
    implements MembersInjector<ActiveLayersFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public ActiveLayersFragment_MembersInjector(
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<ActiveLayersFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new ActiveLayersFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(ActiveLayersFragment instance) {
    // get() runs on every injection, so whether fragments share one data model depends on how the
    // Provider is bound.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * Static, so a caller that already holds a data model can set the field without a Provider.
   */
  public static void injectMDataModel(ActiveLayersFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
