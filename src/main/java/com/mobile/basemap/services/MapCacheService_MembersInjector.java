/*
 * MembersInjector for MapCacheService that sets its data model and API fields from two providers,
 * either together through injectMembers or one at a time through the static helpers.
 */
package com.mobile.basemap.services;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapCacheService_MembersInjector implements MembersInjector<MapCacheService> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> mBaseMapAPIProvider;

  /**
   * Parameters come data model first, then API, which is the reverse of the order used for
   * DownLoadService.
   */
  public MapCacheService_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> mBaseMapAPIProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.mBaseMapAPIProvider = mBaseMapAPIProvider;
  }

  public static MembersInjector<MapCacheService> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> mBaseMapAPIProvider) {
    return new MapCacheService_MembersInjector(mDataModelProvider, mBaseMapAPIProvider);
  }

  @Override
  public void injectMembers(MapCacheService instance) {
    // Queries each provider once per call, setting the data model before the API.
    injectMDataModel(instance, mDataModelProvider.get());
    injectMBaseMapAPI(instance, mBaseMapAPIProvider.get());
  }

  public static void injectMDataModel(MapCacheService instance, BasemapDataModel mDataModel) {
    // The static helpers assign package-visible fields of the service directly, so this class must
    // stay in the services package.
    instance.mDataModel = mDataModel;
  }

  public static void injectMBaseMapAPI(MapCacheService instance, BasemapAPI mBaseMapAPI) {
    instance.mBaseMapAPI = mBaseMapAPI;
  }
}
