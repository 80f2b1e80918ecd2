/*
 * Loads one user's followings or followers for a list view, using cursor paging. getFollowing or
 * getFollowers starts a list and stores the user id, the before and after cursors and the has-more
 * flag. The loadLatest methods then fetch items above the before cursor, and the loadNext methods
 * fetch the page after the after cursor. All six loaders share one in-progress flag, so a call
 * made while another load runs is dropped, not queued. Requests run on the io scheduler, report on
 * the Android main thread, and sit in one CompositeDisposable that unsubscribe clears.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.CursorPosition;
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract;
import com.mobile.basemap.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class FriendsListFragmentPresenter implements
        WhoIAmFollowingContract.Presenter {
    private final BasemapDataModel mBasemapDataModel;
    /**
     * Holds every request started here so unsubscribe can dispose them together; clear leaves the
     * container usable, so loads can start again afterwards.
     */
    private final CompositeDisposable mCompositeDisposable;
    private WhoIAmFollowingContract.View mView;
    /**
     * Set before a guarded request starts and cleared in both its success and error callbacks on
     * the main thread, or by unsubscribe. While it is true, the guarded load methods return without
     * doing anything.
     */
    private boolean queryInProgress;
    /**
     * Copied from the last initial or next-page response and returned by hasMorePages; the
     * latest-items queries leave it unchanged.
     */
    private boolean mHasAfter;
    /**
     * Before cursor from the last initial or latest-items response, passed to the top queries.
     */
    private CursorPosition mTopCursor;
    /**
     * After cursor from the last initial or next-page response, passed to the next-page queries.
     * Both cursors stay null until a first load succeeds, and following and follower loads write
     * the same pair.
     */
    private CursorPosition mAfterCursor;
    /**
     * Holds the argument of the last getFollowing or getFollowers call that started a request. It
     * is 0 until one of them runs, and the cursor queries reuse it.
     */
    private long mUserId = 0;

    public FriendsListFragmentPresenter(BasemapDataModel basemapDataModel
            , WhoIAmFollowingContract.View view) {
        mBasemapDataModel = basemapDataModel;
        mCompositeDisposable = new CompositeDisposable();
        mView = view;
        mView.setPresenter(this);
    }


    @Override
    public void subscribe() {
        // Calls getFollowing(0), which also sets mUserId to 0, so later cursor queries send 0
        // until getFollowing or getFollowers runs with another value.
        getFollowing(0);
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
        // A disposed request never reaches its callbacks, so without this reset the flag would
        // stay true and every guarded load would be skipped from then on.
        queryInProgress = false;
    }

    /**
     * Executes the 'Who I am Following' network call for the given user;
     * does nothing while another query is in progress.
     */
    @Override
    public void getFollowing(long page) {
        // Stored only when the request starts, so the id stays matched with the cursors that
        // later cursor queries use.
        if (!queryInProgress) {
            queryInProgress = true;
            mUserId = page;
            // subscribeOn moves the data model's work to the io scheduler, and observeOn delivers
            // both callbacks on the main thread, where the other methods read the flag and the
            // cursors.
            mCompositeDisposable.add(mBasemapDataModel.getFollowing(page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(whoIAmFollowing -> {
                                // All three paging values are replaced, so a fresh load drops the
                                // cursors left by any earlier list.
                                mTopCursor = whoIAmFollowing.getBeforeCursor();
                                mHasAfter = whoIAmFollowing.getHasAfter();
                                mAfterCursor = whoIAmFollowing.getAfterCursor();
                                mView.setFollowing(whoIAmFollowing.getFollowing(), mHasAfter);
                                queryInProgress = false;
                            },
                            e -> {
                                // An error leaves the cursors and mHasAfter as they were, so a
                                // repeated cursor query asks for the same position again.
                                LogUtil.e(e.getMessage());
                                mView.onNetworkError(e);
                                queryInProgress = false;
                            })
            );
        }
    }

    @Override
    public void loadLatestFollowings() {
        if (!queryInProgress) {
            queryInProgress = true;
            // Uses the stored user id and top cursor, so it continues whichever list getFollowing
            // or getFollowers last loaded.
            mCompositeDisposable.add(mBasemapDataModel.getTopFollowing(mUserId, mTopCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(whoIAmFollowing -> {
                                // Only the top cursor moves, so paging down still continues from
                                // the same after cursor.
                                mTopCursor = whoIAmFollowing.getBeforeCursor();
                                mView.newFollowingsLoaded(whoIAmFollowing.getFollowing());
                                queryInProgress = false;
                            },
                            e -> {
                                LogUtil.e(e.getMessage());
                                mView.onNetworkError(e);
                                queryInProgress = false;
                            })
            );
        }
    }

    @Override
    public void loadNextPageOfItemsFollowing() {
        if (!queryInProgress) {
            queryInProgress = true;
            // Reads mAfterCursor when called, so each success that advances it makes the next call
            // fetch the page after that.
            mCompositeDisposable.add(mBasemapDataModel.getNextFollowing(mUserId, mAfterCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(whoIAmFollowing -> {
                                // mTopCursor is left alone, so loadLatestFollowings still asks for
                                // items above the first page.
                                mHasAfter = whoIAmFollowing.getHasAfter();
                                mAfterCursor = whoIAmFollowing.getAfterCursor();
                                mView.onNextFollowingsLoaded(whoIAmFollowing.getFollowing(), mHasAfter);
                                queryInProgress = false;
                            },
                            e -> {
                                LogUtil.e(e.getMessage());
                                mView.onNetworkError(e);
                                queryInProgress = false;
                            })
            );
        }
    }

    @Override
    public void getFollowers(long page) {
        if (queryInProgress) {
            return;
        }
        queryInProgress = true;
        mUserId = page;
        // This request is skipped while another query is in progress, and it sets the flag
        // before it starts. Its callbacks clear the flag.
        mCompositeDisposable.add(mBasemapDataModel.getFollowers(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(whoFollowsMe -> {
                            // getFollowing writes these same cursor fields, so whichever of the
                            // two succeeded last decides where the cursor queries continue from.
                            mTopCursor = whoFollowsMe.getBeforeCursor();
                            mHasAfter = whoFollowsMe.getHasAfter();
                            mAfterCursor = whoFollowsMe.getAfterCursor();
                            mView.setFollowers(whoFollowsMe.getFollowers(), mHasAfter);
                            queryInProgress = false;
                        },
                        e -> {
                            LogUtil.e(e.getMessage());
                            mView.onNetworkError(e);
                            queryInProgress = false;
                        })
        );
    }

    @Override
    public void loadLatestFollowers() {
        if (!queryInProgress) {
            queryInProgress = true;
            mCompositeDisposable.add(mBasemapDataModel.getTopFollowers(mUserId, mTopCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(whoFollowsMe -> {
                                mTopCursor = whoFollowsMe.getBeforeCursor();
                                mView.newFollowersLoaded(whoFollowsMe.getFollowers());
                                queryInProgress = false;
                            },
                            e -> {
                                LogUtil.e(e.getMessage());
                                mView.onNetworkError(e);
                                queryInProgress = false;
                            })
            );
        }
    }

    @Override
    public void loadNextPageOfItemsFollowers() {
        if (!queryInProgress) {
            queryInProgress = true;
            mCompositeDisposable.add(mBasemapDataModel.getNextFollowers(mUserId, mAfterCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(whoFollowsMe -> {
                                mHasAfter = whoFollowsMe.getHasAfter();
                                mAfterCursor = whoFollowsMe.getAfterCursor();
                                mView.onNextFollowersLoaded(whoFollowsMe.getFollowers(), mHasAfter);
                                queryInProgress = false;
                            },
                            e -> {
                                LogUtil.e(e.getMessage());
                                mView.onNetworkError(e);
                                queryInProgress = false;
                            })
            );
        }
    }

    @Override
    public void getNewUserToFollow(long remoteUserId) {
    }

    @Override
    public void unfollow(long remoteUserId) {
    }

    @Override
    public boolean isLoading() {
        return queryInProgress;
    }

    @Override
    public boolean hasMorePages() {
        // False until an initial or next-page load succeeds, since a boolean field starts false.
        return mHasAfter;
    }

}
