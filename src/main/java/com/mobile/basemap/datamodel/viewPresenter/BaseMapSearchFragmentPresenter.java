/*
 * Presenter for the who-I-am-following contract in which only getNewUserToFollow does any work.
 * That method asks the data model to follow a user on the io scheduler and reports the returned
 * user, or the error, to the view on the main thread. The other contract methods have empty
 * bodies, and hasMorePages and isLoading always return false, so no paging is driven from here.
 * The constructor registers the presenter with the view.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class BaseMapSearchFragmentPresenter implements WhoIAmFollowingContract.Presenter
{
    private final BasemapDataModel mBasemapDataModel;

    private final CompositeDisposable mCompositeDisposable;

    private WhoIAmFollowingContract.View mView;

    public BaseMapSearchFragmentPresenter(BasemapDataModel basemapDataModel, WhoIAmFollowingContract.View mView)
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

    }

    @Override
    public void getNewUserToFollow(long userId)
    {
        // The user emitted by follow() goes to onFollowSuccess, and any error goes to
        // onNetworkError; the subscription's disposable is added to mCompositeDisposable.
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
