/*
 * Follows or unfollows a list of users in one request each, and loads the current followings for a
 * setup view. Each call starts one data model request on the io scheduler and delivers to the view
 * on the main thread. Its Disposable goes into a shared CompositeDisposable that unsubscribe
 * clears. Nothing guards the calls, so several can run at once, and their callbacks arrive in the
 * order the requests finish.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.contracts.FollowAndUnfollowAllContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class JournalSetupWhoToFollowFragmentPresenter implements
        FollowAndUnfollowAllContract.Presenter {
    private final BasemapDataModel mBasemapDataModel;
    private final CompositeDisposable mCompositeDisposable;
    private FollowAndUnfollowAllContract.View mView;

    public JournalSetupWhoToFollowFragmentPresenter(BasemapDataModel basemapDataModel
            , FollowAndUnfollowAllContract.View view) {
        mBasemapDataModel = basemapDataModel;
        mCompositeDisposable = new CompositeDisposable();
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // No data is loaded automatically here
    }


    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Executes the 'Follow Multiple People' network call.
     **/
    @Override
    public void getFollowAll(List<Long> remoteIds) {
        // The whole id list goes into one request, so one success callback covers every id, and a
        // failure reports a single network error.
        mCompositeDisposable.add(mBasemapDataModel.followMultiple(remoteIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onFollowAllSuccess(),
                        e -> mView.onNetworkError(e))
        );
    }

    /**
     * Executes the un-follow many network call.
     **/
    @Override
    public void getUnfollowAll(List<Long> remoteIds) {
        // Works the same way as getFollowAll: one request for the whole list and a single callback
        // for the result.
        mCompositeDisposable.add(mBasemapDataModel.unfollowMultiple(remoteIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onUnfollowAllSuccess(),
                        e -> mView.onNetworkError(e))
        );
    }

    @Override
    public void getFollowing() {
        // Calls the data model's getFollowing with no user id or cursor and passes only the
        // returned following list to the view.
        mCompositeDisposable.add(mBasemapDataModel.getFollowing()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(whoIAmFollowing -> {
                            mView.setFollowing(whoIAmFollowing.getFollowing());
                        },
                        e -> mView.onNetworkError(e))
        );
    }

}
