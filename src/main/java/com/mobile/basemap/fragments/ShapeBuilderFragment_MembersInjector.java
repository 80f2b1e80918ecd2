/*
 * Assigns the data model on a ShapeBuilderFragment. create and the constructor store one provider,
 * and injectMembers hands its current value to injectMDataModel, which sets the field.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShapeBuilderFragment_MembersInjector implements MembersInjector<ShapeBuilderFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public ShapeBuilderFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<ShapeBuilderFragment> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new ShapeBuilderFragment_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(ShapeBuilderFragment instance) {
    // The provider is asked again on each call, so re-injection replaces the earlier value.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(ShapeBuilderFragment instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
