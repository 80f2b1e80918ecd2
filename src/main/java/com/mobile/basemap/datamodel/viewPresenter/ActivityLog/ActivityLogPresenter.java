/*
 * Drives the journal feed page: it loads a first page of activity logs for one user from the data
 * repository, merges in local logs that have not been uploaded yet, and hands the result to the
 * view. After that first page, it keeps two paging cursors so the view can fetch newer entries
 * from the top or older pages from the bottom. A single in-progress flag stops feed queries from
 * overlapping. A states map is fetched alongside the logs and serves later state lookups. Most
 * remaining methods forward menu and fragment requests to the view or to the repository.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves the Journal Feed page and manages its paging.
 */
public class ActivityLogPresenter extends BaseMapActivitiesPresenter implements ActivityLogContract.Presenter
{
    private final ActivityLogContract.View mView;
    /**
     * User id given at construction; subscribe() and loadActivityLogs() load the feed for this
     * user.
     */
    private String mUserId;
    /**
     * Cursor for the next older page; loadNextPageOfItems reads it and each page response replaces
     * it.
     */
    private String mAfterCursor;
    /**
     * Cursor for newer entries; the first page and each loadLatestActivityLogs response replace
     * it.
     */
    private String mTopCursor;
    /**
     * Whether the server reported more pages after the current one; hasMorePages() returns it.
     */
    private boolean mHasAfter;
    /**
     * Set while a feed query runs. loadActivityLog, loadLatestActivityLogs and loadNextPageOfItems
     * skip their request while it is set, and isLoading() exposes it to the view.
     */
    private boolean queryInProgress;
    private String mHasBefore;
    /**
     * Null until loadStates succeeds, so getStateById returns null before then.
     */
    private HashMap<Integer, State> mStateMap;
    /**
     * User whose pages loadNextPageOfItems requests. It is set by subscribe(cursor),
     * loadActivityLog and loadLatestActivityLogs, so next pages follow whichever user was loaded
     * last.
     */
    private String userId;

    public ActivityLogPresenter(BasemapDataModel dataModel
            , ActivityLogContract.View view, String userId)
    {
        super(dataModel, view);
        this.mUserId = userId;
        this.mView = view;
        view.setPresenter(this);
    }

