/*
 * Declares the view and presenter pair for a paged list of likes on one activity log. Like the
 * comment contract, it has a first page with a more-pages flag, newer likes added on top and
 * further pages below. The presenter also exposes locally stored likes and comments for an
 * activity.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract;

import java.util.List;

public class ActivityLogLikeContract {
    public interface View extends BasemapActivitiesPresenterContract.View {
        void initActivityLogLikes(List<ActivityLogLike> logs, boolean hasMore);
        void newLikesLoaded(List<ActivityLogLike> newLogs);
        void onNextLikesLoaded(List<ActivityLogLike> moreLogs,boolean hasMore);
    }
    public interface Presenter extends BasemapActivitiesPresenterContract.Presenter, ICommentsPresenter {
        void loadActivityLogs();
        void loadLatestLikes();
        void loadNextPageOfItems();
        boolean hasMorePages();
        boolean isLoading();
        void performLogLike(ActivityLog activityLog, boolean isLiked);
        ActivityLogLike getLocalLikeForActivity(ActivityLog activityLog);
        /**
         * Returns all locally stored likes for the log, while getLocalLikeForActivity returns a
         * single one.
         */
        List<ActivityLogLike> getLocalLikesForActivity(ActivityLog activityLog);
        List<Comment> getAllLocalCommentsForActivity(ActivityLog activityLog);

        BasemapDataModel getDataModel();
    }
}
