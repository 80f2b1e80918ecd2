/*
 * Unfollows a user and gives a friends view access to the data model and its real-time location
 * setting. unFollow sends its request on the io scheduler and reports success or a network error
 * to the view on the main thread. The request is held in a CompositeDisposable, so once
 * unsubscribe clears it, neither callback runs.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.contracts.FriendsPresenterContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class FriendsPresenter implements FriendsPresenterContract.Presenter {
    private final BasemapDataModel mDataModel;
    private final CompositeDisposable mCompositeDisposable;
    private FriendsPresenterContract.View mView;

    public FriendsPresenter(BasemapDataModel basemapDataModel
            , FriendsPresenterContract.View view) {
        mDataModel = basemapDataModel;
        mView = view;
        mView.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }



    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void unFollow(final BaseMapUser baseMapSimpleUser) {
        // Only the user's remote id is sent; the response body is ignored and the view just learns
        // that the call succeeded.
        mCompositeDisposable.add(mDataModel.unfollow(baseMapSimpleUser.getRemoteId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onUnfollowSuccess(),
                        e -> mView.onNetworkError(e))
        );
    }

    @Override
    public boolean isRealTimeLocationOn() {
        // Read straight from the data model on the calling thread, with no Rx request.
        return mDataModel.isRealTimeLocationOn();
    }

    @Override
    public BasemapDataModel getDataModel() {
        return mDataModel;
    }

}
