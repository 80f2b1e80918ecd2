/*
 * Sets the mDataModel and mBaseMapAPI fields of an existing BaseMapLocationService from two
 * providers. create only wraps the providers. injectMembers asks each provider for a value on
 * every call and passes it to a static setter that assigns the field directly, so those fields
 * must be reachable from this package.
 */
package com.mobile.basemap.backgroundprocess;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMapLocationService_MembersInjector implements MembersInjector<BaseMapLocationService> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> mBaseMapAPIProvider;

  public BaseMapLocationService_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> mBaseMapAPIProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.mBaseMapAPIProvider = mBaseMapAPIProvider;
  }

  public static MembersInjector<BaseMapLocationService> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> mBaseMapAPIProvider) {
    return new BaseMapLocationService_MembersInjector(mDataModelProvider, mBaseMapAPIProvider);
  }

  @Override
  public void injectMembers(BaseMapLocationService instance) {
    // The data model is assigned before the API object, and every call takes new values from the
    // providers rather than reusing earlier ones.
    injectMDataModel(instance, mDataModelProvider.get());
    injectMBaseMapAPI(instance, mBaseMapAPIProvider.get());
  }

  public static void injectMDataModel(BaseMapLocationService instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectMBaseMapAPI(BaseMapLocationService instance, BasemapAPI mBaseMapAPI) {
    instance.mBaseMapAPI = mBaseMapAPI;
  }
}
