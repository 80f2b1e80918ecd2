/*
 * Sets the one BasemapDataModel field of an ImportYourContactsFragment from a stored provider;
 * injectMembers fetches the value and passes it to the static setter, which assigns the field.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImportYourContactsFragment_MembersInjector implements MembersInjector<ImportYourContactsFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public ImportYourContactsFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    // Not checked for null; a null provider fails only when injectMembers calls get.
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<ImportYourContactsFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new ImportYourContactsFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(ImportYourContactsFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Also callable on its own, with no provider involved.
   */
  public static void injectBasemapDataModel(ImportYourContactsFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
