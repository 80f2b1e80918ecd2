/*
 * Supplies a TrackingFragment with its session manager. The provider stored at construction is
 * read on each injectMembers call, and its value is written to mSessionManager through the static
 * setter.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackingFragment_MembersInjector implements MembersInjector<TrackingFragment> {
  private final Provider<SessionManager> mSessionManagerProvider;

  public TrackingFragment_MembersInjector(Provider<SessionManager> mSessionManagerProvider) {
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<TrackingFragment> create(
      Provider<SessionManager> mSessionManagerProvider) {
    return new TrackingFragment_MembersInjector(mSessionManagerProvider);
  }

  @Override
  public void injectMembers(TrackingFragment instance) {
    injectMSessionManager(instance, mSessionManagerProvider.get());
  }

  /**
   * Plain field assignment with no null check; a null instance throws a NullPointerException.
   */
  public static void injectMSessionManager(TrackingFragment instance,
      SessionManager mSessionManager) {
    instance.mSessionManager = mSessionManager;
  }
}
