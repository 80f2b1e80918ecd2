/*
 * Gives HuntResearchFragment its mDataModel through Dagger's MembersInjector, resolving a single
 * javax.inject Provider on each injectMembers call.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HuntResearchFragment_MembersInjector implements MembersInjector<HuntResearchFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public HuntResearchFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<HuntResearchFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    // Same as calling the constructor; the provider is stored, not resolved.
    return new HuntResearchFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(HuntResearchFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(HuntResearchFragment instance, BasemapDataModel mDataModel) {
    // Writes the field directly, so mDataModel must be visible within this package; a null
    // instance raises NullPointerException.
    instance.mDataModel = mDataModel;
  }
}
