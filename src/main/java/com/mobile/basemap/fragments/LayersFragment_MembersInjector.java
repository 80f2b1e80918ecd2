/*
 * Injects LayersFragment with a BasemapDataModel and a VendorCacheManager. Each has its own
 * javax.inject Provider stored at construction; injectMembers fetches them in order and assigns
 * basemapDataModel, then vendorCacheManager, through static setters that can also be called
 * individually.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.VendorCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LayersFragment_MembersInjector implements MembersInjector<LayersFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<VendorCacheManager> vendorCacheManagerProvider;

  public LayersFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<VendorCacheManager> vendorCacheManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.vendorCacheManagerProvider = vendorCacheManagerProvider;
  }

  public static MembersInjector<LayersFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<VendorCacheManager> vendorCacheManagerProvider) {
    // Parameter order must match the constructor, data model provider first; swapping them would
    // not compile because the Provider type arguments differ.
    return new LayersFragment_MembersInjector(basemapDataModelProvider, vendorCacheManagerProvider);
  }

  @Override
  public void injectMembers(LayersFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    // Reached only after the data model is set, so a failure here leaves the fragment partly
    // injected.
    injectVendorCacheManager(instance, vendorCacheManagerProvider.get());
  }

  public static void injectBasemapDataModel(LayersFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectVendorCacheManager(LayersFragment instance,
      VendorCacheManager vendorCacheManager) {
    instance.vendorCacheManager = vendorCacheManager;
  }
}
