/*
 * Sets the basemapDataModel field of a LargePhotoActivity from a Provider. injectMembers asks the
 * provider for a value on every call and passes it to the static injectBasemapDataModel. Callers
 * may also use that static method directly with a value in hand. It writes the field itself, so
 * the field must stay non-private and in this package.
 */
package com.mobile.basemap;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LargePhotoActivity_MembersInjector implements MembersInjector<LargePhotoActivity> {
  private final javax.inject.Provider<BasemapDataModel> basemapDataModelProvider;

  public LargePhotoActivity_MembersInjector(
      javax.inject.Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<LargePhotoActivity> create(
      javax.inject.Provider<BasemapDataModel> basemapDataModelProvider) {
    return new LargePhotoActivity_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(LargePhotoActivity instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(LargePhotoActivity instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
