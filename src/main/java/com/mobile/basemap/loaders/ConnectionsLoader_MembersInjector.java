/*
 * Sets ConnectionsLoader's package-private mBasemapDataModel from a Provider. create builds the
 * injector, and injectMembers calls get once and hands the result to the static setter.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectionsLoader_MembersInjector
    implements MembersInjector<ConnectionsLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public ConnectionsLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<ConnectionsLoader> create(
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new ConnectionsLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(ConnectionsLoader instance) {
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  /**
   * The static setter also lets callers inject a ready instance without a Provider.
   */
  public static void injectMBasemapDataModel(ConnectionsLoader instance,
      BasemapDataModel mBasemapDataModel) {
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
