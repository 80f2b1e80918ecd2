/*
 * Wraps a new-follower push as a high-priority notification whose body is the base-class message
 * text and whose image, title and channel id come from the BaseMapUser given to setUser. Unlike
 * the like and post messages it reads no extra payload fields, so building it from a RemoteMessage
 * rests only on the base-class constructor.
 */
package com.mobile.basemap.firebase;

import android.app.Notification;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class NewFollowerFireBaseMessage extends FirebaseMessage implements INotification {
    private BaseMapUser baseMapUser;

    public NewFollowerFireBaseMessage() {
    }

    public NewFollowerFireBaseMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }
    public static NewFollowerFireBaseMessage from(RemoteMessage remoteMessage) {
        return new NewFollowerFireBaseMessage(remoteMessage);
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
        // Returns null rather than an empty string for the subject, so readers of this value must
        // handle null.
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
