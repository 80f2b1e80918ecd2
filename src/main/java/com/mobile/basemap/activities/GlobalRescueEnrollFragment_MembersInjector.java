/*
 * Sets one field, mDataModel, on a GlobalRescueEnrollFragment from a Dagger Provider, by calling
 * get() and writing the result straight into the fragment's field.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GlobalRescueEnrollFragment_MembersInjector
    implements MembersInjector<GlobalRescueEnrollFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public GlobalRescueEnrollFragment_MembersInjector(
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<GlobalRescueEnrollFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new GlobalRescueEnrollFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(GlobalRescueEnrollFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * Can also be called directly to put a chosen data model into a fragment without a Provider.
   */
  public static void injectMDataModel(GlobalRescueEnrollFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
