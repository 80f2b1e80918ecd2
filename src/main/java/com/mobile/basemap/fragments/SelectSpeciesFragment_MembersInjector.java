/*
 * Injects a data model and a harvest log cache manager into a SelectSpeciesFragment. Both
 * providers are kept from construction. injectMembers reads them in that order and passes each
 * result to the matching static setter, which writes the fragment field directly.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectSpeciesFragment_MembersInjector implements MembersInjector<SelectSpeciesFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public SelectSpeciesFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  public static MembersInjector<SelectSpeciesFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    return new SelectSpeciesFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(SelectSpeciesFragment instance) {
    // Order matters only on failure: if the data model provider throws, the cache manager provider
    // is never read.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(SelectSpeciesFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * Assigns without checks, so a null manager is stored and a null instance throws a
   * NullPointerException.
   */
  public static void injectHarvestLogCacheManager(SelectSpeciesFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
