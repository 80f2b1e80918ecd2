package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.provider.BaseColumns;

import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.Expose;
import com.mobile.basemap.api.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One stretch of a recorded track between a start (or resume) and the next pause or stop: a row
 * of the segment table whose data column holds the points as JSON [longitude, latitude] pairs,
 * the same form as Track.locations and a track's data column.
 */
public class Segment {
    private long id;
    @Expose
    private int trackId;
    @Expose
    private ArrayList<double[]> locations = new ArrayList<>();
    /**
     * The track points last handed over; only their positions are stored.
     */
    private transient List<BasemapTrackPoint> points;

    public Segment(long trackId) {
        this.trackId = (int) trackId;
    }

    /**
     * A segment from a track's data column (a JSON array of [longitude, latitude] pairs).
     */
    public Segment(String jsonData) {
        ArrayList<double[]> parsed = JSONUtils.GSON.fromJson(jsonData, new TypeToken<ArrayList<double[]>>() {
        }.getType());
        if (parsed != null) {
            locations = parsed;
        }
    }

    public static Segment fromCursor(Cursor cursor) {
        Segment segment = new Segment(cursor.getString(cursor.getColumnIndexOrThrow("data")));
        segment.setId(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
        segment.setTrackId(cursor.getInt(cursor.getColumnIndexOrThrow("track_id")));
        return segment;
    }

    /**
     * [longitude, latitude, altitude], or null without a location.
     */
    public static double[] locationToDoubleArray(Location location) {
        if (location == null) {
            return null;
        }
        return new double[]{location.getLongitude(), location.getLatitude(), location.getAltitude()};
    }

    /**
     * The row's values; the id is left out so the database assigns it on insert.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("data", JSONUtils.GSON.toJson(locations));
        values.put("track_id", trackId);
        return values;
    }

    /**
     * Replaces the points with those given (simplified track points), as [longitude, latitude].
     */
    public void setPoints(List<BasemapTrackPoint> points) {
        this.points = points;
        locations = new ArrayList<>();
        if (points != null) {
            for (BasemapTrackPoint point : points) {
                locations.add(new double[]{point.getLongitude(), point.getLatitude()});
            }
        }
    }

    public List<BasemapTrackPoint> getPoints() {
        return points;
    }

    public ArrayList<double[]> getLocations() {
        return locations;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }
}
