/*
 * Base record for rows synced with a server: local row id, server id, an int dirty flag, a pending
 * action string, an image URL, and creation and update times kept both as Date fields and as
 * epoch-millisecond long fields. Instances come empty, from a Cursor row (constructor or
 * fromCursor) or from a Parcel, and getContentValues turns one back into values for the
 * ServerContract columns. Only setCreateDate and setUpdateDate set a Date and its long together;
 * every other setter touches just one of the pair. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.mobile.basemap.libs.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mobile.basemap.DataSynchronization.BaseMapContract.ServerContract;
import com.mobile.basemap.utils.TimeUtil;

import java.util.Date;

public class ServerObject implements Parcelable {
    @Expose
    protected int dirty = 1;
    @Expose
    protected long localId;
    /**
     * Appears as "id" in JSON while the field stays remoteId.
     */
    @Expose
    @SerializedName("id")
    protected long remoteId;
    @Expose
    protected String action;
    /**
     * Millisecond copy of created, carried through the Parcel separately from the Date.
     */
    @Expose
    private long createDate;
    @Expose
    private long updateDate;
    @Expose
    protected Date updated;
    @Expose
    protected java.util.Date created;
    @Expose
    public String imageUrl;

    public ServerObject() {

    }

    /**
     * Reads the row at the cursor's current position; a missing column makes getColumnIndexOrThrow
     * throw IllegalArgumentException. Only the Date fields are set, so createDate and updateDate
     * stay 0 and imageUrl stays null.
     */
    public ServerObject(Cursor cursor) {
        try {
            localId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
            remoteId = cursor.getLong(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_REMOTE_ID));
            dirty = cursor.getInt(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_DIRTY));
            action = cursor.getString(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_ACTION));
            long updateLong = cursor.getLong(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_UPDATE_DATE));
            long createLong = cursor.getLong(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_CREATE_DATE));
            setUpdated(TimeUtil.millisecondsToDate(updateLong));
            setCreated(TimeUtil.millisecondsToDate(createLong));
        } catch (CursorIndexOutOfBoundsException e) {
            // A cursor not yet positioned on a row raises CursorIndexOutOfBoundsException, turned
            // here into IllegalArgumentException.
            throw new IllegalArgumentException("Don't forget to call cursor.moveToFirst() when using a cursor in constructor dummy!");
        }
    }

    public ServerObject(Parcel source) {
        dirty = source.readInt();
        remoteId = source.readLong();
        action = source.readString();
        this.createDate = source.readLong();
        this.updateDate = source.readLong();
        localId = source.readLong();
        long tmpCreated = source.readLong();
        // -1 stands for a null Date, matching what writeToParcel writes.
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        long tmpUpdated = source.readLong();
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        imageUrl = source.readString();
    }

    /**
     * Returns the same int as getDirty.
     */
    public int isDirty() {
        return dirty;
    }

    public long getLocalId() {
        return localId;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public String getAction() {
        return action;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public java.util.Date getCreated() {
        return this.created;
    }
    public void setLocalId(long localId) {
        this.localId = localId;
    }
    public void setRemoteId(long id) {
        this.remoteId = id;
    }

    public Date getCreateDate() {
        return getCreated();
    }

    public int getDirty() {
        return dirty;
    }

    /**
     * Sets both created and createDate; a null argument throws NullPointerException at getTime.
     */
    public void setCreateDate(Date created) {
        this.created = created;
        this.createDate = created.getTime();
    }

    public void setUpdateDate(Date updateDate) {
        this.updated = updateDate;
        // With a null argument, updated becomes null but the updateDate long keeps its previous
        // value.
        if(updateDate != null)
        this.updateDate = updateDate.getTime();
    }

    public Date getUpdated() {
        return this.updated;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Reads only the local id, remote id, dirty flag and action; dates and imageUrl stay unset.
     * The remote id is read as text and parsed, so a null or non-numeric value throws
     * NumberFormatException.
     */
    public static ServerObject fromCursor(Cursor cursor) {
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        String remoteId = cursor.getString(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_REMOTE_ID));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_DIRTY));
        String action = cursor.getString(cursor.getColumnIndexOrThrow(ServerContract.COLUMN_ACTION));

        ServerObject serverObject = new ServerObject();
        serverObject.setAction(action);
        serverObject.setLocalId(localId);
        serverObject.setRemoteId(Long.parseLong(remoteId));
        serverObject.setDirty(dirty);
        return serverObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order must match the Parcel constructor: dirty, remoteId, action, createDate,
        // updateDate, localId, created, updated, imageUrl.
        parcel.writeInt(this.dirty);
        parcel.writeLong(this.remoteId);
        parcel.writeString(this.action);
        parcel.writeLong(this.createDate);
        parcel.writeLong(this.updateDate);
        parcel.writeLong(this.localId);
        // A null Date is written as -1, which the Parcel constructor turns back into null.
        parcel.writeLong(this.created != null ? this.created.getTime() : -1);
        parcel.writeLong(this.updated != null ? this.updated.getTime() : -1);
        parcel.writeString(this.imageUrl);
    }

    /**
     * Stores the argument as this object's action before building the values, so the object itself
     * changes. For "updated" with no update time yet, it stamps the current time through
     * setUpdateDate, which sets the long too; for "deleted" no update date is added. Dates are
     * written as milliseconds and omitted when null; localId and imageUrl are not included. A null
     * argument throws only when updated is null, because the null check runs before equals.
     */
    protected ContentValues getContentValues(String updateOrDelete){
        this.action = updateOrDelete;
        ContentValues values = new ContentValues();
        values.put(ServerContract.COLUMN_DIRTY, isDirty());
        values.put(ServerContract.COLUMN_ACTION, this.getAction());
        values.put(ServerContract.COLUMN_REMOTE_ID, this.getRemoteId());
        if(this.updated == null && updateOrDelete.equals("updated")){
            this.setUpdateDate(TimeUtil.currentTimeUtc());
        }
        if (this.updated != null) {
            values.put(ServerContract.COLUMN_UPDATE_DATE, this.updated.getTime());
        }
        if (this.created != null) {
            values.put(ServerContract.COLUMN_CREATE_DATE, this.created.getTime());
        }
        return values;
    }

    protected void setCreateDateLong(long createDate) {
        this.createDate = createDate;
    }

    protected void setUpdateDateLong(long updateDate) {
        this.updateDate = updateDate;
    }

    public long getCreateDateLong() {
        return this.createDate;
    }

    public long getUpdateDateLong() {
        return this.updateDate;
    }

    /**
     * Android uses this CREATOR to rebuild ServerObject instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ServerObject> CREATOR = new Parcelable.Creator<ServerObject>() {
        @Override
        public ServerObject createFromParcel(Parcel source) {
            return new ServerObject(source);
        }

        @Override
        public ServerObject[] newArray(int size) {
            return new ServerObject[size];
        }
    };
}
