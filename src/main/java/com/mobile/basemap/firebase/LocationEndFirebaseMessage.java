/*
 * Represents a push saying a user stopped sharing location, with fixed content text and high
 * priority. The sender shown in the notification comes from a BaseMapUser attached afterwards
 * through setUser.
 */
package com.mobile.basemap.firebase;

import android.app.Notification;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class LocationEndFirebaseMessage extends FirebaseMessage implements INotification{
    private BaseMapUser baseMapUser;
    public LocationEndFirebaseMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    public static LocationEndFirebaseMessage from(RemoteMessage remoteMessage){
        return new LocationEndFirebaseMessage(remoteMessage);
    }

    @Override
    public String getImgUrl() {
        // Only the image URL copes with a missing user, yielding null; getTitle and getChannelId
        // dereference the user, so setUser must run before them.
        if(baseMapUser == null){
            return null;
        } else {
            return baseMapUser.getProfileUrl();
        }
    }

    @Override
    public String getTitle() {
        return baseMapUser.getFullName();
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
    public String getContentText() {
        return "stopped sharing location";
    }

    @Override
    public int getPriority() {
        return Notification.PRIORITY_HIGH;
    }

    @Override
    public String getSubjectMessage() {
        return "";
    }
}
