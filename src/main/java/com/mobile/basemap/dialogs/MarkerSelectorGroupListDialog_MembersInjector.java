/*
 * Dagger members injector that assigns mDataModel on an existing dialog. injectMembers obtains a
 * BasemapDataModel from the provider held since construction and delegates to the static
 * injectMDataModel, which performs the plain field assignment and may be called directly with a
 * model from elsewhere.
 */
package com.mobile.basemap.dialogs;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MarkerSelectorGroupListDialog_MembersInjector implements MembersInjector<MarkerSelectorGroupListDialog> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public MarkerSelectorGroupListDialog_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<MarkerSelectorGroupListDialog> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new MarkerSelectorGroupListDialog_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(MarkerSelectorGroupListDialog instance) {
    // get() is called per injection, so instance sharing depends on how the provider is bound.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(MarkerSelectorGroupListDialog instance,
      BasemapDataModel mDataModel) {
    instance.mDataModel = mDataModel;
  }
}
