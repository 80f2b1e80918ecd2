/*
 * Assigns a BasemapDataModel to a LoginForAFreeAccountFragment, taking it from the provider handed
 * to create or the constructor each time injectMembers runs.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginForAFreeAccountFragment_MembersInjector implements MembersInjector<LoginForAFreeAccountFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public LoginForAFreeAccountFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  /**
   * Same as calling the constructor; it only stores the provider, so nothing is fetched yet.
   */
  public static MembersInjector<LoginForAFreeAccountFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new LoginForAFreeAccountFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(LoginForAFreeAccountFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * The fragment's field is set directly, so it must remain accessible from this package.
   */
  public static void injectBasemapDataModel(LoginForAFreeAccountFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
