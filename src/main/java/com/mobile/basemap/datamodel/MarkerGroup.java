/*
 * MarkerGroup is a named, ordered set of marker types with an enabled flag. It is stored as a
 * content-provider row and passed between Android components as a Parcelable. fromCursor rebuilds
 * a group by parsing the row's "data" JSON with Gson, then setting ids and dates from their own
 * columns, and getContentValues writes that row shape back. The server calls post, update and
 * delete send nothing and return null or 0. compareTo sorts groups by order, then by name.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarkerGroup extends ServerObject implements Cloneable, IServerObject, Comparable<MarkerGroup> {

    @Override
    public int delete(BasemapAPI serverAPI) {												return 0;}

    /**
     * Whether this object has no remote id yet and still has to be uploaded.
     */
    @Override
    public boolean shouldUpload() {
        // A remote id of 0 means no server id has been recorded yet, so this returns true until
        // one is set.
        return getRemoteId() == 0;
    }

    @Expose
    private int order;

    @Expose
    private List<MarkerType> markerType;

    @Expose
    private String name;

    @Expose
    private Boolean enabled;

    public MarkerGroup() {

    }

    public MarkerGroup(int order, ArrayList<MarkerType> markerTypes, String name, Boolean enabled) {
        this.order = order;
        markerType = markerTypes;
        this.name = name;
        this.enabled = enabled;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public Observable post(BasemapAPI serverAPI) {									return null;}

    @Override
    public void setPhotoId(int id) {													 }

    @Override
    public void setUserId(String id) {												 }

    @Override
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    @Override
    public PhotoTypeEnum getPhotoType() {											return null;}

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }


    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }


    /**
     * @return the markerType
     */
    public List<MarkerType> getMarkerType() {
        // The list is created lazily and kept on the object, so callers never get null, even when
        // the JSON had no markerType field.
        if (markerType == null) {
            markerType = new ArrayList<MarkerType>();
        }
        return markerType;
    }


    /**
     * @param markerTypes the markerType to set
     */
    public void setMarkerType(List<MarkerType> markerTypes) {
        markerType = markerTypes;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        // The flag is a boxed Boolean that may be null when the JSON omitted it; null reads as
        // false here.
        return Boolean.TRUE.equals(enabled);
    }


    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }



    @Override
    public String getDataTypeName() {
        return MarkerGroup.class.getSimpleName();
    }

    public static MarkerGroup fromCursor(Cursor cursor) {
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        String remoteIdS = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        long update = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long create = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

        // Fields come from the JSON blob first. The local id, remote id and dates are then set
        // from their own columns, so the columns win over anything the JSON held.
        MarkerGroup markerGroup = JSONUtils.GSON.fromJson(data, MarkerGroup.class);
        markerGroup.setLocalId(localId);

        // A null remote_id column leaves the remote id untouched. Non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        if (remoteIdS != null) {
            markerGroup.setRemoteId(Long.parseLong(remoteIdS));
        }

        markerGroup.setCreated(TimeUtil.millisecondsToDate(create));
        markerGroup.setUpdated(TimeUtil.millisecondsToDate(update));

        return markerGroup;
    }

    @Override
    public Uri getUri() {
        return BaseMapContract.MarkerGroup.INSTANCE.getCONTENT_URI();
    }

    @Override
    public ContentValues getContentValues(String action) {
        ContentValues values = new ContentValues();

        // The row key is filled from the remote id, the same value written to remote_id below.
        values.put("_id", this.getRemoteId());
        values.put("name", this.getName());
        values.put("data", JSONUtils.GSON.toJson(this));
        // A group that was never updated is stamped with the current UTC time in milliseconds.
        values.put("column_update_date", updated == null ? TimeUtil
                .currentMillisecondsUtc() : updated.getTime());
        // created must be set before this is called, since getTime on a null date throws
        // NullPointerException.
        values.put("column_create_date", created.getTime());
        values.put("remote_id", getRemoteId());
        values.put("dirty", isDirty());
        values.put("action",
                this.getAction());

        return values;
    }

    @Override
    public void merge(Cursor existingRecord) {

    }

    @Override
    public String getCreateDateFormatted() {								return null;}

    @Override
    public boolean isDeleted() {													return false;}


    /**
     * Get the update date for this object.
     */
    @Override
    public Date getUpdateDate() {
        // Falls back to the creation date, so a never-updated group still reports a date.
        if (this.updated != null) {
            return this.updated;
        } else {
            return this.created;
        }
    }

    /**
     * Get the local uri of a representative image of this object
     */
    @Override
    public String getLocalImageUri(Context c) {										return null;}


    /**
     * Marker groups are not updated on the server.
     */
    @Override
    public Observable update(BasemapAPI serverAPI) {
        LogUtil.d("not performing server update for marker group");
        return null;

    }

    /**
     * Distinguishes between the kinds of server objects.
     *
     * @return descendant identifier.
     */
    @Override
    public int getObjectType() {													return 0;}

    @Override
    public int compareTo(MarkerGroup markerGroup) {
        // Lower order sorts first; for example, order 3 against 5 gives -2. Only when the orders
        // are equal are names compared, and both names must then be non-null.
        int sortOrder = getOrder() - markerGroup.getOrder();

        if (sortOrder == 0) {
            sortOrder = getName().compareTo(markerGroup.getName());
        }

        return sortOrder;
    }

    public int describeContents() { return 0; }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields are written first, and the Parcel constructor must read every field
        // back in exactly this sequence.
        super.writeToParcel(out, flags);

        out.writeInt(order);
        out.writeTypedList(markerType);
        out.writeString(name);
        // writeValue keeps null distinct from false, and readValue restores it in the constructor.
        out.writeValue(enabled);
    }

    protected MarkerGroup(Parcel in) {
        super(in);

        order=in.readInt();
        // This pairs with writeTypedList and rebuilds each entry through MarkerType.CREATOR.
        markerType = in.createTypedArrayList(MarkerType.CREATOR);
        name=in.readString();
        enabled=(Boolean)in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel MarkerGroup instances.
     */
    public static final Parcelable.Creator<MarkerGroup> CREATOR = new Parcelable.Creator<MarkerGroup>() {
        public MarkerGroup createFromParcel(Parcel in) {
            return new MarkerGroup(in);
        }

        public MarkerGroup[] newArray(int size) {
            return new MarkerGroup[size];
        }
    };
}
