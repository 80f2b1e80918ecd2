/*
 * Models a saved map measurement (a GPS track, polygon, line or circle) whose geometry is kept as
 * a GeoJSON string and synchronized with a server and a local content provider. Instances are
 * built from a Track or a circle, stored as a row whose data column holds the whole object as Gson
 * JSON, and rebuilt by fromCursor, where the row's columns override the parsed values. When built
 * from a Track, the track is kept as serverObject and most sync methods forward to it instead of
 * using this object's own fields. Drawable shapes are derived from the GeoJSON by type, either
 * eagerly in fromCursor or lazily in getShape. Parcel writing and reading must keep the same field
 * order.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.GeoJson.BasemapGeoJson;
import com.mobile.basemap.GeoJson.GeoJsonFeature;
import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.libs.shapes.BaseMapCircle;
import com.mobile.basemap.libs.shapes.BaseMapPolygon;
import com.mobile.basemap.libs.shapes.BasemapLine;
import com.mobile.basemap.libs.shapes.IShape;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.map.IMapLogItem;
import com.mobile.basemap.map.LogItemTrack;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.utils.GpsUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

/**
 * Serves as a sync record, a list/journal item with name, notes, thumbnail and position, and a map
 * item that builds its own log overlay.
 */
public class Measurement extends ServerObject implements IBasemapObject, IMap, Parcelable {


    /**
     * Written to and read from JSON under the key "notes" rather than the field name.
     */
    @Expose
    @SerializedName("notes")
    private String mNotes;
    /**
     * A latitude of exactly 0 is treated as no position: getLatLngText returns an empty string,
     * and fromCursor flags the record for update.
     */
    @Expose
    private double mLatitude;
    @Expose
    private double mLongitude;
    @Expose
    private int mPrivacyId;
    /**
     * Written only by setActivityID; getActivityId, the parcel and the activity_id column use
     * activityId instead.
     */
    @Expose
    private int mActivityId;
    /**
     * Defaults to 1 and is overwritten from the activity_id column whenever the record is loaded
     * by fromCursor.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose
    private int activityId = 1;
    /**
     * Holds one of TRACK, POLYGON, LINE or CIRCLE; it decides what toServerObject returns and
     * which shape loadShape builds.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose
    private int measurementTypeId;
    @Expose
    private String name;

    @SuppressWarnings({"WeakerAccess", "NullableProblems"})
    @Expose
    private String userId;
    @SuppressWarnings("WeakerAccess")
    @Expose
    private String featureId;
    /**
     * Gson JSON of a BasemapGeoJson; it is the source for toTrack, the shapes and the log map
     * overlay.
     */
    @SuppressWarnings("WeakerAccess")
    @Expose
    private String geoJson;
    @SuppressWarnings("WeakerAccess")
    @Expose
    private boolean deleted;
    @Expose
    private int photoId;
    @Expose
    private Float zoomLevel;
    @Expose
    private ImageModel photo;

