/*
 * Sets MarkerFragment's mDataModel and mSessionManager from two javax.inject Providers, following
 * Dagger's MembersInjector contract; injectMembers resolves the data model before the session
 * manager and routes each through a static setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MarkerFragment_MembersInjector implements MembersInjector<MarkerFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  public MarkerFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    // Providers are kept, not resolved, until injectMembers runs.
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<MarkerFragment> create(
      Provider<BasemapDataModel> mDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new MarkerFragment_MembersInjector(mDataModelProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(MarkerFragment instance) {
    injectMDataModel(instance, mDataModelProvider.get());
    // Runs only once mDataModel is written, so a throwing session provider leaves mSessionManager
    // unchanged while mDataModel holds the new value.
    injectMSessionManager(instance, mSessionManagerProvider.get());
  }

  public static void injectMDataModel(MarkerFragment instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectMSessionManager(MarkerFragment instance,
      SessionManager mSessionManager) {
    // Works alone too, replacing just the session manager reference.
    instance.mSessionManager = mSessionManager;
  }
}
