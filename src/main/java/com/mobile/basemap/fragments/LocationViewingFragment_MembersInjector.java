/*
 * Wires LocationViewingFragment with a BasemapDataModel and a HarvestLogCacheManager. Two
 * javax.inject Providers are captured when the injector is built; each injectMembers call asks
 * both for values, data model first, and writes them into the fragment's fields via the static
 * setters.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationViewingFragment_MembersInjector implements MembersInjector<LocationViewingFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public LocationViewingFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  public static MembersInjector<LocationViewingFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    // Pure delegation to the constructor, returned as the MembersInjector interface.
    return new LocationViewingFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(LocationViewingFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    // Second step: by now basemapDataModel is already assigned, so an exception from this provider
    // leaves the injection half done rather than rolled back.
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(LocationViewingFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectHarvestLogCacheManager(LocationViewingFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    // Overwrites any earlier cache manager reference.
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
