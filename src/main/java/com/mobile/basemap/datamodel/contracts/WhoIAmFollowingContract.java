/*
 * Pairs a View and a Presenter for paged followers and followings lists. Each first page arrives
 * through setFollowing or setFollowers, and later pages through the onNext callbacks. Each of
 * these carries an isLastPage flag. The Presenter's isLoading and hasMorePages let callers decide
 * whether to ask for another page. Follow and unfollow results arrive per user.
 */
package com.mobile.basemap.datamodel.contracts;

import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;

import java.util.List;

public interface WhoIAmFollowingContract {
  interface View extends BaseView<Presenter> {

    /**
     * isLastPage tells the View that no further page follows this list.
     */
    void setFollowing(List<BaseMapUser> followingList, boolean isLastPage);
    public void setFollowers(List<BaseMapUser> followersList, boolean isLastPage);

    void onNextFollowingsLoaded(List<BaseMapUser> list, boolean isLastPage);
    void onNextFollowersLoaded(List<BaseMapUser> list, boolean isLastPage);

    void onUnfollowSuccess(BaseMapUser user);
    void onFollowSuccess(BaseMapUser follow);

    /**
     * These hand over lists without a last-page flag, unlike the paged callbacks above.
     */
    void newFollowingsLoaded(List<BaseMapUser> baseMapUsersList);
    void newFollowersLoaded(List<BaseMapUser> baseMapUsersList);
  }

  interface Presenter extends BasePresenter {
    void loadLatestFollowers();
    void loadLatestFollowings();

    /**
     * The next-page loaders take no user id; getFollowers and getFollowing take one.
     */
    void loadNextPageOfItemsFollowing();
    void loadNextPageOfItemsFollowers();

    void getFollowers(long userId);
    void getFollowing(long userId);

    void unfollow(long baseMapUser);
    void getNewUserToFollow(long userId);

    /**
     * Check these before requesting a page, so a request does not start while one is running or
     * after the last page.
     */
    boolean isLoading();
    boolean hasMorePages();

  }
}
