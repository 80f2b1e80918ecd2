/*
 * Sets a LayersActivity's data model and vendor cache manager from two Dagger Providers.
 * injectMembers pulls one value from each provider and assigns it through a static setter. Each
 * setter writes the field directly because the injector shares the activity's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.common.VendorCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LayersActivity_MembersInjector implements MembersInjector<LayersActivity> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<VendorCacheManager> mVendorCacheManagerProvider;

  public LayersActivity_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<VendorCacheManager> mVendorCacheManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.mVendorCacheManagerProvider = mVendorCacheManagerProvider;
  }

  public static MembersInjector<LayersActivity> create(
      Provider<BasemapDataModel> mDataModelProvider,
      Provider<VendorCacheManager> mVendorCacheManagerProvider) {
    return new LayersActivity_MembersInjector(mDataModelProvider, mVendorCacheManagerProvider);
  }

  @Override
  public void injectMembers(LayersActivity instance) {
    // The data model is set before the cache manager. If the first get() throws, the cache manager
    // field is not reached.
    injectMDataModel(instance, mDataModelProvider.get());
    injectMVendorCacheManager(instance, mVendorCacheManagerProvider.get());
  }

  /**
   * The static setters let a caller assign one field without calling the other provider, for
   * example in a test.
   */
  public static void injectMDataModel(LayersActivity instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectMVendorCacheManager(LayersActivity instance,
      VendorCacheManager mVendorCacheManager) {
    instance.mVendorCacheManager = mVendorCacheManager;
  }
}
