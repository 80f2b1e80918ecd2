/*
 * Sets HarvestDataFragment's mDataModel from a javax.inject Provider, the Dagger MembersInjector
 * pattern with one dependency.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HarvestDataFragment_MembersInjector implements MembersInjector<HarvestDataFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public HarvestDataFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<HarvestDataFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new HarvestDataFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(HarvestDataFragment instance) {
    // A fresh get per call means injecting twice asks the provider twice; whether the same model
    // comes back depends on how the provider is scoped.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(HarvestDataFragment instance, BasemapDataModel mDataModel) {
    // No null check is made on either argument.
    instance.mDataModel = mDataModel;
  }
}
