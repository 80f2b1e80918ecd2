/*
 * Models a saved map boundary: a rectangle given by upper-left and lower-right latitude/longitude
 * corners, plus the camera view used to show it, a name, an owner and an optional photo. An object
 * moves three ways. getContentValues turns it into a content provider row that holds the whole
 * object as JSON in the data column, and fromCursor reads that row back. It also passes between
 * Android components as a Parcelable, and it goes to the server as the PostBody that getPostBody
 * builds for post, update and delete. Sync state such as action, dirty flag, local and remote id
 * and the dates comes from the superclass and travels with it.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.annotations.Expose;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.io.File;
import java.util.Date;

public class MapBoundary extends ServerObject implements IMap, IServerObject {

    /**
     * Corner coordinates of the boundary rectangle; the four doubles are stored, parceled and
     * posted separately, and no ordering between the corners is enforced.
     */
    @Expose
    private double latitudeUpperLeft;

    @Expose
    private double longitudeLowerRight;

    @Expose
    private double latitudeLowerRight;

    /**
     * Camera view saved with the boundary. getContentValues copies its target coordinates into the
     * latitude and longitude columns, and getLocation uses the same target.
     */
    @Expose
    private MapBoundaryCamera mapBoundaryCamera;

    @Expose
    private double longitudeUpperLeft;

    @Expose
    private int activityId;

    @Expose
    private String description;

    @Expose
    private String userd;

    @Expose
    private String name;

    @Expose
    private String thumbnailUrl;

    @Expose
    private String thumbnailName;

    @Expose
    private String userId;

    @Expose
    private VisibleRegion visibleRegion;

    @Expose
    private ImageModel photo;

    /**
     * Photo id kept as text; setPhotoId converts the local int id, and getPostBody passes the
     * value on unchanged.
     */
    @Expose
    private String photoId = null;

    @Expose
    private String serverId;

    @Expose
    private boolean deleted;

    private boolean shouldUpdate = false;

    /**
     * Builds a boundary from its parts. Thumbnail name and photo are left unset, so
     * getThumbNailUri returns null until one of them is supplied.
     */
    public static MapBoundary newInstance(String userId, int activityId,
                                          String name, String desc,
                                          String thumbNailUrl,
                                          int dirty,
                                          double latitudeUpperLeft,
                                          double longitudeUpperLeft,
                                          double latitudeLowerRight,
                                          double longitudeLowerRight,
                                          VisibleRegion visibleRegion, MapBoundaryCamera mapBoundaryCamera) {

        MapBoundary mapBoundary = new MapBoundary();
        mapBoundary.setName(name);
        mapBoundary.setUserId(userId);
        mapBoundary.setActivityId(activityId);
        mapBoundary.setDescription(desc);
        mapBoundary.setThumbnailUrl(thumbNailUrl);
        mapBoundary.setLatitudeUpperLeft(latitudeUpperLeft);
        mapBoundary.setLongitudeUpperLeft(longitudeUpperLeft);
        mapBoundary.setLatitudeLowerRight(latitudeLowerRight);
        mapBoundary.setLongitudeLowerRight(longitudeLowerRight);
        mapBoundary.setDirty(dirty);
        mapBoundary.setVisibleRegion(visibleRegion);
        mapBoundary.setMapBoundaryCamera(mapBoundaryCamera);
        return mapBoundary;
    }

    public MapBoundary() {

    }

    public double getLatitudeUpperLeft() {
        return latitudeUpperLeft;
    }

    public void setLatitudeUpperLeft(double latitudeUpperLeft) {
        this.latitudeUpperLeft = latitudeUpperLeft;
    }

    public double getLongitudeLowerRight() {
        return longitudeLowerRight;
    }

    public void setLongitudeLowerRight(double longitudeLowerRight) {
        this.longitudeLowerRight = longitudeLowerRight;
    }

    public double getLatitudeLowerRight() {
        return latitudeLowerRight;
    }

    public void setLatitudeLowerRight(double latitudeLowerRight) {
        this.latitudeLowerRight = latitudeLowerRight;
    }

    public double getLongitudeUpperLeft() {
        return longitudeUpperLeft;
    }

    public void setLongitudeUpperLeft(double longitudeUpperLeft) {
        this.longitudeUpperLeft = longitudeUpperLeft;
    }

    @Override
    public long getLocalId() {
        return localId;
    }

    /**
     * A remote id of 0 means the server has not assigned one, and this is what reports the object
     * as needing upload.
     */
    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Falls back to the creation date when no update date is set.
     */
    @Override
    public Date getUpdateDate() {
        return updated == null ? created : updated;
    }

    @Override
    public String getLocalImageUri(Context context) {
        return getThumbNailUri(context);
    }

    /**
     * post and update send the same body from getPostBody and differ only in the API method
     * called; the body's id field is filled once a remote id exists.
     */
    @Override
    public Observable post(BasemapAPI basemapAPI) {
        return basemapAPI.postMapBoundary(getPostBody());
    }

    @Override
    public String getDataTypeName() {
        return MapBoundary.class.getSimpleName();
    }

    @Override
    public Observable update(BasemapAPI basemapAPI) {
        return basemapAPI.updateMapBoundary(getPostBody());
    }

    /**
     * Stores the local photo id as decimal text, so 42 becomes "42", which getPostBody then sends
     * as photoId.
     */
    @Override
    public void setPhotoId(int localPhotoID) {
        this.photoId = String.valueOf(localPhotoID);
    }

    /**
     * Only the thumbnail name is taken from the cursor row, and every other field keeps its
     * current value; a null cursor leaves the object unchanged. The row must still contain every
     * column fromCursor reads, or getColumnIndexOrThrow throws.
     */
    @Override
    public void merge(Cursor cursor) {
        if (cursor != null) {
            thumbnailName = fromCursor(cursor).getThumbnailName();
        }
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return PhotoTypeEnum.MapBoundary;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void setActive(boolean e) {

    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public int getDefaultDrawable() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public void setVisibleRegion(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    public boolean shouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    @Override
    public String getThumbNailName() {
        return thumbnailName;
    }

    /**
     * A cached screenshot wins over the photo. With a thumbnail name of "a.png" the result is the
     * screenshots cache directory path plus a separator and "a.png", even when a photo is set.
     * With no name the photo's image URL is used, and with neither the result is null.
     */
    @Override
    public String getThumbNailUri(Context context) {
        String filename = photo != null ? photo.getImageUrl() : null;
        if (getThumbNailName() != null) {
            filename = FileUtil.INSTANCE.getScreenShotsCache(context).getAbsolutePath() + File.separator + getThumbNailName();
        }
        return filename;
    }

    /**
     * The action is stored on the object before serializing, so the action column and later
     * getAction callers such as getPostBody see the same value.
     */
    @Override
    public ContentValues getContentValues(String action) {
        setAction(action);
        ContentValues cv = new ContentValues();
        cv.put("name", getName());
        // The whole object goes into the data column as JSON. fromCursor rebuilds the object from
        // this column and then overwrites the id, sync and date fields from their own columns.
        cv.put("data", JSONUtils.GSON.toJson(this));
        cv.put("dirty", isDirty());
        cv.put("action", getAction());
        cv.put("activity_id", getActivityId());
        cv.put("remote_id", getRemoteId());
        // Rows for a boundary without a camera get no latitude or longitude value.
        if (getMapBoundaryPosition() != null) {
            cv.put("latitude", getMapBoundaryPosition().getTargetLatitude());
            cv.put("longitude", getMapBoundaryPosition().getTargetLongitude());
        }

        if (updated != null) {
            cv.put("column_update_date", updated.getTime());
        }
        // A missing creation date is replaced by the current UTC time in milliseconds for the row
        // only; the created field itself stays null.
        if (created != null) {
            cv.put("column_create_date", created.getTime());
        } else {
            cv.put("column_create_date", TimeUtil.currentMillisecondsUtc());
        }
        return cv;
    }

    /**
     * getAction() must be non-null, because it is compared with "deleted". userId must parse as an
     * integer, or Integer.valueOf throws NumberFormatException.
     */
    public PostBody getPostBody() {
        PostBody postBody = new PostBody()
                .activityId(activityId)
                .latitudeLowerRight(latitudeLowerRight)
                .longitudeUpperLeft(longitudeUpperLeft)
                .longitudeLowerRight(longitudeLowerRight)
                .latitudeUpperLeft(latitudeUpperLeft)
                .mapBoundaryCamera(mapBoundaryCamera)
                .name(name)
                .deleted(getAction().equals("deleted"))
                .userId(Integer.valueOf(userId))
                .photoId(photoId);
        // A boundary with no remote id (0) leaves the body's id at its default of 0.
        if (getRemoteId() != 0) {
            postBody.id(getRemoteId());
        }
        if (photo != null) {
            postBody.photo(photo);
        }
        return postBody;
    }

    /**
     * Exposes the local row id as text, not the remote id.
     */
    @Override
    public String getId() {
        return String.valueOf(getLocalId());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass part;
     * changing one side without the other shifts every later value. A stored -1 for created or
     * updated becomes null again.
     */
    protected MapBoundary(Parcel in) {
        super(in);
        latitudeUpperLeft = in.readDouble();
        longitudeLowerRight = in.readDouble();
        latitudeLowerRight = in.readDouble();
        mapBoundaryCamera = in.readParcelable(MapBoundaryCamera.class.getClassLoader());
        longitudeUpperLeft = in.readDouble();
        activityId = in.readInt();
        long tmpCreated = in.readLong();
        created = tmpCreated == -1 ? null : new Date(tmpCreated);
        long tmpUpdated = in.readLong();
        updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        description = in.readString();
        userd = in.readString();
        name = in.readString();
        thumbnailUrl = in.readString();
        thumbnailName = in.readString();
        userId = in.readString();
        visibleRegion = in.readParcelable(VisibleRegion.class.getClassLoader());
        photo = in.readParcelable(ImageModel.class.getClassLoader());
        photoId = in.readString();
        serverId = in.readString();
        deleted = in.readByte() != 0;
        shouldUpdate = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitudeUpperLeft);
        dest.writeDouble(longitudeLowerRight);
        dest.writeDouble(latitudeLowerRight);
        dest.writeParcelable(mapBoundaryCamera, flags);
        dest.writeDouble(longitudeUpperLeft);
        dest.writeInt(activityId);
        // Null dates are written as -1L, which is the marker the parcel constructor checks for.
        dest.writeLong(created != null ? created.getTime() : -1L);
        dest.writeLong(updated != null ? updated.getTime() : -1L);
        dest.writeString(description);
        dest.writeString(userd);
        dest.writeString(name);
        dest.writeString(thumbnailUrl);
        dest.writeString(thumbnailName);
        dest.writeString(userId);
        dest.writeParcelable(visibleRegion, flags);
        dest.writeParcelable(photo, flags);
        dest.writeString(photoId);
        dest.writeString(serverId);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (shouldUpdate ? 1 : 0));
    }

    @Override
    public int delete(BasemapAPI basemapAPI) {
        // The server record is addressed by the remote id as decimal text, so a remote id of 0 is
        // sent as "0".
        return basemapAPI.deleteMapBoundary(String.valueOf(getRemoteId()));
    }


    @Override
    public long getRemoteId() {
        return remoteId;
    }

    @Override
    public Uri getUri() {
        return BaseMapContract.MapBoundary.INSTANCE.getCONTENT_URI();
    }

    public static final Parcelable.Creator<MapBoundary> CREATOR = new Parcelable.Creator<MapBoundary>() {
        @Override
        public MapBoundary createFromParcel(Parcel source) {
            return new MapBoundary(source);
        }

        @Override
        public MapBoundary[] newArray(int size) {
            return new MapBoundary[size];
        }
    };

    /**
     * Rebuilds a boundary from a content provider row. The JSON in data supplies most fields, and
     * then local id, remote id, action, activity id, dirty flag and both dates are overwritten
     * from their own columns, so the columns take precedence over the JSON. remote_id is read as
     * text and parsed with Long.parseLong, which throws if it is null or not numeric.
     */
    public static MapBoundary fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        int activityId = cursor.getInt(cursor.getColumnIndexOrThrow("activity_id"));
        String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));

        MapBoundary mapBoundary = JSONUtils.GSON.fromJson(data, MapBoundary.class);
        mapBoundary.setAction(action);
        mapBoundary.setActivityId(activityId);
        mapBoundary.setLocalId(id);
        mapBoundary.setRemoteId(Long.parseLong(remoteId));
        mapBoundary.setDirty(dirty);
        mapBoundary.setCreated(TimeUtil.millisecondsToDate(createDate));
        mapBoundary.setUpdated(TimeUtil.millisecondsToDate(updateDate));

        // A missing camera target means the stored position has to be refreshed
        if (latitude == 0 || longitude == 0) {
            // The comparison is exact, so a target lying on the equator (latitude 0) or the prime
            // meridian (longitude 0) is flagged the same way.
            mapBoundary.setShouldUpdate(true);
        }
        return mapBoundary;
    }

    /**
     * Fluent setter for the photo; it returns this so it can be chained after newInstance.
     */
    public MapBoundary photo(ImageModel photo) {
        this.photo = photo;
        return this;
    }

    /**
     * Request body for post and update, filled only through its chained setters in getPostBody.
     * Unlike MapBoundary, it carries userId as an int and the server id in the id field.
     */
    public static class PostBody {
        @Expose
        private int activityId;

        @Expose
        private double latitudeLowerRight;

        @Expose
        private double longitudeLowerRight;

        @Expose
        private double longitudeUpperLeft;

        @Expose
        private double latitudeUpperLeft;

        @Expose
        private MapBoundaryCamera mapBoundaryCamera;

        @Expose
        private String name;

        @Expose
        private boolean deleted;

        @Expose
        private ImageModel photo;

        @Expose
        private String photoId;

        @Expose
        private int userId;

        /**
         * Stays 0 unless getPostBody supplies a nonzero remote id.
         */
        @Expose
        private long id;

        public PostBody activityId(int activityId) {
            this.activityId = activityId;
            return this;
        }

        public PostBody latitudeLowerRight(double latitudeLowerRight) {
            this.latitudeLowerRight = latitudeLowerRight;
            return this;
        }

        public PostBody longitudeLowerRight(double longitudeLowerRight) {
            this.longitudeLowerRight = longitudeLowerRight;
            return this;
        }

        public PostBody longitudeUpperLeft(double longitudeUpperLeft) {
            this.longitudeUpperLeft = longitudeUpperLeft;
            return this;
        }

        public PostBody latitudeUpperLeft(double latitudeUpperLeft) {
            this.latitudeUpperLeft = latitudeUpperLeft;
            return this;
        }

        public PostBody name(String name) {
            this.name = name;
            return this;
        }

        public PostBody deleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public long getId() {
            return id;
        }

        public PostBody id(long id) {
            this.id = id;
            return this;
        }

        public PostBody userId(int userId) {
            this.userId = userId;
            return this;
        }

        public PostBody photo(ImageModel photo) {
            this.photo = photo;
            return this;
        }

        public ImageModel getPhoto() {
            return photo;
        }

        public PostBody photoId(String photoId) {
            this.photoId = photoId;
            return this;
        }

        public PostBody mapBoundaryCamera(MapBoundaryCamera mapBoundaryCamera) {
            this.mapBoundaryCamera = mapBoundaryCamera;
            return this;
        }
    }

    public void setMapBoundaryCamera(MapBoundaryCamera mapBoundaryCamera) {
        this.mapBoundaryCamera = mapBoundaryCamera;
    }

    /**
     * getContentValues and getLocation read the camera through this getter.
     */
    public MapBoundaryCamera getMapBoundaryPosition() {
        return mapBoundaryCamera;
    }

    /**
     * Wraps the camera target in a Location with an empty provider name. With no camera the
     * location is 0,0 rather than null, so callers always get an object.
     */
    public Location getLocation() {
        MapBoundaryCamera position = getMapBoundaryPosition();

        double lat = 0, lon = 0;
        if (position != null) {
            lat = position.getTargetLatitude();
            lon = position.getTargetLongitude();

        }
        Location cLocation = new Location("");
        cLocation.setLatitude(lat);
        cLocation.setLongitude(lon);

        return cLocation;
    }

    /**
     * Straight-line distance in meters from the boundary's camera target to the current map
     * camera. It returns 0 both when MapController has no camera location and when the two points
     * coincide, so a 0 alone does not tell these cases apart. A boundary without a camera is
     * measured from 0,0.
     */
    public Double getDistanceFromCameraLocation() {
        Location cLocation = MapController.INSTANCE.getCameraLocation();
        Location sLocation = getLocation();
        if (cLocation != null) {
            return Double.valueOf(sLocation.distanceTo(cLocation));
        }
        return Double.valueOf(0);
    }

    @Override
    public String toString() {
        return "MapBoundary{" +
                "latitudeUpperLeft=" + latitudeUpperLeft +
                ", longitudeLowerRight=" + longitudeLowerRight +
                ", latitudeLowerRight=" + latitudeLowerRight +
                ", mapBoundaryCamera=" + mapBoundaryCamera +
                ", longitudeUpperLeft=" + longitudeUpperLeft +
                ", activityId=" + activityId +
                ", created=" + created +
                ", updated=" + updated +
                ", description='" + description + '\'' +
                ", userd='" + userd + '\'' +
                ", name='" + name + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", thumbnailName='" + thumbnailName + '\'' +
                ", userId='" + userId + '\'' +
                ", visibleRegion=" + visibleRegion +
                ", photo=" + photo +
                ", photoId='" + photoId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", deleted=" + deleted +
                '}';
    }
}
