/*
 * Declares the view callbacks and presenter operations for a paged list of comments on one
 * activity log. The presenter loads a first page, then newer comments above it and older pages
 * below it. Each batch reaches the view through its own callback. Liking, commenting, deleting and
 * editing go through the presenter, and the view answers with success or error callbacks.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract;

import java.util.List;

public class ActivityLogCommentContract {
    public interface View extends BasemapActivitiesPresenterContract.View {
        /**
         * Called with the first page; hasMore says whether loadNextPageOfItems can fetch an older
         * page.
         */
        void initActivityLogComments(List<Comment> logs, boolean hasMore);
        void newCommentsLoaded(List<Comment> newLogs);
        void onNextCommentsLoaded(List<Comment> moreLogs,boolean hasMore);

        void onDelePostSuccess();

        void onUpdatePostSuccess();

        void launchPersonalLogOptionsFragment(ActivityLog log, Comment comment);
        void launchNonPersonalLogOptionsFragment(ActivityLog log, Comment comment);


        /**
         * In the presenter, delete and update failures come here, while list-loading failures go
         * to onNetworkError.
         */
        void onNetworkActionError(Throwable e);
    }
    public interface Presenter extends BasemapActivitiesPresenterContract.Presenter, ICommentsPresenter{
        void loadActivityLogs();
        void loadLatestComments();
        void loadNextPageOfItems();
        boolean hasMorePages();
        boolean isLoading();
        void performLogLike(ActivityLog log, boolean isLiked);
        ActivityLogLike getLocalLikeForActivity(ActivityLog log);

        void performComment(ActivityLog activityLog, String text);

        List<Comment> getLocalCommentsForActivity(ActivityLog activityLog);

        List<Comment> getAllLocalCommentsForActivity(ActivityLog activityLog);
        void deleteComment(long activityLogID, Comment comment);

        void updateComment(Comment comment,String message);


        BasemapDataModel getDataModel();

    }
}
