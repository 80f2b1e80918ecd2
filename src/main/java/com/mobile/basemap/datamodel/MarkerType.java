/*
 * Models a marker type that the map can display, with an icon URL, name, order, group, enabled
 * state and a usage bitmask. Instances move between three forms: a content-provider row (built by
 * getContentValues and read back by fromCursor), Gson JSON (stored in that row's data column and
 * covering only the @Expose fields), and a Parcel (written by writeToParcel and read by the Parcel
 * constructor in the same field order). Server-side post, update and delete do no network work, so
 * local storage and parceling carry the data. Sorting uses the order value and then the name, and
 * the usage bitmask answers per-usage queries.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.io.File;
import java.util.Date;

/**
 * Lookup of different types of markers to display on the map.
 */
public class MarkerType extends ServerObject implements Cloneable, IServerObject, Comparable<MarkerType> {

    /** Usage flag bit for hunt stand marker types. */
    public static final int HUNT_STAND_USAGE_FLAG = 2;

    // region private variables
    /**
     * Image icon url.
     */
    @Expose
    private String iconUrl;
    /**
     * MarkerType's displayed image.
     */
    private transient Bitmap bitmap;
    /**
     * Name of marker type.
     */
    @Expose
    private String name;
    /**
     * Path to the image in the local device if the image is cached.
     */
    @Expose
    private String localPath;

    /**
     * Whether this marker type is enabled.
     */
    @Expose
    private Boolean enabled;

    @Expose
    private int order;
    @Expose
    private String description;
    @Expose
    private int activityId;
    @Expose
    private int markerGroupId;
    // endregion

    /**
     * Bitmask indicating the usages for which this marker type is intended.
     */
    @Expose
    private int usageFlag;

    @Override
    public boolean shouldUpload() {
        // Returns true only while the remote id is still 0.
        return this.getRemoteId() == 0;
    }

    public MarkerType(String imageUrl) {
        this.iconUrl = imageUrl;
    }

