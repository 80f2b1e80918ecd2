/*
 * MembersInjector that sets TermsOfUseLoader's data model field from a provider.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TermsOfUseLoader_MembersInjector implements MembersInjector<TermsOfUseLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public TermsOfUseLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<TermsOfUseLoader> create(
      Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new TermsOfUseLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(TermsOfUseLoader instance) {
    // Takes one instance from the provider per call and hands it to the static helper.
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  public static void injectMBasemapDataModel(TermsOfUseLoader instance,
      BasemapDataModel mBasemapDataModel) {
    // Writes the package-visible field directly, which requires this class to share the loader's
    // package.
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
