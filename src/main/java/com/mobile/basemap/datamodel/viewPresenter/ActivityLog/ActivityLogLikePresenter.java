/*
 * Drives the like list for one activity log the way the comment presenter drives comments. It
 * loads a first page, newer likes and older pages from the data repository on an IO thread and
 * hands each to the view on the main thread. Cursors and a shared queryInProgress flag live in
 * fields, so only one list load runs at a time and overlapping calls are dropped. subscribe starts
 * the like load and the state lookup, and unsubscribe disposes both. The comment-menu, weather and
 * option-launch methods have empty bodies here, and getDataModel returns null.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.State;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.viewPresenter.LayersPresenter.BaseMapActivitiesPresenter;
import com.mobile.basemap.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class ActivityLogLikePresenter extends BaseMapActivitiesPresenter implements ActivityLogLikeContract.Presenter {
    private final ActivityLogLikeContract.View mView;
    /**
     * Cursor for the next older page; set by the first-page load and advanced by each
     * loadNextPageOfItems response.
     */
    private String mAfterCursor;
    /**
     * Cursor above the newest loaded like; loadLatestLikes sends it and replaces it with the
     * response's before cursor.
     */
    private String mTopCursor;
    private boolean mHasAfter;
    /**
     * Shared by the three list loads and reset in each of their handlers and in unsubscribe; while
     * it is true, further load calls are ignored.
     */
    private boolean queryInProgress;
    /**
     * Stays null until loadStates succeeds, so getStateById returns null before then.
     */
    private HashMap<Integer, State> mStateMap;
    /**
     * Id last passed to loadActivityLogLikes, used by loadNextPageOfItems; loadLatestLikes uses
     * mActivityLogId instead.
     */
    private int activityLogId;
    private int mActivityLogId;

    public ActivityLogLikePresenter(BasemapDataModel basemapDataModel, ActivityLogLikeContract.View view, int activityLogId) {
        super(basemapDataModel, view);
        mActivityLogId = activityLogId;
        mView = view;
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        super.subscribe();
        loadActivityLogLikes(mActivityLogId);
        // States load in parallel with the likes, so likes may reach the view before any state can
        // be looked up.
        loadStates();
    }

    @Override
    public void loadActivityLogs() {
        loadActivityLogLikes(mActivityLogId);
    }

    private void loadActivityLogLikes(int activityLogId) {
        // Stored before the busy check, so even a skipped load changes the id used for paging.
        this.activityLogId = activityLogId;

        if (!queryInProgress) {
            queryInProgress = true;
            Disposable disposable = (getDataRepository().getLikes(activityLogId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                // A fresh first page replaces all three paging values, so older
                                // cursors from earlier pages are dropped.
                                mTopCursor = response.getBeforeCursor();
                                mHasAfter = response.getHasAfter();
                                mAfterCursor = response.getAfterCursor();
                                mView.initActivityLogLikes(response.getResults(), mHasAfter);
                                queryInProgress = false;
                            },
                            error -> {
                                LogUtil.e(error.getMessage());
                                mView.onNetworkError(error);
                                queryInProgress = false;


                            }
                    )
            );
            mCompositeDisposable.add(disposable);
        }
    }

    private void loadStates() {
        Disposable disposable = (getDataRepository().getStates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // The emitted value is ignored; the map is read from the repository
                            // after getStates completes.
                            mStateMap = getDataRepository().getStatesMap();
                        },
                        error -> {
                            mView.onNetworkError(error);
                        }
                )
        );
        // Kept in the composite so unsubscribe disposes a lookup still pending.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadLatestLikes() {
        if (!queryInProgress) {
            queryInProgress = true;
            Disposable disposable = (getDataRepository().getTopLikes(mActivityLogId, mTopCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                // Only the top cursor advances; the older end of the list keeps
                                // its cursor and more-pages flag.
                                mTopCursor = response.getBeforeCursor();
                                mView.newLikesLoaded(response.getResults());
                                queryInProgress = false;

                            },
                            error -> {
                                mView.onNetworkError(error);
                                queryInProgress = false;


                            }
                    )
            );
            mCompositeDisposable.add(disposable);
        }
    }

    @Override
    public void loadNextPageOfItems() {
        if (!queryInProgress) {
            queryInProgress = true;
            // mHasAfter is not consulted here; callers check hasMorePages before asking for
            // another page.
            Disposable disposable = (getDataRepository().getNextLikes(activityLogId, mAfterCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                mHasAfter = response.getHasAfter();
                                mAfterCursor = response.getAfterCursor();
                                mView.onNextLikesLoaded(response.getResults(),mHasAfter);
                                queryInProgress = false;

                            },
                            error -> {
                                mView.onNetworkError(error);
                                queryInProgress = false;


                            }
                    )
            );
            mCompositeDisposable.add(disposable);
        }
    }

    @Override
    public boolean hasMorePages() {
        return mHasAfter;
    }

    @Override
    public boolean isLoading() {
        return queryInProgress;
    }

    @Override
    public void performLogLike(ActivityLog activityLog, boolean isLoved) {
        // Passed to the repository with no callback, so the view is not told of the outcome here.
        getDataRepository().performLogLike(activityLog, isLoved);
    }

    @Override
    public ActivityLogLike getLocalLikeForActivity(ActivityLog activityLog) {
        return getDataRepository().getActivityLogLikeByActivityLog(activityLog);
    }

    @Override
    public List<ActivityLogLike> getLocalLikesForActivity(ActivityLog activityLog) {
        return getDataRepository().getActivityLogLikesByActivityLog(activityLog);
    }

    @Override
    public List<Comment> getAllLocalCommentsForActivity(ActivityLog activityLog) {
        return getDataRepository().getAllLocalCommentsByActivityLog(activityLog);
    }

    @Override
    public BasemapDataModel getDataModel() {
        return null;
    }

    @Override
    public void getWeather(double encodedLat, double encodedLon, String timestamp) {

    }


    @Override
    public void showMenuCommentFragment(ActivityLog activityLog, Comment comment) {

    }

    @Override
    public State getStateById(String id) {
        if (mStateMap == null) {
            return null;
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric id; an id missing from
        // the map returns null.
        return mStateMap.get(Integer.valueOf(id));
    }

    @Override
    public void setCurrentPrivacy(int id) {
        getDataRepository().setCurrentPrivacyId(id);
    }

    @Override
    public int getCurrentPrivacyId() {
        return getDataRepository().getCurrentPrivacyId();
    }

    @Override
    public UserProfile getLoggedInUserProfile() {
        return getDataRepository().getProfile();
    }


    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // Disposed loads never reach their handlers, so queryInProgress is reset here so that the
        // next subscribe can load again.
        mCompositeDisposable.clear();
        queryInProgress = false;
    }

    @Override
    public void launchNonPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment) {

    }

    @Override
    public void launchPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment) {

    }
}
