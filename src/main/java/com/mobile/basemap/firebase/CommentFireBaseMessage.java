/*
 * Comment push message built from a Firebase RemoteMessage: on top of the base fields it reads the
 * activity log cursor and id, and serves INotification by drawing image, title and channel id from
 * a BaseMapUser. setUser must be called before getImgUrl, getTitle or getChannelId, since they
 * dereference a user field that no constructor sets. The parcel form appends cursor then id after
 * the base fields, and the Parcel constructor reads them in that same order; the user is not
 * written.
 */
package com.mobile.basemap.firebase;

import android.app.Notification;
import android.os.Parcel;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class CommentFireBaseMessage extends FirebaseMessage implements INotification {
    protected long activityLogId;
    protected String activityLogCursor;
    private BaseMapUser baseMapUser;

    public CommentFireBaseMessage() {}

    public CommentFireBaseMessage(RemoteMessage message) {
        super(message);

        activityLogCursor = message.getData().get(FireBaseNotification.ACTIVITY_LOG_CURSOR);
        // Long.parseLong throws NumberFormatException when ActivityLogId is absent or non-numeric,
        // so no message is built without it.
        activityLogId = Long.parseLong(message.getData().get(FireBaseNotification.ACTIVITY_LOG_ID));
    }

        public long getActivityLogId() {
        return activityLogId;
    }

    public String getActivityLogCursor() {
        return activityLogCursor;
    }

    public void setActivityLogId(long activityLogId) {
        this.activityLogId = activityLogId;
    }

    public void setActivityLogCursor(String activityLogCursor) {
        this.activityLogCursor = activityLogCursor;
    }
    public static CommentFireBaseMessage from(RemoteMessage message) {
        return new CommentFireBaseMessage(message);
    }

    @Override
    public String getImgUrl() {
        return baseMapUser.getProfileUrl();
    }

    @Override
    public int getPriority() {
        return Notification.PRIORITY_HIGH;
    }

    @Override
    public String getSubjectMessage() {
        return null;
    }

    @Override
    public String getTitle(){
        return baseMapUser.getFullName();
    }

    @Override
    public String getContentText(){
        // Returns the inherited text read from the Message payload key by the base constructor.
        return message;
    }

    @Override
    public void setUser(BaseMapUser baseMapUser){
        this.baseMapUser = baseMapUser;
    }

    @Override
    public long getChannelId(){
        return baseMapUser.getRemoteId();
    }

    public BaseMapUser getUser() {
        return baseMapUser;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.activityLogCursor);
        dest.writeLong(this.activityLogId);
    }

    protected CommentFireBaseMessage(Parcel in) {
        super(in);

        // Must mirror writeToParcel: the cursor string first, then the long id.
        this.activityLogCursor = in.readString();
        this.activityLogId = in.readLong();
    }

}
