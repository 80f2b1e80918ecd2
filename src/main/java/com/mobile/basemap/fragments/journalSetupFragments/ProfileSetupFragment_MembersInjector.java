/*
 * Fills the BasemapDataModel field of a ProfileSetupFragment: the stored provider is asked for a
 * value on each injectMembers call and the value goes to the static setter.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileSetupFragment_MembersInjector implements MembersInjector<ProfileSetupFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public ProfileSetupFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<ProfileSetupFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new ProfileSetupFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(ProfileSetupFragment instance) {
    // If the provider throws, the field keeps its previous value.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Usable without an injector, for example when the value is already at hand.
   */
  public static void injectBasemapDataModel(ProfileSetupFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
