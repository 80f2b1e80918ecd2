/*
 * Pairs a View and a Presenter for following or unfollowing a batch of users at once. The
 * Presenter's batch calls take lists of user ids. The View declares one success callback per batch
 * action, plus a way to turn a user list into contacts.
 */
package com.mobile.basemap.datamodel.contracts;

import com.mobile.basemap.UserContact;
import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;

import java.util.List;

public interface FollowAndUnfollowAllContract {
  interface View extends BaseView<FollowAndUnfollowAllContract.Presenter> {

    /**
     * Unlike the other View methods, this returns a value: a UserContact list made from the
     * BaseMapUser list it is given.
     */
    List<UserContact> setFollowing(List<BaseMapUser> listResponse);
    void onFollowAllSuccess();
    void onUnfollowAllSuccess();
  }

  interface Presenter extends BasePresenter {
    void getFollowAll(List<Long> ids);
    void getUnfollowAll(List<Long> ids);
    void getFollowing();
  }
}
