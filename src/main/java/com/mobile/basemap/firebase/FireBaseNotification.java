/*
 * Holds one Firebase message notification plus the shared constants for reading Firebase data
 * payloads: integer message type ids and the string keys of the data map. The message classes in
 * this package look fields up by these keys, for example FirebaseMessage reads FROM_USER_ID and
 * MESSAGE_TYPE_ID, and FireBaseController switches on FRIEND_REQUEST. An instance carries message
 * text, timestamp, sender, recipient, type and a display name, with @Expose marking the fields
 * Gson includes when exposure filtering is on.
 */
package com.mobile.basemap.firebase;

import com.google.gson.annotations.Expose;

/**
 * Class to hold Firebase Message notifications
 *
 */
public class FireBaseNotification {

    /**
     * The user id is kept as its decimal string in toUserId, and the given full name goes into the
     * final fullName field rather than fullname, so getFullname falls back to it until setFullname
     * supplies a non-null value.
     */
    public FireBaseNotification(final int inviteToUpgrade, final String fullName, final long userID,
                                final String messageText, int messageTypeId) {

        this.inviteToUpgrade = inviteToUpgrade;
        message = messageText;
        toUserId = String.valueOf(userID);
        this.fullName = fullName;
        this.messageTypeId = messageTypeId;

    }

    /**
     * 1 => Means the message is a Friend request
     * 2 => Location Sharing
     */
    // BaseMap User message types.
    @Expose
    public static final int FRIEND_REQUEST = 1;
    @Expose
    public static final int LOCATION = 2;
    @Expose
    public static final int LOCATION_START = 3;
    @Expose
    public static final int LOCATION_END = 4;
    /**
     * These are the integers carried in the MessageTypeId payload entry; the list has no 5, 6 or
     * 8.
     */
    @Expose
    public static final int INVITE_TO_UPGRADE = 7;
    @Expose
    public static final int COMMENT = 9;
    @Expose
    public static final int LIKE = 10;
    @Expose
    public static final int SOMEONE_IS_FOLLOWING_YOU = 11;
    @Expose
    public static final int POST_IN_FEED = 12;
    @Expose
    public static final int GEARDROP_UNLOCKED = 13;
    @Expose
    public static final int OFFLINE_CACHE_SERVICE = 14;


    /**
     * The keys below are case-sensitive names looked up in the map from RemoteMessage.getData(); a
     * wrong spelling yields null.
     */
    @Expose
    public static final String MESSAGE_TYPE_ID = "MessageTypeId";

    @Expose
    public static final String STATUS_ID = "StatusId";

    /**
     * Set once in the constructor; no getter reads it here.
     */
    @Expose
    private final int inviteToUpgrade;

    @Expose
    private final String fullName;

    @Expose
    public static final String FROM_USER_ID = "FromUserId";

    @Expose
    public static final String TO_USER_ID = "ToUserId";

    @Expose
    public static final String ACTIVITY_LOG_ID = "ActivityLogId";

    @Expose
    public static final String ACTIVITY_LOG_CURSOR = "ActivityLogCursor";

    @Expose
    public static final String GEARDROP_UNLOCK_TYPE = "GearDropUnlockType";

    public static final String MESSAGE_TEXT = "Message";

    @Expose
    public static final String LONGITUDE = "Lng";

    @Expose
    public static final String LATITUDE = "Lat";

    public static final String USER_PROFILE_IMAGE_URL = "UserProfileImageUrl";

    public static final String OFFLINE_CACHE_FILENAME = "Filename";

    public static final String OFFLINE_CACHE_PERCENTAGE_COMPLETE = "PercentComplete";

    public static final String OFFLINE_CACHE_STATUS = "CacheStatus";

    public static final String OFFLINE_CACHE_CACHE_ID = "Id";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Expose
    private String message;

    @Expose
    private String timeStamp;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    @Expose
    private String toUserId;

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    @Expose
    private int messageTypeId;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    @Expose
    private String fromUserId;

    /**
     * Prefers the settable fullname and falls back to the constructor's fullName, which may itself
     * be null. Example: built with "X" and never set, it returns "X"; after setFullname("Y") it
     * returns "Y"; after setFullname(null) it returns "X" again.
     */
    public String getFullname() {
        return fullname != null ? fullname : fullName;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    /**
     * Differs from fullName only by letter case; Gson writes each under its own field name, so
     * both can appear.
     */
    @Expose
    private String fullname;

}
