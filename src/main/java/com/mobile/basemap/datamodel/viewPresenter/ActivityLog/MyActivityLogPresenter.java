/*
 * Drives the journal My Logs page from locally stored logs, not paged server results. On subscribe
 * it runs a repository query and, when the profile has a photo id, also loads the profile image.
 * It then gives the view the full local log list in one call. Paging methods answer with empty
 * lists, and mHasAfter is never assigned here, so hasMorePages() returns false. This page also
 * requests follower and following counts, and its deletions are tracked by the shared disposable
 * so unsubscribe cancels them.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import android.net.Uri;
import android.widget.ImageView;

import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.State;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.viewPresenter.LayersPresenter.BaseMapActivitiesPresenter;
import com.mobile.basemap.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves the Journal My Logs page from locally stored activity logs.
 */
public class MyActivityLogPresenter extends BaseMapActivitiesPresenter implements ActivityLogContract.Presenter
{
    private final ActivityLogContract.View mView;
    private String mAfterCursor;
    private String mTopCursor;
    private boolean mHasAfter;
    /**
     * Guards loadActivityLogs against overlapping runs; isLoading() exposes it.
     */
    private boolean queryInProgress;
    private String mHasBefore;
    private HashMap<Integer, State> mStateMap;
    /**
     * Not read or written by the methods in this class.
     */
    private ImageModel mUserProfileImage;

    public MyActivityLogPresenter(BasemapDataModel dataModel
            , ActivityLogContract.View view)
    {
        super(dataModel, view);
        this.mView = view;
        view.setPresenter(this);
    }

    /**
     * The cursor is ignored because this page does not page; every subscribe reloads everything.
     */
    @Override
    public void subscribe(String cursor)
    {
        subscribe();
    }

    @Override
    public void subscribe()
    {
        super.subscribe();
        loadActivityLogs();
        loadStates();
    }


    /**
     * Unlike the feed page, a states failure is not reported to the view. It is only logged.
     */
    private void loadStates()
    {
        mCompositeDisposable.add(getDataRepository().getStates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(states -> {
                            // As on the feed page, the emitted states are not used and the map is
                            // read back from the repository.
                            mStateMap = getDataRepository().getStatesMap();
                        }
                        , error -> {
                            LogUtil.e(error.getMessage());
                        }));

    }


    @Override
    public void loadActivityLogs()
    {
        if (!queryInProgress)
        {

            queryInProgress = true;
            // Its emission serves only as a completion signal. The list the view shows is read
            // from getLocalActivityLogs when the chain finishes.
            Observable<List<ActivityLog>> responseObservable = getDataRepository().getMyActivityLogs();

            if (getDataRepository().getProfile().getPhotoId() != null)
            {
                // A failed image load still shows the logs.
                responseObservable = responseObservable.flatMap(logs -> getDataRepository().loadUserProfileImage(getDataRepository().getProfile().getPhotoId())
                        .map(image -> logs).onErrorReturnItem(logs));
            }

            mCompositeDisposable.add(responseObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(logs -> {
                                // The view gets false for more pages, so it does not request
                                // further pages.
                                mView.initActivityLogs(getDataRepository().getLocalActivityLogs(), false);
                                queryInProgress = false;
                            }
                            , error -> {
                                // The view is not notified of a failure; clearing the flag lets a
                                // later call retry.
                                LogUtil.e(error.getMessage());
                                queryInProgress = false;
                            }));
        }
    }

    /**
     * The argument is ignored. An empty list answers the view's refresh request without running a
     * query.
     */
    @Override
    public void loadLatestActivityLogs(String date)
    {
        mView.newLogsLoaded(new ArrayList<>());
    }

    @Override
    public void loadNextPageOfItems()
    {
        // With no server paging on this page, a next-page request gets the same empty answer.
        mView.newLogsLoaded(new ArrayList<>());
    }

    @Override
    public boolean hasMorePages()
    {
        // Stays at its default of false because no method in this class assigns it.
        return mHasAfter;
    }

    @Override
    public boolean isLoading()
    {
        return queryInProgress;
    }

    @Override
    public UserProfile getLoggedInUserProfile()
    {
        return getDataRepository().getProfile();
    }

    @Override
    public ImageModel getUserProfileImage()
    {
        return getDataRepository().getUserProfileImage();
    }

    @Override
    public void unsubscribe()
    {
        super.unsubscribe();
        // Besides the loads, this also cancels pending follower, following and delete requests,
        // since those were added to the same disposable.
        mCompositeDisposable.clear();
        queryInProgress = false;
    }

    @Override
    public void getFollowers()
    {
        mCompositeDisposable.add(getDataRepository().getFollowers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(followers -> {
                            // Only the count from the response reaches the view; errors go to
                            // onNetworkError.
                            mView.receivedFollowersCount(followers.getFollowersCount());
                        }
                        , error -> {
                            mView.onNetworkError(error);
                        }));
    }

    @Override
    public void getFollowing()
    {
        mCompositeDisposable.add(getDataRepository().getFollowing()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(following -> {
                            mView.receivedFollowingCount(following.getFollowingCount());
                        }
                        , error -> {
                            mView.onNetworkError(error);
                        }));

    }

