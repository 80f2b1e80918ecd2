/*
 * Presenter for the activity-log container screen. It asks the data model for elevation and to
 * follow, unfollow, block or unblock a user, runs each request on the RxJava io scheduler, and
 * passes the result to the view on the Android main thread. Every request's disposable goes into
 * one CompositeDisposable, which unsubscribe() clears, so the screen should call unsubscribe()
 * when it goes away to keep callbacks off a dead view. The constructor registers this presenter
 * with the view.
 */
package com.mobile.basemap.datamodel.viewPresenter;

import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContainerContract;
import com.mobile.basemap.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ActivityLogContainerPresenter implements ActivityLogContainerContract.Presenter
{
    private final BasemapDataModel mDataRepository;

    private final ActivityLogContainerContract.View mView;

    /**
     * Holds the disposable of every in-flight request; clear() disposes them all but leaves the
     * container open for later requests.
     */
    private final CompositeDisposable mCompositeDisposable;

    public ActivityLogContainerPresenter(
            BasemapDataModel dataRepository, ActivityLogContainerContract.View view,
            Object fragment
    )
    {
        this.mDataRepository = dataRepository;

        this.mView = view;
        mCompositeDisposable = new CompositeDisposable();
        // Called last, so the fields the view can reach through the presenter are already set.
        mView.setPresenter(this);
    }

    @Override
    public BasemapDataModel getDataModel()
    {
        return mDataRepository;
    }

    @Override
    public void subscribe()
    {

    }

    @Override
    public void unsubscribe()
    {
        // Disposes all pending requests so none of their callbacks fire afterward; requests
        // started later are still tracked because clear(), unlike dispose(), keeps the container
        // usable.
        mCompositeDisposable.clear();
    }


    @Override
    public void loadElevation(double latitude, double longitude){

        // A full Observer is used here instead of lambdas so that onSubscribe can add the
        // Disposable to the composite.
        mDataRepository.getElevation(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Integer integer) {

                        mView.onLocationLoaded(integer);

                    }

                    @Override
                    public void onError(Throwable t) {
                        // Failures are only logged; unlike the follow and block calls, the view
                        // gets no onNetworkError here.
                        LogUtil.e(t.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void unFollow(long userId)
    {
        // The response body is ignored; reaching the success callback is the only signal the view
        // gets.
        mCompositeDisposable.add(mDataRepository.unfollowUnparsed(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        body -> mView.onUserUnFollowSuccess(),
                        e -> mView.onNetworkError(e))
        );
    }

    @Override
    public void follow(long userId)
    {
        mCompositeDisposable.add(mDataRepository.followUnparsed(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        body -> mView.onUserFollowSuccessfull(),
                        e -> mView.onNetworkError(e))
        );
    }

    @Override
    public void blockUser(long userId)
    {
        mCompositeDisposable.add(mDataRepository.blockUser(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(body -> mView.onBlockSuccessful(), e -> mView.onNetworkError(e)));
    }

    @Override
    public void unBlockUser(long userId)
    {
        mCompositeDisposable.add(mDataRepository.unblockUser(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(body -> mView.onUnblockSuccess(), e -> mView.onNetworkError(e)));
    }

}
