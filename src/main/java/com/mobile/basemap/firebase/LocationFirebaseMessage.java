/*
 * Carries one user's position from a push payload: from parses the Lat and Lng data entries into
 * floats, and the coordinates then feed getLatLng for map use or getLatLngString for display. The
 * user is not read from the payload; it is set through setUser and travels with the coordinates
 * when parceled.
 */
package com.mobile.basemap.firebase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.mobile.basemap.datamodel.BaseMapUser;

public class LocationFirebaseMessage extends FirebaseMessage implements Parcelable,IFireBaseMessage {

    private float lat;
    private float lng;
    private BaseMapUser user;

    public LocationFirebaseMessage(float lat, float lng, RemoteMessage remoteMessage){
        super(remoteMessage);
        this.lat = lat;
        this.lng = lng;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static LocationFirebaseMessage from(RemoteMessage remoteMessage){
        // Float.parseFloat throws on a missing or non-numeric Lat or Lng entry, so a payload
        // without both coordinates fails here.
        float lat = Float.parseFloat(remoteMessage.getData().get("Lat"));
        float lng = Float.parseFloat(remoteMessage.getData().get("Lng"));
        return new LocationFirebaseMessage(lat, lng, remoteMessage);
    }

    public float getLat(){
        return lat;
    }

    public float getLng(){
        return lng;
    }

    public String getLatLngString(){
        // Uses Java float formatting, e.g. lat 51.5 and lng -0.12 give "51.5, -0.12".
        return lat+", "+lng;
    }

    public void setUser(BaseMapUser user) {
        this.user = user;
    }

    public BaseMapUser getUser() {
        return this.user;
    }

    public LatLng getLatLng(){
        // The floats widen to double, so the position keeps only float precision: 0.1f arrives as
        // about 0.10000000149.
        return new LatLng(lat, lng);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lng);
        // The user goes last, after the base-class fields and both floats; the Parcel constructor
        // reads in this same order, using BaseMapUser's class loader.
        dest.writeParcelable(this.user, flags);
    }

    protected LocationFirebaseMessage(Parcel in) {
        super(in);
        this.lat = in.readFloat();
        this.lng = in.readFloat();
        this.user = in.readParcelable(BaseMapUser.class.getClassLoader());
    }

    public static final Creator<LocationFirebaseMessage> CREATOR = new Creator<LocationFirebaseMessage>() {
        @Override
        public LocationFirebaseMessage createFromParcel(Parcel source) {
            return new LocationFirebaseMessage(source);
        }

        @Override
        public LocationFirebaseMessage[] newArray(int size) {
            return new LocationFirebaseMessage[size];
        }
    };
}
