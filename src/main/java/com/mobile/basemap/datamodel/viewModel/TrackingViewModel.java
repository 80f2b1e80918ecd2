/*
 * Holds the display strings of a tracking screen as bindable properties, and each setter notifies
 * its BR id so bound views update. Values arrive through two onLocationUpdate overloads. One takes
 * a TrackingBundle with mostly preformatted text; the other takes a Stats object whose numbers are
 * formatted here through DistanceUtil and UomManager. startTracking and resumeTracking reset or
 * restore part of the display, and setUnits refreshes the unit labels from the UomManager
 * singleton.
 */
package com.mobile.basemap.datamodel.viewModel;

import android.location.Location;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mobile.basemap.BR;
import com.mobile.basemap.GeoJson.Stats;
import com.mobile.basemap.UomManager;
import com.mobile.basemap.datamodel.TrackingBundle;
import com.mobile.basemap.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class TrackingViewModel extends BaseObservable {

    public static final String DEFAULT_DISTANCE_DISPLAY = "0.00";
    public static final String DEFAULT_AVERAGE_SPEED_DISPLAY = "0.0";
    public static final String DEFAULT_TIME_DISPLAY = "00:00:00";
    private static final String DEFAULT_ELEVATION_DISPLAY = "--";
    private String time;
    private String averageSpeed;
    private String topSpeed;
    private String totalDistance;
    private String distanceUnit;
    private String location;
    private String speed;
    private String speedUnit;
    private String elevation;
    private String elevationUnit;
    private String lowestElevation;
    private String highestElevation;
    private String rise;
    private String direction;
    private TrackingBundle trackingBundle;
    /**
     * Always four decimals with an optional integer part: 12.3456789 formats as "12.3457" and 0.5
     * as ".5000".
     */
    private DecimalFormat fourDForm = new DecimalFormat("#.0000");
    private ObjectMapper mapper;


    /**
     * Defaults are assigned to the fields directly, so no change notice goes out for them; only
     * the unit labels pass through notifying setters. Top speed, location and the other values
     * stay null until the first update.
     */
    public TrackingViewModel() {
        averageSpeed = DEFAULT_AVERAGE_SPEED_DISPLAY;
        totalDistance = DEFAULT_DISTANCE_DISPLAY;
        time = DEFAULT_TIME_DISPLAY;
        elevation = DEFAULT_ELEVATION_DISPLAY;
        setUnits();
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
        notifyPropertyChanged(BR.distanceUnit);
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
        notifyPropertyChanged(BR.speedUnit);
    }

    public void setElevationUnit(String elevationUnit) {
        this.elevationUnit = elevationUnit;
        notifyPropertyChanged(BR.elevationUnit);
    }

    public void setTime(String time) {
        this.time = time;
        notifyPropertyChanged(BR.time);
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
        notifyPropertyChanged(BR.averageSpeed);
    }

    public void setTopSpeed(String topSpeed) {
        this.topSpeed = topSpeed;
        notifyPropertyChanged(BR.topSpeed);
    }

    public void setHighestElevation(String highestElevation) {
        this.highestElevation = highestElevation;
        notifyPropertyChanged(BR.highestElevation);
    }

    public void setRise(String rise) {
        this.rise = rise;
        notifyPropertyChanged(BR.rise);
    }

    public void setLowestElevation(String lowestElevation) {
        this.lowestElevation = lowestElevation;
        notifyPropertyChanged(BR.lowestElevation);
    }

    public void setSpeed(String speed) {
        this.speed = speed;
        notifyPropertyChanged(BR.speed);
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
        notifyPropertyChanged(BR.elevation);
    }

    /**
     * Private, so location changes only through onLocationUpdate(TrackingBundle) or
     * setLocationDisplay.
     */
    private void setLocation(String location) {
        this.location = location;
        notifyPropertyChanged(BR.location);
    }

    public void setDirection(String direction) {
        this.direction = direction;
        notifyPropertyChanged(BR.direction);
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
        notifyPropertyChanged(BR.totalDistance);
    }

    @Bindable
    public String getElevation() {
        return elevation;
    }

    @Bindable
    public String getHighestElevation() {
        return highestElevation;
    }

    @Bindable
    public String getRise() {
        return rise;
    }

    @Bindable
    public String getLowestElevation() {
        return lowestElevation;
    }

    @Bindable
    public String getTime() {
        return time;
    }

    @Bindable
    public String getTopSpeed() {
        return topSpeed;
    }

    @Bindable
    public String getSpeed() {
        return speed;
    }

    @Bindable
    public String getLocation() {
        return location;
    }

    @Bindable
    public String getDirection() {
        return direction;
    }

    @Bindable
    public String getAverageSpeed() {
        return averageSpeed;
    }

    @Bindable
    public String getTotalDistance() {
        return totalDistance;
    }

    @Bindable
    public String getDistanceUnit() {
        return distanceUnit;
    }

    @Bindable
    public String getSpeedUnit() {
        return speedUnit;
    }

    @Bindable
    public String getElevationUnit() {
        return elevationUnit;
    }

    /**
     * Resets only distance, average speed and elevation. Time, top speed, speed, location and the
     * elevation extremes keep their last values until the next update.
     */
    public void startTracking() {
        reInitUi();
    }

    private void reInitUi() {
        setTotalDistance(DEFAULT_DISTANCE_DISPLAY);
        setAverageSpeed(DEFAULT_AVERAGE_SPEED_DISPLAY);
        setElevation(DEFAULT_ELEVATION_DISPLAY);
    }

    /**
     * totalTime is not read here. Distance is converted with UomManager, as in onLocationUpdate.
     */
    public void resumeTracking(double totalDistance, long totalTime) {
        // Converts the restored distance the same way later updates do. Elevation goes back to
        // "--" until a new reading arrives.
        setTotalDistance(UomManager.getInstance().getDistance(totalDistance));
        setElevation(DEFAULT_ELEVATION_DISPLAY);

    }

    public void onLocationUpdate(TrackingBundle trackingBundle) {
        this.trackingBundle = trackingBundle;

        // The bundle is given the current epoch time in seconds for its average speed text.
        setAverageSpeed(trackingBundle.getAverageSpeed(System.currentTimeMillis() / 1000));

        // Speed is the raw number turned into text, while the bundle returns the other values
        // already as strings.
        setSpeed(String.valueOf(trackingBundle.getSpeed()));
        setTopSpeed(trackingBundle.getTopSpeed());

        setLocation(trackingBundle.getLatLngDisplayText());

        // Only distance goes through UomManager here; the elevation values are used exactly as the
        // bundle returns them.
        setTotalDistance(UomManager.getInstance().getDistance(trackingBundle.getDistance()));
        setElevation(trackingBundle.getElevation());
        setHighestElevation((trackingBundle.getHighestElevation()));
        setRise(trackingBundle.getRise());
        setLowestElevation(trackingBundle.getLowestElevation());

    }

    /**
     * Splits seconds into hours, minutes and remaining seconds, and pads each value below 10 with
     * a zero. Example: 3725 gives hour 1, min 62 - 60 = 2 and sec 3725 - 3720 = 5, so the text is
     * "01:02:05". Hours above 99 print in full, as in "100:00:00" for 360000.
     */
    private String calculateTime(long seconds) {
        long hour = TimeUnit.SECONDS.toHours(seconds);
        long min = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        long sec = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);
        StringBuilder timeStrBuiler = new StringBuilder()
                .append(hour < 10 ? "0" + hour : String.valueOf(hour)).append(":")
                .append(min < 10 ? "0" + min : String.valueOf(min)).append(":")
                .append(sec < 10 ? "0" + sec : String.valueOf(sec));
        return timeStrBuiler.toString();
    }

    public void onLocationUpdate(Stats statCalculator) {
        UomManager uomManager = UomManager.getInstance();
        // The cast drops any fraction, so a trip time that truncates to zero or below shows
        // "00:00:00".
        long elapsedTime = (long) statCalculator.getRealTripTime();
        if (elapsedTime <= 0) {
            setTime(DEFAULT_TIME_DISPLAY);
        } else {
            setTime(calculateTime(elapsedTime));
        }
        // This overload sets no current speed, elevation or location; only the TrackingBundle
        // overload and setLocationDisplay set those.
        setAverageSpeed(DistanceUtil.INSTANCE.getSpeedText(statCalculator.getAverageSpeed()));
        setTopSpeed(DistanceUtil.INSTANCE.getSpeedText(statCalculator.getMaxSpeed()));
        setTotalDistance(uomManager.getDistance(statCalculator.getDistance()));
        setHighestElevation(DistanceUtil.INSTANCE.getElevation(statCalculator.getMaxAltitude()));
        setRise(DistanceUtil.INSTANCE.getElevation(statCalculator.getElevationGain()));
        setLowestElevation(DistanceUtil.INSTANCE.getElevation(statCalculator.getMinAltitude()));
    }

    /**
     * A null location leaves the previous text in place. Otherwise latitude and longitude are
     * joined with a comma, as in "-33.8600, 151.2100".
     */
    public void setLocationDisplay(Location location) {
        if (location != null) {
            StringBuilder latLngStrBuilder = new StringBuilder()
                    .append(fourDForm.format(location.getLatitude())).append(", ").append(fourDForm.format(location.getLongitude()));
            setLocation(latLngStrBuilder.toString());
        }
    }

    /**
     * Refreshes only the labels. Values already shown keep the unit they were formatted in until
     * the next update converts them again.
     */
    public void setUnits() {
        UomManager uomManager = UomManager.getInstance();
        setDistanceUnit(uomManager.getDistanceUnitText());
        setSpeedUnit(uomManager.getSpeedUnit());
        setElevationUnit(uomManager.getElevationUnit());
    }
}
