/*
 * Provides a JournalSetupWhoToFollowFragment with its BasemapDataModel: the injector holds a
 * provider, reads it once per injectMembers call and assigns the result through
 * injectBasemapDataModel.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JournalSetupWhoToFollowFragment_MembersInjector implements MembersInjector<JournalSetupWhoToFollowFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public JournalSetupWhoToFollowFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<JournalSetupWhoToFollowFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new JournalSetupWhoToFollowFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(JournalSetupWhoToFollowFragment instance) {
    // Each call re-reads the provider and overwrites the field, even if it is already set.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Writes the value unchecked, so null clears the field; a null fragment raises
   * NullPointerException.
   */
  public static void injectBasemapDataModel(JournalSetupWhoToFollowFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
