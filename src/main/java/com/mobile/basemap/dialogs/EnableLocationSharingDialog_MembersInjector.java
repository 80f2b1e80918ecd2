/*
 * Dagger members injector that fills the dialog's basemapDataModel field once the dialog exists.
 * injectMembers pulls a BasemapDataModel from the provider given at construction and passes it to
 * the static injectBasemapDataModel, which only assigns the field and can be used on its own with
 * any model instance.
 */
package com.mobile.basemap.dialogs;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EnableLocationSharingDialog_MembersInjector implements MembersInjector<EnableLocationSharingDialog> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public EnableLocationSharingDialog_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<EnableLocationSharingDialog> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new EnableLocationSharingDialog_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(EnableLocationSharingDialog instance) {
    // A fresh get() runs on each injectMembers call, so sharing of the model across dialogs
    // follows the provider's binding.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(EnableLocationSharingDialog instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
