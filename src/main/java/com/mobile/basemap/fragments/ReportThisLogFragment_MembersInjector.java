/*
 * Gives a ReportThisLogFragment its basemapDataModel. injectMembers takes one value from the
 * provider held since construction and routes it through the static setter, which other code may
 * also call with its own value.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReportThisLogFragment_MembersInjector implements MembersInjector<ReportThisLogFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public ReportThisLogFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<ReportThisLogFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new ReportThisLogFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(ReportThisLogFragment instance) {
    // The provider is evaluated before the setter runs, so a null instance still triggers one get
    // before it fails.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(ReportThisLogFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
