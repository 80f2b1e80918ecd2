package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One device of a user profile: the device id the app logs in with and, once registered through
 * FireBase/token, the push token the server keeps for it.
 */
public class UserDevice implements Parcelable {
    @Expose
    private long id;
    @Expose
    private String deviceId;
    @Expose
    private String token;

    public UserDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    protected UserDevice(Parcel in) {
        id = in.readLong();
        deviceId = in.readString();
        token = in.readString();
    }

    public static final Creator<UserDevice> CREATOR = new Creator<UserDevice>() {
        @Override
        public UserDevice createFromParcel(Parcel in) {
            return new UserDevice(in);
        }

        @Override
        public UserDevice[] newArray(int size) {
            return new UserDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(deviceId);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "UserDevice{id=" + id + ", deviceId='" + deviceId + "', token='" + token + "'}";
    }
}
