/*
 * Sets the data model on a SeasonDateFragment. The single stored provider is read once per
 * injectMembers call, and its value is written to mDataModel through the static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SeasonDateFragment_MembersInjector implements MembersInjector<SeasonDateFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public SeasonDateFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<SeasonDateFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new SeasonDateFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(SeasonDateFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * No null check: a null mDataModel is stored as given, and a null instance throws a
   * NullPointerException.
   */
  public static void injectMDataModel(SeasonDateFragment instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
