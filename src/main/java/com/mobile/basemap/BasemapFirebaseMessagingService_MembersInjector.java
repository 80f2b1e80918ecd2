/*
 * Fills three fields of a BasemapFirebaseMessagingService instance (basemapDataModel, basemapAPI
 * and mSessionManager) from providers held since construction. create is a static factory that
 * builds the injector from the same three providers. injectMembers then gets one value from each
 * provider and passes it to a matching static setter, which assigns the field directly. Each
 * setter can also be called alone to set one field.
 */
package com.mobile.basemap;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasemapFirebaseMessagingService_MembersInjector
    implements MembersInjector<BasemapFirebaseMessagingService> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  public BasemapFirebaseMessagingService_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  public static MembersInjector<BasemapFirebaseMessagingService> create(
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new BasemapFirebaseMessagingService_MembersInjector(
        basemapDataModelProvider, basemapAPIProvider, mSessionManagerProvider);
  }

  @Override
  public void injectMembers(BasemapFirebaseMessagingService instance) {
    // Fields are set in this order, and each get happens just before its assignment, so if a
    // provider throws, the later fields stay unset while the earlier ones keep their new values.
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectMSessionManager(instance, mSessionManagerProvider.get());
  }

  public static void injectBasemapDataModel(BasemapFirebaseMessagingService instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectBasemapAPI(BasemapFirebaseMessagingService instance,
      BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  public static void injectMSessionManager(BasemapFirebaseMessagingService instance,
      SessionManager mSessionManager) {
    instance.mSessionManager = mSessionManager;
  }
}
