package com.mobile.basemap.utils;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class BaseMapLogUtil_MembersInjector implements MembersInjector<BaseMapLogUtil> {
  private final Provider<BasemapAPI> mBaseMapAPIProvider;

  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public BaseMapLogUtil_MembersInjector(Provider<BasemapAPI> mBaseMapAPIProvider,
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBaseMapAPIProvider = mBaseMapAPIProvider;
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<BaseMapLogUtil> create(Provider<BasemapAPI> mBaseMapAPIProvider,
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new BaseMapLogUtil_MembersInjector(mBaseMapAPIProvider, mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(BaseMapLogUtil instance) {
    injectSetMBaseMapAPI$basemap_prodRelease(instance, DoubleCheck.lazy(mBaseMapAPIProvider));
    injectSetMBasemapDataModel$basemap_prodRelease(instance, mBasemapDataModelProvider.get());
  }

  public static void injectSetMBaseMapAPI$basemap_prodRelease(BaseMapLogUtil instance,
      Lazy<BasemapAPI> mBaseMapAPI) {
    instance.setMBaseMapAPI$basemap_prodRelease(mBaseMapAPI);
  }

  public static void injectSetMBasemapDataModel$basemap_prodRelease(BaseMapLogUtil instance,
      BasemapDataModel mBasemapDataModel) {
    instance.setMBasemapDataModel$basemap_prodRelease(mBasemapDataModel);
  }
}
