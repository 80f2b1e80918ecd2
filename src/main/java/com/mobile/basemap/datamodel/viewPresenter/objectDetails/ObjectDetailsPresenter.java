/*
 * Serves an object-detail screen: it loads the activity list, elevation and weather for a location
 * from BasemapDataModel and passes the results to the view. The constructor links the presenter to
 * the view. The network calls run on the io scheduler and report on the main thread. Activity and
 * weather requests go into a CompositeDisposable that unsubscribe() clears. The elevation request
 * is subscribed through a plain Observer and is not added to that composite. The follow and
 * journal methods have empty bodies, and the two user checks return false; the remaining methods
 * pass through to the data model and getDataModel exposes it to callers.
 */
package com.mobile.basemap.datamodel.viewPresenter.objectDetails;

import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.datamodel.BasemapActivity;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ObjectDetailsPresenter implements ObjectDetailPresenterContract.Presenter {

    /**
     * Tracks the activity-list and weather requests; clear() in unsubscribe() cancels only what
     * was added here.
     */
    private final CompositeDisposable mCompositeDisposable;
    private final BasemapDataModel mDataModel;
    private ObjectDetailPresenterContract.View mView;


    public ObjectDetailsPresenter(BasemapDataModel dataModel,
                                    ObjectDetailPresenterContract.View view
                                    ) {
        mDataModel = dataModel;
        mView = view;
        view.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void getActivities() {
        mCompositeDisposable.add(
                mDataModel.getActivities().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((activities) -> {
                        mView.setActivities(activities);
                    }, (error) -> {
                                mView.onNetworkError(error);

                            }));
    }

    @Override
    public void loadElevation(double latitude, double longitude) {
        // onSubscribe ignores its Disposable, so this request is not tracked by
        // mCompositeDisposable, and an elevation that arrives after unsubscribe() is still passed
        // to onLocationLoaded.
        mDataModel.getElevation(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer elevation) {
                        // Each emitted value is forwarded as it arrives, so a stream that emits
                        // several elevations updates the view several times.
                        mView.onLocationLoaded(elevation);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged here; the view gets no onNetworkError for a
                        // failed elevation lookup.
                        LogUtil.e(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void getWeather(double latitude, double longitude, String locationName) {
        mCompositeDisposable
                .add(mDataModel.getWeatherAllForLocation(latitude, longitude, locationName)
                             .subscribeOn(Schedulers.io())
                             .timeout(10, TimeUnit.SECONDS)
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe((weatherObj) -> {
                                            mView.setWeather(weatherObj);
                                        },(error) -> {
                                                mView.onNetworkError(error);
                        }));
    }

    @Override
    public void getActivitiesIAmFollowing() {

    }

    @Override
    public void followActivity(long activityId) {

    }

    @Override
    public void unfollowActivity(long activityId) {

    }

    @Override
    public void changeFollowingAcitivites(List<Integer> followedActivies, List<Integer> unfollowedActivies) {

    }

    @Override
    public void getJournalSetupComplete(int privacyId, String id) {

    }

    /**
     * Answers false for every id, including null.
     */
    @Override
    public boolean isCurrentUser(String userId) {
        return false;
    }

    @Override
    public boolean isAnonymousUser() {
        return false;
    }

    @Override
    public BasemapActivity getActivity(int activityId) {
        return mDataModel.getActivityById(activityId);
    }

    @Override
    public void setCurrentActivityId(int activityId) {
        mDataModel.setCurrentActivityId(activityId);
    }

    @Override
    public int getCurrentActivityId() {
        return mDataModel.getCurrentActivityId();
    }

    @Override
    public void updateServerObject(IServerObject updateObject) {
        mDataModel.updateServerObject(updateObject);
    }

    @Override
    public long createLog(IBasemapObject basemapObject, ImageModel imageModel, Date imageDate) {
        return mDataModel.createLog(basemapObject, imageModel, imageDate);
    }

    /**
     * Delegates to the same data-model call as updateServerObject.
     */
    @Override
    public void upsertServerObject(IServerObject updateObject) {
        mDataModel.updateServerObject(updateObject);
    }


    @Override
    public void setCurrentPrivacy(int privacyId) {
        mDataModel.setCurrentPrivacyId(privacyId);
    }

    @Override
    public int getCurrentPrivacyId() {
        return mDataModel.getCurrentPrivacyId();
    }

    /**
     * Starting the presenter triggers only the activity-list load; elevation and weather run only
     * when called explicitly.
     */
    @Override
    public void subscribe() {
        getActivities();
    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void followMultipleActivities(List<Integer> followedActivies) {

    }

    @Override
    public void unfollowMultipleActivities(List<Integer> followedActivies) {

    }

    /**
     * Returns the same instance the presenter uses, so changes made through it, such as the
     * current activity or privacy id, are visible to this presenter.
     */
    @Override
    public BasemapDataModel getDataModel() {
        return mDataModel;
    }
}
