/*
 * Sets the conversionDataCache field of a BaseMap from a provider: create wraps the provider, and
 * each injectMembers call gets one value from it and passes it to the static setter.
 */
package com.mobile.basemap;

import com.mobile.basemap.common.ConversionDataCacheManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMap_MembersInjector implements MembersInjector<BaseMap> {
  private final Provider<ConversionDataCacheManager> conversionDataCacheProvider;

  public BaseMap_MembersInjector(Provider<ConversionDataCacheManager> conversionDataCacheProvider) {
    this.conversionDataCacheProvider = conversionDataCacheProvider;
  }

  public static MembersInjector<BaseMap> create(
      Provider<ConversionDataCacheManager> conversionDataCacheProvider) {
    return new BaseMap_MembersInjector(conversionDataCacheProvider);
  }

  @Override
  public void injectMembers(BaseMap instance) {
    injectConversionDataCache(instance, conversionDataCacheProvider.get());
  }

  public static void injectConversionDataCache(BaseMap instance,
      ConversionDataCacheManager conversionDataCache) {
    // Writes the field directly, so it must stay visible within this package; making it private
    // stops this compiling.
    instance.conversionDataCache = conversionDataCache;
  }
}
