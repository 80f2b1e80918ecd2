/*
 * Supplies a SelectYourHuntTypeFragment with its data model and harvest log cache manager. The
 * constructor and create store the two providers. Each injectMembers call takes one value from
 * each provider, data model first, and writes them through the static setters, which callers with
 * existing objects may use directly.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectYourHuntTypeFragment_MembersInjector implements MembersInjector<SelectYourHuntTypeFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public SelectYourHuntTypeFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  public static MembersInjector<SelectYourHuntTypeFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    return new SelectYourHuntTypeFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(SelectYourHuntTypeFragment instance) {
    // Two calls on one fragment each fetch from the providers again, so the fields end up holding
    // the latest values.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  /**
   * Both setters assign fields on the fragment directly, so those fields must be visible from this
   * package.
   */
  public static void injectBasemapDataModel(SelectYourHuntTypeFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectHarvestLogCacheManager(SelectYourHuntTypeFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
