/*
 * Sets the two dependencies of an ActivitiesFragment, a BasemapDataModel and a BasemapAPI. The
 * providers given to create are kept, and each injectMembers call takes one value from each and
 * writes it through the static setters.
 */
package com.mobile.basemap.fragments.journalSetupFragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitiesFragment_MembersInjector implements MembersInjector<ActivitiesFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  public ActivitiesFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<ActivitiesFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new ActivitiesFragment_MembersInjector(basemapDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(ActivitiesFragment instance) {
    // The data model is written before the API; if the API provider throws, the data model field
    // is already set.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  public static void injectBasemapDataModel(ActivitiesFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * Callable without a provider to set only the API field; a null instance raises
   * NullPointerException.
   */
  public static void injectBasemapAPI(ActivitiesFragment instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
