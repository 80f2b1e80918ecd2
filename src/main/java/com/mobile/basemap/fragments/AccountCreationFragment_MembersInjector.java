/*
 * Fills AccountCreationFragment's conversionDataCacheManager and dataModel fields from two
 * Providers. injectMembers asks each Provider for a value on every call, cache manager first, and
 * hands it to the matching static setter. Other code can call those setters directly to set one
 * field without going through a Provider.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.common.ConversionDataCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountCreationFragment_MembersInjector
    implements MembersInjector<AccountCreationFragment> {
  private final Provider<ConversionDataCacheManager> conversionDataCacheManagerProvider;

  private final Provider<BasemapDataModel> dataModelProvider;

  public AccountCreationFragment_MembersInjector(
      Provider<ConversionDataCacheManager> conversionDataCacheManagerProvider,
      Provider<BasemapDataModel> dataModelProvider) {
    this.conversionDataCacheManagerProvider = conversionDataCacheManagerProvider;
    this.dataModelProvider = dataModelProvider;
  }

  /**
   * Factory equivalent of the constructor; the Providers are only stored, so nothing is obtained
   * until injectMembers runs.
   */
  public static MembersInjector<AccountCreationFragment> create(
      Provider<ConversionDataCacheManager> conversionDataCacheManagerProvider,
      Provider<BasemapDataModel> dataModelProvider) {
    return new AccountCreationFragment_MembersInjector(conversionDataCacheManagerProvider, dataModelProvider);
  }

  @Override
  public void injectMembers(AccountCreationFragment instance) {
    // Plain field assignments, so both fields must be visible within the package. Calling
    // injectMembers again overwrites both with whatever the Providers return at that time.
    injectConversionDataCacheManager(instance, conversionDataCacheManagerProvider.get());
    injectDataModel(instance, dataModelProvider.get());
  }

  public static void injectConversionDataCacheManager(AccountCreationFragment instance,
      ConversionDataCacheManager conversionDataCacheManager) {
    instance.conversionDataCacheManager = conversionDataCacheManager;
  }

  public static void injectDataModel(AccountCreationFragment instance,
      BasemapDataModel dataModel) {
    instance.dataModel = dataModel;
  }
}
