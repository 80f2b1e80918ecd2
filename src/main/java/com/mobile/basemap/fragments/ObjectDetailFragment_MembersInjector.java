/*
 * Populates ObjectDetailFragment with a BasemapDataModel and a HarvestLogCacheManager. Both
 * providers are held from construction, and injectMembers resolves them in sequence, handing each
 * result to a static setter that writes the matching field; the setters can also assign either
 * value directly without a provider.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ObjectDetailFragment_MembersInjector implements MembersInjector<ObjectDetailFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public ObjectDetailFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    // References are only stored; no provider is asked for a value until injectMembers runs.
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  public static MembersInjector<ObjectDetailFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    return new ObjectDetailFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(ObjectDetailFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    // Follows the data model assignment, so if this get throws, the fragment keeps the new
    // basemapDataModel and its old harvestLogCacheManager.
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(ObjectDetailFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectHarvestLogCacheManager(ObjectDetailFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
