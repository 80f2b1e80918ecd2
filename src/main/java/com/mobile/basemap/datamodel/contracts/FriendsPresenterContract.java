/*
 * Pairs a View and a Presenter for a friends list. The Presenter exposes the data model and a
 * real-time-location flag, and unfollows a BaseMapUser. The View's only callback is for a
 * successful unfollow.
 */
package com.mobile.basemap.datamodel.contracts;

import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;

public interface FriendsPresenterContract {
  interface View extends BaseView<FriendsPresenterContract.Presenter> {

    void onUnfollowSuccess();
  }

  interface Presenter extends BasePresenter {

    BasemapDataModel getDataModel();
    boolean isRealTimeLocationOn();
    void unFollow(BaseMapUser user);
  }
}
