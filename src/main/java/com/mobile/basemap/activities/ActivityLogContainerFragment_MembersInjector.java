/*
 * Sets the basemapDataModel field of an ActivityLogContainerFragment from a Dagger Provider.
 * injectMembers takes one value from the provider and passes it to the static setter, which
 * assigns the field directly because the injector shares the fragment's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLogContainerFragment_MembersInjector
    implements MembersInjector<ActivityLogContainerFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public ActivityLogContainerFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  public static MembersInjector<ActivityLogContainerFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new ActivityLogContainerFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(ActivityLogContainerFragment instance) {
    // get() is called again on every injection, so each fragment receives whatever the binding
    // yields at that moment.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  public static void injectBasemapDataModel(ActivityLogContainerFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
