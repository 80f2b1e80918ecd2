/*
 * Sets AbstractLoader's injected mBasemapDataModel field. create wraps a Provider, and
 * injectMembers takes one value from it per call and assigns it directly, which works because the
 * field is package-private and both classes share this package.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractLoader_MembersInjector implements MembersInjector<AbstractLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public AbstractLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<AbstractLoader> create(
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new AbstractLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(AbstractLoader instance) {
    // Each injection calls get again, and whether instances repeat depends on the provider's
    // scope.
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  public static void injectMBasemapDataModel(AbstractLoader instance,
      BasemapDataModel mBasemapDataModel) {
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
