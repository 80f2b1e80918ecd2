/*
 * MembersInjector for GoogleMapWrapper that sets four dependencies: the session manager, data
 * model, API and vendor cache manager. Each comes from its own provider, and the static inject
 * methods also let a caller set a single field on its own.
 */
package com.mobile.basemap.map;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.VendorCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GoogleMapWrapper_MembersInjector implements MembersInjector<GoogleMapWrapper> {
  /**
   * Providers are kept rather than instances, so each injectMembers call asks every provider
   * again; whether that yields a new object depends on the provider's scope.
   */
  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<BasemapDataModel> basemapDataModelProvider;

  private final Provider<BasemapAPI> basemapAPIProvider;

  private final Provider<VendorCacheManager> vendorCacheManagerProvider;

  public GoogleMapWrapper_MembersInjector(
      Provider<SessionManager> mSessionManagerProvider,
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider,
      Provider<VendorCacheManager> vendorCacheManagerProvider) {
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.basemapDataModelProvider = basemapDataModelProvider;
    this.basemapAPIProvider = basemapAPIProvider;
    this.vendorCacheManagerProvider = vendorCacheManagerProvider;
  }

  /**
   * Takes the providers in the same order as the constructor, which the caller has to match, since
   * two mismatched arguments of different types would not compile but the order is still
   * positional.
   */
  public static MembersInjector<GoogleMapWrapper> create(
      Provider<SessionManager> mSessionManagerProvider,
      Provider<BasemapDataModel> basemapDataModelProvider,
      Provider<BasemapAPI> basemapAPIProvider,
      Provider<VendorCacheManager> vendorCacheManagerProvider) {
    return new GoogleMapWrapper_MembersInjector(
        mSessionManagerProvider,
        basemapDataModelProvider,
        basemapAPIProvider,
        vendorCacheManagerProvider);
  }

  @Override
  public void injectMembers(GoogleMapWrapper instance) {
    // Fields are set in a fixed order: session manager, data model, API, then vendor cache
    // manager, with each provider queried once per call.
    injectMSessionManager(instance, mSessionManagerProvider.get());
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectVendorCacheManager(instance, vendorCacheManagerProvider.get());
  }

  public static void injectMSessionManager(
      GoogleMapWrapper instance, SessionManager mSessionManager) {
    // These helpers write package-visible fields of GoogleMapWrapper directly, so this class must
    // stay in the map package.
    instance.mSessionManager = mSessionManager;
  }

  public static void injectBasemapDataModel(
      GoogleMapWrapper instance, BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }

  public static void injectBasemapAPI(GoogleMapWrapper instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  public static void injectVendorCacheManager(
      GoogleMapWrapper instance, VendorCacheManager vendorCacheManager) {
    instance.vendorCacheManager = vendorCacheManager;
  }
}
