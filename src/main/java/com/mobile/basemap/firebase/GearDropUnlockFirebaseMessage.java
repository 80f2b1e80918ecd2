/*
 * Push message for a gear drop unlock: from reads the unlock type and recipient id from the
 * payload and passes them with the message to the constructor, which also fills the base fields.
 * An optional BaseMapUser set afterwards travels with it through parcels. The parcel layout is
 * base fields, then unlock type, recipient id and user, and the Parcel constructor used by this
 * class's CREATOR reads them back in that order.
 */
package com.mobile.basemap.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class GearDropUnlockFirebaseMessage extends FirebaseMessage implements Parcelable, IFireBaseMessage {

    private int gearDropUnlockType;
    private String toUserId;
    private BaseMapUser user;

    public static final Creator<GearDropUnlockFirebaseMessage> CREATOR = new Creator<GearDropUnlockFirebaseMessage>() {
        @Override
        public GearDropUnlockFirebaseMessage createFromParcel(Parcel in) {
            return new GearDropUnlockFirebaseMessage(in);
        }

        @Override
        public GearDropUnlockFirebaseMessage[] newArray(int size) {
            return new GearDropUnlockFirebaseMessage[size];
        }
    };

    public GearDropUnlockFirebaseMessage(int gearDropUnlockType, String toUserId, RemoteMessage message) {

        super(message);

        this.gearDropUnlockType = gearDropUnlockType;
        this.toUserId = toUserId;
    }

    public static GearDropUnlockFirebaseMessage from(RemoteMessage message){
        // Parsing happens before construction, so a missing or non-numeric GearDropUnlockType
        // throws NumberFormatException and nothing is built.
        int gearDropUnlockType = Integer.parseInt(message.getData().get(FireBaseNotification.GEARDROP_UNLOCK_TYPE));
        String toUserId = message.getData().get(FireBaseNotification.TO_USER_ID);

        return new GearDropUnlockFirebaseMessage(gearDropUnlockType, toUserId, message);
    }

    public int getGearDropUnlockType() {
        return gearDropUnlockType;
    }

    public String getToUserId() {
        return toUserId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setUser(BaseMapUser user) {
        this.user = user;
    }

    public BaseMapUser getUser() { return user; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.gearDropUnlockType);
        dest.writeString(this.toUserId);
        // writeParcelable also accepts a null user, which reads back as null.
        dest.writeParcelable(this.user, flags);
    }

    protected GearDropUnlockFirebaseMessage(Parcel in) {
        super(in);

        this.gearDropUnlockType = in.readInt();
        this.toUserId = in.readString();
        // BaseMapUser's class loader lets the parcel instantiate that type while reading.
        this.user = in.readParcelable(BaseMapUser.class.getClassLoader());
    }
}
