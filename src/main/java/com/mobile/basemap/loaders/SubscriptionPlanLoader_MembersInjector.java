/*
 * MembersInjector that fills SubscriptionPlanLoader's data model field from a provider.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionPlanLoader_MembersInjector implements MembersInjector<SubscriptionPlanLoader> {
  private final Provider<BasemapDataModel> mBasemapDataModelProvider;

  public SubscriptionPlanLoader_MembersInjector(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    this.mBasemapDataModelProvider = mBasemapDataModelProvider;
  }

  public static MembersInjector<SubscriptionPlanLoader> create(Provider<BasemapDataModel> mBasemapDataModelProvider) {
    return new SubscriptionPlanLoader_MembersInjector(mBasemapDataModelProvider);
  }

  @Override
  public void injectMembers(SubscriptionPlanLoader instance) {
    // Asks the provider for one instance per injected loader and assigns it through the static
    // helper.
    injectMBasemapDataModel(instance, mBasemapDataModelProvider.get());
  }

  public static void injectMBasemapDataModel(SubscriptionPlanLoader instance,
      BasemapDataModel mBasemapDataModel) {
    // Assigns the package-visible field directly, so this class has to stay in the loader's
    // package.
    instance.mBasemapDataModel = mBasemapDataModel;
  }
}
