/*
 * Sets five fields on a LoginActivity from Dagger Providers: the API, the Application, the data
 * model, the session manager and the conversion data cache manager. The constructor stores the
 * providers. injectMembers later calls get() on each in a fixed order and passes the value to a
 * static setter that writes the matching field directly, which works because the injector is in
 * the activity's package.
 */
package com.mobile.basemap.activities;

import android.app.Application;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.ConversionDataCacheManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<BasemapAPI> basemapAPIProvider;

  private final Provider<Application> mApplicationProvider;

  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<ConversionDataCacheManager> conversionDataCacheManagerProvider;

  /**
   * The five providers must arrive in this parameter order, since all are stored by position and
   * none is checked for null here.
   */
  public LoginActivity_MembersInjector(Provider<BasemapAPI> basemapAPIProvider,
      Provider<Application> mApplicationProvider, Provider<BasemapDataModel> mDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ConversionDataCacheManager> conversionDataCacheManagerProvider) {
    this.basemapAPIProvider = basemapAPIProvider;
    this.mApplicationProvider = mApplicationProvider;
    this.mDataModelProvider = mDataModelProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.conversionDataCacheManagerProvider = conversionDataCacheManagerProvider;
  }

  /**
   * A factory that only forwards to the constructor with the same five providers in the same
   * order.
   */
  public static MembersInjector<LoginActivity> create(Provider<BasemapAPI> basemapAPIProvider,
      Provider<Application> mApplicationProvider, Provider<BasemapDataModel> mDataModelProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ConversionDataCacheManager> conversionDataCacheManagerProvider) {
    return new LoginActivity_MembersInjector(basemapAPIProvider, mApplicationProvider, mDataModelProvider, mSessionManagerProvider, conversionDataCacheManagerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // The order is API, Application, data model, session manager, cache manager. A get() that
    // throws partway leaves the earlier fields set and the later ones unchanged, so the activity
    // can end up partly filled.
    injectBasemapAPI(instance, basemapAPIProvider.get());
    injectMApplication(instance, mApplicationProvider.get());
    injectMDataModel(instance, mDataModelProvider.get());
    injectMSessionManager(instance, mSessionManagerProvider.get());
    injectConversionDataCacheManager(instance, conversionDataCacheManagerProvider.get());
  }

  /**
   * Each static setter writes one field with no check, so a caller can set any single dependency,
   * including null, without touching the others.
   */
  public static void injectBasemapAPI(LoginActivity instance, BasemapAPI basemapAPI) {
    instance.basemapAPI = basemapAPI;
  }

  /**
   * The Application comes from its own Provider rather than from the activity, so it is whatever
   * that binding yields.
   */
  public static void injectMApplication(LoginActivity instance, Application mApplication) {
    instance.mApplication = mApplication;
  }

  public static void injectMDataModel(LoginActivity instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectMSessionManager(LoginActivity instance,
      SessionManager mSessionManager) {
    instance.mSessionManager = mSessionManager;
  }

  public static void injectConversionDataCacheManager(LoginActivity instance,
      ConversionDataCacheManager conversionDataCacheManager) {
    instance.conversionDataCacheManager = conversionDataCacheManager;
  }
}
