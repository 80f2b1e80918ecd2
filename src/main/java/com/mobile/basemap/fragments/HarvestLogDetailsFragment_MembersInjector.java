/*
 * Wires HarvestLogDetailsFragment with a BasemapDataModel and a HarvestLogCacheManager. Both
 * providers are captured at construction; injectMembers resolves them one after the other and
 * passes each to a static setter that writes the matching fragment field.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HarvestLogDetailsFragment_MembersInjector implements MembersInjector<HarvestLogDetailsFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public HarvestLogDetailsFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    // Neither provider is consulted yet, so constructing the injector does nothing beyond storing
    // two references.
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  public static MembersInjector<HarvestLogDetailsFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    return new HarvestLogDetailsFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(HarvestLogDetailsFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    // Runs after the data model is already assigned; if this get throws, basemapDataModel stays
    // set while harvestLogCacheManager keeps its old value.
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(HarvestLogDetailsFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectHarvestLogCacheManager(HarvestLogDetailsFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
