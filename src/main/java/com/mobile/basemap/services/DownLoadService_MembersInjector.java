/*
 * MembersInjector for DownLoadService that sets its API and data model fields from two providers,
 * either together through injectMembers or one at a time through the static helpers.
 */
package com.mobile.basemap.services;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownLoadService_MembersInjector implements MembersInjector<DownLoadService> {
  private final Provider<BasemapAPI> mBasemapApiProvider;

  private final Provider<BasemapDataModel> mDataModelProvider;

  /**
   * Parameters come API first, then data model, and create keeps that same order.
   */
  public DownLoadService_MembersInjector(Provider<BasemapAPI> mBasemapApiProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mBasemapApiProvider = mBasemapApiProvider;
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<DownLoadService> create(Provider<BasemapAPI> mBasemapApiProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    return new DownLoadService_MembersInjector(mBasemapApiProvider, mDataModelProvider);
  }

  @Override
  public void injectMembers(DownLoadService instance) {
    // Queries each provider once per call, setting the API before the data model.
    injectMBasemapApi(instance, mBasemapApiProvider.get());
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMBasemapApi(DownLoadService instance, BasemapAPI mBasemapApi) {
    // The static helpers assign package-visible fields of the service directly, so this class must
    // stay in the services package.
    instance.mBasemapApi = mBasemapApi;
  }

  public static void injectMDataModel(DownLoadService instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
