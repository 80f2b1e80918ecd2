/*
 * Sets three fields of a JournalSetupActivity, the session manager, data model and API, from
 * Dagger Providers. injectMembers asks each provider for a value in turn and hands it to a
 * matching static setter, which writes the field directly. Direct writes work because the injector
 * is in the activity's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JournalSetupActivity_MembersInjector
    implements MembersInjector<JournalSetupActivity> {
  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  /**
   * The constructor only stores the providers; no get() call happens until injectMembers runs.
   */
  public JournalSetupActivity_MembersInjector(Provider<SessionManager> mSessionManagerProvider,
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mDataModelProvider = mDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
  }

  public static MembersInjector<JournalSetupActivity> create(
      Provider<SessionManager> mSessionManagerProvider,
      Provider<BasemapDataModel> mDataModelProvider, Provider<BasemapAPI> basemapAPIProvider) {
    return new JournalSetupActivity_MembersInjector(mSessionManagerProvider, mDataModelProvider, basemapAPIProvider);
  }

  @Override
  public void injectMembers(JournalSetupActivity instance) {
    // The order is session manager, then data model, then API. If one get() throws, the fields
    // before it stay set and those after it stay as they were.
    injectMSessionManager(instance, mSessionManagerProvider.get());
    injectMDataModel(instance, mDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
  }

  /**
   * Like the other setters, this writes the field with no check, so passing null clears it.
   */
  public static void injectMSessionManager(JournalSetupActivity instance,
      SessionManager mSessionManager) {
    instance.mSessionManager = mSessionManager;
  }

  public static void injectMDataModel(JournalSetupActivity instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectBasemapAPI(JournalSetupActivity instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }
}
