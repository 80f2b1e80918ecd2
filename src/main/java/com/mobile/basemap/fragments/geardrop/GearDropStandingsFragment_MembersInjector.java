/*
 * Fills three fields of a GearDropStandingsFragment, the data model, the session manager and the
 * gear drop cache manager, from three providers stored at construction. injectMembers asks each
 * provider for one value in turn and passes it to the matching static setter, which writes the
 * field directly.
 */
package com.mobile.basemap.fragments.geardrop;

import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GearDropStandingsFragment_MembersInjector implements MembersInjector<GearDropStandingsFragment> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<GearDropCacheManager> gearDropCacheManagerProvider;

  /**
   * Stores the providers without null checks; a null provider only fails later, when injectMembers
   * calls get on it.
   */
  public GearDropStandingsFragment_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<GearDropCacheManager> gearDropCacheManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.gearDropCacheManagerProvider = gearDropCacheManagerProvider;
  }

  public static MembersInjector<GearDropStandingsFragment> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<GearDropCacheManager> gearDropCacheManagerProvider) {
    return new GearDropStandingsFragment_MembersInjector(mDataModelProvider, sessionManagerProvider, gearDropCacheManagerProvider);
  }

  @Override
  public void injectMembers(GearDropStandingsFragment instance) {
    // The order is fixed: if a later provider throws, the fields set before it stay set and the
    // rest keep their old values.
    injectMDataModel(instance, mDataModelProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectGearDropCacheManager(instance, gearDropCacheManagerProvider.get());
  }

  public static void injectMDataModel(GearDropStandingsFragment instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectSessionManager(GearDropStandingsFragment instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  /**
   * Like the other two setters, this writes the field with no check, so passing null leaves the
   * fragment without a cache manager, and it can be called alone to set one field without the
   * others.
   */
  public static void injectGearDropCacheManager(GearDropStandingsFragment instance,
      GearDropCacheManager gearDropCacheManager) {
    instance.gearDropCacheManager = gearDropCacheManager;
  }
}
