/*
 * Contract for a message shown as a system notification with a settable sender user;
 * FirebaseMessage subclasses supply the sent time, sender id and image url getters.
 */
package com.mobile.basemap.firebase;

import com.mobile.basemap.datamodel.BaseMapUser;

public interface INotification {

    //methods
    String getImgUrl();
    String getTitle();
    String getContentText();
    long getChannelId();
    int getPriority();
    String getSubjectMessage();

    long getSentTime();
    int getFromUserId();
    BaseMapUser getUser();

    void setUser(BaseMapUser user);
    String getUserProfileImgUrl();
}
