/*
 * Sets three fields of a SubscriptionActivity, the data model, API and session manager, from
 * Dagger Providers. injectMembers asks each provider for a value in turn and hands it to a static
 * setter that writes the field directly. Direct writes are allowed because this class is in the
 * activity's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionActivity_MembersInjector
    implements MembersInjector<SubscriptionActivity> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  /**
   * The providers are stored by position, so the order of the arguments must match the order of
   * the fields they fill.
   */
  public SubscriptionActivity_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider, Provider<SessionManager> mSessionManagerProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<SubscriptionActivity> create(
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new SubscriptionActivity_MembersInjector(mDataModelProvider, basemapAPIProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(SubscriptionActivity instance) {
    // The order is data model, API, session manager. A get() that throws stops injection there,
    // leaving the later fields unset.
    injectMDataModel(instance, mDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectMSessionManager(instance, mSessionManagerProvider.get());
  }

  public static void injectMDataModel(SubscriptionActivity instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectBasemapAPI(SubscriptionActivity instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  /**
   * Static and public, so a session manager can be placed on the activity directly without running
   * the other two providers.
   */
  public static void injectMSessionManager(SubscriptionActivity instance,
      SessionManager mSessionManager) {
    instance.mSessionManager = mSessionManager;
  }
}
