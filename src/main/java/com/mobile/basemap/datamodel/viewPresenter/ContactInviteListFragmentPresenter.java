/*
 * Presenter for the contact invite list, built on the same following contract, in which only
 * follow and unfollow do work. Each one calls the data model on the io scheduler and reports the
 * returned user, or the error, to the view on the main thread. Their disposables collect in one
 * CompositeDisposable that unsubscribe() clears, so results stop reaching the view once the screen
 * calls it. The other methods are empty, and hasMorePages and isLoading always report false.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ContactInviteListFragmentPresenter implements WhoIAmFollowingContract.Presenter
{
    private final BasemapDataModel mBasemapDataModel;

    private final CompositeDisposable mCompositeDisposable;

    private WhoIAmFollowingContract.View mView;

    public ContactInviteListFragmentPresenter(BasemapDataModel basemapDataModel, WhoIAmFollowingContract.View mView)
    {

        mBasemapDataModel = basemapDataModel;

        mCompositeDisposable = new CompositeDisposable();

        this.mView = mView;
        mView.setPresenter(this);

    }

    @Override
    public void subscribe()
    {

    }

    @Override
    public void unsubscribe()
    {
        // Clearing rather than disposing lets this same presenter start new follow or unfollow
        // requests afterward.
        mCompositeDisposable.clear();
    }

    @Override
    public void getFollowers(long userId)
    {

    }

    @Override
    public void getFollowing(long userId)
    {

    }

    @Override
    public void unfollow(long userId)
    {
        // The user emitted by unfollow() goes to onUnfollowSuccess; getNewUserToFollow below
        // mirrors this with follow() and onFollowSuccess.
        mCompositeDisposable.add(mBasemapDataModel.unfollow(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(user -> mView.onUnfollowSuccess(user), e -> mView.onNetworkError(e)));
    }

    @Override
    public void getNewUserToFollow(long userId)
    {
        mCompositeDisposable.add(mBasemapDataModel.follow(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(user -> mView.onFollowSuccess(user), e -> mView.onNetworkError(e)));
    }

    @Override
    public void loadLatestFollowers()
    {

    }

    @Override
    public boolean hasMorePages()
    {
        return false;
    }

    @Override
    public void loadNextPageOfItemsFollowers()
    {

    }

    @Override
    public void loadLatestFollowings()
    {

    }

    @Override
    public void loadNextPageOfItemsFollowing()
    {

    }

    @Override
    public boolean isLoading()
    {
        return false;
    }
}
