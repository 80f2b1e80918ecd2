/*
 * Models a recorded GPS track and carries it between live recording, local storage, the server and
 * other Android components. While recording, each location fix goes through updateTrackStats,
 * which updates the running distance, speed and elevation fields and copies them into the shared
 * TrackingBundle. getContentValues and getContentValuesSync turn the track into a content-provider
 * row, and fromCursor rebuilds a Track from such a row. post and update send it to the API as a
 * Measurement. Parcelling writes the whole object as JSON to a temporary file and passes only that
 * file's path, so writeToParcel and the Parcel constructor must stay in matching order.
 */
package com.mobile.basemap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterItem;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.GeoJson.BasemapGeoJson;
import com.mobile.basemap.GeoJson.Stats;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BasemapTrackPoint;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.datamodel.Segment;
import com.mobile.basemap.datamodel.TrackExData;
import com.mobile.basemap.datamodel.TrackingBundle;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.map.IMapLogItem;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.utils.DistanceUtil;
import com.mobile.basemap.utils.GpsUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * A track that can be drawn and clustered on a Google Map, stored as a row and synced with the
 * server; most inherited bookkeeping fields such as dirty, remoteId, created and updated are set
 * through ServerObject members.
 */
public class Track extends ServerObject implements Parcelable, IMap, IBasemapObject, ClusterItem {

    /**
     * Dash and gap lengths in pixels, combined below into a repeating dot-gap-dash-gap line
     * pattern.
     */
    @Expose
    private static final int PATTERN_DASH_LENGTH_PX = 20;
    @Expose
    private static final int PATTERN_GAP_LENGTH_PX = 20;
    /**
     * Width that stylePolyline applies to every polyline it styles.
     */
    @Expose
    private static final int POLYLINE_STROKE_WIDTH_PX = 9;
    @Expose
    private static final PatternItem DOT = new Dot();
    @Expose
    private static final PatternItem DASH = new Dash(PATTERN_DASH_LENGTH_PX);
    @Expose
    private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
    private static final List<PatternItem> PATTERN_DASH = Arrays.asList(DOT, GAP, DASH, GAP);

    /**
     * Android parcel factory; it rebuilds each track through the protected Parcel constructor,
     * which reads what writeToParcel wrote.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    /**
     * The superclass reads its own fields first, then the one string writeToParcel appended: the
     * temp-file path or null. If the path is null, the file is gone or reading fails, the method
     * logs and returns early. The track then keeps only its field initializers, and trackingBundle
     * stays null because the no-argument constructor does not run here.
     */
    protected Track(Parcel in) {
        super(in);
        String tempFilPath = in.readString();
        if (tempFilPath == null) {
            LogUtil.e("Temp file path not found");
            return;
        }
        File tempFile = new File(tempFilPath);
        if (!tempFile.exists()) {
            LogUtil.e("Temp file does not exist");
            return;
        }
        // Lines are joined back with newlines. Inside JSON, newlines are only whitespace, so the
        // text parses the same as the text written.
        StringBuilder s = new StringBuilder();
        try (FileInputStream fis = new FileInputStream(tempFile);
             BufferedReader r = new BufferedReader(new InputStreamReader(fis))) {
            String line;
            while ((line = r.readLine()) != null) {
                s.append(line).append('\n');
            }

        } catch (IOException e) {
            LogUtil.e(e.toString());
            return;
        } finally {
            // The file is deleted whether or not reading succeeded, so it can be consumed only
            // once; reading the same parcel a second time finds no file.
            tempFile.delete();
        }

        // Gson builds a complete Track, and its fields are copied one by one because a constructor
        // cannot replace this. Only the fields assigned below carry over, so a new persistent
        // field needs its own line here, or it silently resets after parcelling.
        Track track = JSONUtils.GSON.fromJson(s.toString(), Track.class);
        this.dirty = track.dirty;
        this.remoteId = track.remoteId;
        this.action = track.action;
        this.setCreateDateLong(track.getCreateDateLong());
        this.setUpdateDateLong(track.getUpdateDateLong());
        this.localId = track.localId;
        this.created = track.created;
        this.updated = track.updated;
        this.imageUrl = track.imageUrl;
        this.lowestElevation = track.lowestElevation;
        this.highestElevation = track.highestElevation;
        this.segments = track.segments;
        this.locations = track.locations;
        this.elevations = track.elevations;
        this.kph = track.kph;
        this.mph = track.mph;
        this.topSpeed = track.topSpeed;
        this.topSpeedKph = track.topSpeedKph;
        this.topspeedMph = track.topspeedMph;
        this.deleted = track.deleted;
        this.startTime = track.startTime;
        this.elevation = track.elevation;
        this.elevationGain = track.elevationGain;
        this.previousElevation = track.previousElevation;
        this.location = track.location;
        this.totalDistance = track.totalDistance;
        this.endTime = track.endTime;
        this.trackingBundle = track.trackingBundle;
        this.mPolyLineOptions = track.mPolyLineOptions;
        this.name = track.name;
        this.description = track.description;
        this.thumbNailUri = track.thumbNailUri;
        this.activityId = track.activityId;
        this.inProgress = track.inProgress;
        this.screenShotName = track.screenShotName;
        this.thumbNailUrl = track.thumbNailUrl;
        this.latLngBounds = track.latLngBounds;
        this.elapsedTime = track.elapsedTime;
        this.latitude = track.latitude;
        this.longitude = track.longitude;
        this.photoId = track.photoId;
        this.geoJson = track.geoJson;
        this.mNotes = track.mNotes;
        this.startWeatherObservation = track.startWeatherObservation;
        this.endWeatherObservation = track.endWeatherObservation;
    }

