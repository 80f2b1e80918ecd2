/*
 * Wraps a push about a new feed post as a high-priority notification, reading an activity-log
 * cursor and id from the payload on top of the base-class fields. The image, title and channel id
 * are taken from a BaseMapUser that must be set through setUser first, as each of those getters
 * dereferences it without a null check.
 */
package com.mobile.basemap.firebase;

import android.app.Notification;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class PostInFeedFireBaseMessage extends FirebaseMessage implements INotification {
    private BaseMapUser baseMapUser;
    protected String activityLogCursor;
    protected long activityLogId;

    /**
     * Leaves the cursor null and the id 0 until the setters fill them, for building an instance
     * without a payload.
     */
    public PostInFeedFireBaseMessage() {
    }

    public PostInFeedFireBaseMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
        activityLogCursor = remoteMessage.getData().get("ActivityLogCursor");
        // Long.parseLong throws NumberFormatException if ActivityLogId is missing or non-numeric,
        // while a missing cursor just stays null.
        activityLogId = Long.parseLong(remoteMessage.getData().get("ActivityLogId"));

    }
    public void setActivityLogId(long activityLogId){
        this.activityLogId=activityLogId;
    }
    public void setActivityLogCursor(String activityLogCursor){
        this.activityLogCursor=activityLogCursor;
    }
    public long getActivityLogId(){
        return this.activityLogId;
    }
    public String getActivityLogCursor(){
        return this.activityLogCursor;
    }
    public static PostInFeedFireBaseMessage from(RemoteMessage remoteMessage) {
        return new PostInFeedFireBaseMessage(remoteMessage);
    }
    /**
     * @return the imgUrl
     */
    @Override
    public String getImgUrl() {
        return baseMapUser.getProfileUrl();
    }

    /**
     * @return the title
     */
    @Override
    public String getTitle() {
        return baseMapUser.getFullName();
    }

    @Override
    public String getContentText() {
        return message;
    }

    @Override
    public String getSubjectMessage() {
        return null;
    }

    /**
     * @return the priority
     */
    @Override
    public int getPriority() {
        return Notification.PRIORITY_HIGH;
    }

    @Override
    public void setUser(BaseMapUser user) {
        this.baseMapUser = user;
    }

    @Override
    public long getChannelId() {
        return baseMapUser.getRemoteId();
    }

    @Override
    public BaseMapUser getUser() {
        return this.baseMapUser;
    }

}
