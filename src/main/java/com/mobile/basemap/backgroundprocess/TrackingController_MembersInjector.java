/*
 * Gives a TrackingController a lazily resolved BasemapDataModel, passed through its
 * setMDataModel$basemap_prodRelease setter instead of a direct field write.
 */
package com.mobile.basemap.backgroundprocess;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class TrackingController_MembersInjector implements MembersInjector<TrackingController> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public TrackingController_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<TrackingController> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new TrackingController_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(TrackingController instance) {
    // DoubleCheck.lazy wraps the provider, so injection itself never fetches the data model. The
    // first get() on the Lazy fetches it, and later calls return that same value.
    injectSetMDataModel$basemap_prodRelease(instance, DoubleCheck.lazy(basemapDataModelProvider));
  }

  public static void injectSetMDataModel$basemap_prodRelease(TrackingController instance,
      Lazy<BasemapDataModel> mDataModel) {
    instance.setMDataModel$basemap_prodRelease(mDataModel);
  }
}
