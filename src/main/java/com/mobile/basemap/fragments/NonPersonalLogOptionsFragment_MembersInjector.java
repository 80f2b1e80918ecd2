/*
 * Provides NonPersonalLogOptionsFragment with its basemapDataModel via Dagger's MembersInjector,
 * storing one javax.inject Provider and reading it whenever injectMembers is called.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NonPersonalLogOptionsFragment_MembersInjector implements MembersInjector<NonPersonalLogOptionsFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public NonPersonalLogOptionsFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<NonPersonalLogOptionsFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new NonPersonalLogOptionsFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(NonPersonalLogOptionsFragment instance) {
    // Calling injectMembers twice queries the provider twice, and the second result replaces the
    // first in the field.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(NonPersonalLogOptionsFragment instance,
      BasemapDataModel basemapDataModel) {
    // A null instance throws NullPointerException; a null model is written unchanged.
    instance.basemapDataModel = basemapDataModel;
  }
}
