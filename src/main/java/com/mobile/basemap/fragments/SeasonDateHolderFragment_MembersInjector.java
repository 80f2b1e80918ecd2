/*
 * Gives a SeasonDateHolderFragment its data model. create and the constructor keep one provider,
 * and injectMembers reads it and passes the value to injectMDataModel, which assigns the
 * fragment's field.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SeasonDateHolderFragment_MembersInjector implements MembersInjector<SeasonDateHolderFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public SeasonDateHolderFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<SeasonDateHolderFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new SeasonDateHolderFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(SeasonDateHolderFragment instance) {
    // Repeated calls re-read the provider and overwrite mDataModel each time.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(SeasonDateHolderFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
