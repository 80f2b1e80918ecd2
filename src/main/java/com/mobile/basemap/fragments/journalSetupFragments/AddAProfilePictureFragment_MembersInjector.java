/*
 * Injects a BasemapDataModel and a BasemapAPI into an AddAProfilePictureFragment by reading both
 * providers held since construction and assigning the results straight to the fragment's fields.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddAProfilePictureFragment_MembersInjector implements MembersInjector<AddAProfilePictureFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  /**
   * Both providers are stored as given; nothing is fetched until injectMembers runs, so the values
   * come from the providers at injection time, not at creation.
   */
  public AddAProfilePictureFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<AddAProfilePictureFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new AddAProfilePictureFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(AddAProfilePictureFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectBasemapDataModel(AddAProfilePictureFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * Assigns the field directly, so the fragment's basemapAPI field must stay accessible from this
   * package.
   */
  public static void injectBasemapAPI(AddAProfilePictureFragment instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
