/*
 * Assigns the data model to a RelocateServerObjectFragment. The provider given to create or the
 * constructor is kept, and each injectMembers call reads it once and passes the result to
 * injectMDataModel.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RelocateServerObjectFragment_MembersInjector implements MembersInjector<RelocateServerObjectFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public RelocateServerObjectFragment_MembersInjector(
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<RelocateServerObjectFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new RelocateServerObjectFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(RelocateServerObjectFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * Direct field write, so mDataModel on the fragment cannot be private to that class.
   */
  public static void injectMDataModel(RelocateServerObjectFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
