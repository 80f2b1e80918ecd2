/*
 * Sets EditPasswordFragment's dataModel and mBasemapAPI fields from two Providers, data model
 * first. Each field also has a static setter that other code can call directly.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPasswordFragment_MembersInjector
    implements MembersInjector<EditPasswordFragment> {
  private final Provider<BasemapDataModel> dataModelProvider;

  private final Provider<BasemapAPI> mBasemapAPIProvider;

  public EditPasswordFragment_MembersInjector(
      Provider<BasemapDataModel> dataModelProvider,
      Provider<BasemapAPI> mBasemapAPIProvider) {
    this.dataModelProvider = dataModelProvider;
    this.mBasemapAPIProvider = mBasemapAPIProvider;
  }

  /**
   * Factory equivalent of the constructor; both Providers stay uncalled until injectMembers runs.
   */
  public static MembersInjector<EditPasswordFragment> create(
      Provider<BasemapDataModel> dataModelProvider,
      Provider<BasemapAPI> mBasemapAPIProvider) {
    return new EditPasswordFragment_MembersInjector(dataModelProvider, mBasemapAPIProvider);
  }

  @Override
  public void injectMembers(EditPasswordFragment instance) {
    // Each Provider is asked once per injection, and a second injection overwrites both fields
    // with fresh results.
    injectDataModel(instance, dataModelProvider.get());
    injectMBasemapAPI(instance, mBasemapAPIProvider.get());
  }

  public static void injectDataModel(EditPasswordFragment instance, BasemapDataModel dataModel) {
    instance.dataModel = dataModel;
  }

  /**
   * Plain assignment; it replaces any API object the fragment already held.
   */
  public static void injectMBasemapAPI(EditPasswordFragment instance,
      BasemapAPI mBasemapAPI) {
    instance.mBasemapAPI = mBasemapAPI;
  }
}
