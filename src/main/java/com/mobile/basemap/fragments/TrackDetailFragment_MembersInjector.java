/*
 * Fills three fields of a TrackDetailFragment: the data model, the harvest log cache manager and
 * the session manager. The first two are written by ObjectDetailFragment_MembersInjector's static
 * setters, and only the session manager has its own setter in this class. injectMembers reads the
 * providers in constructor order.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.HarvestLogCacheManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackDetailFragment_MembersInjector implements MembersInjector<TrackDetailFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  public TrackDetailFragment_MembersInjector(Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.harvestLogCacheManagerProvider = harvestLogCacheManagerProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<TrackDetailFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<HarvestLogCacheManager> harvestLogCacheManagerProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new TrackDetailFragment_MembersInjector(basemapDataModelProvider, harvestLogCacheManagerProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(TrackDetailFragment instance) {
    // These calls pass a TrackDetailFragment to ObjectDetailFragment_MembersInjector, so those
    // setters' parameter types must keep accepting it. Changing those two fields means changing
    // that class, not this one.
    ObjectDetailFragment_MembersInjector.injectBasemapDataModel(instance, basemapDataModelProvider.get());
    ObjectDetailFragment_MembersInjector.injectHarvestLogCacheManager(instance, harvestLogCacheManagerProvider.get());
    injectMSessionManager(instance, mSessionManagerProvider.get());
  }

  /**
   * Sets only mSessionManager. Callers injecting by hand must also call the
   * ObjectDetailFragment_MembersInjector setters to fill the other two fields.
   */
  public static void injectMSessionManager(TrackDetailFragment instance,
      SessionManager mSessionManager) {
    instance.mSessionManager = mSessionManager;
  }
}
