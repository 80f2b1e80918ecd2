/*
 * Sets LayerLoader's package-private mBasemapDataModel field. create wraps a Provider, and
 * injectMembers calls get once per injection and passes the value to the static setter, which can
 * also be called directly.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LayerLoader_MembersInjector implements MembersInjector<LayerLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public LayerLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<LayerLoader> create(
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new LayerLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(LayerLoader instance) {
    // Each injection asks the provider again, so its scope decides whether loaders share one data
    // model.
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  public static void injectMBasemapDataModel(LayerLoader instance,
      BasemapDataModel mBasemapDataModel) {
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
