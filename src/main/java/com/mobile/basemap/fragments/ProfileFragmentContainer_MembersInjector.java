/*
 * Sets three dependencies on a ProfileFragmentContainer: the data model, the API and the session
 * manager. Each provider passed to the constructor or to create is stored unchanged. injectMembers
 * reads them in that fixed order and hands each value to its matching static setter. Callers that
 * already hold the values can use the setters on their own.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileFragmentContainer_MembersInjector implements MembersInjector<ProfileFragmentContainer> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public ProfileFragmentContainer_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider, Provider<SessionManager> sessionManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<ProfileFragmentContainer> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new ProfileFragmentContainer_MembersInjector(mDataModelProvider, basemapAPIProvider, sessionManagerProvider);
  }

  @Override
  public void injectMembers(ProfileFragmentContainer instance) {
    // If any provider's get throws, the fields already assigned keep their new values and the
    // later ones stay as they were.
    injectMDataModel(instance, mDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectMDataModel(ProfileFragmentContainer instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectBasemapAPI(ProfileFragmentContainer instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  /**
   * Plain field write with no checks. A null sessionManager is stored as given, and a null
   * instance fails with a NullPointerException.
   */
  public static void injectSessionManager(ProfileFragmentContainer instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