    @Expose
    public ImageModel photo;
    private float totalDistanceSync;

    /**
     * Tag "A" gets a navigation-arrow bitmap as the start cap, with a reference width of 10. Tag
     * "B" gets a round start cap, and any other tag leaves the start cap untouched. A null tag
     * becomes an empty string first, because switching on a null String throws
     * NullPointerException. End cap, width, colour and joint type are applied in every case.
     */
    public void stylePolyline(Context context, Polyline polyline) {
        String tag = "";
        if (polyline.getTag() != null) {
            tag = polyline.getTag().toString();
        }
        switch (tag) {
            case "A":
                // Use a custom bitmap as the cap at the start of the line.
                polyline.setStartCap(
                        new CustomCap(
                                BitmapDescriptorFactory.fromResource(R.drawable.ic_navigation), 10));
                break;
            case "B":
                polyline.setStartCap(new RoundCap());
                break;
        }
        polyline.setEndCap(new RoundCap());
        polyline.setWidth(POLYLINE_STROKE_WIDTH_PX);
        polyline.setColor(ContextCompat.getColor(context, R.color.LimeGreen));
        polyline.setJointType(JointType.ROUND);
    }

    /**
     * Latest fix after altitude smoothing, set by updateTrackStats and pushed to the tracking
     * bundle.
     */
    @Expose
    private Location location;

    @Override
    public Location getLocation() {
        return location;
    }

    @Expose
    private int mActvityId;
    @Expose
    private long startTime;
    @Expose
    private int elevation;
    @Expose
    private int elevationGain;
    @Expose
    private int previousElevation;
    /**
     * Null until the first fix, so the first elevation always becomes both the lowest and the
     * highest value.
     */
    @Expose
    private Integer lowestElevation;
    @Expose
    private Integer highestElevation;
    /**
     * Current speed of the latest fix, converted and truncated to whole kph and mph.
     */
    @Expose
    private int kph;
    @Expose
    private int mph;

    @Expose
    private WeatherFullInfo startWeatherObservation;
    @Expose
    private WeatherFullInfo endWeatherObservation;

    public int getElevation() {
        return elevation;
    }

    /**
     * Wraps the fix in a point stamped with the current time in seconds. If altitude jumped more
     * than 20 from the previous point and getTimeDiffFrom reports 5 or less, the previous altitude
     * is kept. Example: previous 100, new 130, time difference 3 gives a stored altitude of 100.
     * The same fix with a time difference of 8 keeps 130. Every later statistic uses the smoothed
     * altitude.
     */
    public BasemapTrackPoint updateTrackStats(Location loc, double acc, BasemapTrackPoint previousTrackPoint) {
        BasemapTrackPoint point = new BasemapTrackPoint(loc, acc, System.currentTimeMillis() / 1000);
        if (previousTrackPoint != null) {
            double altitudeDiff = Math.abs(previousTrackPoint.getLocation().getAltitude() - point.getLocation().getAltitude());
            if (altitudeDiff > 20) {
                double timeDiffFrom = point.getTimeDiffFrom(previousTrackPoint);
                if (timeDiffFrom <= 5) { // Skip only if time interval is short
                    LogUtil.d("skipped altitude: time diff" + timeDiffFrom + " altitudeDiff:" + altitudeDiff + " new:" + loc.getAltitude() + " previous:" + previousTrackPoint.getLocation().getAltitude());
                    point.getLocation().setAltitude(previousTrackPoint.getLocation().getAltitude());
                }
            }
        }

        // trackingBundle must already exist, which holds for tracks built with the no-argument
        // constructor, because setupTrackingBundle at the end dereferences it.
        this.location = point.getLocation();
        // Zero latitude means no anchor position yet, so the first fix sets latitude and
        // longitude. Because the test is on the value itself, it repeats for as long as latitude
        // stays exactly 0.
        if (latitude == 0) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }

