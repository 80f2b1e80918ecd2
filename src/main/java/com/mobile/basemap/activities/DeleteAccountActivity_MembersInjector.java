/*
 * Sets two fields on a DeleteAccountActivity, the API and the data model, from Dagger Providers
 * held since construction. injectMembers pulls one value from each provider and assigns it through
 * a static setter. The setters write the fields directly, which works because this class sits in
 * the activity's package.
 */
package com.mobile.basemap.activities;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeleteAccountActivity_MembersInjector
    implements MembersInjector<DeleteAccountActivity> {
  private final Provider<BasemapAPI> mBasemapApiProvider;

  private final Provider<BasemapDataModel> mDataModelProvider;

  public DeleteAccountActivity_MembersInjector(Provider<BasemapAPI> mBasemapApiProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mBasemapApiProvider = mBasemapApiProvider;
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<DeleteAccountActivity> create(
      Provider<BasemapAPI> mBasemapApiProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    return new DeleteAccountActivity_MembersInjector(mBasemapApiProvider, mDataModelProvider);
  }

  @Override
  public void injectMembers(DeleteAccountActivity instance) {
    // The API is set before the data model. If the first get() throws, neither field is set, and
    // if the second throws, only the API is.
    injectMBasemapApi(instance, mBasemapApiProvider.get());
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * Public and static, so a value can also be assigned without a Provider, for example with a test
   * double.
   */
  public static void injectMBasemapApi(DeleteAccountActivity instance, BasemapAPI mBasemapApi) {
    instance.mBasemapApi = mBasemapApi;
  }

  public static void injectMDataModel(DeleteAccountActivity instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
