/*
 * Represents one gear-drop marker as a synced server object, a map cluster item and an Android
 * Parcelable. For local storage, getContentValues writes the whole object as JSON in a "data"
 * column and copies a few fields into their own columns. fromCursor reverses this: it parses the
 * JSON, then overwrites local id, action, gear drop id, dates, remote id and dirty flag from those
 * columns, so the columns win over the JSON. Upload and update go through the BasemapAPI calls in
 * post and update, and shouldUpload picks markers with no remote id. Parceling writes and reads
 * fields in one fixed order after the superclass's own fields.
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

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.maps.android.clustering.ClusterItem;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.GpsUtils;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.util.Date;

/**
 * Positions come from the plain latitude and longitude fields, which feed getPosition, getLocation
 * and getLatLngText alike.
 */
public class GearDropMarkerModel extends ServerObject implements IMap, Cloneable, ClusterItem, IRelocateServerObject {


    @Expose
    private GearDropModel gearDrop;
    @Expose
    private long userId;
    @Expose
    private String name;
    @Expose
    private long gearDropId;
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private boolean deleted;
    @Expose
    private double distance;
    @Expose
    private int gearDropContestMarkerId;
    @Expose
    private String unlocked;
    @Expose
    private String userEmail;
    @Expose
    private String userName;
    @Expose
    private UserProfile user;
    /**
     * Declared as Object so a value of any JSON type can be held; the parcel code keeps its
     * runtime type with writeValue and readValue.
     */
    @Expose
    private Object rankPercent;
    @Expose
    private GearDropStreak gearDropStreak;
    @Expose
    private boolean closerFlag;

    @Override
    public void setUserId(String userId) {
        // The text is parsed as an int even though the field is a long, so null, non-numeric text
        // or a number beyond the int range throws NumberFormatException.
        this.userId = Integer.parseInt(userId);
    }

    @Override
    public String getCreateDateFormatted() {
        // Uses Date.toString rather than a formatted pattern; throws NullPointerException when
        // created is null, which can happen after unparceling a -1 date.
        return created.toString();
    }

