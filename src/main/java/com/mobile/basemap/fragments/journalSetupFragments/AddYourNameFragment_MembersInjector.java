/*
 * Populates an AddYourNameFragment with a BasemapDataModel and a BasemapAPI taken from the two
 * providers it holds; injectMembers pulls one value from each and hands it to the matching setter.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddYourNameFragment_MembersInjector implements MembersInjector<AddYourNameFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  /**
   * Neither provider is checked for null here; a null one surfaces as a NullPointerException on
   * the first injectMembers call.
   */
  public AddYourNameFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<AddYourNameFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new AddYourNameFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(AddYourNameFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectBasemapDataModel(AddYourNameFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * Writes whatever it receives, null included, and replaces any API reference the fragment
   * already held.
   */
  public static void injectBasemapAPI(AddYourNameFragment instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
