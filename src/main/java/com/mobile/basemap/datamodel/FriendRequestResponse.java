/*
 * Holds one friend relationship as read from JSON through Gson. It carries a record id, a user id,
 * a status id, an effective date, the friend's id and user object, a UserLocation and two
 * location-sharing flags. It is also Parcelable, with the nested user and location objects written
 * as their own parcelables.
 */
package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings({"unused"})
// For use with GSON.FromJson
public class FriendRequestResponse implements Parcelable {
    @Expose
    private String id;
    @Expose
    private String userId;
    @Expose
    private int friendStatusId;
    @Expose
    private Date effective;
    @Expose
    private long friendId;
    @Expose
    @SerializedName("friend")
    private BaseMapUser baseMapUser;
    @Expose
    private UserLocation userLocation;
    @Expose
    private boolean sharingLocationWithMe;
    @Expose
    private boolean sharingLocationWithThem;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Returns the int status widened to long, while the setter takes an int.
    public long getFriendStatusId() {
        return friendStatusId;
    }

    public void setFriendStatusId(int friendStatusId) {
        this.friendStatusId = friendStatusId;
    }

    public Date getEffective() {
        return effective;
    }

    public void setEffective(Date effective) {
        this.effective = effective;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", " +
                "userId = " + userId + ", " +
                "friendStatusId = " + friendStatusId + ", " +
                "effective = " + effective + ", " +
                "friendId = " + friendId + "]";
    }

    public BaseMapUser getBaseMapUser() {
        return baseMapUser;
    }

    public void setBaseMapUser(BaseMapUser baseMapUser) {
        this.baseMapUser = baseMapUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userId);
        dest.writeInt(this.friendStatusId);
        dest.writeLong(effective != null ? effective.getTime() : -1);
        dest.writeLong(this.friendId);
        dest.writeParcelable(this.baseMapUser, flags);
        dest.writeParcelable(this.userLocation, flags);
        dest.writeByte(sharingLocationWithMe ? (byte) 1 : (byte) 0);
        dest.writeByte(sharingLocationWithThem ? (byte) 1 : (byte) 0);
    }

    // The no-arg constructor leaves every field at its default: null references, zero numbers and
    // false flags.
    public FriendRequestResponse() {
    }

    protected FriendRequestResponse(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.friendStatusId = in.readInt();
        long tmpEffective = in.readLong();
        // For example, a stored 1000 becomes new Date(1000), one second after the epoch, and -1
        // becomes null.
        this.effective = tmpEffective == -1 ? null : new Date(tmpEffective);
        this.friendId = in.readLong();
        // Each nested object is read with its own class's loader so the Parcel can instantiate it;
        // a null written on the other side reads back as null.
        this.baseMapUser = in.readParcelable(BaseMapUser.class.getClassLoader());
        this.userLocation = in.readParcelable(UserLocation.class.getClassLoader());
        this.sharingLocationWithMe = in.readByte() != 0;
        this.sharingLocationWithThem = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FriendRequestResponse> CREATOR = new Parcelable.Creator<FriendRequestResponse>() {
        @Override
        public FriendRequestResponse createFromParcel(Parcel source) {
            return new FriendRequestResponse(source);
        }

        @Override
        public FriendRequestResponse[] newArray(int size) {
            return new FriendRequestResponse[size];
        }
    };

    public UserLocation getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(UserLocation location) {
        userLocation = location;
    }
}
