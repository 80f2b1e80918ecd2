/*
 * Loads activity and follow data for a view and sends results to it. Each network-backed call
 * subscribes to a BasemapDataModel stream on the io scheduler and delivers the result on the
 * Android main thread, either through a view setter or through onNetworkError. All of these
 * subscriptions are held in one CompositeDisposable: subscribe() starts the activity-list load,
 * and unsubscribe() cancels whatever is still pending. Current-activity, privacy, log and
 * server-object calls go straight to the repository on the caller's thread. The user checks read
 * the repository's stored profile each time they run.
 */
package com.mobile.basemap.datamodel.viewPresenter.LayersPresenter;

import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.datamodel.BasemapActivity;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

public class BaseMapActivitiesPresenter implements BasemapActivitiesPresenterContract.Presenter {

    /**
     * Holds every pending request so that unsubscribe() can cancel them together, including the
     * nested unfollow request started inside changeFollowingAcitivites.
     */
    protected final CompositeDisposable mCompositeDisposable;
    private final BasemapDataModel mDataRepository;
    private BasemapActivitiesPresenterContract.View mView;

    public BaseMapActivitiesPresenter(BasemapDataModel dataRepository,
                                      BasemapActivitiesPresenterContract.View trailDetailsView
    ) {
        mDataRepository = dataRepository;
        mView = trailDetailsView;
        // The presenter registers itself with the view during construction, so the view can call
        // back into it before any request starts; mCompositeDisposable is assigned only after this
        // line.
        trailDetailsView.setPresenter(this);
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void getJournalSetupComplete(int privacyId, String id) {
        // On success the response value is dropped and the view only learns that setup finished;
        // any failure goes to onNetworkError.
        mCompositeDisposable.add(mDataRepository.createSettings(privacyId, id)
                                         .subscribeOn(Schedulers.io())
                                         .observeOn(AndroidSchedulers.mainThread())
                                         .subscribe((response) -> {
                        mView.setJournalSetupComplete();
                    }, error -> {
                        mView.onNetworkError((Throwable) error);
                    })
        );
    }

    @Override
    public void getActivities() {
        mCompositeDisposable.add(
                mDataRepository.getActivities().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((activities) -> {
                                       mView.setActivities(activities);
                                       // Runs after the view has taken the list, so this console
                                       // line appears only for successful loads.
                                       System.out.println("Activities retrieved: ");
                                   }, (error) -> {
                                       System.out.println("error Activities retrieved: ");
                                       mView.onNetworkError(error);
                                   }));



    }

    /**
     * A null userId counts as the current user. Otherwise the id must equal the stored profile's
     * id, so with no stored profile the result is false; for example, "42" against a profile with
     * id "42" gives true, and against no profile gives false.
     */
    @Override
    public boolean isCurrentUser(String userId) {
        UserProfile userProfile = getDataRepository().getProfile();
        return userId == null || (userProfile != null && userId.equals(userProfile.getId()));
    }

    /**
     * A user is treated as anonymous when no profile is stored or when either name is missing; a
     * profile with a first name but a null last name still returns true.
     */
    @Override
    public boolean isAnonymousUser() {
        UserProfile userProfile = getDataRepository().getProfile();
        if (userProfile == null) {
            return true;
        }
        if (userProfile.getLastName() == null || userProfile.getFirstName() == null) {
            return true;
        }
        return false;
    }

    @Override
    public void getActivitiesIAmFollowing() {
        mCompositeDisposable.add(
                mDataRepository.getActivitiesIAmFollowing().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((activities) -> {
                            mView.setActivitiesIAmFollowing(activities);
                        }, (error) -> {
                                       error.getMessage();
                                       mView.onNetworkError(error);
                                   }));
    }

    @Override
    public void followActivity(long activityId) {
        mCompositeDisposable.add(
                mDataRepository.followActivity(activityId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((activities) -> {
                            mView.setFollowActivity(activities);
                        }, (error) -> {
                            mView.onNetworkError(error);

                        }));
    }

    @Override
    public void unfollowActivity(long activityId) {
        mCompositeDisposable.add(
                mDataRepository.unfollowActivity(activityId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((activities) -> {
                            mView.setUnfollowActivity(activities);
                        }, (error) -> {
                            mView.onNetworkError(error);
                        }));
    }

    /**
     * The success value is ignored, so the view hears back only when the request fails; the next
     * method handles completion for both lists.
     */
    @Override
    public void followMultipleActivities(List<Integer> followedActivies) {
        mCompositeDisposable.add(
                mDataRepository.followMultipleActivities(followedActivies).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((activities) -> {
                        }, (error) -> {
                            mView.onNetworkError(error);

                        }));
    }

    @Override
    public void unfollowMultipleActivities(List<Integer> followedActivies) {
        mCompositeDisposable.add(
                mDataRepository.unfollowMultipleActivities(followedActivies).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((activities) -> {
                        }, (error) -> {
                            mView.onNetworkError(error);
                        }));
    }

    /**
     * The two requests run one after the other: unfollowing starts only after the follow request
     * succeeds. If following fails, the unfollow list is never sent and the view gets a single
     * onNetworkError.
     */
    @Override
    public void changeFollowingAcitivites(List<Integer> followedActivies, List<Integer> unfollowedActivies) {
        mCompositeDisposable
                .add(mDataRepository.followMultipleActivities(followedActivies)
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe((followed) -> {
                                            // The inner subscription is added to the same
                                            // composite from inside the outer callback, so
                                            // unsubscribe() also cancels it if it is still
                                            // pending.
                                            mCompositeDisposable.add(mDataRepository.unfollowMultipleActivities(unfollowedActivies)
                                                                             .subscribeOn(Schedulers.io())
                                                                             .observeOn(AndroidSchedulers.mainThread())
                                                                             .subscribe((unfollowed) -> {
                                                                                            // This is the only completion signal, and it fires
                                                                                            // only after both requests have succeeded.
                                                                                            mView.onFollowActivitiesChangeFinished();
                                                                                        }, error -> {
                                                                                            mView.onNetworkError(error);
                                                                                        }));
                                        }, error -> {
                                            mView.onNetworkError(error);
                                        }));

    }

    @Override
    public BasemapActivity getActivity(int activityId) {
        return mDataRepository.getActivityById(activityId);
    }

    @Override
    public void setCurrentActivityId(int activityId) {
        mDataRepository.setCurrentActivityId(activityId);
    }

    @Override
    public int getCurrentActivityId() {
        return mDataRepository.getCurrentActivityId();
    }

    @Override
    public void updateServerObject(IServerObject updateObject) {
        mDataRepository.updateServerObject(updateObject);
    }

    /**
     * Returns the repository's long result unchanged and makes no view callback.
     */
    @Override
    public long createLog(IBasemapObject basemapObject, ImageModel imageModel, Date imageDate) {
        return mDataRepository.createLog(basemapObject, imageModel, imageDate);

    }

    @Override
    public void upsertServerObject(IServerObject updateObject) {
        mDataRepository.updateServerObject(updateObject);
    }

    @Override
    public void setCurrentPrivacy(int privacyId) {
        mDataRepository.setCurrentPrivacyId(privacyId);
    }

    @Override
    public int getCurrentPrivacyId() {
        return mDataRepository.getCurrentPrivacyId();
    }

    @Override
    public void loadElevation(double latitude, double longitude) {

    }

    @Override
    public void getWeather(double latitude, double longitude, String locationName) {

    }



    /**
     * Starting the presenter only fetches the activity list; the other loads wait until the view
     * asks for them.
     */
    @Override
    public void subscribe() {
        getActivities();
    }

    @Override
    public void unsubscribe() {
        // clear() disposes the pending requests but leaves the composite usable, so a later
        // subscribe() can add new requests.
        mCompositeDisposable.clear();
    }

    /**
     * isCurrentUser and isAnonymousUser read the profile through this accessor instead of through
     * the field.
     */
    protected BasemapDataModel getDataRepository() {
        return mDataRepository;
    }
}
