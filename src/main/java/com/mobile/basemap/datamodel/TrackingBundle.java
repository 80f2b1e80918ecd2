package com.mobile.basemap.datamodel;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.UomManager;
import com.mobile.basemap.utils.DistanceUtil;

import java.util.Locale;

/**
 * The live figures of a track being recorded, as Track.setupTrackingBundle copies them after each
 * fix: the last location, the distance in metres, speeds in km/h and mph, elevations in metres.
 * It travels in the location broadcast (arg_track_location), and the getters give the display
 * text in the user's units.
 */
public class TrackingBundle implements Parcelable {
    private static final String NO_ELEVATION = "--";

    @Expose
    private Location location;
    /**
     * Seconds since the epoch when the track started.
     */
    @Expose
    private long startTime;
    @Expose
    private double distance;
    @Expose
    private int topSpeedKph;
    @Expose
    private int topSpeedMph;
    @Expose
    private int kph;
    @Expose
    private int mph;
    @Expose
    private int elevation;
    @Expose
    private int rise;
    @Expose
    private Integer lowestElevation;
    @Expose
    private Integer highestElevation;

    public TrackingBundle(Location location, long startTime) {
        this.location = location;
        this.startTime = startTime;
    }

    protected TrackingBundle(Parcel in) {
        location = in.readParcelable(Location.class.getClassLoader());
        startTime = in.readLong();
        distance = in.readDouble();
        topSpeedKph = in.readInt();
        topSpeedMph = in.readInt();
        kph = in.readInt();
        mph = in.readInt();
        elevation = in.readInt();
        rise = in.readInt();
        lowestElevation = (Integer) in.readValue(Integer.class.getClassLoader());
        highestElevation = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<TrackingBundle> CREATOR = new Creator<TrackingBundle>() {
        @Override
        public TrackingBundle createFromParcel(Parcel in) {
            return new TrackingBundle(in);
        }

        @Override
        public TrackingBundle[] newArray(int size) {
            return new TrackingBundle[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeLong(startTime);
        dest.writeDouble(distance);
        dest.writeInt(topSpeedKph);
        dest.writeInt(topSpeedMph);
        dest.writeInt(kph);
        dest.writeInt(mph);
        dest.writeInt(elevation);
        dest.writeInt(rise);
        dest.writeValue(lowestElevation);
        dest.writeValue(highestElevation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTopSpeedKph(int topSpeedKph) {
        this.topSpeedKph = topSpeedKph;
    }

    public void setTopSpeedMph(int topSpeedMph) {
        this.topSpeedMph = topSpeedMph;
    }

    public void setKph(int kph) {
        this.kph = kph;
    }

    public void setMph(int mph) {
        this.mph = mph;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setRise(int rise) {
        this.rise = rise;
    }

    public void setLowestElevation(Integer lowestElevation) {
        this.lowestElevation = lowestElevation;
    }

    public void setHighestElevation(Integer highestElevation) {
        this.highestElevation = highestElevation;
    }

    /**
     * The current speed in the user's speed unit (mph for imperial, km/h otherwise).
     */
    public int getSpeed() {
        return UomManager.getInstance().isImperial() ? mph : kph;
    }

    public String getTopSpeed() {
        return String.valueOf(UomManager.getInstance().isImperial() ? topSpeedMph : topSpeedKph);
    }

    /**
     * Distance over the time since the start, both given in seconds since the epoch; no elapsed
     * time gives a speed of 0.
     */
    public String getAverageSpeed(long nowSeconds) {
        long elapsed = nowSeconds - startTime;
        double metersPerSecond = elapsed > 0 ? distance / elapsed : 0;
        return DistanceUtil.INSTANCE.getSpeedText(metersPerSecond);
    }

    public String getLatLngDisplayText() {
        if (location == null) {
            return "";
        }
        return String.format(Locale.US, "%.4f, %.4f", location.getLatitude(), location.getLongitude());
    }

    public String getElevation() {
        return DistanceUtil.INSTANCE.getElevation(elevation);
    }

    public String getRise() {
        return DistanceUtil.INSTANCE.getElevation(rise);
    }

    public String getLowestElevation() {
        return lowestElevation == null ? NO_ELEVATION : DistanceUtil.INSTANCE.getElevation(lowestElevation);
    }

    public String getHighestElevation() {
        return highestElevation == null ? NO_ELEVATION : DistanceUtil.INSTANCE.getElevation(highestElevation);
    }
}
