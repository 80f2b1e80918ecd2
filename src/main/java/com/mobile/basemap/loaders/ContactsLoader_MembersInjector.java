/*
 * Sets ContactsLoader's two package-private injected fields from separate Providers. injectMembers
 * fills the API first and then the data model, calling get on each provider once per injection.
 * The static setters let either field be set alone.
 */
package com.mobile.basemap.loaders;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactsLoader_MembersInjector
    implements MembersInjector<ContactsLoader> {
  private final Provider<BasemapAPI> mBaseMapApiProvider;

  private final Provider<BasemapDataModel> mDataModelProvider;

  /**
   * Parameter order is API then data model, matching create.
   */
  public ContactsLoader_MembersInjector(Provider<BasemapAPI> mBaseMapApiProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    this.mBaseMapApiProvider = mBaseMapApiProvider;
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<ContactsLoader> create(Provider<BasemapAPI> mBaseMapApiProvider,
      Provider<BasemapDataModel> mDataModelProvider) {
    return new ContactsLoader_MembersInjector(mBaseMapApiProvider, mDataModelProvider);
  }

  @Override
  public void injectMembers(ContactsLoader instance) {
    injectMBaseMapApi(instance, mBaseMapApiProvider.get());
    injectMDataModel(instance, mDataModelProvider.get());
  }

  /**
   * Plain field assignment, and a null value is stored as is.
   */
  public static void injectMBaseMapApi(ContactsLoader instance, BasemapAPI mBaseMapApi) {
    instance.mBaseMapApi = mBaseMapApi;
  }

  public static void injectMDataModel(ContactsLoader instance, BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
