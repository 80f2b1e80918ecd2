package com.mobile.basemap.datamodel;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FcmLocationMessage {
    @Expose
    private final double lat;
    @Expose
    private final double lng;
    @Expose
    @SerializedName("ToUserId")
    private final String toUserId;
    @Expose
    private final Date dateTime;

    /**
     * @param lat double latitude
     * @param lng double longitude
     * @param toUserId userId of recipient of our location
     * @param dateTime time of the message, may be null
     */
    public FcmLocationMessage(double lat, double lng, String toUserId, Date dateTime) {
        this.lat = lat;
        this.lng = lng;
        this.toUserId = toUserId;
        this.dateTime = dateTime;
    }

    /**
     * Always leaves dateTime null; the recipient's id becomes toUserId.
     */
    public static FcmLocationMessage newInstance(Location location, UserProfile recipient) {
        return new FcmLocationMessage(location.getLatitude(), location.getLongitude(), recipient.getId(), null);
    }
}
