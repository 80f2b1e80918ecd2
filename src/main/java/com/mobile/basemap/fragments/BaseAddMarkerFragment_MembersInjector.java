/*
 * Sets BaseAddMarkerFragment's inherited mDataModel and mSessionManager through
 * MarkerFragment_MembersInjector, then its own basemapDataModel. Its static injectBasemapDataModel
 * is also what the AddImage and AddMarker injectors call for that field.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseAddMarkerFragment_MembersInjector
    implements MembersInjector<BaseAddMarkerFragment> {
  /**
   * Feeds both mDataModel and basemapDataModel; each injection calls get() on it twice.
   */
  private final Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  public BaseAddMarkerFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    this.basemapDataModelAndMDataModelProvider = basemapDataModelAndMDataModelProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<BaseAddMarkerFragment> create(
      Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new BaseAddMarkerFragment_MembersInjector(basemapDataModelAndMDataModelProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(BaseAddMarkerFragment instance) {
    // Fields declared by MarkerFragment are filled before this class's own field, in the same
    // order the subclass injectors use.
    MarkerFragment_MembersInjector.injectMDataModel(instance, basemapDataModelAndMDataModelProvider.get());
    MarkerFragment_MembersInjector.injectMSessionManager(instance, mSessionManagerProvider.get());
    injectBasemapDataModel(instance, basemapDataModelAndMDataModelProvider.get());
  }

  /**
   * Shared entry point. Subclass injectors call this to set the field this class declares, without
   * needing an instance of this injector.
   */
  public static void injectBasemapDataModel(BaseAddMarkerFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
