/*
 * Holds an access token with its refresh token, lifetime in seconds and activation time in
 * milliseconds. Fields marked @Expose are read and written by Gson, and the object moves between
 * Android components through Parcel. Callers get the current instance through
 * getCurrentAccessToken, which defers to the AccessTokenManager singleton, and check isExpired
 * before reuse. The parcel constructor and writeToParcel must handle the four fields in the same
 * order.
 */
package com.mobile.basemap.api.token;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.api.BasemapError;

public class AccessToken implements Parcelable {

    @Expose
    private String expiresSeconds;
    @Expose
    private String refreshToken;
    @Expose
    private long activationTime;


    /**
     * Raw token value. {@link #getToken()} returns it prefixed with "bearer ",
     * {@link #getRawToken()} returns it unchanged.
     */
    @Expose
    private String token = "";

    @Expose
    public static final String AUTHORIZATION = "Authorization";

    public AccessToken() {
        // Default ctor
    }

    /**
     * Delegates to the shared AccessTokenManager instance, and any BasemapError it raises passes
     * straight to the caller.
     */
    public static AccessToken getCurrentAccessToken() throws BasemapError {
        return AccessTokenManager.Companion.getInstance().getCurrentAccessToken();
    }

    public String getExpiresSeconds() {
        // A missing lifetime is stored back as "0". After this call the field and toString show
        // "0" instead of null, and isExpired holds the token valid only up to activationTime.
        if (expiresSeconds == null)
            expiresSeconds = "0";
        return expiresSeconds;
    }

    public void setExpiresSeconds(String expiresSeconds) {
        this.expiresSeconds = expiresSeconds;
    }

    public String getToken() {
        return "bearer " + token;
    }

    public String getRawToken(){
        return this.token;
    }

    boolean isExpired() {
        long now = System.currentTimeMillis();
        // Expiry is activationTime plus the lifetime in milliseconds. A lifetime of "3600" with
        // activationTime 1,000,000 gives 4,600,000, so any now from 4,600,001 on is expired. A
        // non-numeric lifetime makes Long.valueOf throw NumberFormatException.
        long expiry = (Long.valueOf(getExpiresSeconds()) * 1000) + activationTime;

        if (now > expiry) return true;
        else return false;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setActivationTime(long activationTime) {
        this.activationTime = activationTime;
    }

    @Override
    public String toString() {
        return "AccessToken{" +
                "expiresSeconds='" + expiresSeconds + '\'' +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", activationTime=" + activationTime +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one order
     * without the other swaps values.
     */
    protected AccessToken(Parcel in) {
        expiresSeconds = in.readString();
        token = in.readString();
        refreshToken = in.readString();
        activationTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expiresSeconds);
        dest.writeString(token);
        dest.writeString(refreshToken);
        dest.writeLong(activationTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
