/*
 * Populates LayerFragmentHolder.mDataModel via Dagger's MembersInjector, backed by a single
 * javax.inject Provider resolved at injection time.
 */
package com.mobile.basemap.fragments;

import com.mobile.basemap.datamodel.BasemapDataModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LayerFragmentHolder_MembersInjector implements MembersInjector<LayerFragmentHolder> {
  private final Provider<BasemapDataModel> mDataModelProvider;

  public LayerFragmentHolder_MembersInjector(Provider<BasemapDataModel> mDataModelProvider) {
    this.mDataModelProvider = mDataModelProvider;
  }

  public static MembersInjector<LayerFragmentHolder> create(
      Provider<BasemapDataModel> mDataModelProvider) {
    return new LayerFragmentHolder_MembersInjector(mDataModelProvider);
  }

  @Override
  public void injectMembers(LayerFragmentHolder instance) {
    // One provider lookup per call; the result goes straight to the static setter below.
    injectMDataModel(instance, mDataModelProvider.get());
  }

  public static void injectMDataModel(LayerFragmentHolder instance, BasemapDataModel mDataModel) {
    // Also usable without an injector instance to set the model directly.
    instance.mDataModel = mDataModel;
  }
}
