/*
 * Base Firebase push message: the RemoteMessage constructor reads sender id, type id, text and
 * profile image url from the data map and turns the sent time into display date and time strings.
 * Subclasses add their own payload fields and extend the parcel by calling super first, so the
 * field order in writeToParcel and the Parcel constructor must stay identical across the
 * hierarchy. The no-argument constructor leaves every field at its default.
 */
package com.mobile.basemap.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirebaseMessage implements Parcelable, IFireBaseMessage {

    protected String date = null;
    protected String time = null;
    protected int fromUserId;
    protected int messageTypeId;
    protected String message;
    private String userProfileImgUrl = null;
    private long sentTime;

    /**
     * Read order matches writeToParcel: date, time, fromUserId, messageTypeId, sentTime, message,
     * userProfileImgUrl.
     */
    protected FirebaseMessage(Parcel in) {
        date = in.readString();
        time = in.readString();
        fromUserId = in.readInt();
        messageTypeId = in.readInt();
        sentTime = in.readLong();
        message = in.readString();
        userProfileImgUrl = in.readString();
    }

    public static final Creator<FirebaseMessage> CREATOR = new Creator<FirebaseMessage>() {
        @Override
        public FirebaseMessage createFromParcel(Parcel in) {
            return new FirebaseMessage(in);
        }

        @Override
        public FirebaseMessage[] newArray(int size) {
            return new FirebaseMessage[size];
        }
    };

    public FirebaseMessage() {

    }

    public FirebaseMessage(RemoteMessage message) {
        // Integer.parseInt throws NumberFormatException if FromUserId or MessageTypeId is missing
        // or non-numeric; text and image url may simply be null.
        fromUserId = Integer.parseInt(message.getData().get(FireBaseNotification.FROM_USER_ID));
        messageTypeId = Integer.parseInt(message.getData().get(FireBaseNotification.MESSAGE_TYPE_ID));
        this.message = message.getData().get(FireBaseNotification.MESSAGE_TEXT);
        this.userProfileImgUrl = message.getData().get(FireBaseNotification.USER_PROFILE_IMAGE_URL);
        sentTime = message.getSentTime();
        Date sentDate = TimeUtil.millisecondsToDate(sentTime);
        // No Locale is passed, so the default one applies; in an English locale a sent time of
        // 14:05 formats as "2:05PM", lowered below to "2:05pm".
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma");
        // Month and day are unpadded, so month 3, day 7 gives "3/7/" followed by the four-digit
        // year.
        SimpleDateFormat sdfDate = new SimpleDateFormat ("M/d/yyyy", Locale.getDefault());
        date = sdfDate.format(sentDate);
        // Only the uppercase AM and PM markers are lowercased; markers of other locales pass
        // through unchanged.
        time = sdf.format(sentDate).replace("AM","am").replace("PM", "pm");
    }
    public void setMessageTypeId(int typeId){
        messageTypeId = typeId;
    }


    public int getMessageTypeId() {
        return messageTypeId;
    }

    public String getMessage() {
        return message;
    }


    public long getSentTime() {
        return sentTime;
    }

    @Override
    public int getFromUserId() {return fromUserId;  }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getTime() {
        return time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getUserProfileImgUrl() {
        return userProfileImgUrl;
    }

    public void setUserProfileImgUrl(String userProfileImgUrl) {
        this.userProfileImgUrl = userProfileImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(fromUserId);
        dest.writeInt(messageTypeId);
        dest.writeLong(sentTime);
        dest.writeString(message);
        dest.writeString(userProfileImgUrl);
    }

}
