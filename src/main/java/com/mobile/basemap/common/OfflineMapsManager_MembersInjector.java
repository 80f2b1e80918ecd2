package com.mobile.basemap.common;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OfflineMapsManager_MembersInjector implements MembersInjector<OfflineMapsManager> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> baseMapAPIProvider;

  public OfflineMapsManager_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> baseMapAPIProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.baseMapAPIProvider = baseMapAPIProvider;
  }

  public static MembersInjector<OfflineMapsManager> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> baseMapAPIProvider) {
    return new OfflineMapsManager_MembersInjector(mDataModelProvider, baseMapAPIProvider);
  }

  @Override
  public void injectMembers(OfflineMapsManager instance) {
    injectMDataModel(instance, mDataModelProvider.get());
    injectBaseMapAPI(instance, baseMapAPIProvider.get());
  }

  public static void injectMDataModel(OfflineMapsManager instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectBaseMapAPI(OfflineMapsManager instance, BasemapAPI baseMapAPI) {
    instance.baseMapAPI = baseMapAPI;
  }
}
