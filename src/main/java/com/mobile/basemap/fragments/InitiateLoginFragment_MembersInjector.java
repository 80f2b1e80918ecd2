/*
 * Assigns the BasemapDataModel dependency of InitiateLoginFragment, keeping a Provider until
 * injectMembers asks it for a value and then setting basemapDataModel.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InitiateLoginFragment_MembersInjector implements MembersInjector<InitiateLoginFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public InitiateLoginFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<InitiateLoginFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new InitiateLoginFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(InitiateLoginFragment instance) {
    // The provider is read inside this call, so a provider that throws leaves the fragment's field
    // untouched.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(InitiateLoginFragment instance,
      BasemapDataModel basemapDataModel) {
    // Overwrites any value already present; repeated injection simply replaces it.
    instance.basemapDataModel = basemapDataModel;
  }
}
