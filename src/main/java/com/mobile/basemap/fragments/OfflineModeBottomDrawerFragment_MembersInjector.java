/*
 * Supplies an OfflineModeBottomDrawerFragment with its data model. injectMembers pulls one value
 * from the stored provider and passes it to the static setter, which writes the fragment's
 * mDataModel field.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OfflineModeBottomDrawerFragment_MembersInjector implements MembersInjector<OfflineModeBottomDrawerFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public OfflineModeBottomDrawerFragment_MembersInjector(
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<OfflineModeBottomDrawerFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new OfflineModeBottomDrawerFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(OfflineModeBottomDrawerFragment instance) {
    // The provider is queried on every call, so injecting the same fragment twice overwrites
    // mDataModel with whatever the second get returns.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(OfflineModeBottomDrawerFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
