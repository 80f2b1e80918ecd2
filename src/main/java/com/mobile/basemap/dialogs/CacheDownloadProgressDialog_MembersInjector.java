/*
 * Dagger members injector that sets the dialog's mDataModel field on an already built dialog.
 * injectMembers takes a BasemapDataModel from the provider held since construction and hands it to
 * the static injectMDataModel, which does the assignment itself and can also be called directly
 * with a model obtained elsewhere.
 */
package com.mobile.basemap.dialogs;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CacheDownloadProgressDialog_MembersInjector implements MembersInjector<CacheDownloadProgressDialog> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public CacheDownloadProgressDialog_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<CacheDownloadProgressDialog> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new CacheDownloadProgressDialog_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(CacheDownloadProgressDialog instance) {
    // The provider is asked again on every injection, so whether dialogs share one model depends
    // on how the provider is bound.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(CacheDownloadProgressDialog instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
