/*
 * Invite-to-upgrade push message with no payload fields of its own, adapting the base message to
 * INotification through a BaseMapUser. setUser must come first, since getImgUrl, getTitle and
 * getChannelId dereference that user.
 */
package com.mobile.basemap.firebase;

import android.app.Notification;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class InviteToUpgradeFireBaseMessage extends FirebaseMessage implements INotification {
    private BaseMapUser baseMapUser;
    public InviteToUpgradeFireBaseMessage(RemoteMessage message) {
        super(message);
    }

    public static InviteToUpgradeFireBaseMessage from(RemoteMessage message){
        return new InviteToUpgradeFireBaseMessage(message);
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
        // Content text is the Message payload text read by the base constructor.
        return message;
    }

    @Override
    public void setUser(BaseMapUser baseMapUser){
        this.baseMapUser = baseMapUser;
    }

    @Override
    public long getChannelId(){
        // As in CommentFireBaseMessage, the channel id is the user's remote id.
        return baseMapUser.getRemoteId();
    }

    public BaseMapUser getUser() {
        return baseMapUser;
    }

}
