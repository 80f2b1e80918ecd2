/*
 * Gives a SettingsFragment its data model. The one provider kept since construction is read on
 * each injectMembers call, and the value is written to mDataModel by the static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public SettingsFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new SettingsFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * Direct write with no null check, so callers may pass any value, including null.
   */
  public static void injectMDataModel(SettingsFragment instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
