/*
 * Pairs a View and a Presenter for a followers list. The Presenter's getFollowers takes no
 * arguments and returns nothing, and setFollowers is the View's way to receive the list.
 */
package com.mobile.basemap.datamodel.contracts;

import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;

import java.util.List;

public interface WhoFollowsMeContract {
  interface View extends BaseView<WhoFollowsMeContract.Presenter> {
    public void setFollowers(List<BaseMapUser> followers);
  }

  interface Presenter extends BasePresenter {
    public void getFollowers();
  }
}
