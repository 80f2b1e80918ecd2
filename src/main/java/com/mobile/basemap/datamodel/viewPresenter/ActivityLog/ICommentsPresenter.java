/*
 * Lists the presenter operations needed for comment rows: state lookup by id, checking whether an
 * id belongs to the current user, the logged-in profile, and choosing and opening personal or
 * non-personal comment menus.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog;

import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.datamodel.State;
import com.mobile.basemap.datamodel.UserProfile;

public interface ICommentsPresenter
{
    State getStateById(String id);
    boolean isCurrentUser(String userId);
    UserProfile getLoggedInUserProfile();
    void showMenuCommentFragment(ActivityLog activityLog, Comment comment);
    void launchNonPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment);
    void launchPersonalLogOptionsFragment(ActivityLog activityLog, Comment comment);

}
