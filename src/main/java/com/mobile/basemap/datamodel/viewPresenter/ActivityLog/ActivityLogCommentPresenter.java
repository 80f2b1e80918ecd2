/*
 * Drives the comment list for one activity log. It fetches the first page, newer comments and
 * older pages from the data repository on an IO thread, hands each result to the view on the main
 * thread, and keeps the paging cursors between calls. One queryInProgress flag guards all three
 * list loads, so a call made while another is pending is dropped, not queued. subscribe starts the
 * first page and the state lookup, and unsubscribe disposes every pending subscription. Edits and
 * deletions go through the data model and report back through onUpdatePostSuccess,
 * onDelePostSuccess or onNetworkActionError.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import android.net.Uri;

import com.mobile.basemap.DataSynchronization.BaseMapContract;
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

public class ActivityLogCommentPresenter extends BaseMapActivitiesPresenter implements ActivityLogCommentContract.Presenter {
    private final ActivityLogCommentContract.View mView;
    /**
     * Cursor for the next older page; set by the first-page load and advanced by each
     * loadNextPageOfItems response.
     */
    private String mAfterCursor;
    /**
     * Cursor above the newest loaded comment; loadLatestComments sends it and replaces it with the
     * response's before cursor.
     */
    private String mTopCursor;
    /**
     * Whether the last first-page or next-page response reported more results after mAfterCursor;
     * returned by hasMorePages.
     */
    private boolean mHasAfter;
    /**
     * Shared busy flag for the three list loads; every success and error handler resets it, and so
     * does unsubscribe, so a disposed load cannot leave it stuck.
     */
    private boolean queryInProgress;
    /**
     * Stays null until loadStates succeeds; until then getStateById returns null.
     */
    private HashMap<Integer, State> mStateMap;
    /**
     * Id last passed to loadActivityLogComments; loadNextPageOfItems pages with this value, while
     * loadLatestComments uses mActivityLogId.
     */
    private int activityLogId;
    /**
     * Id given to the constructor; subscribe and loadActivityLogs load comments for it.
     */
    private int mActivityLogId;

    public ActivityLogCommentPresenter(BasemapDataModel basemapDataModel, ActivityLogCommentContract.View view, int activityLogId) {
        super(basemapDataModel, view);
        mActivityLogId = activityLogId;
        mView = view;
        // Registers on the view here, but no data is requested until subscribe runs.
        view.setPresenter(this);
    }

    @Override
    public void subscribe() {
        super.subscribe();
        loadActivityLogComments(mActivityLogId);
        // Both loads run at once and independently, so comments can arrive before mStateMap is
        // filled.
        loadStates();
    }

    private void loadStates() {
        // The emitted value is not used; on success the map is read back from the repository with
        // getStatesMap.
        Disposable disposable = (getDataRepository().getStates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            mStateMap = getDataRepository().getStatesMap();
                        },
                        error -> {
                            mView.onNetworkError(error);
                        }
                )
        );
        // Added to the composite so that unsubscribe cancels a lookup still in flight.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadActivityLogs() {
        loadActivityLogComments(mActivityLogId);
    }

    private void loadActivityLogComments(int activityLogId) {
        // Stored even when the load below is skipped, so the next page request uses this id.
        this.activityLogId = activityLogId;

        // While any list load is pending, the call does nothing and the view receives no callback.
        if (!queryInProgress) {
            queryInProgress = true;
            Disposable disposable = (getDataRepository().getComments(activityLogId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                // A fresh first page resets all three paging values, discarding
                                // cursors from pages loaded before.
                                mTopCursor = response.getBeforeCursor();
                                mHasAfter = response.getHasAfter();
                                mAfterCursor = response.getAfterCursor();
                                mView.initActivityLogComments(response.getResults(), mHasAfter);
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

    @Override
    public void loadLatestComments() {
        if (!queryInProgress) {
            queryInProgress = true;
            Disposable disposable = (getDataRepository().getTopComments(mActivityLogId, mTopCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                // Only the top cursor moves; mHasAfter and mAfterCursor keep
                                // describing the older end of the list.
                                mTopCursor = response.getBeforeCursor();
                                mView.newCommentsLoaded(response.getResults());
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
            // mHasAfter is not checked here, so callers rely on hasMorePages to decide whether
            // another page exists.
            Disposable disposable = (getDataRepository().getNextComments(activityLogId, mAfterCursor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                mHasAfter = response.getHasAfter();
                                mAfterCursor = response.getAfterCursor();
                                mView.onNextCommentsLoaded(response.getResults(),mHasAfter);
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
    public void performLogLike(ActivityLog activityLog, boolean isLiked) {
        // Handed to the repository with no callback; this presenter tells the view nothing about
        // the result.
        getDataRepository().performLogLike(activityLog, isLiked);
    }

    @Override
    public ActivityLogLike getLocalLikeForActivity(ActivityLog activityLog) {
        return getDataRepository().getActivityLogLikeByActivityLog(activityLog);
    }

    @Override
    public void performComment(ActivityLog activityLog, String text) {
        getDataRepository().performComment(activityLog, text);
    }

    @Override
    public List<Comment> getAllLocalCommentsForActivity(ActivityLog activityLog) {
        return getDataRepository().getAllLocalCommentsByActivityLog(activityLog);
    }

    @Override
    public void deleteComment(long activityID, Comment comment) {
        // The server delete uses activityID only; the Comment argument matters afterwards, for its
        // local copy.
        mCompositeDisposable.add(getDataModel().deleteComment(activityID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // Remove the locally stored copy as well, if there is one
                            if (comment.getLocalId() > 0){
                                Uri commentUri =  BaseMapContract.Comment.INSTANCE.getDeleteUri(String.valueOf(comment.getLocalId()));
                                getDataModel().delete(commentUri);
                            }
                            // The view hears of success only after the local copy is removed.
                            mView.onDelePostSuccess();
                        },
                        error -> {
                            mView.onNetworkActionError(error);

                        }));
    }
    @Override
    public void updateComment(Comment comment, String message) {
        // The new text is written into the comment before the request because getUpdateBody is
        // built from the comment; prevComment lets the error handler undo it.
        String prevComment = comment.getComment();
        comment.setComment(message);
        mCompositeDisposable.add(getDataModel().updateComment(comment.getUpdateBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            mView.onUpdatePostSuccess();

                        },
                        error -> {
                            // Restore the previous text when the update fails
                            comment.setComment(prevComment);
                            mView.onNetworkActionError(error);

                        }));
    }

    @Override
    public List<Comment> getLocalCommentsForActivity(ActivityLog activityLog) {
        return getDataRepository().getLocalCommentsByActivityLog(activityLog);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // Disposing the pending loads means their handlers never run to reset queryInProgress, so
        // the flag is cleared here.
        mCompositeDisposable.clear();
        queryInProgress = false;
    }

    @Override
    public State getStateById(String id) {
        if (mStateMap == null) {
            return null;
        }
        // Integer.valueOf throws NumberFormatException for an id that is not a decimal integer; an
        // unknown id gives null.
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
    public BasemapDataModel getDataModel() {
        return getDataRepository();
    }

    @Override
    public UserProfile getLoggedInUserProfile() {
        return getDataRepository().getProfile();
    }



    @Override
    public void launchPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment) {
        mView.launchPersonalLogOptionsFragment(activityLog,comment);
    }

    @Override
    public void launchNonPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment) {
        mView.launchNonPersonalLogOptionsFragment(activityLog,comment);
    }

    @Override
    public void showMenuCommentFragment(ActivityLog activityLog, Comment comment) {
        // Comments written by the logged-in user open the personal options; all others open the
        // non-personal ones, both through the view.
        if(isCurrentUser(comment.getCommenterId())){
            launchPersonalLogOptionsFragment(activityLog,comment);
        }else{
            launchNonPersonalLogOptionsFragment(activityLog,comment);
        }
    }

}
