/*
 * MembersInjector that sets WeaponLoader's data model field from a provider.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeaponLoader_MembersInjector implements MembersInjector<WeaponLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public WeaponLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<WeaponLoader> create(
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new WeaponLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(WeaponLoader instance) {
    // Pulls one instance from the provider per injected loader and assigns it via the static
    // helper.
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  public static void injectMBasemapDataModel(WeaponLoader instance,
      BasemapDataModel mBasemapDataModel) {
    // Direct assignment of a package-visible field, so this class must stay in the loader's
    // package.
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