        // Location.distanceTo returns metres, so totalDistance is a running sum in metres. The
        // point stores it truncated, e.g. 1234.9 becomes 1234.
        if (previousTrackPoint != null)
            totalDistance += previousTrackPoint.getLocation().distanceTo(loc);

        point.setTotalDistance((int) totalDistance);

        // Keeps the highest Location.getSpeed value seen, in metres per second.
        if (topSpeed == 0) {
            topSpeed = loc.getSpeed();
        } else if (topSpeed < loc.getSpeed()) {
            topSpeed = loc.getSpeed();
        }

        // Altitude is truncated to whole units before the min, max and gain comparisons, e.g. 99.8
        // becomes 99.
        elevation = ((int) point.getLocation().getAltitude());

        if (lowestElevation == null) {
            lowestElevation = elevation;
        } else if (elevation < lowestElevation) {
            lowestElevation = elevation;
        }

        if (highestElevation == null) {
            highestElevation = elevation;
        } else if (elevation > highestElevation) {
            highestElevation = elevation;
        }

        // Only rises add to the gain, and nothing is added while previousElevation is 0, which
        // covers the first fix. Example: elevations 100, 105, 103, 110 give a gain of 5 + 7 = 12.
        if (elevation > previousElevation && previousElevation != 0)
            elevationGain += (elevation - previousElevation);

        previousElevation = elevation;

        // Both top-speed units are recomputed from the raw maximum on every call, rather than kept
        // as separate running maxima.
        topSpeedKph = DistanceUtil.INSTANCE.mpsToKph(topSpeed);
        topspeedMph = DistanceUtil.INSTANCE.mpsToMph(topSpeed);
        kph = DistanceUtil.INSTANCE.mpsToKph(loc.getSpeed());
        mph = DistanceUtil.INSTANCE.mpsToMph(loc.getSpeed());
        setupTrackingBundle();

