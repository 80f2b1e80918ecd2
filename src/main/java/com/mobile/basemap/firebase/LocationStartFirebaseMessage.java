/*
 * Represents a push saying a user started sharing location. from builds the message and, only when
 * both Lat and Lng are present in the data map, parses them as doubles; otherwise both stay 0.
 * When a BaseMapUser is attached through setUser, that position is copied onto it, and the user
 * then supplies the image, title and channel id. CREATOR rebuilds instances from a Parcel through
 * the protected Parcel constructor.
 */
package com.mobile.basemap.firebase;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class LocationStartFirebaseMessage extends FirebaseMessage implements INotification {
    private BaseMapUser mBaseMapUser;
    private double latitude;
    private double longitude;

    public LocationStartFirebaseMessage(RemoteMessage remoteMessage) {
        super(remoteMessage);
    }

    public static LocationStartFirebaseMessage from(RemoteMessage remoteMessage) {
        LocationStartFirebaseMessage locationStartFirebaseMessage=new LocationStartFirebaseMessage(remoteMessage);
        // Each entry is checked for null before parsing, but a present non-numeric value still
        // makes Double.parseDouble throw NumberFormatException.
        if(remoteMessage.getData().get("Lat")!=null && remoteMessage.getData().get("Lng")!=null){
            double latitude = Double.parseDouble(remoteMessage.getData().get("Lat"));
            double longitude = Double.parseDouble(remoteMessage.getData().get("Lng"));
            locationStartFirebaseMessage.setLatitude(latitude);
            locationStartFirebaseMessage.setLongitude(longitude);
        }
        return locationStartFirebaseMessage;
    }

    /**
     * @return the ImgUrl
     */
    @Override
    public String getImgUrl() {
        return mBaseMapUser.getProfileUrl();
    }

    /**
     * @return the Title
     */
    @Override
    public String getTitle() {
        return mBaseMapUser.getFullName();
    }

    /**
     * @return the Content Text
     */
    @Override
    public String getContentText() {
        return "started sharing location" ;
    }

    @Override
    public String getSubjectMessage() {
        return "";
    }

    /**
     * @return the priority
     */
    @Override
    public int getPriority() {
        return Notification.PRIORITY_HIGH;
    }

    /**
     * Copies the stored position onto the given user, so setLatitude and setLongitude must run
     * before this call. If the payload had no position, the user keeps its own coordinates. A null
     * user throws here.
     */
    @Override
    public void setUser(BaseMapUser baseMapUser) {
        mBaseMapUser = baseMapUser;
        // Goes through getLatLng, so a 0 in either coordinate counts as no position: a payload
        // with Lat "0" and Lng "12.5" leaves the user's coordinates untouched.
        if (getLatLng() != null) {
            mBaseMapUser.setLatitude(latitude);
            mBaseMapUser.setLongitude(longitude);
        }
    }

    @Override
    public long getChannelId() {
        // Like getImgUrl and getTitle, this dereferences the attached user, so it throws until
        // setUser has been called.
        return  mBaseMapUser.getRemoteId();
    }

    @Override
    public BaseMapUser getUser() {
        return this.mBaseMapUser;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order is base fields, user, latitude, longitude; the Parcel constructor reads in exactly
        // this order, so the two must change together.
        dest.writeParcelable(this.mBaseMapUser, flags);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected LocationStartFirebaseMessage(Parcel in) {
        super(in);
        this.mBaseMapUser = in.readParcelable(BaseMapUser.class.getClassLoader());
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<LocationStartFirebaseMessage> CREATOR = new Parcelable.Creator<LocationStartFirebaseMessage>() {
        @Override
        public LocationStartFirebaseMessage createFromParcel(Parcel source) {
            return new LocationStartFirebaseMessage(source);
        }

        @Override
        public LocationStartFirebaseMessage[] newArray(int size) {
            return new LocationStartFirebaseMessage[size];
        }
    };

    /**
     * @return the position, or null when latitude or longitude is 0
     */
    public LatLng getLatLng() {
        // Both must be nonzero, so a position on the equator or the prime meridian, e.g. latitude
        // 0 and longitude 30, is treated the same as a missing one.
        if(latitude!=0 && longitude!=0) {

            return new LatLng(latitude, longitude);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
