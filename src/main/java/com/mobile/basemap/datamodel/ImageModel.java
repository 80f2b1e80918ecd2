/*
 * Represents a photo record and moves it between server responses, local content-provider rows,
 * Android parcels and the map. Server data arrives through updateFromResponse or
 * fromPhotoResponse, and local rows come back through fromCursor, which rebuilds the object from
 * the JSON in the row's "data" column and then applies the row's bookkeeping columns.
 * getContentValues writes the reverse row. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, because the parcel carries no field names. Sync code calls
 * post, update and delete, and each hands the object to the matching BasemapAPI call.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.CreatePhotoResponse;
import com.mobile.basemap.datamodel.enums.FeatureTypeEnum;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.interfaces.IObject;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.map.BaseMapClusterItem;
import com.mobile.basemap.map.GoogleMapWrapper;
import com.mobile.basemap.map.IMapLogItem;
import com.mobile.basemap.map.LogItemPhoto;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.utils.GpsUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ImageModel extends ServerObject implements IObject, IBasemapObject, BaseMapClusterItem, Cloneable, Comparable<ImageModel>, ISingleWeatherObject, IRelocateServerObject {
    /**
     * Android looks up a static field named CREATOR to rebuild parcelled objects; it hands each
     * parcel to the protected Parcel constructor below, so that constructor's read order is what
     * this creator depends on.
     */
    public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
    private Integer vendorId;
    private boolean isVendorItem = false;
    /**
     * Clustering is on by default; it is a boxed Boolean, so it can also be null, and the parcel
     * code keeps that null.
     */
    private Boolean shouldCluster = true;
    /**
     * fromCursor sets this when the row's name or coordinate columns don't match what the stored
     * JSON needs, so callers can rewrite the row.
     */
    private boolean shouldUpdate = false;

    @Expose
    private String originalName;
    @Expose
    private String name;
    @Expose
    private PhotoTypeEnum typeId;
    @Expose
    private boolean deleted;
    @Expose
    private FeatureTypeEnum featureId;
    @Expose
    private int userId;
    @Expose
    private String taken;
    @Expose
    private String thumbnailUrl;
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private int altitude;
    @Expose
    private int height;
    @Expose
    private int width;
    @Expose
    private String imagePath;
    @Expose
    private String notes;
    @Expose
    private int privacyId;
    @Expose
    private int mActivityId;
    @Expose
    private WeatherFullInfo weatherObservation;


    /**
     * A remote id of 0 means the server has not assigned one yet; updateFromResponse sets it from
     * the response id, after which this turns false.
     */
    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    public ImageModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with the superclass's
     * part; adding or moving a field on one side only shifts every later read.
     */
    protected ImageModel(Parcel in) {
        super(in);
        originalName = in.readString();
        name = in.readString();
        int tmpTypeId = in.readInt();
        // An ordinal of -1 means null. Any other value indexes values(), so both sides need the
        // same enum order, and a stale ordinal past the end throws ArrayIndexOutOfBoundsException.
        typeId = tmpTypeId == -1 ? null : PhotoTypeEnum.values()[tmpTypeId];
        deleted = in.readByte() != 0;
        int tmpFeatureId = in.readInt();
        featureId = tmpFeatureId == -1 ? null : FeatureTypeEnum.values()[tmpFeatureId];
        userId = in.readInt();
        taken = in.readString();
        thumbnailUrl = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readInt();
        height = in.readInt();
        width = in.readInt();
        imagePath = in.readString();
        notes = in.readString();
        // readValue pairs with writeValue, which keeps a null Boolean as null instead of forcing
        // false.
        shouldCluster = (Boolean) in.readValue(Boolean.class.getClassLoader());
        privacyId = in.readInt();
        mActivityId = in.readInt();
        weatherObservation = in.readParcelable(WeatherFullInfo.class.getClassLoader());
        shouldUpdate = in.readByte() != 0;
        isVendorItem = in.readByte() != 0;
    }

    /**
     * Only the path and the user-photo type are set; featureId stays null and the coordinates stay
     * 0.
     */
    public ImageModel(String imagePath) {
        this.imagePath = imagePath;
        this.typeId = PhotoTypeEnum.UserPhoto;
    }

    /**
     * A photo placed on the map: it gets the Map feature type and a user-photo type along with its
     * coordinates and notes.
     */
    public ImageModel(String file, String name, double latitude, double longitude, String notes) {
        this.imagePath = file;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.notes = notes;
        featureId = FeatureTypeEnum.Map;
        typeId = PhotoTypeEnum.UserPhoto;
    }

    /**
     * The name argument is stored as originalName, not name, so getName returns null for objects
     * built this way.
     */
    public ImageModel(String path, String name, String thumbnailUrl, PhotoTypeEnum typeId,
                      FeatureTypeEnum featureId) {
        this.imagePath = path;
        this.originalName = name;
        this.thumbnailUrl = thumbnailUrl;
        this.featureId = featureId;
        this.typeId = typeId;
    }

    /**
     * The same as the five-argument constructor, with the feature type fixed to Marker.
     */
    public ImageModel(String path, String name, String thumbnailUrl, PhotoTypeEnum typeId) {
        this(path, name, thumbnailUrl, typeId, FeatureTypeEnum.Marker);
    }

    /**
     * A null response leaves the object unchanged. Notes, privacy, activity, local path, weather
     * and the deleted flag are never touched here, so local edits to them survive a server
     * refresh.
     */
    public void updateFromResponse(CreatePhotoResponse photoResponse) {
        if (photoResponse != null) {
            setRemoteId(photoResponse.getId());
            // The dirty flag mirrors the server's deleted state: 1 when the response says deleted,
            // 0 otherwise.
            setDirty(photoResponse.isDeleted() ? 1 : 0);
            this.name = photoResponse.getName();
            this.userId = photoResponse.getUserId();
            this.taken = photoResponse.getTaken();
            this.imageUrl = photoResponse.getImageUrl();
            this.thumbnailUrl = photoResponse.getThumbnailUrl();
            this.latitude = photoResponse.getLatitude();
            this.longitude = photoResponse.getLongitude();
            this.altitude = photoResponse.getAltitude();
            this.height = photoResponse.getHeight();
            this.width = photoResponse.getWidth();
            this.typeId = photoResponse.getTypeId();
            this.featureId = photoResponse.getFeatureId();
            this.created = photoResponse.getCreated();
            this.updated = photoResponse.getUpdated();
        }
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public Date getCreatedLocal() {
        // created is kept in UTC; this converts it for display only and leaves the field as it is.
        return TimeUtil.utcToLocalDate(created);
    }


    @Override
    public Boolean getShouldCluster() {
        return shouldCluster;
    }

    @Override
    public void setShouldCluster(Boolean shouldCluster) {
        this.shouldCluster = shouldCluster;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Lets code that holds an IBasemapObject build a new ImageModel from a row, using the same
     * steps as the static fromCursor.
     */
    @Override
    public IBasemapObject from(Cursor cursor) {
        return fromCursor(cursor);
    }

    /*----------------------------------------------------------
	  ------------------IMAGE RELATED METHODS--------------------
	  ----------------------------------------------------------
	 */
    @Override
    public String getName() {
        return name;
    }

    public PhotoTypeEnum getTypeId() {
        return typeId;
    }

    public void setTypeId(PhotoTypeEnum typeId) {
        this.typeId = typeId;
    }

    @Override
    public void setName(String n) {
        this.name = n;
    }

    public FeatureTypeEnum getFeatureId() {
        return featureId;
    }

    public void setFeatureId(FeatureTypeEnum featureId) {
        this.featureId = featureId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTakenDate() {
        return taken;
    }

    public void setTaken(String taken) {
        this.taken = taken;
    }

    /**
     * Because getImagePath already falls back to imageUrl, this returns imagePath when it is set
     * and imageUrl otherwise.
     */
    public String getImageUrl() {
        return getImagePath() == null ? imageUrl : getImagePath();
    }

    @Override
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    @Override
    public void setUserId(String userId) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric string, so only
        // digit strings such as "42" are accepted.
        this.userId = Integer.parseInt(userId);
    }

    @Override
    public String getCreateDateFormatted() {
        return TimeUtil.formattedLocalDateTime(this.created);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setVendorItem(boolean vendorItem) {
        isVendorItem = vendorItem;
    }


    /**
     * getImagePath already falls back to imageUrl, so the thumbnail is consulted only when both
     * imagePath and imageUrl are null. For example, with imagePath null, imageUrl "u" and
     * thumbnail "t" the result is "u"; with both null it is "t", or null when the thumbnail is
     * blank.
     */
    public String getImagePathForJournal() {
        if (getImagePath() != null) {
            return getImagePath();
        }

        if (StringUtils.isNotBlank(thumbnailUrl)) {
            return thumbnailUrl;
        }

        return imageUrl;
    }

    public String getImagePath() {
        // A local file path wins over the server URL, so a photo taken on the device keeps showing
        // its file after upload.
        return this.imagePath == null ? imageUrl : this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPrivacyId(int privacyId) {
        this.privacyId = privacyId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setmActivityId(int mActivityId) {
        this.mActivityId = mActivityId;
    }

    public String getOriginalName() {
        return originalName;
    }

    public int getPrivacyId() {
        return privacyId;
    }

    public int getmActivityId() {
        return mActivityId;
    }

    public String getTaken() {
        return taken;
    }

    @Override
    public WeatherFullInfo getWeatherObservation() {
        return weatherObservation;
    }


    public boolean shouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    @Override
    public void setWeatherObservation(WeatherFullInfo weatherObservation) {
        this.weatherObservation = weatherObservation;
    }

    @Override
    public Uri getUri() {
        // The collection URI for photo rows; the per-row and update URIs below extend the same
        // contract with the local id.
        return BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI();
    }

    public static Uri getUri(long id) {
        return ContentUris.withAppendedId(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), id);
    }

    @Override
    public Uri getUpdateUri(long localId) {
        // The update URI is keyed by the local row id as a string, not by the server id.
        return BaseMapContract.ImageModel.INSTANCE.getUpdateUri(String.valueOf(localId));
    }

    @Override
    public int delete(BasemapAPI basemapAPI) {
        return basemapAPI.deletePhoto(this);
    }

    @Override
    public Location getLocation() {
        // The Location carries an empty provider name and only latitude and longitude; altitude is
        // not copied, so distances are flat.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Override
    public ContentValues getContentValues(String actionType) {
        setAction(actionType);
        ContentValues values = new ContentValues();
        // The whole object is serialized, so the stored JSON holds the field state at the moment
        // of this call; the date handling below runs afterwards.
        values.put("data", JSONUtils.GSON.toJson(this));
        values.put("dirty", isDirty());
        values.put("action", getAction());
        values.put("activity_id", getActivityId());
        values.put("remote_id", getRemoteId());
        values.put("name", getName());
        values.put("latitude", getLatitude());
        values.put("longitude", getLongitude());
        // A missing update date is filled only for the "updated" action; created rows keep a null
        // update date.
        if (updated == null && action.equals("updated")) {
            setUpdateDate(TimeUtil.currentTimeUtc());
        }
        // A row always gets a create date column: the object's created value when present,
        // otherwise the current UTC time. The object's own created field stays null in that case.
        if (created != null) {
            values.put("column_create_date", created.getTime());
        } else {
            values.put("column_create_date", TimeUtil.currentMillisecondsUtc());
        }
        if (updated != null) {
            values.put("column_update_date", updated.getTime());
        }

        return values;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public Date getUpdateDate() {
        // Falls back to the creation date, so a never-edited photo reports when it was created.
        if (updated == null) {
            return created;
        } else {
            return updated;
        }
    }

    @Override
    public String getLocalImageUri(Context context) {
        return getImagePath();
    }

    @Override
    public Observable post(BasemapAPI basemapAPI) {
        LogUtil.d("photo/upload:" + getLocalId() + " remote id:" + getRemoteId());
        return basemapAPI.uploadPhoto(this);
    }

    @Override
    public String getDataTypeName() {
        return ImageModel.class.getSimpleName();
    }

    @Override
    public Observable update(BasemapAPI basemapAPI) {
        return basemapAPI.updatePhoto(this);
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return typeId;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public IMapLogItem newLogMapItem(GoogleMap googleMap, Context context, String title, Measurement measurement) {
        // The map log item is built from this photo's position and its local path, or its URL when
        // there is no path.
        return LogItemPhoto.Companion.newInstance(googleMap, context, getLatLng(), getImagePath());
    }

    @Override
    public LatLng getPosition() {
        return getLatLng();
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSnippet() {
        // Returns an empty snippet instead of null when no taken date is known.
        return getTakenDate() == null ? "" : getTakenDate().toString();
    }

    @Override
    public int getObjectType() {
        return 1;
    }

    @Override
    public String getId() {
        // The cluster id is the local row id as text, so unsaved objects with the same local id
        // share an id.
        return String.valueOf(getLocalId());
    }

    @Override
    public Boolean isVendorItem() {
        return isVendorItem;
    }

    @Override
    public Integer getVendorId() {
        return vendorId;
    }

    @Override
    public void setVendorId(Integer vendorId) {
        this.vendorId = vendorId;
    }

    @Override
    public long getRemoteId() {
        return remoteId;
    }

    public static ImageModel fromPhotoResponse(CreatePhotoResponse response) {
        ImageModel imageModel = new ImageModel();
        imageModel.updateFromResponse(response);
        return imageModel;
    }

    @Override
    public void setNotes(String value) {
        this.notes = value;
    }

    @Override
    public void setActivityID(int value) {
        this.mActivityId = value;
    }

    @Override
    public void setPrivacyID(int value) {
        this.privacyId = value;
    }


    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public String getLatLngText() {
        // The text is empty whenever latitude is exactly 0.0, whatever the longitude. Newlines
        // from the GPS formatter become spaces, so the result fits on one line.
        return latitude == 0.0 ? "" : GpsUtils.INSTANCE.latitudeLongitudeToString(latitude, longitude).replace("\n", " ");
    }

    @Override
    public int getPrivacy() {
        return privacyId;
    }

    @Override
    public int getActivityId() {
        return mActivityId;
    }

    @Override
    public void setPhotoId(int value) {
    }

    @Override
    public void remove(GoogleMapWrapper googleMap) {

    }

    @Override
    public void hide(GoogleMapWrapper googleMap) {

    }

    @Override
    public void show(GoogleMapWrapper googleMap) {

    }

    @Override
    public void merge(Cursor cursor) {

    }

    public static ImageModel fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor's projection, so the query must select every column read here.
        final long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        final String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        final String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        final int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        final String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        final long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        final long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));
        final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        final double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        final double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

        // Name and coordinates on the object come from the JSON; the matching row columns read
        // above are only used for the consistency checks below.
        ImageModel image = JSONUtils.GSON.fromJson(data, ImageModel.class);
        // Row columns override whatever the JSON held for action, local id, dates, remote id and
        // dirty, because the row is updated on its own without rewriting the JSON.
        image.setAction(action);
        image.setLocalId(localId);
        image.setCreated(TimeUtil.millisecondsToDate(createDate));
        image.setUpdated(TimeUtil.millisecondsToDate(updateDate));
        // A null remote_id column leaves the remote id at its default; otherwise the text must
        // parse as a long.
        if (remoteId != null) {
            image.setRemoteId(Long.parseLong(remoteId));
        }
        image.setDirty(dirty);

        // Rows missing the name or coordinate columns need to be rewritten
        if(name == null && image.getName() != null) {
            image.setShouldUpdate(true);
        }
        // Either coordinate column reading 0 flags the row; this includes a NULL column, because
        // Android cursors read NULL as 0 for numeric getters.
        if(latitude == 0 || longitude == 0) {
            image.setShouldUpdate(true);
        }
        return image;
    }

    @Override
    public int compareTo(ImageModel another) {
        // Sorts by local row id in ascending order; for example, local id 3 comes before 7.
        return Long.compare(this.getLocalId(), another.getLocalId());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass's fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(originalName);
        dest.writeString(name);
        // null is written as -1, which the reader maps back to null.
        dest.writeInt(typeId == null ? -1 : typeId.ordinal());
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeInt(featureId == null ? -1 : featureId.ordinal());
        dest.writeInt(userId);
        dest.writeString(taken);
        dest.writeString(thumbnailUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(altitude);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeString(imagePath);
        dest.writeString(notes);
        dest.writeValue(shouldCluster);
        dest.writeInt(privacyId);
        dest.writeInt(mActivityId);
        dest.writeParcelable(weatherObservation, flags);
        dest.writeByte((byte) (shouldUpdate ? 1 : 0));
        dest.writeByte((byte) (isVendorItem ? 1 : 0));
    }

    @Override
    public String toString() {
        return "ImageModel{" +
                "name='" + name + '\'' +
                ", dirty=" + dirty +
                ", remoteId=" + remoteId +
                ", action='" + action + '\'' +
                ", localId=" + localId +
                ", created=" + created +
                ", updated=" + updated +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getScreenTitle() {
        return "Photo";
    }

    public void fixImageFormat(Context context) {
        // A null or empty path is left alone. Otherwise the converter's returned path replaces the
        // current one, so the object points at the converted file.
        if(imagePath != null && !imagePath.isEmpty()) {
            imagePath = FileUtil.INSTANCE.convertImageToJPEG(imagePath, context);
        }
    }

    /**
     * Location.distanceTo gives meters from the current map camera. With no camera location the
     * result is 0.0, which looks the same as a photo sitting exactly at the camera.
     */
    public Double getDistanceFromCameraLocation() {
        Location cameraLocation = MapController.INSTANCE.getCameraLocation();
        if ( cameraLocation != null ) {
            return (double) this.getLocation().distanceTo( cameraLocation );
        }
        return 0.0;
    }
}