    @Override
    public State getStateById(String id)
    {
        // The id is parsed as an Integer key; a non-numeric id throws NumberFormatException, and
        // it returns null until states have loaded.
        return mStateMap != null ? mStateMap.get(Integer.valueOf(id)) : null;
    }


    @Override
    public void setCurrentPrivacy(int currentPrivacy)
    {
        getDataRepository().setCurrentPrivacyId(currentPrivacy);
    }

    @Override
    public int getCurrentPrivacyId()
    {
        return getDataRepository().getCurrentPrivacyId();
    }


    @Override
    public void performLogLike(ActivityLog activityLog, boolean doLike)
    {
        getDataRepository().performLogLike(activityLog, doLike);
    }

    @Override
    public ActivityLogLike getLocalLikeForActivity(ActivityLog activityLog)
    {
        return getDataRepository().getActivityLogLikeByActivityLog(activityLog);
    }


    @Override
    public List<Comment> getAllLocalCommentsForActivity(ActivityLog activityLog)
    {
        return getDataRepository().getAllLocalCommentsByActivityLog(activityLog);
    }


    @Override
    public void launchCommentFragment(ActivityLog activityLog)
    {
        mView.launchCommentFragment(activityLog);

    }

    @Override
    public void launchLikesFragment(ActivityLog activityLog)
    {
        mView.launchLikesFragment(activityLog);
    }

    @Override
    public BasemapDataModel getDataModel()
    {
        return getDataRepository();
    }

    @Override
    public void deleteActivityLog(long remoteId, ActivityLog activityLog)
    {
        // The local row is removed only after the server confirms deletion; the URI is built from
        // the log's local id.
        mCompositeDisposable.add(getDataModel().deletePost(remoteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {

                    Uri uri = BaseMapContract.LogEntry.INSTANCE.getDeleteUri(String.valueOf(activityLog.getLocalId()));
                    getDataModel().delete(uri);

                    mView.onDeletePostSuccess();
                }, throwable -> {
                    mView.onNetworkActionError(throwable);
                }));
    }

    @Override
    public void deleteComment(long remoteId, Comment comment)
    {
        mCompositeDisposable.add(getDataModel().deleteComment(remoteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {

                    // Only comments with a positive local id have a local row to delete; the rest
                    // are deleted from the server only.
                    if (comment.getLocalId() > 0)
                    {
                        Uri uri = BaseMapContract.Comment.INSTANCE.getDeleteUri(String.valueOf(comment.getLocalId()));
                        getDataModel().delete(uri);
                    }

                    mView.onDeletePostSuccess();
                }, throwable -> {
                    mView.onNetworkActionError(throwable);
                }));
    }


    @Override
    public boolean isAnonymousUser()
    {
        // This page does not treat the user as anonymous.
        return false;
    }

    @Override
    public boolean isFeedPage()
    {
        return false;
    }

    @Override
    public boolean isMyLogsPage()
    {
        return true;
    }


    @Override
    public void launchPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment)
    {
        mView.launchPersonalLogOptionsFragment(activityLog, comment);
    }


    @Override
    public void launchNonPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment)
    {
        mView.launchNonPersonalLogOptionsFragment(activityLog, comment);
    }


    @Override
    public void launchMarkerDetailsWithWeather(ActivityLog activityLog, boolean showWeather)
    {

        mView.launchMarkerDetailsWithWeather(activityLog, showWeather);

    }


    @Override
    public void launchPhotoDetailsWithWeather(ActivityLog activityLog, boolean showWeather)
    {
        mView.launchPhotoDetailsWithWeather(activityLog, showWeather);
    }


    @Override
    public void launchTrackDetailsWithWeather(ActivityLog activityLog, boolean showWeather)
    {
        mView.launchTrackDetailsWithWeather(activityLog, showWeather);
    }

    @Override
    public void launchPrivacySettingsFragment(int privacyId, ActivityLog activityLog, ImageView imageview, int menuID)
    {
        mView.launchPrivacySettingsFragment(privacyId, activityLog, imageview, menuID);
    }


    @Override
    public void launchPersonalLogOptionsFragment(ActivityLog activityLog)
    {
        mView.launchPersonalLogOptionsFragment(activityLog);
    }


    @Override
    public void launchNonPersonalLogOptionsFragment(ActivityLog activityLog)
    {
        mView.launchNonPersonalLogOptionsFragment(activityLog);
    }


    @Override
    public void showMenuCommentFragment(ActivityLog activityLog, Comment comment)
    {
        // The inherited isCurrentUser check sends the user's own comments to the personal menu and
        // all others to the non-personal menu.
        if (isCurrentUser(comment.getCommenterId()))
        {

            launchPersonalLogOptionsFragment(activityLog, comment);

        } else
        {

            launchNonPersonalLogOptionsFragment(activityLog, comment);
        }

    }

    /**
     * The My Logs page opens no journal setup screen, so this does nothing.
     */
    @Override
    public void launchJournalSetupActivity()
    {

    }

}
