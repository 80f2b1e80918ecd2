/*
 * Sets the data model, offline maps manager and API fields of a SettingsActivity from three Dagger
 * Providers. injectMembers takes one value from each provider and passes it to a static setter.
 * The setter assigns the field directly because the injector shares the activity's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.OfflineMapsManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<OfflineMapsManager> offlineMapsProvider;

  private final Provider<BasemapAPI> basemapApiProvider;

  /**
   * The constructor just keeps the three providers; each is asked for a value only when
   * injectMembers runs.
   */
  public SettingsActivity_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<OfflineMapsManager> offlineMapsProvider, Provider<BasemapAPI> basemapApiProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.offlineMapsProvider = offlineMapsProvider;
    this.basemapApiProvider = basemapApiProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<OfflineMapsManager> offlineMapsProvider,
      Provider<BasemapAPI> basemapApiProvider) {
    return new SettingsActivity_MembersInjector(mDataModelProvider, offlineMapsProvider, basemapApiProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // The fields are filled in the order data model, offline maps, API. If a get() throws, the
    // fields after it keep their previous values.
    injectMDataModel(instance, mDataModelProvider.get());
    injectOfflineMaps(instance, offlineMapsProvider.get());
    injectBasemapApi(instance, basemapApiProvider.get());
  }

  public static void injectMDataModel(SettingsActivity instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  /**
   * This setter is named after the field offlineMaps, not after the provider, so its name follows
   * the activity's field.
   */
  public static void injectOfflineMaps(SettingsActivity instance,
      OfflineMapsManager offlineMaps) {
    instance.offlineMaps = offlineMaps;
  }

  public static void injectBasemapApi(SettingsActivity instance, BasemapAPI basemapApi) {
    instance.basemapApi = basemapApi;
  }
}
