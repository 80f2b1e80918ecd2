/*
 * Represents a like on another server object, stored as a local content-provider row and sent to
 * the server through BasemapAPI. newInstance copies the target's local id, remote id and type id.
 * getContentValues flattens the like into a row, with the whole object as JSON in the data column,
 * and from(Cursor) rebuilds it from the same columns. createLike and deleteLike pick the API call
 * from the target's type id. Parcelable support writes the superclass state first, then this
 * class's fields in a fixed order.
 */
package com.mobile.basemap.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.util.Date;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.NotImplementedException;

public class ActivityLogLike extends ServerObject implements IServerObject {

    /**
     * Delegates to the protected Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<ActivityLogLike> CREATOR = new Parcelable.Creator<ActivityLogLike>() {
        @Override
        public ActivityLogLike createFromParcel(Parcel source) {
            return new ActivityLogLike(source);
        }

        @Override
        public ActivityLogLike[] newArray(int size) {
            return new ActivityLogLike[size];
        }
    };

    /**
     * Local row id of the liked object, set by newInstance and stored in its own localObjectId
     * column.
     */
    @Expose
    private long localObjectId;

    @SerializedName("user")
    @Expose
    private BaseMapUser userProfile;

    @Expose
    private String userId;

    @Expose
    private boolean deleted;

    /**
     * Remote id of the liked object, serialized as "activityLogId" and cast to int for every API
     * call.
     */
    @SerializedName("activityLogId")
    @Expose
    private long objectId;

    /**
     * Type id of the liked object, not of the like; createLike and deleteLike call the API only
     * for 4 and 5.
     */
    @Expose
    private int objectTypeId;

    /**
     * Both timestamps get the same current UTC time, and the liked object supplies the local id,
     * remote id and type id stored on the like.
     */
    public static ActivityLogLike newInstance(IServerObject object) {
        ActivityLogLike activityLogLike = new ActivityLogLike();
        activityLogLike.setCreated(TimeUtil.currentTimeUtc());
        activityLogLike.setUpdated(TimeUtil.currentTimeUtc());
        activityLogLike.setLocalObjectId(object.getLocalId());
        activityLogLike.setObjectId(object.getRemoteId());
        activityLogLike.setObjectTypeId(object.getObjectType());
        return activityLogLike;
    }

    private void setLocalObjectId(long localObjectId) {
        this.localObjectId = localObjectId;
    }

    /**
     * Stays true while the like's own remote id is 0, so a like already given a remote id is not
     * uploaded again.
     */
    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public Uri getUri() {
        return BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI();
    }

