/*
 * Wraps a like push as a notification: the RemoteMessage constructor lets the base class read the
 * common fields, then takes an activity-log cursor and id from the data map. The image, title and
 * channel id come from a BaseMapUser that must be attached through setUser before getImgUrl,
 * getTitle or getChannelId are called, since each dereferences it. The cursor and id are parceled
 * after the base-class fields, and the Parcel constructor reads them back in that same order.
 */
package com.mobile.basemap.firebase;

import android.app.Notification;
import android.os.Parcel;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class LikeFireBaseMessage extends FirebaseMessage implements INotification {
    private BaseMapUser baseMapUser;
    protected String activityLogCursor;
    protected long activityLogId;

    public LikeFireBaseMessage() {
    }

    public LikeFireBaseMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
        activityLogCursor = remoteMessage.getData().get("ActivityLogCursor");
        // Long.parseLong throws NumberFormatException when ActivityLogId is absent or not a whole
        // number, so such a payload fails construction; the no-argument constructor and the
        // setters build an instance without this parse.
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

    public static LikeFireBaseMessage from(RemoteMessage remoteMessage) {
        return new LikeFireBaseMessage(remoteMessage);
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
        return baseMapUser;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads the cursor and then the id right after the base-class
        // fields, so any change to this order must be made there too.
        dest.writeString(this.activityLogCursor);
        dest.writeLong(this.activityLogId);
    }

    protected LikeFireBaseMessage(Parcel in) {
        super(in);
        this.activityLogCursor = in.readString();
        this.activityLogId =  in.readLong();
    }

}