    public GearDropMarkerModel(String name) {
        this.name = name;
        // New markers get a UTC creation time at once, so getContentValues can read
        // created.getTime() without a null check.
        created = TimeUtil.currentTimeUtc();
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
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

    public long getGearDropId() {
        return gearDropId;
    }

    public void setGearDropId(long gearDropId) {
        this.gearDropId = gearDropId;
    }

    public GearDropStreak getGearDropStreak() {
        return gearDropStreak;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public String getLatLngText() {
        // Only latitude is tested, so any point on the equator yields "" whatever its longitude;
        // newlines from the formatter become spaces to keep the text on one line.
        return latitude == 0 ? "" : GpsUtils.INSTANCE.latitudeLongitudeToString(latitude, longitude).replace("\n", " ");
    }


    @Override
    public String getTitle() {
        return name;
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
    public String getId() {
        // The cluster id is the local database row id as text, so it is available before the
        // marker has a remote id.
        return String.valueOf(getLocalId());
    }


    @Override
    public Uri getUri() {
        return BaseMapContract.GearDropMarker.INSTANCE.getCONTENT_URI();
    }


    @Override
    public boolean isActive() {
        return false;
    }


    @Override
    public void setActive(boolean active) {

    }


    @Override
    public PhotoTypeEnum getPhotoType() {
        return null;
    }


    @Override
    public int getDefaultDrawable() {
        return 0;
    }

    @Override
    public int getObjectType() {
        return 8;
    }

    public GearDropModel getGearDrop() {
        return gearDrop;
    }

    public void setGearDrop(GearDropModel gearDrop) {
        this.gearDrop = gearDrop;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getGearDropContestMarkerId() {
        return gearDropContestMarkerId;
    }

    public void setGearDropContestMarkerId(int gearDropContestMarkerId) {
        this.gearDropContestMarkerId = gearDropContestMarkerId;
    }

    public String getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(String unlocked) {
        this.unlocked = unlocked;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    /**
     * rankPercent may hold values of different types.
     *
     * @return rankPercent if it is an Integer, null otherwise
     */
    public Integer getRankPercent() {
        // Only an Integer is returned; a Double, String or any other stored type gives null, as
        // does a missing value.
        if (rankPercent instanceof Integer) {
            return (Integer) rankPercent;
        }

        return null;
    }

    public boolean getCloserFlag() { return closerFlag; }


    @Override
    public ContentValues getContentValues(String action) {

        // Stored first so that getAction below and the JSON in the data column both see the action
        // passed in.
        setAction(action);

        ContentValues values = new ContentValues();
        values.put("name", getName());
        // The whole object is serialized here, before the update date may be stamped below, so the
        // JSON can hold an older updated value than column_update_date; fromCursor restores the
        // column value.
        values.put("data", JSONUtils.GSON.toJson(this));
        values.put("dirty", isDirty());
        values.put("action", getAction());
        values.put("remote_id", getRemoteId());
        // created must be non-null here or a NullPointerException is thrown.
        values.put("column_create_date", created.getTime());
        values.put("gear_drop_id", getGearDropId());

        // An update date is stamped only for the "updated" action when none exists yet; a null
        // action throws here. Example: action "updated" with updated null sets the current UTC
        // time, which the next check then writes as a column.
        if (updated == null && action.equals("updated")) {
            setUpdateDate(TimeUtil.currentTimeUtc());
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

    public Date getCreatedLocal(){
        return TimeUtil.utcToLocalDate(created);
    }

    @Override
    public Date getUpdateDate() {
        return updated;
    }

    @Override
    public void merge(Cursor cursorWithModelDownloaded) {
    }


    @Override
    public Observable<GearDropMarkerModel> post(BasemapAPI api) {
        return api.createGearDropMarker(this);
    }

    @Override
    public String getDataTypeName() {
        return GearDropMarkerModel.class.getSimpleName();
    }

    @Override
    public Observable update(BasemapAPI api) {
        return api.updateGearDropMarker(this);
    }

    @Override
    public int delete(BasemapAPI api) {
        return -1;
    }

    @Override
    public String getThumbNailName() {
        return null;
    }

    @Override
    public String getLocalImageUri(Context context) {
        return null;
    }

    @Override
    public String getThumbNailUri(Context context) {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setImageUrl(String imageUrl) {

    }

    @Override
    public void setPhotoId(int photoId) {

    }


    public static final Parcelable.Creator<GearDropMarkerModel> CREATOR = new Parcelable.Creator<GearDropMarkerModel>() {
        @Override
        public GearDropMarkerModel createFromParcel(Parcel source) {
            return new GearDropMarkerModel(source);
        }

        @Override
        public GearDropMarkerModel[] newArray(int size) {
            return new GearDropMarkerModel[size];
        }
    };

    /**
     * Every listed column must exist or getColumnIndexOrThrow throws IllegalArgumentException; a
     * "data" value that parses to no object leaves item null and fails on the next call.
     */
    public static GearDropMarkerModel fromCursor(Cursor cursor) {
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String jsonData = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        String remoteIdString = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));
        long gearDropId = cursor.getLong(cursor.getColumnIndexOrThrow("gear_drop_id"));

        GearDropMarkerModel item = JSONUtils.GSON.fromJson(jsonData, GearDropMarkerModel.class);
        item.setAction(action);
        item.setLocalId(localId);
        // The gear_drop_id column overrides whatever id the JSON held.
        item.setGearDropId(gearDropId);
        // With SQLite cursors a null column reads as 0, so a null update date column is checked
        // and kept as null rather than the epoch.
        item.setUpdated(cursor.isNull(cursor.getColumnIndexOrThrow("column_update_date")) ? null : new Date(updateDate));
        // A null create-date column reads as 0 and becomes the epoch, unlike the update date
        // above.
        item.setCreateDate(new Date(createDate));

        // When the remote_id column is null the remote id parsed from JSON, if any, is left as is;
        // non-numeric text throws NumberFormatException.
        if (remoteIdString != null) {
            item.setRemoteId(Long.parseLong(remoteIdString));
        }

        item.setDirty(dirty);
        return item;
    }

    @Override
    public String toString() {
        return "GearDropMarkerModel{" +
                "remoteId=" + remoteId +
                ", localId=" + localId +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", gearDropId='" + gearDropId + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", deleted=" + deleted +
                ", updated=" + updated +
                ", created=" + created +
                ", distance=" + distance +
                ", gearDropContestMarkerId=" + gearDropContestMarkerId +
                ", unlocked=" + unlocked +
                ", userEmail=" + userEmail +
                ", userName=" + userName +
                ", user=" + user +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


        // The superclass writes its fields first; the parcel constructor calls super(in) first, so
        // both sides stay aligned.
        super.writeToParcel(dest, flags);

        dest.writeLong(this.userId);
        dest.writeString(this.name);
        dest.writeLong(this.gearDropId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // -1 stands for a null date. Example: created null writes -1, and the reader maps -1 back
        // to null; a real date at exactly -1 ms would also come back as null.
        dest.writeLong(created != null ? created.getTime() : -1);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeLong(updated != null ? updated.getTime() : -1);
        dest.writeDouble(this.distance);
        dest.writeInt(this.gearDropContestMarkerId);
        dest.writeString(this.unlocked);
        dest.writeString(this.userEmail);
        dest.writeString(this.userName);
        dest.writeParcelable(this.user, flags);
        // writeValue records the runtime type with the value, so an Integer comes back as an
        // Integer and null as null.
        dest.writeValue(this.rankPercent);
        dest.writeParcelable(this.gearDropStreak, flags);
        dest.writeByte(this.closerFlag ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must follow writeToParcel's order and types exactly; adding a field means changing
     * both at the same position, or every later field is read from the wrong bytes.
     */
    protected GearDropMarkerModel(Parcel in) {
        super(in);

        this.userId = in.readLong();
        this.name = in.readString();
        this.gearDropId = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        long tmpCreated = in.readLong();
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        this.deleted = in.readByte() != 0;
        long tmpUpdated = in.readLong();
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        this.distance = in.readDouble();
        this.gearDropContestMarkerId = in.readInt();
        this.unlocked = in.readString();
        this.userEmail = in.readString();
        this.userName = in.readString();
        this.user = in.readParcelable(UserProfile.class.getClassLoader());
        // The boot class loader given here is enough for the boxed numbers and strings that
        // readValue handles without custom classes.
        this.rankPercent = in.readValue(Object.class.getClassLoader());
        this.gearDropStreak = in.readParcelable(GearDropStreak.class.getClassLoader());
        this.closerFlag = in.readByte() != 0;
    }

    @Override
    public Location getLocation() {
        // The provider name is empty and only latitude and longitude are set, so time, accuracy
        // and altitude keep their defaults.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public Uri getUri(long localId) {
        // Addresses a single row by local id, whereas getUri() with no argument returns the
        // collection URI.
        return ContentUris.withAppendedId(BaseMapContract.GearDropMarker.INSTANCE.getCONTENT_URI(), localId);
    }

    @Override
    public Uri getUpdateUri(long remoteId) {
        // The update URI is keyed by the server id, not the local row id.
        return ContentUris.withAppendedId(BaseMapContract.GearDropMarker.INSTANCE.getCONTENT_URI_UPDATE(), remoteId);
    }

    /**
     * A remote id is 0 when none was ever set, as with a null remote_id column in fromCursor.
     */
    @Override
    public boolean shouldUpload() {
        // Upload only markers that have no server id yet
        return getRemoteId() == 0;
    }
}
