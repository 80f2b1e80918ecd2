/*
 * Hands a SignUpForAFreeAccountFragment its BasemapDataModel, read from a provider that the
 * injector keeps from construction and queries once in every injectMembers call.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpForAFreeAccountFragment_MembersInjector implements MembersInjector<SignUpForAFreeAccountFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  /**
   * The provider is kept as given, with no null check; get is first called during injection.
   */
  public SignUpForAFreeAccountFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<SignUpForAFreeAccountFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new SignUpForAFreeAccountFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(SignUpForAFreeAccountFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Sets the field with no check, so null clears it; a null fragment raises NullPointerException.
   */
  public static void injectBasemapDataModel(SignUpForAFreeAccountFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
