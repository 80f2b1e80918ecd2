/*
 * Sets SingleLayerLoader's package-private mBasemapDataModel. create wraps a Provider, and
 * injectMembers takes one value per call and passes it to the static setter, which works because
 * both classes sit in this package.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SingleLayerLoader_MembersInjector
    implements MembersInjector<SingleLayerLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public SingleLayerLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<SingleLayerLoader> create(
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new SingleLayerLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(SingleLayerLoader instance) {
    // Calling injectMembers again replaces the field with a fresh get result.
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  public static void injectMBasemapDataModel(SingleLayerLoader instance,
      BasemapDataModel mBasemapDataModel) {
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
