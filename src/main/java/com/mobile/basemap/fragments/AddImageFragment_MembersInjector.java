/*
 * Injects AddImageFragment by reusing the static setters of MarkerFragment_MembersInjector and
 * BaseAddMarkerFragment_MembersInjector. Passing the instance to those setters requires
 * AddImageFragment to be a subtype of both fragment classes.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddImageFragment_MembersInjector
    implements MembersInjector<AddImageFragment> {
  /**
   * One Provider feeds both BasemapDataModel fields, mDataModel and basemapDataModel.
   */
  private final Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  public AddImageFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    this.basemapDataModelAndMDataModelProvider = basemapDataModelAndMDataModelProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<AddImageFragment> create(
      Provider<BasemapDataModel> basemapDataModelAndMDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new AddImageFragment_MembersInjector(basemapDataModelAndMDataModelProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(AddImageFragment instance) {
    // MarkerFragment's fields are set before BaseAddMarkerFragment's. get() is called twice, so
    // the two data-model fields hold one object only if the Provider returns the same instance
    // each time.
    MarkerFragment_MembersInjector.injectMDataModel(instance, basemapDataModelAndMDataModelProvider.get());
    MarkerFragment_MembersInjector.injectMSessionManager(instance, mSessionManagerProvider.get());
    BaseAddMarkerFragment_MembersInjector.injectBasemapDataModel(instance, basemapDataModelAndMDataModelProvider.get());
  }
}