        return point;
    }

    /**
     * Copies the current statistics into the shared bundle. The lowest and highest elevation are
     * skipped while still null, so until the first fix the bundle keeps its own values for them.
     */
    public void setupTrackingBundle() {
        trackingBundle.setLocation(location);
        trackingBundle.setDistance(totalDistance);
        trackingBundle.setTopSpeedKph(topSpeedKph);
        trackingBundle.setTopSpeedMph(topspeedMph);
        trackingBundle.setMph(mph);
        trackingBundle.setKph(kph);
        trackingBundle.setElevation(elevation);
        trackingBundle.setRise(elevationGain);
        if (lowestElevation != null) {
            trackingBundle.setLowestElevation(lowestElevation);
        }
        if (highestElevation != null) {
            trackingBundle.setHighestElevation(highestElevation);
        }
    }

    @Expose
    private float topSpeed;
    @Expose
    private int topSpeedKph;
    @Expose
    private int topspeedMph;

    @Expose
    protected boolean deleted;

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Ordered pieces of the track, appended by addSegment.
     */
    @Expose
    public List<Segment> segments = new ArrayList<>();

    /**
     * One [longitude, latitude] pair per point, filled by fillTrackData in step with elevations
     * and coordTimes.
     */
    @Expose
    public ArrayList<double[]> locations = new ArrayList<>();

    public TrackingBundle getTrackingBundle() {
        return trackingBundle;
    }

    public List<int[]> getElevations() {
        return elevations;
    }

    /**
     * One single-element array per point, holding that point's timestamp.
     */
    @Expose
    private ArrayList<Double[]> coordTimes = new ArrayList<>();

    /**
     * One [distance so far, altitude] pair per point, in the order the points were recorded.
     */
    @Expose
    public List<int[]> elevations = new ArrayList<>();

    public List<double[]> getLocations() {
        return locations;
    }

    /**
     * Start time is in seconds. location is still null at this point, so the bundle starts without
     * a position until updateTrackStats sets one.
     */
    public Track() {
        this.startTime = System.currentTimeMillis() / 1000;
        this.created = TimeUtil.currentTimeUtc();
        trackingBundle = new TrackingBundle(location, startTime);
    }

    /**
     * Builds a track from existing geometry only. It creates no tracking bundle and no creation
     * date, so updateTrackStats and getContentValuesSync need those set some other way.
     */
    public Track(ArrayList<double[]> locations, List<int[]> elevations) {
        this.locations = locations;
        this.elevations = elevations;
        this.startTime = 0;
    }

    @Expose
    private TrackingBundle trackingBundle;

    @Expose
    private int photoId;
    @Expose
    private PolylineOptions mPolyLineOptions;

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNotes(String name) {
        this.mNotes = name;
    }

    @Override
    public void setActivityID(int activityID) {
        this.activityId = activityID;
    }

    /**
     * Stored in mPrivacy, which starts at 1 when no value is given.
     */
    @Override
    public void setPrivacyID(int privacyID) {
        this.mPrivacy = privacyID;
    }

    /**
     * Delegates to fromCursor, so the cursor must already be positioned on a row.
     */
    @Override
    public IBasemapObject from(Cursor cursor) {
        return fromCursor(cursor);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNotes() {
        return mNotes;
    }

    /**
     * An empty string stands for "no position yet", using the same zero-latitude test as
     * updateTrackStats.
     */
    @Override
    public String getLatLngText() {
        return latitude == 0 ? "" : GpsUtils.INSTANCE.latitudeLongitudeToString(this.latitude, this.longitude);
    }

    @Override
    public String getScreenTitle() {
        return getName();
    }

    @Override
    public int getActivityId() {
        return activityId;
    }

    @Override
    public String getThumbNailName() {
        return screenShotName;
    }

    /**
     * Prefers the screenshot file in the app's screenshot cache. When no screenshot name is set,
     * it falls back to imageUrl, which may be null.
     */
    @Override
    public String getThumbNailUri(Context context) {
        return this.getThumbNailName() == null ? imageUrl :
                FileUtil.INSTANCE.getScreenShotsCache(context).getAbsolutePath() +  File.separator + this.getThumbNailName();
    }

    @Override
    public long getRemoteId() {
        return remoteId;
    }

    @Override
    public Uri getUri() {
        return BaseMapContract.Track.INSTANCE.getCONTENT_URI();
    }

    /**
     * Returns the API's result, or 0 when the call throws BasemapError. The error is logged rather
     * than rethrown.
     */
    @Override
    public int delete(BasemapAPI api) {
        try {
            return api.deleteMeasurement(getRemoteId());
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
            LogUtil.e(basemapError.getMessage());
        }
        return 0;
    }

    /**
     * setAction runs first so that the action column stores the argument. Weather observations are
     * packed into one ex_data JSON column, which fromCursor unpacks. Dates are stored as epoch
     * milliseconds and left out when null.
     */
    @Override
    public ContentValues getContentValues(String action) {
        setAction(action);
        ContentValues values = new ContentValues();
        values.put("dirty", isDirty());
        values.put("action", getAction());
        values.put("activity_id", this.activityId);
        values.put("remote_id", getRemoteId());

        final TrackExData extData = new TrackExData(startWeatherObservation, endWeatherObservation);
        values.put("ex_data", JSONUtils.GSON.toJson(extData));
        if (this.created != null) {
            values.put("column_create_date", this.created.getTime());
        }

        if (this.updated != null) {
            values.put("column_update_date", this.updated.getTime());
        }

        if (this.created != null) {
            values.put("column_create_date", this.created.getTime());
        }

        // average_speed is filled from mph, the last per-fix speed computed by updateTrackStats.
        values.put("top_speed", this.topSpeed);
        values.put("elevation", this.elevation);
        // The data column is written only when geoJson exists, so a track still recording without
        // it stores no coordinates here.
        if (this.geoJson != null)
            values.put("data", JSONUtils.GSON.toJson(this.geoJson.getGeometry().getCoordinates()));
        values.put("elevations", JSONUtils.GSON.toJson(this.elevations));
        values.put("rise", this.elevationGain);
        values.put("name", this.name);
        values.put("elapsed_time", this.elapsedTime);
        // Stored as 1 or 0 because fromCursor treats only 1 as true.
        values.put("in_progress", this.inProgress ? 1 : 0);
        values.put("distance", this.totalDistance);
        values.put("start_time", this.startTime);
        values.put("end_time", this.endTime);
        values.put("screen_shot_name", this.screenShotName);
        values.put("column_latitude", this.latitude);
        values.put("column_longitude", this.longitude);
        values.put("column_image_url", getImageUrl());
        values.put("column_min_altitude", lowestElevation);
        values.put("column_max_altitude", highestElevation);
        values.put("average_speed", mph);
        // Computed from the two timestamps in whatever unit they hold, e.g. start 1000 and end
        // 4600 give 3600.
        values.put("real_trip_time", endTime - startTime);
        values.put("column_elevation_gain", elevationGain);
        values.put("coord_times", JSONUtils.GSON.toJson(this.coordTimes));
        values.put("notes", this.mNotes);
        return values;
    }

    /**
     * Without geoJson, it first builds one from this track's own lists and returns the plain
     * getContentValues row, which then includes the data column. Otherwise the first feature's
     * Stats replace the tracked fields in the row. As a side effect, elevations and coordTimes are
     * also replaced from the geoJson.
     */
    public ContentValues getContentValuesSync(String action) {
        if (geoJson == null) {
            geoJson = BasemapGeoJson.from(this);
            return this.getContentValues(action);
        }
        totalDistanceSync = 0;
        setAction(action);
        ContentValues values = new ContentValues();
        values.put("dirty", isDirty());
        values.put("action", getAction());
        values.put("activity_id", this.activityId);
        values.put("remote_id", getRemoteId());

        final TrackExData extData = new TrackExData(startWeatherObservation, endWeatherObservation);
        values.put("ex_data", JSONUtils.GSON.toJson(extData));
        // There is no null check here, so created must be set before calling this with existing
        // geoJson.
        values.put("column_create_date", this.created.getTime());
        // Stamps an update time only when none exists and the action is exactly "updated".
        if (this.updated == null && action.equals("updated")) {
            this.setUpdateDate(TimeUtil.currentTimeUtc());
        }
        if (this.updated != null) {
            values.put("column_update_date", this.updated.getTime());
        }

        // Reads the first feature, so the geoJson must contain at least one. When stats is null,
        // the speed, distance, time and altitude columns are left out.
        Stats stats = this.geoJson.getFeatures().get(0).getProperties().getStats();
        if (stats != null) {
            values.put("column_min_altitude", stats.getMinAltitude());
            values.put("column_max_altitude", stats.getMaxAltitude());
            values.put("top_speed", stats.getMaxSpeed());
            values.put("average_speed", stats.getAverageSpeed());
            values.put("distance", stats.getDistance());
            values.put("column_elevation_gain", stats.getElevationGain());
            values.put("start_time", stats.getStartTime());
            values.put("end_time", stats.getStopTime());
            values.put("real_trip_time", stats.getStopTime() - stats.getStartTime());
        }

        if (this.geoJson != null) {
            values.put("data", JSONUtils.GSON.toJson(this.geoJson.getGeometry().getCoordinates()));
            elevations = this.geoJson.getFeatures().get(0).getProperties().getElevations();
            values.put("elevations", JSONUtils.GSON.toJson(elevations));
            coordTimes = this.geoJson.getFeatures().get(0).getProperties().getCoordTimes();
            values.put("coord_times", JSONUtils.GSON.toJson(this.coordTimes));
        }
        values.put("name", this.name);
        if (stats != null) {
            // Stats give the trip time in seconds, while elapsed_time holds milliseconds, e.g.
            // 3600 becomes 3600000.
            values.put("elapsed_time", (stats.getRealTripTime() * 1000));
        }
        // A row built for sync is always marked as finished.
        values.put("in_progress", 0);
        values.put("screen_shot_name", this.screenShotName);
        values.put("column_latitude", this.latitude);
        values.put("column_longitude", this.longitude);
        values.put("column_image_url", getImageUrl());
        values.put("notes", this.mNotes);
        return values;
    }

    /**
     * An attached photo's URL takes precedence over the imageUrl field.
     */
    private String getImageUrl() {
        if (photo != null) {
            return photo.getImageUrl();
        }
        return imageUrl;
    }

    /**
     * Same precedence as getImageUrl, but it returns the photo's journal path.
     */
    private String getImageModelPathForJournal() {
        if (photo != null) {
            return photo.getImagePathForJournal();
        }
        return imageUrl;
    }

    @Override
    public boolean isDeleted() {
        return this.deleted;
    }

    /**
     * Falls back to the creation date, so a track never updated reports when it was created.
     */
    @Override
    public Date getUpdateDate() {
        if (this.updated == null) {
            return this.created;
        }
        return this.updated;
    }

    /**
     * When there is no screenshot, it also overwrites imageUrl with the photo URL if a photo is
     * attached, so later reads of imageUrl see that value.
     */
    @Override
    public String getLocalImageUri(Context context) {
        if (screenShotName == null) {
            imageUrl = getImageUrl();
            if (imageUrl != null) {
                return imageUrl;
            }
            return null;
        }
        return FileUtil.INSTANCE.getScreenShotsCache(context).getAbsolutePath() + File.separator + screenShotName;
    }

    /**
     * Like getLocalImageUri, except that imageUrl is overwritten with the photo's journal path
     * instead of its URL.
     */
    public String getImagePathForJournal(Context context) {
        if (screenShotName == null) {
            imageUrl = getImageModelPathForJournal();
            if (imageUrl != null) {
                return imageUrl;
            }
            return null;
        }
        return FileUtil.INSTANCE.getScreenShotsCache(context).getAbsolutePath() + File.separator + screenShotName;
    }

    /**
     * Converts the track to a Measurement for the create call. update below does the same for the
     * update call.
     */
    @Override
    public Observable post(BasemapAPI api) {
        return api.createMeasurement(Measurement.fromTrack(this));
    }

    @Override
    public String getDataTypeName() {
        return Track.class.getSimpleName();
    }

    @Override
    public Observable update(BasemapAPI api) {
        return api.updateMeasurement(Measurement.fromTrack(this));
    }

    @Override
    public void setPhotoId(int id) {
        photoId = id;
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return PhotoTypeEnum.Measurement;
    }

    @Override
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    /**
     * Fluent setters: each assigns one field and returns this, so calls can be chained.
     */
    public Track name(String name) {
        this.name = name;
        return this;
    }

    public Track activityId(int actvityId) {
        this.activityId = actvityId;
        return this;
    }

    public Track elevation(int elevation) {
        this.elevation = elevation;
        return this;
    }

    public Track rise(int elevationGain) {
        this.elevationGain = elevationGain;
        return this;
    }

    public Track inProgress(boolean inProgress) {
        this.inProgress = inProgress;
        return this;
    }

    public Track totalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
        return this;
    }

    /**
     * Takes an int, while setStartTime takes a double; both only assign startTime.
     */
    public Track startTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addSegment(Segment segment) {
        segments.add(segment);
    }

    /**
     * Stays 0 while recording; isTracking relies on that.
     */
    @Expose
    private long endTime;

    /**
     * The local database id as text, used as the identifier here.
     */
    @Override
    public String getId() {
        return String.valueOf(getLocalId());
    }

    /**
     * Running distance in metres while recording; replaced by the stored value when loaded from a
     * row.
     */
    @Expose
    private float totalDistance;

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * Reading _ID on an unpositioned cursor throws CursorIndexOutOfBoundsException, which is
     * turned into IllegalArgumentException. getColumnIndexOrThrow also throws
     * IllegalArgumentException, so every column named here must be in the projection. The track
     * comes from the no-argument constructor, so its start time and creation date are overwritten
     * from the row.
     */
    public static Track fromCursor(Cursor cursor) {
        long localId;
        try {
            localId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        } catch (CursorIndexOutOfBoundsException ie) {
            throw new IllegalArgumentException("Make sure you move the cursors first index!!!!!!!");
        }
        String elevations = cursor.getString(cursor.getColumnIndexOrThrow("elevations"));
        String coordTimes = cursor.getString(cursor.getColumnIndexOrThrow("coord_times"));
        int activityId = cursor.getInt(cursor.getColumnIndexOrThrow("activity_id"));
        long remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));
        double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("column_latitude"));
        double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("column_longitude"));
        long endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_time"));
        long starTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String exData = cursor.getString(cursor.getColumnIndexOrThrow("ex_data"));

        Track track = new Track();
        track.setStartTime(starTime);
        track.setEndTime(endTime);
        track.setAction(action);
        track.activityId(activityId);
        track.setLocalId(localId);
        track.setRemoteId(remoteId);
        track.setDirty(dirty);
        track.setLatitude(lat);
        track.setLongitude(lng);
        track.setTopSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow("top_speed")));
        track.setElevation(cursor.getInt(cursor.getColumnIndexOrThrow("elevation")));
        track.setTotalDistance(cursor.getFloat(cursor.getColumnIndexOrThrow("distance")));
        track.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        track.setElevationGain(cursor.getInt(cursor.getColumnIndexOrThrow("column_elevation_gain")));
        track.setInProgess(cursor.getInt(cursor.getColumnIndexOrThrow("in_progress")) == 1);
        track.setScreenShotName(cursor.getString(cursor.getColumnIndexOrThrow("screen_shot_name")));
        track.setElapsedTime(cursor.getLong(cursor.getColumnIndexOrThrow("elapsed_time")));
        track.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("column_image_url")));
        // Each extreme is set only when its column is non-null. The stored double is truncated
        // back to an int, and a missing value stays null.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("column_min_altitude"))) {
            track.setLowestElevation(cursor.getDouble(cursor.getColumnIndexOrThrow("column_min_altitude")));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("column_max_altitude"))) {
            track.setHighestElevation(cursor.getDouble(cursor.getColumnIndexOrThrow("column_max_altitude")));
        }
        track.setNotes(notes);

        // Gson builds an ArrayList for a List type, which is what setCoordTimes needs.
        Type listType = new TypeToken<List<int[]>>() {
        }.getType();

        track.setElevations(com.mobile.basemap.api.JSONUtils.GSON.fromJson(elevations, listType));

        Type listTypeCoordTimes = new TypeToken<List<Double[]>>() {
        }.getType();

        track.setCoordTimes(com.mobile.basemap.api.JSONUtils.GSON.fromJson(coordTimes, listTypeCoordTimes));

        // Older rows may have no ex_data. Both weather observations are then left null.
        if (exData != null) {
            final TrackExData trackExData = JSONUtils.GSON.fromJson(exData, TrackExData.class);
            if (trackExData != null) {
                track.setStartWeatherObservation(trackExData.getStartWeatherObservation());
                track.setEndWeatherObservation(trackExData.getEndWeatherObservation());
            }
        }
        track.setCreated(TimeUtil.millisecondsToDate(createDate));
        track.setUpdated(TimeUtil.millisecondsToDate(updateDate));
        return track;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setElevations(List<int[]> elevations) {
        this.elevations = elevations;
    }

    public ArrayList<Double[]> getCoordTimes() {
        return coordTimes;
    }

    public void setCoordTimes(ArrayList<Double[]> coordTimes) {
        this.coordTimes = coordTimes;
    }

    public void setTopSpeed(float topSpeed) {
        this.topSpeed = topSpeed;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setElevationGain(int elevationGain) {
        this.elevationGain = elevationGain;
    }

    public void setInProgess(boolean inProgess) {
        this.inProgress = inProgess;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    @Expose
    private String screenShotName;
    @Expose
    private String thumbNailUri;
    @Expose
    private String thumbNailUrl;

    public void setScreenShotName(String screenShotName) {
        this.screenShotName = screenShotName;
    }

    @Override
    public Date getCreated() {
        return this.created;
    }

    public Date getCreatedLocal() {
        return TimeUtil.utcToLocalDate(this.getCreated());
    }

    public long getEndTime() {
        return endTime;
    }

    @Expose
    private LatLngBounds latLngBounds;

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    /**
     * elapsedTime is taken as milliseconds, e.g. 3723000 formats as "01:02:03".
     */
    public String getElapsedTimeText() {
        return DurationFormatUtils.formatDuration(elapsedTime, "HH:mm:ss");
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Distance in metres, converted and formatted by UomManager into the current unit. The next
     * method appends that unit's text.
     */
    public String getTotalDistanceText() {
        return UomManager.getInstance().getDistance(this.totalDistance);
    }

    public String getTotalDistanceTextWithUnits() {
        return UomManager.getInstance().getDistance(this.totalDistance) + " " + UomManager.getInstance().getDistanceUnitText();
    }

    public float getTotalDistance() {
        return this.totalDistance;
    }

    @Expose
    private long elapsedTime;

    /**
     * Adds time to the elapsed total without any unit conversion.
     */
    public void addTime(int time) {
        elapsedTime += time;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Cluster position: the centre of the bounds when they are known, otherwise the stored
     * latitude and longitude.
     */
    @Override
    public LatLng getPosition() {
        if (latLngBounds != null) {
            return latLngBounds.getCenter();
        }
        return new LatLng(this.latitude, this.longitude);
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Expose
    private double latitude;

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Expose
    private double longitude;

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int getDefaultDrawable() {
        return 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * No z-index of its own: the cluster renderer's default order applies.
     */
    @Override
    public Float getZIndex() {
        return null;
    }

    @Override
    public int getObjectType() {
        return 3;
    }

    @Override
    public int getPrivacy() {
        return this.mPrivacy;
    }

    public int getElevationGain() {
        return elevationGain;
    }

    public float getTopSpeed() {
        return topSpeed;
    }

    public long getStartTime() {
        return startTime;
    }

    public Integer getLowestElevation() {
        return lowestElevation;
    }

    public Integer getHighestElevation() {
        return highestElevation;
    }

    /**
     * Get the stroke color of this polyline.
     */
    public int getStrokeColor() {
        return 589500;
    }

    /**
     * Get the stroke width for this polyline, in screen pixels.
     */
    public float getStrokeWidth() {
        return 6f;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void merge(Cursor cursor) {

    }

    @Expose
    private boolean inProgress;

    /**
     * The double is truncated toward zero, e.g. 1.9 becomes 1. setStopTime and the elevation
     * setters below truncate the same way, e.g. -3.7 becomes -3.
     */
    public void setStartTime(double startTime) {
        this.startTime = (long) startTime;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.topSpeed = (float) maxSpeed;
    }

    public void setStopTime(double stopTime) {
        this.endTime = (long) stopTime;
    }

    public void setLowestElevation(double elevation) {
        this.lowestElevation = (int) elevation;
    }

    public void setHighestElevation(double elevation) {
        this.highestElevation = (int) elevation;
    }

    @Expose
    private BasemapGeoJson geoJson;

    public void setGeoJson(BasemapGeoJson geoJson) {
        this.geoJson = geoJson;
    }

    public WeatherFullInfo getStartWeatherObservation() {
        return startWeatherObservation;
    }

    public void setStartWeatherObservation(WeatherFullInfo startWeatherObservation) {
        this.startWeatherObservation = startWeatherObservation;
    }

    public WeatherFullInfo getEndWeatherObservation() {
        return endWeatherObservation;
    }

    public void setEndWeatherObservation(WeatherFullInfo endWeatherObservation) {
        this.endWeatherObservation = endWeatherObservation;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the path to a temporary JSON file goes into the parcel, so the parcel stays small
     * however many points the track has. The superclass writes first, because the Parcel
     * constructor reads in that same order. On IOException a null path is written instead, which
     * the reading side logs and treats as no data.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        try {
            // File.createTempFile places the file in the default temporary directory. The random
            // UUID prefix keeps concurrent writes from clashing.
            File tempFile = File.createTempFile(UUID.randomUUID().toString(), ".temptrack");
            try (Writer writer = new BufferedWriter(new FileWriter(tempFile))) {
                String toJson = JSONUtils.GSON.toJson(this);
                writer.write(toJson);
                writer.flush();
            }
            parcel.writeString(tempFile.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(e.toString());
            parcel.writeString(null);
        }
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    @Expose
    private String name;

    @Expose
    private String description;
    @Expose
    private int activityId;

    /**
     * Takes [latitude, longitude], the reverse of the [longitude, latitude] pairs in locations.
     * The array needs at least two elements, and its first two overwrite the stored position.
     */
    public void setCenterLocation(double[] ts) {
        centerLocation = ts;
        latitude = centerLocation[0];
        longitude = centerLocation[1];
    }

    @Expose
    private double[] centerLocation;

    /**
     * Without a stored centre, it returns a fresh array on each call built from the current
     * latitude and longitude.
     */
    public double[] getCenterLocation() {
        return centerLocation == null ? new double[]{latitude, longitude} : centerLocation;
    }

    /**
     * An end time of 0 means recording has not been stopped.
     */
    public boolean isTracking() {
        return this.endTime == 0;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getUrl() {
        return null;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhoto(ImageModel photo) {
        this.photo = photo;
    }

    /**
     * A remote id of 0 means the server has not yet assigned one, so the track still needs
     * uploading.
     */
    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Appends to the three parallel lists so that index i in each describes the same point.
     * Coordinates go longitude first, as in GeoJSON. Nothing is cleared first, so calling this
     * twice with the same points stores them twice.
     */
    public void fillTrackData(ArrayList<BasemapTrackPoint> recordedCoords) {
        for (BasemapTrackPoint bt : recordedCoords) {
            coordTimes.add(new Double[]{bt.getTimeStamp()});
            elevations.add(new int[]{bt.getTotalDistance(), (int) bt.getAltitude()});
            locations.add(new double[]{bt.getLongitude(), bt.getLatitude()});
        }
    }

    /**
     * Distance in metres from the map camera to the track's stored position. It returns 0 when the
     * camera location is unknown, which cannot be told apart from a track right at the camera.
     */
    public Double getDistanceFromCameraLocation() {
        Location location = MapController.INSTANCE.getCameraLocation();
        if (location != null) {
            Location mapLoc = new Location("");
            mapLoc.setLongitude(this.longitude);
            mapLoc.setLatitude(this.latitude);
            double distance = mapLoc.distanceTo(location);
            return distance;
        } else {
            return Double.valueOf(0);
        }
    }

    @Override
    public IMapLogItem newLogMapItem(GoogleMap map, Context context, String s, Measurement measurement) {
        return null;
    }

    @Override
    public void setUserId(String userId) {

    }

    /**
     * Serialized under the JSON key "notes" rather than the field name.
     */
    @Expose
    @SerializedName("notes")
    private String mNotes;

    @Expose
    private int mPrivacy = 1;
}