    /**
     * Appends the local row id to the like content URI, so local id 12 addresses row 12 of that
     * table.
     */
    public static Uri getUri(long localId) {
        return ContentUris.withAppendedId(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), localId);
    }

    @Override
    public int delete(BasemapAPI api) {
        throw new NotImplementedException("Not implemented");
    }

    /**
     * Passes comment id 0, so for type id 5 no call is built and null is returned; only type id 4
     * yields a request.
     */
    public Observable<ResponseBody> deleteLike(BasemapAPI api) {
        return deleteLike(api, 0);
    }

    /**
     * Returns null for any type id other than 4 or 5, and for type id 5 when commentId is 0 or
     * negative, so callers must check before subscribing.
     */
    public Observable<ResponseBody> deleteLike(BasemapAPI api, int commentId) {
        Observable<ResponseBody> unlikeObservable = null;
        if (getObjectTypeId() == 4) {
            unlikeObservable = api.deleteLike((int) getObjectId());
        } else if (getObjectTypeId() == 5) {
            if (commentId > 0) {
                unlikeObservable = api.deleteCommentLike((int) getObjectId(), commentId);
            }
        }

        return unlikeObservable;
    }

    @Override
    public Observable post(BasemapAPI api) {
        throw new NotImplementedException("Not implemented");
    }

    /**
     * Type id 4 maps to likePost and 5 to commentLikePost, both given the liked object's id; any
     * other type id returns null.
     */
    public Observable<ResponseBody> createLike(BasemapAPI api) {
        Observable<ResponseBody> likeObservable = null;
        if (getObjectTypeId() == 4) {
            likeObservable = api.likePost((int) getObjectId());
        } else if (getObjectTypeId() == 5) {
            likeObservable = api.commentLikePost((int) getObjectId());
        }

        return likeObservable;
    }

    @Override
    public Observable<IServerObject> update(BasemapAPI api) {
        return null;
    }

    @Override
    public ContentValues getContentValues(String action) {
        return getContentValues(action, false);
    }

    /**
     * With overrideAction true the action already on the object, for example one read back by
     * from, is kept and written to the action column.
     */
    public ContentValues getContentValues(String action, boolean overrideAction) {

        if (!overrideAction) {
            setAction(action);
        }

        ContentValues contentValues = new ContentValues();
        // the stored action, not the argument, decides whether an update date is set
        if (updated == null && this.action.equals("updated")) {
            setUpdateDate(TimeUtil.currentTimeUtc());
        }
        // The JSON is built after the update date is filled in.
        contentValues.put("data", com.mobile.basemap.libs.utils.JSONUtils.GSON.toJson(this));
        contentValues.put("dirty", isDirty());
        contentValues.put("localObjectId", this.localObjectId);
        contentValues.put("objectId", this.objectId);
        contentValues.put("action", getAction());
        contentValues.put("remote_id", this.getRemoteId());
        contentValues.put("objectTypeId", this.objectTypeId);

        // A missing create date falls back to the current UTC milliseconds, so the column is
        // always filled.
        if (created != null) {
            contentValues.put("column_create_date", created.getTime());
        } else {
            contentValues.put("column_create_date", TimeUtil.currentMillisecondsUtc());
        }
        // The update column is left out entirely when no update date exists, rather than written
        // as 0.
        if (updated != null) {
            contentValues.put("column_update_date", updated.getTime());
        }

        return contentValues;
    }

    /**
     * Rebuilds a like from one row using the column names written by getContentValues; a missing
     * column throws from getColumnIndexOrThrow.
     */
    public static ActivityLogLike from(Cursor cursor) {

        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));

        long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

        int localObjectId = cursor.getInt(cursor.getColumnIndexOrThrow("localObjectId"));
        int objectId = cursor.getInt(cursor.getColumnIndexOrThrow("objectId"));
        int objectTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("objectTypeId"));

        ActivityLogLike activityLogLike = new ActivityLogLike();
        activityLogLike.setAction(action);
        activityLogLike.setLocalId(localId);
        activityLogLike.setCreated(TimeUtil.millisecondsToDate(createDate));
        // getLong alone cannot tell a null column from a stored value, so the update date is set
        // only when the column is not null.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("column_update_date"))) {
            activityLogLike.setUpdated(TimeUtil.millisecondsToDate(updateDate));
        }
        activityLogLike.setLocalObjectId(localObjectId);
        activityLogLike.setObjectId(objectId);
        activityLogLike.setObjectTypeId(objectTypeId);

        // A null remote_id leaves the remote id at its default; non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if (remoteId != null) {
            activityLogLike.setRemoteId(Long.parseLong(remoteId));
        }

        activityLogLike.setDirty(dirty);

        return activityLogLike;
    }

    @Override
    public void merge(Cursor cursor) {

    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    private void setObjectTypeId(int objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public int getObjectTypeId() {
        return this.objectTypeId;
    }

    @Override
    public void setImageUrl(String imageUrl) {

    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return null;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setPhotoId(int photoId) {

    }

    @Override
    public Date getUpdateDate() {
        return updated;
    }

    public long getLocalObjectId() {
        return localObjectId;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public String getLocalImageUri(Context context) {
        return null;
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    public BaseMapUser getUserProfile() {
        return userProfile;
    }

    /**
     * Returns the fixed type 6 for the like itself, unlike objectTypeId, which holds the liked
     * object's type.
     */
    @Override
    public int getObjectType() {
        return 6;
    }

    public long getObjectId() {
        return objectId;
    }

    @Override
    public String getDataTypeName() {
        return ActivityLogLike.class.getSimpleName();
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Superclass fields go first, then these six in the same order the Parcel constructor reads
     * them; reordering either side corrupts the data read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.localObjectId);
        dest.writeParcelable(this.userProfile, flags);
        dest.writeString(this.userId);
        // Stored as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeLong(this.objectId);
        dest.writeInt(this.objectTypeId);
    }

    public ActivityLogLike() {
    }

    protected ActivityLogLike(Parcel in) {
        super(in);
        this.localObjectId = in.readLong();
        this.userProfile = in.readParcelable(UserProfile.class.getClassLoader());
        this.userId = in.readString();
        this.deleted = in.readByte() != 0;
        this.objectId = in.readLong();
        this.objectTypeId = in.readInt();
    }
}
