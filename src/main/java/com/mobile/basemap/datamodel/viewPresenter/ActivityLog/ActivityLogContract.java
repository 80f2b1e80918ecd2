/*
 * Declares the view and presenter pair for a paged feed of activity logs. The presenter loads a
 * first page, newer logs and further pages. The view receives them through initActivityLogs,
 * newLogsLoaded and onNextActivityLogsLoaded, with a flag telling whether more pages exist. Many
 * launch methods appear on both sides with the same signature, so the presenter can pass
 * navigation requests on to the view. Each options method has two overloads, one taking the log
 * alone and one taking the log with a comment. Follower and following counts come back through
 * their own callbacks.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import android.widget.ImageView;

import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract;

import java.util.List;

public class ActivityLogContract {
    public interface View extends BasemapActivitiesPresenterContract.View {
        /**
         * hasMore tells the view whether loadNextPageOfItems has another page to fetch.
         */
        void initActivityLogs(List<ActivityLog> logs, boolean hasMore);
        void newLogsLoaded(List<ActivityLog> newLogs);
        void onNextActivityLogsLoaded(List<ActivityLog> moreLogs,boolean hasMore);
        void launchMarkerDetailsWithWeather(ActivityLog activityLog, boolean isLive);
        void launchPhotoDetailsWithWeather(ActivityLog activityLog, boolean isLive);
        void launchTrackDetailsWithWeather(ActivityLog activityLog, boolean isLive);
        /**
         * For failed user actions such as deleting a post, kept apart from the list-loading errors
         * of the base view.
         */
        void onNetworkActionError(Throwable e);
        void onDeletePostSuccess();
        void receivedFollowersCount(int followCount);
        void receivedFollowingCount(int followingCount);

        void launchCommentFragment(ActivityLog activityLog);

        void launchLikesFragment(ActivityLog activityLog);

        /**
         * The overloads without a Comment open options for the log itself; those with a Comment
         * open options for that comment.
         */
        void launchPersonalLogOptionsFragment(ActivityLog activityLog);

        void launchNonPersonalLogOptionsFragment(ActivityLog activityLog);

        void launchPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment);

        void launchNonPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment);

        void launchJournalSetupActivity();

        void launchPrivacySettingsFragment(int userId,ActivityLog activityLog, ImageView avatarImageView,int privacyType);

    }
    public interface Presenter extends BasemapActivitiesPresenterContract.Presenter, ICommentsPresenter {
        void loadActivityLogs();
        void loadLatestActivityLogs(String followers);
        void loadNextPageOfItems();
        /**
         * Together with isLoading, lets a scrolling view decide whether to request the next page.
         */
        boolean hasMorePages();
        boolean isLoading();
        /**
         * These two flags tell which list the presenter serves, so the same view code can behave
         * differently for the feed and for the user's own logs.
         */
        boolean isFeedPage();
        boolean isMyLogsPage();
        void getFollowers();
        void getFollowing();
        void performLogLike(ActivityLog activityLog, boolean isLiked);
        ActivityLogLike getLocalLikeForActivity(ActivityLog activityLog);

        List<Comment> getAllLocalCommentsForActivity(ActivityLog activityLog);
        /**
         * Success is reported through onDeletePostSuccess and failure through
         * onNetworkActionError.
         */
        void deleteActivityLog(long userId, ActivityLog activityLog);
        void deleteComment(long activityID, Comment comment);

        void subscribe(String followType);


        BasemapDataModel getDataModel();

        void launchCommentFragment(ActivityLog activityLog);

        void launchLikesFragment(ActivityLog activityLog);

        UserProfile getLoggedInUserProfile();

        ImageModel getUserProfileImage();

        void launchPersonalLogOptionsFragment(ActivityLog activityLog,Comment comment);

        void launchNonPersonalLogOptionsFragment(ActivityLog activityLog,Comment comment);

        void launchPersonalLogOptionsFragment(ActivityLog activityLog);

        void launchNonPersonalLogOptionsFragment(ActivityLog activityLog);

        void launchJournalSetupActivity();


        void launchPrivacySettingsFragment(int userId,ActivityLog activityLog, ImageView avatarImageView,int privacyType);

        void launchMarkerDetailsWithWeather(ActivityLog activityLog, boolean isLive);
        void launchPhotoDetailsWithWeather(ActivityLog activityLog, boolean isLive);
        void launchTrackDetailsWithWeather(ActivityLog activityLog, boolean isLive);

    }
}