    @Override
    public void subscribe(String cursor)
    {
        // A non-null cursor resumes paging from that position. Both cursors start at it and
        // mHasAfter is forced true, so the first call fetches the page after the cursor instead of
        // reloading from the top. A null cursor falls back to a full subscribe().
        if (cursor != null)
        {
            super.subscribe();
            this.userId = mUserId;
            mTopCursor = cursor;
            mAfterCursor = mTopCursor;
            mHasAfter = true;
            loadNextPageOfItems();
            loadStates();
        } else
        {
            subscribe();
        }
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
    public void subscribe()
    {
        super.subscribe();
        loadActivityLog(mUserId);
        loadStates();
    }

    private void loadStates()
    {
        // The emitted states are not used. On success the map is read from the repository, and on
        // failure the view receives the error.
        mCompositeDisposable.add(getDataRepository().getStates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(states -> {
                            mStateMap = getDataRepository().getStatesMap();
                        }
                        , error -> {
                            mView.onNetworkError(error);
                        }));

    }

    @Override
    public void loadActivityLogs()
    {
        loadActivityLog(mUserId);
    }

    private void loadActivityLog(String userId)
    {
        this.userId = userId;
        // When another feed query is running, the call is dropped, not queued.
        if (!queryInProgress)
        {
            queryInProgress = true;
            mCompositeDisposable.add(getDataRepository().getActivityLog(userId, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(logResponse -> {

                                // The before cursor becomes the top cursor for
                                // loadLatestActivityLogs, and the after cursor feeds
                                // loadNextPageOfItems.
                                mTopCursor = logResponse.getBeforeCursor();
                                mHasAfter = logResponse.getHasAfter();
                                mAfterCursor = logResponse.getAfterCursor();
                                for (ActivityLog entry : logResponse.getResults())
                                {
                                    // Each entry is passed to initLogLike before the view sees it.
                                    getDataRepository().initLogLike(entry);
                                }

                                // Runs only after the API page arrives, so local pending logs can
                                // be merged into that page before the view is initialised.
                                mCompositeDisposable.add(getDataRepository().getMyActivityLogs()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(pendingLogs -> {

                                            List<ActivityLog> apiResults =
                                                    logResponse.getResults();

                                            // Prepend local logs not yet uploaded, unless their visibility is 1
                                            for (ActivityLog pendingLog : pendingLogs)
                                            {
                                                if (pendingLog.getRemoteId() == 0 && pendingLog.getVisibilityId() != 1)
                                                {
                                                    // Inserting at index 0 inside the loop reverses
                                                    // their order: pending logs [A, B] followed by API
                                                    // results [X] become [B, A, X].
                                                    apiResults.add(0, pendingLog);
                                                }
                                            }

                                            // Pending logs go through filterLogs as well, so they
                                            // are dropped too if their type is -2.
                                            mView.initActivityLogs(filterLogs(apiResults), mHasAfter);

                                        }, pendingError -> {
                                            LogUtil.e(pendingError.getMessage());
                                            mView.onNetworkError(pendingError);
                                        }));

                                // The flag is cleared once the API page is handled, before the
                                // nested local-logs lookup has finished.
                                queryInProgress = false;
                            }
                            , error -> {
                                LogUtil.e(error.getMessage());
                                mView.onNetworkError(error);
                                queryInProgress = false;
                            }));
        }
    }


    /**
     * Returns a new list without entries whose log type is -2, keeping order; for example, types
     * [1, -2, 3] give [1, 3], and an empty list gives an empty list.
     */
    private List<ActivityLog> filterLogs(List<ActivityLog> logs)
    {
        List<ActivityLog> filteredLogs = new ArrayList<>();

        for (ActivityLog log : logs)
        {
            if (log.getLogType() != -2)
            {
                filteredLogs.add(log);
            }
        }
        return filteredLogs;
    }


    /**
     * Fetches entries newer than mTopCursor and moves only the top cursor. mAfterCursor and
     * mHasAfter stay untouched, so bottom paging is unaffected.
     */
    @Override
    public void loadLatestActivityLogs(String userId)
    {
        this.userId = userId;
        if (!queryInProgress)
        {
            queryInProgress = true;
            mCompositeDisposable.add(getDataRepository().getActivityLog(userId, mTopCursor, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(logResponse -> {

                                mTopCursor = logResponse.getBeforeCursor();
                                for (ActivityLog entry : logResponse.getResults())
                                {
                                    getDataRepository().initLogLike(entry);
                                }
                                // Unlike the first page, these results are not merged with pending
                                // local logs or filtered.
                                mView.newLogsLoaded(logResponse.getResults());
                                queryInProgress = false;
                            }
                            , error -> {
                                mView.onNetworkError(error);
                                queryInProgress = false;
                            }));
        }
    }

    @Override
    public void loadNextPageOfItems()
    {

        System.out.println("paging: loadNextPageOfItems");

        if (!queryInProgress)
        {
            queryInProgress = true;
            // Uses the stored userId and mAfterCursor, then replaces both paging values with the
            // ones from the response.
            mCompositeDisposable.add(getDataRepository().getNextActivityLog(userId, mAfterCursor, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(logResponse -> {
                                mHasAfter = logResponse.getHasAfter();
                                mAfterCursor = logResponse.getAfterCursor();
                                for (ActivityLog entry : logResponse.getResults())
                                {
                                    getDataRepository().initLogLike(entry);
                                }
                                mView.onNextActivityLogsLoaded(logResponse.getResults(), mHasAfter);
                                queryInProgress = false;
                            }
                            , error -> {
                                mView.onNetworkError(error);
                                queryInProgress = false;
                            }));
        }
    }

    @Override
    public void deleteActivityLog(long remoteId, ActivityLog activityLog)
    {
        // The local row is deleted only after the server confirms, using a content URI built from
        // the log's local id. A failure leaves local data unchanged and goes to
        // onNetworkActionError.
        getDataModel().deletePost(remoteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {


                    Uri uri = BaseMapContract.LogEntry.INSTANCE.getDeleteUri(String.valueOf(activityLog.getLocalId()));
                    getDataModel().delete(uri);

                    mView.onDeletePostSuccess();
                }, throwable -> {
                    mView.onNetworkActionError(throwable);
                });
    }

    @Override
    public void deleteComment(long remoteId, Comment comment)
    {
        getDataModel().deleteComment(remoteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {


                    // Comments with a local id of 0 or less have no local row to remove, so only
                    // the server copy is deleted.
                    if (comment.getLocalId() > 0)
                    {
                        Uri uri = BaseMapContract.Comment.INSTANCE.getDeleteUri(String.valueOf(comment.getLocalId()));
                        getDataModel().delete(uri);
                    }

                    // Comment deletion reports success through the same view callback as post
                    // deletion.
                    mView.onDeletePostSuccess();
                }, throwable -> {
                    mView.onNetworkActionError(throwable);
                });
    }

    @Override
    public boolean hasMorePages()
    {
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
    public void performLogLike(ActivityLog activityLog, boolean doLike)
    {
        getDataRepository().performLogLike(activityLog, doLike);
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
    public void unsubscribe()
    {
        super.unsubscribe();
        // Clearing disposes pending queries. Resetting the flag afterwards lets the next subscribe
        // load again, because a disposed query never reaches the code that would clear it.
        mCompositeDisposable.clear();
        queryInProgress = false;
    }

    @Override
    public BasemapDataModel getDataModel()
    {
        return getDataRepository();
    }

    /**
     * The feed page does not load follower counts, so this and the next two methods do nothing.
     */
    @Override
    public void getFollowers()
    {
    }


    @Override
    public void getFollowing()
    {
    }


    @Override
    public void getWeather(double latitude, double longitude, String date)
    {
    }

    @Override
    public State getStateById(String id)
    {
        // The id is parsed as an Integer key, so "12" looks up state 12; a non-numeric id throws
        // NumberFormatException.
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
    public boolean isFeedPage()
    {
        return true;
    }

    @Override
    public boolean isMyLogsPage()
    {
        return false;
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
    public void showMenuCommentFragment(ActivityLog activityLog, Comment comment)
    {
        // The inherited isCurrentUser check picks the menu: the logged-in user's own comments get
        // the personal options, all others get the non-personal ones.
        if (isCurrentUser(comment.getCommenterId()))
        {

            launchPersonalLogOptionsFragment(activityLog, comment);

        } else
        {

            launchNonPersonalLogOptionsFragment(activityLog, comment);
        }

    }

    @Override
    public void launchJournalSetupActivity()
    {
        mView.launchJournalSetupActivity();
    }

}
