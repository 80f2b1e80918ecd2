/*
 * Runs the follow, unfollow, hide and show post or comment, and block and unblock actions chosen
 * from an options view. Each action starts one data model request on the io scheduler, ignores the
 * response body, and reports success or a network error to the view on the main thread. Each
 * action has its own success callback, so the view can tell which one finished. No flag guards
 * against repeated clicks, so the same action can be in flight more than once. isCurrentUser
 * compares an id with the profile held by the data model and sends no request.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.contracts.LogOptionsContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class LogOptionsPresenter implements LogOptionsContract.Presenter {
    private final BasemapDataModel mBasemapDataModel;
    private final CompositeDisposable mCompositeDisposable;
    private LogOptionsContract.View mView;

    public LogOptionsPresenter(BasemapDataModel basemapDataModel, LogOptionsContract.View view) {
        mBasemapDataModel = basemapDataModel;
        mCompositeDisposable = new CompositeDisposable();
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {}

    @Override
    public void unsubscribe() {
        // clear() only disposes requests held in the container. The action methods below add
        // theirs, so this call cancels any that are still running.
        mCompositeDisposable.clear();
    }

    @Override
    public void unfollowUserClick(final long remoteUserId) {
        // The returned Disposable is added to the container, so unsubscribe cancels this request
        // and the view is not called afterwards. Each of the actions below works the same way.
        mCompositeDisposable.add(mBasemapDataModel.unfollowUnparsed(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onUnfollowSuccess(),
                        e -> mView.onNetworkError(e)));
    }

    @Override
    public void followUserClick(final long remoteUserId) {
        // Uses followUnparsed, so as with unfollow only completion matters and nothing from the
        // response reaches the view.
        mCompositeDisposable.add(mBasemapDataModel.followUnparsed(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onFollowSuccess(),
                        e -> mView.onNetworkError(e)));
    }


    @Override
    public void hideThisPost(final long remoteUserId) {
        // The argument is passed to hidePost unchanged; showThisPost sends the same kind of id to
        // showPost.
        mCompositeDisposable.add(mBasemapDataModel.hidePost(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onHidePostSuccess(),
                        e -> mView.onNetworkError(e)));
    }

    @Override
    public void showThisPost(final long remoteUserId) {
        mCompositeDisposable.add(mBasemapDataModel.showPost(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onShowPostSuccess(),
                        e -> mView.onNetworkError(e)));
    }

    @Override
    public void hideThisComment(final long remoteUserId) {
        // Same pattern for comments: the id goes to hideComment, and success calls
        // onHideCommentSuccess, separate from the post callbacks.
        mCompositeDisposable.add(mBasemapDataModel.hideComment(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onHideCommentSuccess(),
                        e -> mView.onNetworkError(e)));
    }

    @Override
    public void showThisComment(final long remoteUserId) {
        mCompositeDisposable.add(mBasemapDataModel.showComment(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onShowCommentSuccess(),
                        e -> mView.onNetworkError(e)));
    }

    @Override
    public void blockThisUser(final long remoteUserId) {
        // A failure here reaches the same onNetworkError as every other action, so the view cannot
        // tell from the error alone which action failed.
        mCompositeDisposable.add(mBasemapDataModel.blockUser(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onBlockUserSuccess(),
                        e -> mView.onNetworkError(e)));
    }

    @Override
    public void unblockThisUser(final long remoteUserId) {
        mCompositeDisposable.add(mBasemapDataModel.unblockUser(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onUnblockUserSuccess(),
                        e -> mView.onNetworkError(e)));
    }

    @Override
    public boolean isCurrentUser(final String userId) {
        // A null id returns false without reading the profile. Otherwise String.equals compares it
        // with the profile's id, so every character and its case must match: "42" matches "42" but
        // not " 42".
        return userId != null && userId.equals(mBasemapDataModel.getProfile().getId());
    }

}
