/*
 * Follows or unfollows a user and looks up the elevation of a coordinate for a location view. Each
 * method starts one data model request on the io scheduler. It then calls the view on the main
 * thread with the result or a network error, and keeps its Disposable in a CompositeDisposable
 * that unsubscribe clears. subscribe starts nothing, so no request runs until the view calls one
 * of these methods.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.contracts.LocationViewingContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class LocationViewingFragmentPresenter implements LocationViewingContract.Presenter {
    private final BasemapDataModel mBasemapDataModel;
    private final CompositeDisposable mCompositeDisposable;

    private LocationViewingContract.View mView;

    public LocationViewingFragmentPresenter(BasemapDataModel basemapDataModel
            , LocationViewingContract.View view) {
        mBasemapDataModel = basemapDataModel;
        mCompositeDisposable = new CompositeDisposable();
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void subscribe() {}


    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void getNewUserToFollow(long remoteUserId) {
        // The response body is not parsed or passed on; only completion reaches the view.
        mCompositeDisposable.add(mBasemapDataModel.followUnparsed(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onFollowSuccess(),
                        e -> mView.onNetworkError(e))
        );
    }

    @Override
    public void unfollow(long remoteUserId) {
        mCompositeDisposable.add(mBasemapDataModel.unfollowUnparsed(remoteUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> mView.onUnfollowSuccess(),
                        e -> mView.onNetworkError(e))
        );
    }

    @Override
    public void loadElevation(double latitude, double longitude) {
        // Latitude and longitude go to the data model unchanged, and the elevation it emits is
        // handed to onLocationLoaded as is.
        mCompositeDisposable.add(mBasemapDataModel.getElevation(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(elevation -> mView.onLocationLoaded(elevation),
                        e -> mView.onNetworkError(e))
        );
    }


}
