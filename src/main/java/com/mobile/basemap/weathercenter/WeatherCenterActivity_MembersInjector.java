/*
 * Dagger MembersInjector that fills four fields of a WeatherCenterActivity: the data model, the
 * weather cache, the gear drop cache and the API. injectMembers calls get on each provider and
 * passes the result to a static helper, in that order. Each helper writes one field and can also
 * be called directly to set that field alone. create builds the same injector as the constructor
 * does.
 */
package com.mobile.basemap.weathercenter;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeatherCenterActivity_MembersInjector implements MembersInjector<WeatherCenterActivity> {
  /**
   * Providers are kept instead of values, so each injectMembers call obtains its objects when it
   * runs and the provider decides whether an instance is shared.
   */
  private final Provider<BasemapDataModel> mDataModelProvider;

  private final Provider<WeatherCacheManager> mWeatherCacheProvider;

  private final Provider<GearDropCacheManager> gearDropCacheManagerProvider;

  private final Provider<BasemapAPI> mApiProvider;

  public WeatherCenterActivity_MembersInjector(Provider<BasemapDataModel> mDataModelProvider,
      Provider<WeatherCacheManager> mWeatherCacheProvider,
      Provider<GearDropCacheManager> gearDropCacheManagerProvider,
      Provider<BasemapAPI> mApiProvider) {
    this.mDataModelProvider = mDataModelProvider;
    this.mWeatherCacheProvider = mWeatherCacheProvider;
    this.gearDropCacheManagerProvider = gearDropCacheManagerProvider;
    this.mApiProvider = mApiProvider;
  }

  public static MembersInjector<WeatherCenterActivity> create(
      Provider<BasemapDataModel> mDataModelProvider,
      Provider<WeatherCacheManager> mWeatherCacheProvider,
      Provider<GearDropCacheManager> gearDropCacheManagerProvider,
      Provider<BasemapAPI> mApiProvider) {
    return new WeatherCenterActivity_MembersInjector(mDataModelProvider, mWeatherCacheProvider, gearDropCacheManagerProvider, mApiProvider);
  }

  /**
   * Each helper writes the field directly with no null check. So the target fields must be visible
   * from this package, and whatever a provider returns, null included, is stored as is.
   */
  @Override
  public void injectMembers(WeatherCenterActivity instance) {
    injectMDataModel(instance, mDataModelProvider.get());
    injectMWeatherCache(instance, mWeatherCacheProvider.get());
    injectGearDropCacheManager(instance, gearDropCacheManagerProvider.get());
    injectMApi(instance, mApiProvider.get());
  }

  public static void injectMDataModel(WeatherCenterActivity instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }

  public static void injectMWeatherCache(WeatherCenterActivity instance,
      WeatherCacheManager mWeatherCache) {
    instance.mWeatherCache = mWeatherCache;
  }

  public static void injectGearDropCacheManager(WeatherCenterActivity instance,
      GearDropCacheManager gearDropCacheManager) {
    instance.gearDropCacheManager = gearDropCacheManager;
  }

  public static void injectMApi(WeatherCenterActivity instance,
      BasemapAPI mApi) {
    instance.mApi = mApi;
  }
}
