/*
 * Pairs a View and a Presenter for options on posts, comments and users. Each of the eight
 * Presenter actions has a matching View success callback, for example hideThisPost with
 * onHidePostSuccess and blockThisUser with onBlockUserSuccess. Posts, comments and users are
 * addressed by long ids.
 */
package com.mobile.basemap.datamodel.contracts;

import com.mobile.basemap.datamodel.viewPresenter.BasePresenter;
import com.mobile.basemap.datamodel.viewPresenter.BaseView;

public interface LogOptionsContract {
  interface View extends BaseView<LogOptionsContract.Presenter> {
    public void onBlockUserSuccess();
    void onFollowSuccess();
    void onHideCommentSuccess();
    void onHidePostSuccess();
    void onShowCommentSuccess();
    void onShowPostSuccess();
    void onUnblockUserSuccess();
    void onUnfollowSuccess();
  }

  interface Presenter extends BasePresenter {

    void hideThisPost(long postId);
    void showThisPost(long postId);
    void hideThisComment(long commentId);
    void showThisComment(long commentId);
    void followUserClick(long userId);
    void unfollowUserClick(long userId);
    void blockThisUser(long userId);
    void unblockThisUser(long userId);
    /**
     * Unlike the id-based actions above, this check takes a user name string.
     */
    boolean isCurrentUser(String userName);
  }
}
