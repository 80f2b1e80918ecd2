/*
 * Sets ContactInviteListFragment's basemapDataModel field from a single Provider when
 * injectMembers is called.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactInviteListFragment_MembersInjector
    implements MembersInjector<ContactInviteListFragment> {
  private final Provider<BasemapDataModel> basemapDataModelProvider;

  public ContactInviteListFragment_MembersInjector(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    this.basemapDataModelProvider = basemapDataModelProvider;
  }

  /**
   * The Provider is only stored here; no data model is obtained until injection.
   */
  public static MembersInjector<ContactInviteListFragment> create(
      Provider<BasemapDataModel> basemapDataModelProvider) {
    return new ContactInviteListFragment_MembersInjector(basemapDataModelProvider);
  }

  @Override
  public void injectMembers(ContactInviteListFragment instance) {
    injectBasemapDataModel(instance, basemapDataModelProvider.get());
  }

  /**
   * Static setter that other code can call directly; a later call replaces the value set by an
   * earlier one.
   */
  public static void injectBasemapDataModel(ContactInviteListFragment instance,
      BasemapDataModel basemapDataModel) {
    instance.basemapDataModel = basemapDataModel;
  }
}
