package com.mobile.basemap.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Friend-request push message that adds a status id, parsed from the StatusId payload entry, to
 * the base fields. Its own CREATOR rebuilds this subclass from a Parcel, with the status id
 * written after the base fields and read back in the same order.
 */
public class FriendRequestFirebaseMessage extends FirebaseMessage {

    public static final Parcelable.Creator<FriendRequestFirebaseMessage> CREATOR = new Parcelable.Creator<FriendRequestFirebaseMessage>() {
        @Override
        public FriendRequestFirebaseMessage createFromParcel(Parcel in) {
            return new FriendRequestFirebaseMessage(in);
        }

        @Override
        public FriendRequestFirebaseMessage[] newArray(int size) {
            return new FriendRequestFirebaseMessage[size];
        }
    };

    public FriendRequestFirebaseMessage(RemoteMessage message) {

        super(message);

        // Throws NumberFormatException when StatusId is absent or not an integer.
        statusId = Integer.parseInt(message.getData().get(FireBaseNotification.STATUS_ID));

    }

    public static FriendRequestFirebaseMessage from(RemoteMessage message){
        return new FriendRequestFirebaseMessage(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(statusId);

    }

    protected FriendRequestFirebaseMessage(Parcel in) {
        super(in);

        // Read only after super(in) has consumed the base fields, matching writeToParcel.
        this.statusId = in.readInt();
    }
    public int getStatusId(){
        return statusId;
    }

    private int statusId;


}
