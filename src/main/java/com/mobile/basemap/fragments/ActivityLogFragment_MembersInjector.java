/*
 * Sets ActivityLogFragment's basemapDataModel and harvestLogCacheManager fields from two
 * Providers, data model first. Each field has a static setter that injectMembers uses and that
 * other code can also call on its own.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLogFragment_MembersInjector
    implements MembersInjector<ActivityLogFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public ActivityLogFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  /**
   * Stores the Providers without calling them; values are obtained only when injectMembers runs.
   */
  public static MembersInjector<ActivityLogFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    return new ActivityLogFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(ActivityLogFragment instance) {
    // Each get() call happens per injection. A fragment injected twice receives new values unless
    // the Providers return the same objects.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(ActivityLogFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  /**
   * Assigns directly to the field, so the field must not be private.
   */
  public static void injectHarvestLogCacheManager(ActivityLogFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
