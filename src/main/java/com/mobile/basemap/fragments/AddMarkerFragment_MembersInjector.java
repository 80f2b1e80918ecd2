/*
 * Injects AddMarkerFragment through the static setters of MarkerFragment_MembersInjector and
 * BaseAddMarkerFragment_MembersInjector. It fills the session manager and the two data-model
 * fields that those ancestor classes declare.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddMarkerFragment_MembersInjector
    implements MembersInjector<AddMarkerFragment> {
  /**
   * A single Provider serves both the mDataModel and basemapDataModel fields, which share the type
   * BasemapDataModel.
   */
  private final Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  public AddMarkerFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    this.basemapDataModelAndMDataModelProvider = basemapDataModelAndMDataModelProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<AddMarkerFragment> create(
      Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new AddMarkerFragment_MembersInjector(basemapDataModelAndMDataModelProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(AddMarkerFragment instance) {
    // Order is MarkerFragment's fields first, then BaseAddMarkerFragment's. The data-model
    // Provider is asked twice, so the fields may differ if it returns a fresh object per call.
    MarkerFragment_MembersInjector.injectMDataModel(instance, basemapDataModelAndMDataModelProvider.get());
    MarkerFragment_MembersInjector.injectMSessionManager(instance, mSessionManagerProvider.get());
    BaseAddMarkerFragment_MembersInjector.injectBasemapDataModel(instance, basemapDataModelAndMDataModelProvider.get());
  }
}