    public MarkerType(String imageUrl, String name) {
        this.iconUrl = imageUrl;
        this.name = name;
        this.localId = 7002;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // region public methods
    public boolean isEnabled() {
        // A null enabled value counts as disabled, so this never throws on an unset field.
        return Boolean.TRUE.equals(this.enabled);
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) { this.description = description; }

    public void setOrder(int order) { this.order = order; }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    // endregion


    public String getIconUrl() {
        return this.iconUrl;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static MarkerType fromCursor(Cursor cursor) {

        // Returns null for a null cursor or one with no rows. Otherwise it reads the row the
        // cursor is already on, so the caller must position it first.
        if (cursor == null)
            return null;

        if (cursor.getCount() <= 0)
            return null;

        cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String markerTypeStr = cursor.getString(cursor.getColumnIndexOrThrow("data"));

        int activityId = cursor.getInt(cursor.getColumnIndexOrThrow("activity_id"));
        String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

        // Gson fills the @Expose fields from the JSON in the data column. The activity id, ids and
        // dates read from their own columns then override whatever the JSON held.
        MarkerType markerType = JSONUtils.GSON.fromJson(markerTypeStr, MarkerType.class);
        markerType.setActivityId(activityId);
        if (remoteId != null) {
            // Both the local and the remote id take the remote_id column value. A non-numeric
            // string makes parseLong throw NumberFormatException.
            markerType.setLocalId(Long.parseLong(remoteId));
            markerType.setRemoteId(Long.parseLong(remoteId));
        }
        // The stored values are epoch milliseconds, turned back into Date objects here.
        markerType.setCreated(TimeUtil.millisecondsToDate(createDate));
        markerType.setUpdated(TimeUtil.millisecondsToDate(updateDate));


        return markerType;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityId() {
        return this.activityId;
    }

    @Override
    public Uri getUri() {
        return BaseMapContract.MarkerType.INSTANCE.getCONTENT_URI();
    }

    @Override
    public ContentValues getContentValues(String activityId) {
        // Produces the row that fromCursor reads back. The full object also goes into the data
        // column as Gson JSON, which leaves out the transient bitmap.
        ContentValues values = new ContentValues();
        values.put("_id", getRemoteId());
        values.put("name", getName());
        values.put("data", JSONUtils.GSON.toJson(this));
        values.put("activity_id", getActivityId());
        // When no update date is set, the current UTC time in milliseconds is written instead.
        long markerTypeUpdateDate = updated != null ? updated.getTime() : TimeUtil.currentMillisecondsUtc();
        values.put("column_update_date", markerTypeUpdateDate);
        // Requires created to be non-null, since its time is read without a check.
        values.put("column_create_date", created.getTime());
        values.put("remote_id", getRemoteId());
        values.put("dirty", isDirty());
        values.put("action", getAction());
        values.put("activity_id", this.activityId);


        return values;
    }

    @Override
    public Date getUpdateDate() {
        // Falls back to the creation date when the object has never been updated.
        if (updated != null) {
            return updated;
        }
        return created;
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public void merge(Cursor cursor) {

    }

    @Override
    public String getLocalImageUri(Context context) {
        // Returns the icon URL as it stands, not the cached file path built by getLocalPath.
        return this.iconUrl;
    }

    @Override
    public PhotoTypeEnum getPhotoType() { return null; }

    @Override
    public void setPhotoId(int photoId) {}

    @Override
    public void setUserId(String currentUserId) { }

    @Override
    public String getDataTypeName() {
        return MarkerType.class.getSimpleName();
    }

    @Override
    public Observable post(BasemapAPI api) {

        return null;
    }


    @Override
    public Observable update(BasemapAPI api) {
        LogUtil.d("not performing server update for marker type");
        return null;
    }

    @Override
    public int delete(BasemapAPI api) {
        return 0;
    }

    public String getLocalPath(Context context) {
        if (context == null)
            return null;

        // Builds the cached icon path from the marker-type cache directory plus getCachedFileName.
        // Returns null without a Context.
        return FileUtil.INSTANCE.getMarkerTypeCache(context) + File.separator + getCachedFileName();

    }

    @Override
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }
    public String getCachedFileName() {
        // The file name comes from the remote id alone, so remote id 15 gives "15.png".
        return getRemoteId() + ".png";
    }

    public String getImageFilePath(Context context) {
        if (context == null)
            return null;

        return FileUtil.INSTANCE.getMarkerTypeCache(context) + File.separator + getCachedFileName();
    }

    public int getOrder() {
        return this.order;
    }

    public int getMarkerGroupId() {
        return this.markerGroupId;
    }
    public int getUsageFlag() { return usageFlag; }
    public void setUsageFlag(int useFlag) { this.usageFlag = useFlag; }

    /**
     * Tests bit 2 of the usage mask. For example, a usageFlag of 6 (binary 110) gives 6 & 2 = 2,
     * which is true, while 5 (binary 101) gives 0, which is false.
     */
    public boolean isHuntStand() { return (this.usageFlag & HUNT_STAND_USAGE_FLAG) == HUNT_STAND_USAGE_FLAG; }
    public boolean matchesUsage(int usageFlag) {
        // True only when every bit in the argument is set. For example, with a usageFlag of 6, an
        // argument of 2 gives 6 & 2 = 2, which matches, but 3 gives 2, which is not 3. An argument
        // of 0 always matches.
        return (this.usageFlag & usageFlag) == usageFlag;
    }

    @Override
    public int compareTo(MarkerType o) {
        // Lower order values sort first. Order 1 against order 3 gives -2. When orders are equal,
        // names are compared lexicographically.
        int compareVal = this.getOrder() - o.getOrder();
        if (compareVal == 0)
            compareVal = this.getName().compareTo(o.getName());
        return compareVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first. The fields below must stay in the exact sequence
        // the Parcel constructor reads them, or every later value is misread.
        super.writeToParcel(dest, flags);
        dest.writeString(this.description);
        dest.writeInt(this.activityId);
        dest.writeInt(this.order);
        dest.writeString(this.iconUrl);
        dest.writeString(this.name);
        // writeValue is used so a null Boolean survives the round trip. A primitive write could
        // not carry null.
        dest.writeValue(this.enabled);
        dest.writeString(this.localPath);
        // The bitmap travels in the parcel even though it is transient and so absent from the
        // JSON.
        dest.writeParcelable(this.bitmap, flags);
        dest.writeInt(this.markerGroupId);
        dest.writeInt(this.usageFlag);
    }

    protected MarkerType(Parcel in) {
        // Reads in the same order as writeToParcel, beginning with the superclass fields.
        super(in);
        this.description = in.readString();
        this.activityId = in.readInt();
        this.order = in.readInt();
        this.iconUrl = in.readString();
        this.name = in.readString();
        this.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.localPath = in.readString();
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.markerGroupId = in.readInt();
        this.usageFlag = in.readInt();
    }

    /**
     * Android uses this creator to rebuild MarkerType instances and arrays from a Parcel through
     * the protected constructor.
     */
    public static final Parcelable.Creator<MarkerType> CREATOR = new Parcelable.Creator<MarkerType>() {
        @Override
        public MarkerType createFromParcel(Parcel source) {
            return new MarkerType(source);
        }

        @Override
        public MarkerType[] newArray(int size) {
            return new MarkerType[size];
        }
    };
}
