/*
 * Holds ten summary numbers for a recorded track: start and stop times, distance, elevation gain,
 * top and average speed, two trip times and the altitude range. fromTrack copies and derives these
 * values from a Track. writeToParcel and the Parcel constructor write and read the fields in one
 * fixed order. CREATOR lets Android rebuild instances from that Parcel.
 */
package com.mobile.basemap.GeoJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.Track;

public class Stats implements Parcelable {

    @Expose
    private double startTime;
    @Expose
    private double distance;
    @Expose
    private double elevationGain;
    @Expose
    private double maxSpeed;
    @Expose
    private double  realTripTime;
    @Expose
    private double averageSpeed;
    @Expose
    private double  minAltitude;
    @Expose
    private double tripTime;
    @Expose
    private double  maxAltitude;
    @Expose
    private double  stopTime;

    public double getStartTime() {
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(double elevationGain) {
        this.elevationGain = elevationGain;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double  getRealTripTime() {
        return realTripTime;
    }

    public void setRealTripTime(double realTripTime) {
        this.realTripTime = realTripTime;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double  getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public double  getTripTime() {
        return tripTime;
    }

    public void setTripTime(double tripTime) {
        this.tripTime = tripTime;
    }

    public double  getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double  getStopTime() {
        return stopTime;
    }

    public void setStopTime(double stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Returns null for a null track. Otherwise it copies totals and times across, maps the track's
     * end time to stopTime, and divides elapsed time by 1000 for both trip-time fields and the
     * average. For example, an elapsed time of 3600000 gives 3600 for both trip times, and a
     * distance of 7200 then gives an average speed of 2.
     */
    public static Stats fromTrack(Track track){
        if(track==null)
            return null;

        Stats toReturn = new Stats();

        toReturn.setElevationGain(track.getElevationGain());
        toReturn.setDistance(track.getTotalDistance());
        toReturn.setMaxSpeed(track.getTopSpeed());
        toReturn.setStartTime(track.getStartTime());
        toReturn.setStopTime(track.getEndTime());
        toReturn.setRealTripTime(track.getElapsedTime()/1000L);
        // Reads the distance back from toReturn, so setDistance must run before this line.
        toReturn.setAverageSpeed(toReturn.getDistance()/(track.getElapsedTime()/1000L));
        toReturn.setTripTime(track.getElapsedTime()/1000L);
        // altitudes are truncated to whole units
        toReturn.setMinAltitude(track.getLowestElevation()==null?0d:track.getLowestElevation().intValue());
        // As with the minimum, a null highest elevation yields 0, and intValue drops the fraction
        // toward zero, so 123.9 becomes 123 and -4.7 becomes -4.
        toReturn.setMaxAltitude(track.getHighestElevation()!=null?track.getHighestElevation().intValue():0d);

        return toReturn;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel , int i) {
        parcel.writeDouble(startTime);
        parcel.writeDouble(distance);
        parcel.writeDouble(elevationGain);
        parcel.writeDouble(maxSpeed);
        parcel.writeDouble(realTripTime);
        parcel.writeDouble(averageSpeed);
        parcel.writeDouble(minAltitude);
        parcel.writeDouble(tripTime);
        parcel.writeDouble(maxAltitude);
        parcel.writeDouble(stopTime);
    }

    /**
     * Android looks up this public static CREATOR to turn a Parcel back into Stats, or into an
     * array of the requested size.
     */
    public static final Parcelable.Creator<Stats> CREATOR =
            new Parcelable.Creator<Stats>() {
                @Override
                public Stats createFromParcel(Parcel in) {
                    return new Stats(in);
                }

                @Override
                public Stats[] newArray(int size) {
                    return new Stats[size];
                }
            };

    protected Stats(Parcel in) {
        startTime = in.readDouble();
        distance = in.readDouble();
        elevationGain = in.readDouble();
        maxSpeed = in.readDouble();
        realTripTime = in.readDouble();
        averageSpeed = in.readDouble();
        minAltitude = in.readDouble();
        tripTime = in.readDouble();
        maxAltitude = in.readDouble();
        stopTime = in.readDouble();
    }

    /**
     * Leaves every field at 0 until the setters run, as fromTrack does.
     */
    public Stats() {}

}
