/*
 * Sets a data model and a harvest log cache manager on a SelectYourTrapFragment. Providers passed
 * at construction are kept as final fields. injectMembers asks the data model provider first and
 * the cache manager provider second, routing each value through its static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectYourTrapFragment_MembersInjector implements MembersInjector<SelectYourTrapFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public SelectYourTrapFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  public static MembersInjector<SelectYourTrapFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    return new SelectYourTrapFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(SelectYourTrapFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    // Reached only if the data model lookup succeeded; a failure there leaves
    // harvestLogCacheManager untouched.
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(SelectYourTrapFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * Plain assignment with no validation: a null manager is stored, and a null instance throws a
   * NullPointerException.
   */
  public static void injectHarvestLogCacheManager(SelectYourTrapFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
