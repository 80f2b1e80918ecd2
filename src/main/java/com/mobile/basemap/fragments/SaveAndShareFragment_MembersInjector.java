/*
 * Wires a SaveAndShareFragment with a data model and a harvest log cache manager. The two
 * providers are stored at construction. injectMembers reads the data model provider first, then
 * the cache manager provider, and assigns each result through its own static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SaveAndShareFragment_MembersInjector implements MembersInjector<SaveAndShareFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  public SaveAndShareFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
  }

  public static MembersInjector<SaveAndShareFragment> create(
      Provider<BasemapDataModel> mDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider) {
    return new SaveAndShareFragment_MembersInjector(mDataModelProvider, harvestLogCacheManagerProvider);
  }

  @Override
  public void injectMembers(SaveAndShareFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
    // Runs only after mDataModel has been set. If this get throws, the fragment is left with the
    // new data model but its previous cache manager.
    injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
  }

  public static void injectMDataModel(SaveAndShareFragment instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  /**
   * Writes the field without checking for null, storing whatever the caller passes.
   */
  public static void injectHarvestLogCacheManager(SaveAndShareFragment instance,
      HarvestLogCacheManager harvestLogCacheManager) {
    instance.harvestLogCacheManager = harvestLogCacheManager;
  }
}