    /**
     * Type codes stored in measurementTypeId.
     */
    public static final int TRACK = 1;
    public static final int POLYGON = 3;
    public static final int LINE = 4;
    public static final int CIRCLE = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}


    /**
     * Sets only this object's own field, even when serverObject is set, whereas getLocalId returns
     * the wrapped object's id in that case.
     */
    @Override
    public void setLocalId(long id) {
        localId = id;
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return PhotoTypeEnum.Measurement;
    }

    @Override
    public void setImageUrl(String url) {
        imageUrl = url;
    }

    private String localImageUri;
    private String simpleName;
    /**
     * Returned by getUrl and used as the image location when there is no thumbnail name.
     */
    private String url;

    /**
     * Set only by fromTrack; when non-null, the IServerObject methods below answer from this
     * wrapped object.
     */
    private IServerObject serverObject;
    /**
     * Transient so Gson skips it; it is rebuilt from the GeoJSON on demand.
     */
    private transient IShape shape;

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    /**
     * File name inside the screenshot cache directory; when null, image lookups fall back to url
     * or the photo URL.
     */
    private String thumbnailName;

    public void setShape(IShape shape) {
        this.shape = shape;
    }

    /**
     * Builds the shape on first use. For TRACK or an unknown type loadShape leaves it null, so
     * every call tries again and still returns null.
     */
    public IShape getShape() {
        if (shape == null){
            loadShape();
        }
        return shape;
    }

    /**
     * True until a remote id is known; with a wrapped track, the track's id decides.
     */
    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    public Float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(Float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Expose
    private String geoJsonUrl;

    @SuppressWarnings("WeakerAccess")
    @Expose
    private WeatherFullInfo startWeatherObservation;

    @SuppressWarnings("WeakerAccess")
    @Expose
    private WeatherFullInfo endWeatherObservation;

    @Expose
    private boolean isVendorItem = false;
    private boolean shouldUpdate = false;

    public Measurement() {
    }

    /**
     * Copies the track's fields and GeoJSON, and keeps the track itself, so ids, URI, dirty flag
     * and server calls then go to the track.
     */
    public static Measurement fromTrack(Track track) {

        Measurement measurement = new Measurement();
        BasemapGeoJson geoJson;
        geoJson = BasemapGeoJson.from(track);
        measurement.setGeoJson(JSONUtils.GSON.toJson(geoJson));
        measurement.setName(track.getName());
        measurement.setCreated(track.getCreated());
        measurement.setUpdated(track.getUpdated());
        measurement.setMeasurementTypeId(TRACK);
        // Runs before serverObject is assigned, so the photo id is stored on this object rather
        // than on the track.
        measurement.setPhotoId(track.getPhotoId());
        // Must come before setRemoteId: once assigned, setRemoteId writes the id into both the
        // track and this object.
        measurement.serverObject = track;
        measurement.setRemoteId(track.getRemoteId());
        measurement.setNotes(track.getNotes());
        measurement.setStartWeatherObservation(track.getStartWeatherObservation());
        measurement.setEndWeatherObservation(track.getEndWeatherObservation());
        return measurement;
    }

    /**
     * Stores the circle as GeoJSON together with the map zoom level; unlike fromTrack, no
     * serverObject is kept, so the result uploads as its own measurement.
     */
    public static Measurement from(BaseMapCircle circle, float zoomLevel) {
        final Measurement measurement = new Measurement();
        BasemapGeoJson geoJson;
        geoJson = BasemapGeoJson.from(circle, zoomLevel);

        measurement.setGeoJson(JSONUtils.GSON.toJson(geoJson));
        measurement.setName(measurement.getName());
        measurement.setCreated(measurement.getCreated());
        measurement.setUpdated(measurement.getUpdated());
        measurement.setMeasurementTypeId(CIRCLE);
        measurement.setRemoteId(measurement.getRemoteId());
        measurement.setName(circle.getName());
        return measurement;
    }

    /**
     * Only TRACK is converted, to a Track that can be null; every other code, including unknown
     * ones, returns this object.
     */
    public IServerObject toServerObject() {
        switch (getMeasurementTypeId()) {
            default:
                return this;
            case CIRCLE:
            case LINE:
            case POLYGON:
                return this;
            case TRACK:
                return toTrack();
        }
    }

    /**
     * Returns null when the GeoJSON string is missing, contains "MultiLineString" anywhere, or
     * parses to null. The cheap text check runs before parsing.
     */
    public Track toTrack() {

        if (geoJson == null) {
            LogUtil.e("geoJson is null!");
            return null;
        }
        if (geoJson.contains("MultiLineString")) {
            LogUtil.e("Not configured to process MultiLineString. MultiLineString has been deprecated");
            return null;
        }

        // This local shadows the field; this.geoJson still refers to the raw string.
        BasemapGeoJson geoJson = JSONUtils.GSON.fromJson(this.geoJson, BasemapGeoJson.class);
        if (geoJson == null) {
            LogUtil.e("Track geoJSON is null!");
            return null;
        }
        Track track = geoJson.toTrack(getRemoteId());

        if (track != null) {
            track.setGeoJson(geoJson);
            track.setCreated(created);
            // When no update date exists, the creation date is used, so the track always has an
            // updated value whenever created is set.
            if (updated != null)  track.setUpdated(updated);
            else track.setUpdated(created);
            track.setName(name);
            track.setPhoto(photo);
            track.setDeleted(deleted);
            track.setNotes(mNotes);

            track.setStartWeatherObservation(startWeatherObservation);
            track.setEndWeatherObservation(endWeatherObservation);

            // Uses only the first feature's stored center, which needs at least two values to
            // count.
            double[] properties = ((GeoJsonFeature) geoJson.getFeatures().get(0)).getProperties().getCenterLocation();
            if (properties != null && properties.length > 1){
                track.setCenterLocation(properties);
            }else{
                // Falls back to the center of the bounding box of all track points. Points are
                // [longitude, latitude], but the center is stored as [latitude, longitude]; for
                // points [10, 50] and [12, 52] the center becomes [51, 11].
                List<double[]> latLngs = track.getLocations();
                if (latLngs.size() > 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (double[] latLng : latLngs) {
                        // Entries with fewer than two values are skipped; if every entry is
                        // skipped, build() throws IllegalStateException because no point was
                        // included.
                        if (latLng.length > 1)
                            builder.include(new LatLng(latLng[1], latLng[0]));
                    }
                    LatLngBounds bounds = builder.build();
                    properties = new double[]{bounds.getCenter().latitude, bounds.getCenter().longitude};
                    track.setCenterLocation(properties);
                }
            }
        }

        return track;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Privacy, photo, photo id, zoom
     * level, thumbnail, url, vendor flag, dirty, action, shape and serverObject are not carried,
     * so they come back at their defaults.
     */
    protected Measurement(Parcel in) {
        activityId = in.readInt();
        measurementTypeId = in.readInt();
        name = in.readString();
        userId = in.readString();
        featureId = in.readString();
        geoJson = in.readString();
        deleted = in.readByte() != 0;
        long tmpUpdated = in.readLong();
        // -1 is the marker for a null date.
        updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        startWeatherObservation = in.readParcelable(WeatherFullInfo.class.getClassLoader());
        endWeatherObservation = in.readParcelable(WeatherFullInfo.class.getClassLoader());
        geoJsonUrl = in.readString();
        shouldUpdate = in.readByte() != 0;
        remoteId = in.readLong();
        localId = in.readLong();
        long tmpCreated = in.readLong();
        created = tmpCreated == -1 ? null : new Date(tmpCreated);
        mNotes = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activityId);
        dest.writeInt(measurementTypeId);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(featureId);
        dest.writeString(geoJson);
        dest.writeByte((byte) (deleted ? 1 : 0));
        // A null date is written as -1L; a real date of -1 ms would also read back as null.
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1L);
        dest.writeParcelable(startWeatherObservation, flags);
        dest.writeParcelable(endWeatherObservation, flags);
        dest.writeString(geoJsonUrl);
        dest.writeByte((byte) (shouldUpdate ? 1 : 0));
        // Writes the value getRemoteId returns, so a wrapped track's id is kept even though the
        // track itself is not parceled.
        dest.writeLong(getRemoteId());
        dest.writeLong(getLocalId());
        dest.writeLong(this.created != null ? this.created.getTime() : -1L);
        dest.writeString(mNotes);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    public static final Creator<Measurement> CREATOR = new Creator<Measurement>() {
        @Override
        public Measurement createFromParcel(Parcel in) {
            return new Measurement(in);
        }

        @Override
        public Measurement[] newArray(int size) {
            return new Measurement[size];
        }
    };

    @SuppressWarnings("WeakerAccess")
    public int getMeasurementTypeId() {
        return measurementTypeId;
    }

    public void setMeasurementTypeId(int measurementTypeId) {
        this.measurementTypeId = measurementTypeId;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Returns the UTC creation time converted by TimeUtil to local time.
     */
    public Date getCreatedLocal() {
        return TimeUtil.utcToLocalDate(created);
    }

    @Override
    public String getUrl() {
        return url;
    }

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
     * Measurements have no description of their own; their text is in the notes.
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getLatLngText() {
        // Empty when latitude is exactly 0, even if longitude is not; newlines in the formatted
        // text become spaces so it fits on one line.
        return mLatitude == 0 ? "" : GpsUtils.INSTANCE.latitudeLongitudeToString(mLatitude, mLongitude)
                .replace("\n", " ");

    }

    @Override
    public int getPrivacy() {
        return mPrivacyId;
    }

    @Override
    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * Fixed object type code for measurements.
     */
    @Override
    public int getObjectType() {
        return 3;
    }

    @Override
    public String getScreenTitle() {
        return null;
    }

    @Override
    public String getThumbNailName() {
        return thumbnailName;
    }

    /**
     * Prefers the cached screenshot file when a thumbnail name is set, then the photo's URL, and
     * returns null when there is neither.
     */
    @Override
    public String getThumbNailUri(Context context) {
        final String imageUrl = photo != null ? photo.getImageUrl() : null;
        return getThumbNailName() != null ? FileUtil.INSTANCE.getScreenShotsCache(context).
                getAbsolutePath() + File.separator +
                getThumbNailName() : imageUrl;
    }

    @Override
    public int getDefaultDrawable() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * No-op; isActive always reports false.
     */
    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    @Override
    public void setActivityID(int activityID) {
        this.mActivityId = activityID;
    }

    @Override
    public void setLatitude(double lat) {
        this.mLatitude = lat;
    }

    @Override
    public void setLongitude(double lng) {
        this.mLongitude = lng;
    }

    @Override
    public void setPrivacyID(int privacyID) {
        this.mPrivacyId = privacyID;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(mLatitude, mLongitude);
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    /**
     * Ignores the activity name and builds the overlay from this object's GeoJSON, passing the
     * given measurement along.
     */
    @Override
    public IMapLogItem newLogMapItem(GoogleMap googleMap, Context context, String currentActivityname,
                                     Measurement measurement) {
        return LogItemTrack.Companion.newInstance(googleMap, context, getGeoJson(), measurement);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getGeoJson() {
        return geoJson;
    }

    public void setGeoJson(String geoJson) {
        this.geoJson = geoJson;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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

    public String getGeoJsonUrl() {
        return geoJsonUrl;
    }

    public void setGeoJsonUrl(String geoJsonUrl) {
        this.geoJsonUrl = geoJsonUrl;
    }

    public boolean shouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public boolean isVendorItem() {
        return isVendorItem;
    }

    public void setVendorItem(boolean vendorItem) {
        isVendorItem = vendorItem;
    }

    //region IServerObject

    @Override
    public long getRemoteId() {

        // Same forwarding pattern for the methods below: a wrapped track answers, otherwise this
        // object's fields do.
        if(serverObject != null){
            return serverObject.getRemoteId();
        }
        return remoteId;
    }

    @Override
    public long getLocalId() {
        if(serverObject != null){
            return serverObject.getLocalId();
        }
        return localId;
    }

    @Override
    public Uri getUri() {
        if(serverObject != null){
            return serverObject.getUri();
        }
        // Unwrapped measurements all share the measurements table URI.
        return BaseMapContract.Measurement.INSTANCE.getCONTENT_URI();
    }

    @Override
    public String getAction() {

        if (serverObject != null) {
            return serverObject.getAction();
        }
        return action;
    }

    /**
     * Returns the API's result; a BasemapError is logged and reported as 0.
     */
    @Override
    public int delete(BasemapAPI api) {
        if(serverObject != null){
            return serverObject.delete(api);
        }

        try {
            return api.deleteMeasurement(getRemoteId());
        }catch (BasemapError e){
            e.printStackTrace();
            LogUtil.e(e.getMessage());
            return 0;
        }
    }

    @Override
    public void setDirty(int dirty) {
        if (serverObject != null) {
            serverObject.setDirty(dirty);
        }else {
            this.dirty = dirty;
        }
    }

    /**
     * The shape is loaded, detached while Gson writes the data column, then restored, so the JSON
     * never carries it and a lazily built shape survives the call.
     */
    @Override
    public ContentValues getContentValues(String action) {
        if(serverObject != null){
            return serverObject.getContentValues(action);
        }
        IShape shape = getShape();
        this.shape = null;
        ContentValues values = new ContentValues();
        // The whole object goes into data; the other columns copy fields that fromCursor reads
        // back and prefers over the JSON.
        values.put("data", JSONUtils.GSON.toJson(this));
        values.put("dirty", isDirty());
        values.put("action", action);
        values.put("activity_id", getActivityId());
        values.put("remote_id", getRemoteId());
        // A null date becomes the current UTC time in the row only; the object's own field stays
        // null.
        values.put("column_update_date",
                (updated == null ? TimeUtil.currentTimeUtc() : updated).getTime());
        values.put("column_create_date",
                (created == null ? TimeUtil.currentTimeUtc() : created).getTime());
        values.put("name", getName());
        values.put("latitude", getLatitude());
        values.put("longitude", getLongitude());
        this.shape = shape;
        return values;
    }

    @Override
    public boolean isDeleted() {
        if (serverObject != null){
            return serverObject.isDeleted();
        }
        return deleted;
    }

    @Override
    public Date getUpdateDate() {
        if (serverObject != null){
            return serverObject.getUpdateDate();
        }
        return updated;
    }

    @Override
    public String getLocalImageUri(Context context) {

        if (serverObject != null) {
            return serverObject.getLocalImageUri(context);
        }
        // Same lookup as getThumbNailUri but falls back to url rather than the photo URL.
        return thumbnailName == null ? url : FileUtil.INSTANCE.getScreenShotsCache(context).
                getAbsolutePath() + File.separator + thumbnailName;
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    /**
     * A wrapped Track supplies its own journal image path; any other wrapped object uses its local
     * image URI.
     */
    public String getImagePathForJournal(Context context){
        if(serverObject != null){
            if (serverObject instanceof Track){
                return ((Track)serverObject).getImagePathForJournal(context);
            }else{
                return serverObject.getLocalImageUri(context);
            }
        }
        return thumbnailName == null ? url : FileUtil.INSTANCE.getScreenShotsCache(context).
                getAbsolutePath() + File.separator + thumbnailName;
    }

    @Override
    public Observable post(BasemapAPI api) {
        if(serverObject != null){
            return serverObject.post(api);
        }
        // Posts this object itself as the request body.
        return api.createMeasurement(this);
    }

    @Override
    public void setRemoteId(long id) {
        if(serverObject != null){
            serverObject.setRemoteId(id);
        }
        // Always updates the local field, so the value survives even if serverObject is later
        // cleared.
        remoteId = id;
    }

    @Override
    public String getDataTypeName() {
        if (serverObject != null) {
            return serverObject.getDataTypeName();
        }
        return Measurement.class.getSimpleName();
    }

    @Override
    public Observable update(BasemapAPI api) {

        if (serverObject != null){
            return serverObject.update(api);
        }

        return api.updateMeasurement(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void setPhotoId(int id) {

        // With a wrapped object, only that object's photo id changes.
        if (serverObject != null){
            serverObject.setPhotoId(id);
        }else{
            photoId = id;
        }
    }

    @Override
    public void merge(Cursor cursor) {

        // Unwrapped measurements do not merge anything from the cursor.
        if (serverObject != null){
            serverObject.merge(cursor);
        }
    }

    // endregion

    public void loadShape(){

        // TRACK and unknown codes leave the current shape unchanged.
        switch (getMeasurementTypeId()) {
            default:
                break;
            case Measurement.CIRCLE:
                setShape(BaseMapCircle.fromMeasurement(this));
                break;
            case Measurement.LINE:
                setShape(BasemapLine.fromMeasurement(this));
                break;
            case Measurement.POLYGON:
                setShape(BaseMapPolygon.fromMeasurement(this));
                break;
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any expected column is missing from
     * the cursor.
     */
    public static Measurement fromCursor(Cursor cursor) {
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow
                (BaseColumns._ID));
        String data = cursor.getString(cursor.getColumnIndexOrThrow
                ("data"));

        int activityId = cursor.getInt(cursor.getColumnIndexOrThrow
                ("activity_id"));
        String tmpRemoteId = cursor.getString(cursor.getColumnIndexOrThrow
                ("remote_id"));

        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow
                ("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow
                ("action"));

        long tmpUpdateDate = cursor.getLong(cursor.getColumnIndexOrThrow
                ("column_update_date"));
        long tmpCreateDate = cursor.getLong(cursor.getColumnIndexOrThrow
                ("column_create_date"));

        String name = cursor.getString(cursor.getColumnIndexOrThrow
                ("name"));

        double lat = cursor.getDouble(cursor.getColumnIndexOrThrow
                ("latitude"));

        double lng = cursor.getDouble(cursor.getColumnIndexOrThrow
                ("longitude"));

        // A null data column makes Gson return null, so the next call fails with a
        // NullPointerException.
        Measurement measurement = JSONUtils.GSON.fromJson(data, Measurement.class);

        //always trust local stored data
        measurement.setAction(action);
        measurement.setActivityId(activityId);
        measurement.setLocalId(localId);

        // Builds the shape eagerly with the same switch as loadShape, so list items do not parse
        // GeoJSON on first draw.
        switch (measurement.getMeasurementTypeId()) {
            default:
                break;
            case Measurement.CIRCLE:
                measurement.setShape(BaseMapCircle.fromMeasurement(measurement));
                break;
            case Measurement.LINE:
                measurement.setShape(BasemapLine.fromMeasurement(measurement));
                break;
            case Measurement.POLYGON:
                measurement.setShape(BaseMapPolygon.fromMeasurement(measurement));
                break;
        }

        //always trusted local stored data
        measurement.setCreated(TimeUtil.millisecondsToDate(tmpCreateDate));
        measurement.setUpdated(TimeUtil.millisecondsToDate(tmpUpdateDate));
        // The remote id is stored as text; a null value keeps the JSON's id, and non-numeric text
        // throws NumberFormatException.
        if (tmpRemoteId != null) {
            measurement.setRemoteId(Long.parseLong(tmpRemoteId));
        }
        measurement.setDirty(dirty);

        // Flags rows whose columns lag behind the JSON: a null name column with a JSON name, or a
        // coordinate of exactly 0 (for example latitude 45.2 with longitude 0).
        if (name == null && measurement.getName() != null)
            measurement.setShouldUpdate(true);
        if (lat == 0 || lng == 0)
            measurement.setShouldUpdate(true);
        return measurement;
    }

    /**
     * Straight-line distance in meters from the map camera to this point, or 0 when the camera
     * location is unknown.
     */
    public Double getDistanceFromCameraLocation(){

        Location cameraLoc = MapController.INSTANCE.getCameraLocation();
        return cameraLoc != null ? (double)getLocation().distanceTo(cameraLoc) : (double)0;
    }
}
