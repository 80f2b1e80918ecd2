/*
 * Holds one activity-log entry and converts it between three forms: a row for the local content
 * provider, a Parcel, and a request body for the server. newInstance builds an entry from an
 * observation and one or two ActivityLogObject links. getContentValues writes the row, and also
 * stores the whole object as Gson JSON in the "data" column. from and fromJoined rebuild an entry
 * from that row, with the row's columns overriding ids, dates and the object list. writeToParcel
 * and the Parcel constructor must read and write fields in the same order. post and update send
 * the entry to the server wrapped in ActivityLogPostBody.
 */
package com.mobile.basemap.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.Comments;
import com.mobile.basemap.api.responses.HuntTypes;
import com.mobile.basemap.api.responses.SpeciesType;
import com.mobile.basemap.api.responses.Trap;
import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.MarkerModel;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances are stored by getContentValues as JSONUtils.GSON output in the "data" column, and that
 * JSON is read back by from(Cursor) and fromJoined; the ids, dates and flags also live in their
 * own columns.
 */
public class ActivityLog extends ServerObject implements IServerObject {

    /**
     * Delegates to the protected Parcel constructor, which must consume fields in exactly the
     * order writeToParcel produces them.
     */
    public static final Parcelable.Creator<ActivityLog> CREATOR = new Parcelable.Creator<ActivityLog>() {
        public ActivityLog createFromParcel(Parcel source) {
            return new ActivityLog(source);
        }

        public ActivityLog[] newArray(int size) {
            return new ActivityLog[size];
        }
    };
    /**
     * Returned by getLogType when the photo, marker and measurement arrays are all null or empty;
     * it is distinct from the type codes 1, 2 and 3 that getLogType and from(Cursor, int) share.
     */
    public static final int UNKNOWN_LOG = -2;
    @Expose
    private ImageModel[] photos;
    @Expose
    private Measurement[] measurements;
    @Expose
    private int likeCount;
    @Expose
    private MarkerModel[] markers;
    @Expose
    private int commentCount;
    @Expose
    private Comments comments;
    @Expose
    private int activityId;
    @Expose
    private long localObjectId;
    @Expose
    private int visibilityId;
    /**
     * Element 0 is the main linked object, which supplies the objectTypeId and objectId columns;
     * element 1, when present, is the photo link whose objectId goes to objectPhotoId. The field
     * can be null, because getActivityLogObjects allocates it lazily.
     */
    @Expose
    @SerializedName("activityLogObject")
    private List<ActivityLogObject> activityLogObjects;
    @Expose
    @SerializedName("user")
    private BaseMapUser userProfile;
    @Expose
    private String userId;
    @Expose
    private boolean deleted;
    @Expose
    private BaseMapUser lastUserLiked;
    @Expose
    private boolean userLiked;
    @Expose
    private long objectId;
    @Expose
    private int objectTypeId;
    /**
     * Kept in step with displayDateLong by setDisplayDate; the Parcel form carries both, and -1
     * stands for a null date.
     */
    @Expose
    protected Date displayDate;
    @Expose
    private long displayDateLong;
    @Expose
    private boolean userCommented;
    @Expose
    private long photoObjectId;
    @Expose
    private long photoLocalObjectId;
    /**
     * These hunt fields are copied from a HarvestLogObjectModel in newInstance, recovered from the
     * data JSON in from(Cursor), and sent to the server in ActivityLogPostBody.
     */
    @Expose private int speciesId;
    @Expose private int weaponId;
    @Expose private int huntTypeId;
    @Expose private String logFieldsJson;
    @Expose private String state;
    /**
     * These resolved objects travel through the Parcel and the JSON but are not copied into
     * ActivityLogPostBody, which sends only the ids.
     */
    @Expose private HuntTypes huntType;
    @Expose private Trap weapon;
    @Expose private SpeciesType species;

    /**
     * observationLog becomes element 0 of the object list and photoLog, if non-null, becomes
     * element 1. Visibility comes from the observation's privacy and localObjectId from its local
     * id. created and updated come from two separate clock reads. The hunt fields are filled only
     * when the observation is a HarvestLogObjectModel; otherwise they keep their defaults of 0 and
     * null.
     */
    public static ActivityLog newInstance(IBasemapObject observation, ActivityLogObject observationLog, ActivityLogObject photoLog) {
        ActivityLog logEntryModel = new ActivityLog();
        logEntryModel.getActivityLogObjects().add(observationLog);
        if (photoLog != null)
            logEntryModel.getActivityLogObjects().add(photoLog);
        logEntryModel.setActivityId(observation.getActivityId());
        logEntryModel.setCreated(TimeUtil.currentTimeUtc());
        logEntryModel.setUpdated(TimeUtil.currentTimeUtc());
        logEntryModel.setVisibilityId(observation.getPrivacy());
        logEntryModel.setLocalObjectId(observation.getLocalId());
        if (observation instanceof HarvestLogObjectModel) {
            HarvestLogObjectModel model = (HarvestLogObjectModel) observation;
            logEntryModel.logFieldsJson = model.getLogFieldsJson();
            logEntryModel.huntTypeId = model.getHuntTypeId();
            logEntryModel.speciesId = model.getSpeciesId();
            logEntryModel.weaponId = model.getWeaponId();
            logEntryModel.state = model.getState();
        }
        return logEntryModel;
    }

    public void setLocalObjectId(long localObjectId) {
        this.localObjectId = localObjectId;
    }

    public void setActivityId(int activityId) {
        this.activityId = (activityId);
    }

    /**
     * Never returns null: it allocates and keeps an empty list on first use, so callers can add to
     * the result directly, as newInstance does.
     */
    public List<ActivityLogObject> getActivityLogObjects() {
        if(activityLogObjects == null)
            activityLogObjects = new ArrayList<>();
        return activityLogObjects;
    }

    /**
     * Reads the field directly, so unlike getActivityLogObjects it never allocates a list.
     */
    public boolean hasActivityLogObjects() {
        return activityLogObjects!= null && !activityLogObjects.isEmpty();
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public Uri getUri() {
        return BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI();
    }

    /**
     * Sets the action first, so the "action" column and the "updated" check below both see the new
     * value. The three object columns are written only when the list has entries. For example, a
     * list [main(type 2, id 40), photo(type 1, id 77)] gives objectTypeId 2, objectId 40 and
     * objectPhotoId 77; with only the main entry, objectPhotoId falls back to the photoObjectId
     * field.
     */
    @Override
    public ContentValues getContentValues(String _action) {
        setAction(_action);
        ContentValues cv = new ContentValues();
        cv.put("visibilityId", visibilityId);
        if (hasActivityLogObjects()) {
            cv.put("objectTypeId", getActivityLogObjects().get(0).getObjectTypeId());
            cv.put("objectId", getActivityLogObjects().get(0).getObjectId());
            if (getActivityLogObjects().size() > 1) {
                cv.put("objectPhotoId", getActivityLogObjects().get(1).getObjectId());
            } else {
                cv.put("objectPhotoId", photoObjectId);
            }
        }
        // The JSON snapshot is taken here, before the defaults for created and updated are filled
        // in below, so a created or updated date supplied in this call is present in the columns
        // but not in this stored JSON.
        cv.put("data", JSONUtils.GSON.toJson(this));
        cv.put("dirty", isDirty());
        cv.put("localObjectId", localObjectId);
        cv.put("localPhotoObjectId", photoLocalObjectId);
        cv.put("action", getAction());
        cv.put("activityId", activityId);
        cv.put("remote_id", getRemoteId());
        // A null created date is replaced by the current time, both on the field and in the
        // column; the two values come from separate clock reads.
        if (created != null) {
            cv.put("column_create_date", created.getTime());
        } else {
            created = TimeUtil.currentTimeUtc();
            cv.put("column_create_date", TimeUtil.currentMillisecondsUtc());
        }

        // A missing update date is supplied only for the "updated" action; for other actions with
        // a null updated field, column_update_date is left out of the values.
        if (updated == null && action.equals("updated")) {
            setUpdateDate(TimeUtil.currentTimeUtc());
        }

        if (updated != null) {
            cv.put("column_update_date", updated.getTime());
        }

        // When displayDate is null, only the column gets the current time; the field itself stays
        // null.
        if (displayDate != null) {
            cv.put("displayDate", displayDate.getTime());
        } else {
            cv.put("displayDate", TimeUtil.currentMillisecondsUtc());
        }
        return cv;
    }

    /**
     * Rebuilds the entry from a joined row with fromJoined, then attaches one child built from the
     * same row. Type 1 gives a photo, 2 a marker, and 3 a measurement derived from a Track. Any
     * other type leaves the arrays as the stored JSON had them. These codes match what getLogType
     * returns.
     */
    public static ActivityLog from(Cursor cursor, int type) {
        final ActivityLog activityLog = fromJoined(cursor);
        switch (type) {
            case 1:
                activityLog.photos = new ImageModel[1];
                activityLog.photos[0] = ImageModel.fromCursor(cursor);
                break;
            case 2:
                activityLog.markers = new MarkerModel[1];
                activityLog.markers[0] = MarkerModel.fromCursor(cursor);
                break;
            case 3:
                activityLog.measurements = new Measurement[1];
                activityLog.measurements[0] = Measurement.fromTrack(Track.fromCursor(cursor));
                break;
        }
        return activityLog;
    }

    /**
     * Builds a fresh object from named columns and uses the data JSON only for the five hunt
     * fields, so everything else in that JSON (photos, comments, user) is discarded. The updated
     * date is set only when its column is non-null; the created date is always set.
     */
    public static ActivityLog from(Cursor cursor) {
        final long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        final String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        final int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        final String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        final long updated = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        final long created = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));
        final int objectType = cursor.getInt(cursor.getColumnIndexOrThrow("objectTypeId"));
        final int localId = cursor.getInt(cursor.getColumnIndexOrThrow("localObjectId"));
        final int objectId = cursor.getInt(cursor.getColumnIndexOrThrow("objectId"));
        final int visibilityId = cursor.getInt(cursor.getColumnIndexOrThrow("visibilityId"));
        final int activityId = cursor.getInt(cursor.getColumnIndexOrThrow("activityId"));
        final long displayDate = cursor.getLong(cursor.getColumnIndexOrThrow("displayDate"));
        final int photoLocalId = cursor.getInt(cursor.getColumnIndexOrThrow("localPhotoObjectId"));
        final int photoObjectId = cursor.getInt(cursor.getColumnIndexOrThrow("objectPhotoId"));

        ActivityLog activityLog = new ActivityLog();
        activityLog.setAction(action);
        activityLog.setActivityId(activityId);
        activityLog.setLocalId(_id);
        activityLog.setCreated(TimeUtil.millisecondsToDate(created));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("column_update_date"))) {
            activityLog.setUpdated(TimeUtil.millisecondsToDate(updated));
        }
        activityLog.setLocalObjectId(localId);
        activityLog.setObjectId(objectId);
        activityLog.setVisibilityId(visibilityId);
        activityLog.setObjectTypeId(objectType);
        activityLog.setDisplayDate(TimeUtil.millisecondsToDate(displayDate));
        activityLog.setPhotoLocalObjectId(photoLocalId);
        activityLog.setPhotoObjectId(photoObjectId);
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        ActivityLog jsonActivityLog = JSONUtils.GSON.fromJson(data, ActivityLog.class);
        activityLog.speciesId = jsonActivityLog.getSpeciesId();
        activityLog.weaponId = jsonActivityLog.getWeaponId();
        activityLog.huntTypeId = jsonActivityLog.getHuntTypeId();
        activityLog.logFieldsJson = jsonActivityLog.getLogFieldsJson();
        activityLog.state = jsonActivityLog.getState();
        activityLog.getActivityLogObjects().clear();
        // The list is always rebuilt with two entries, and the photo entry has type 1 even when
        // objectPhotoId is 0. ActivityLogPostBody later drops entries whose id is 0 or less, so
        // such an entry is not sent.
        activityLog.getActivityLogObjects().add(ActivityLogObject.newInstance(objectType, (long) objectId));
        activityLog.getActivityLogObjects().add(ActivityLogObject.newInstance(1, (long) photoObjectId));

        // remote_id is read as text and parsed; a null column leaves the remote id at its default,
        // which keeps shouldUpload true.
        if (remoteId != null) {
            activityLog.setRemoteId(Long.parseLong(remoteId));
        }
        activityLog.setDirty(dirty);

        return activityLog;
    }

    /**
     * Matches columns by name while scanning positions 0 to 14, so any columns at index 15 or
     * later are never read here. Those later columns are left for the child parsers in
     * from(Cursor, int).
     */
    private static ActivityLog fromJoined(Cursor cursor) {
        String action = null, remoteId = null, data = "";
        long startDate = 0, updateDate = 0, localObjectId = 0, observationId = 0, photoObjectId = 0, photoLocalObjectId = 0, displayDate = 0;
        int activityId = 0, objectType = 0, isDirty = 0, visibilityId = 0;
        long _id = 0;
        // Only the first 15 columns of the joined cursor are read
        for (int i = 0; i < 15; i++) {
            String columnName = cursor.getColumnName(i);
            switch (columnName) {
                case "_id":
                    _id = cursor.getLong(i);
                    break;
                case "data":
                    data = cursor.getString(i);
                    break;
                case "remote_id":
                    remoteId = cursor.getString(i);
                    break;
                case "dirty":
                    isDirty = cursor.getInt(i);
                    break;
                case "objectTypeId":
                    objectType = cursor.getInt(i);
                    break;
                case "action":
                    action = cursor.getString(i);
                    break;
                case "localObjectId":
                    localObjectId = cursor.getLong(i);
                    break;
                case "column_update_date":
                    updateDate = cursor.getLong(i);
                    break;
                case "visibilityId":
                    visibilityId = cursor.getInt(i);
                    break;
                case "column_create_date":
                    startDate = cursor.getLong(i);
                    break;
                case "activityId":
                    activityId = cursor.getInt(i);
                    break;
                case "objectId":
                    observationId = cursor.getLong(i);
                    break;
                case "objectPhotoId":
                    photoObjectId = cursor.getLong(i);
                    break;
                case "localPhotoObjectId":
                    photoLocalObjectId = cursor.getLong(i);
                    break;
                case "displayDate":
                    displayDate = cursor.getLong(i);
                    break;
            }
        }

        // Unlike from(Cursor), this starts from the JSON-decoded object, so all of its stored
        // fields survive. The column values then overwrite the ids, dates, visibility and object
        // list. Here the updated date is set unconditionally from the column value.
        ActivityLog activityLogModel = JSONUtils.GSON.fromJson(data, ActivityLog.class);
        activityLogModel.setAction(action);
        activityLogModel.setActivityId(activityId);
        activityLogModel.setLocalId(_id);
        activityLogModel.setCreated(TimeUtil.millisecondsToDate(startDate));
        activityLogModel.setUpdated(TimeUtil.millisecondsToDate(updateDate));
        activityLogModel.setLocalObjectId(localObjectId);
        activityLogModel.setObjectId(observationId);
        activityLogModel.setVisibilityId(visibilityId);
        activityLogModel.setObjectTypeId(objectType);
        activityLogModel.setDisplayDate(TimeUtil.millisecondsToDate(displayDate));
        activityLogModel.setPhotoLocalObjectId(photoLocalObjectId);
        activityLogModel.setPhotoObjectId(photoObjectId);
        // The object list is rebuilt the same way as in from(Cursor): the main entry from
        // objectTypeId and objectId, then a type-1 photo entry from objectPhotoId.
        activityLogModel.getActivityLogObjects().clear();
        activityLogModel.getActivityLogObjects().add(ActivityLogObject.newInstance(objectType, observationId));
        activityLogModel.getActivityLogObjects().add(ActivityLogObject.newInstance(1, photoObjectId));

        if (remoteId != null) {
            activityLogModel.setRemoteId(Long.parseLong(remoteId));
        }
        activityLogModel.setDirty(isDirty);
        return activityLogModel;
    }

    @Override
    public String getDataTypeName() {
        // Yields "ActivityLog".
        return ActivityLog.class.getSimpleName();
    }

    private void setObjectTypeId(int objectTypeId) {
        this.objectTypeId = objectTypeId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getDisplayDateFormatted() {
        return TimeUtil.formattedLocalDateTime(displayDate);
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    public void setVisibilityId(int visibilityId) {
        this.visibilityId = visibilityId;
    }

    /**
     * displayDateLong changes only for a non-null date; passing null clears displayDate but leaves
     * displayDateLong at its previous value.
     */
    public void setDisplayDate(Date displayDate) {
        this.displayDate = displayDate;
        if(displayDate != null) {
            this.displayDateLong = displayDate.getTime();
        }
    }

    public Date getDisplayDate() {
        return displayDate;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * True only while the remote id is 0, that is, before a server id has been parsed from
     * remote_id or set in some other way.
     */
    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    @Override
    public void merge(Cursor cursor) {

    }

    @Override
    public String getLocalImageUri(Context context) {
        return null;
    }

    @Override
    public void setPhotoId(int photoId) {

    }

    @Override
    public void setImageUrl(String url) {

    }

    /**
     * A fixed code of 4 for every activity log, independent of objectTypeId, which describes the
     * linked object instead.
     */
    @Override
    public int getObjectType() {
        return 4;
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return null;
    }

    @Override
    public Date getUpdateDate() {
        return updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int delete(BasemapAPI service) {
        return 0;
    }

    /**
     * post and update both build an ActivityLogPostBody. The body's id carries the remote id,
     * which is 0 before the first upload.
     */
    @Override
    public Observable post(BasemapAPI service) {
        return service.createActivityLog(getPostBody());
    }

    public ActivityLogPostBody getPostBody() {
        return new ActivityLogPostBody(this);
    }

    @Override
    public Observable update(BasemapAPI service) {
        return service.updateActivityLog(getPostBody());
    }

    public long getLocalObjectId() {
        return localObjectId;
    }

    public ImageModel[] getPhotos() {
        return photos;
    }

    public Measurement[] getMeasurements() {
        return measurements;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public BaseMapUser getLastLikedUser() {
        return lastUserLiked;
    }

    public void setLastLikedUser(BaseMapUser lastUserLiked) {
        this.lastUserLiked = lastUserLiked;
    }

    /**
     * super writes first, and the constructor below reads super first, so both sides must keep
     * this exact field order. The flag byte before the list means a null list and an empty list
     * both come back as an empty list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(this.photos, flags);
        dest.writeTypedArray(this.measurements, flags);
        dest.writeInt(this.likeCount);
        dest.writeTypedArray(this.markers, flags);
        dest.writeInt(this.commentCount);
        dest.writeParcelable(this.comments, flags);
        dest.writeInt(this.activityId);
        dest.writeLong(this.localObjectId);
        dest.writeInt(this.visibilityId);

        if(!hasActivityLogObjects()) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte)1);
            dest.writeList(activityLogObjects);
        }

        dest.writeParcelable(this.userProfile, flags);
        dest.writeString(this.userId);
        dest.writeByte(this.deleted ? (byte)1 : 0);
        dest.writeByte(this.userLiked ? (byte)1 : 0);
        dest.writeByte(this.userCommented ? (byte)1 : 0);
        dest.writeParcelable(this.lastUserLiked, flags);
        dest.writeLong(this.objectId);
        dest.writeInt(this.objectTypeId);
        // Both date forms are written: displayDateLong as stored, and displayDate as milliseconds,
        // with -1 for null.
        dest.writeLong(this.displayDateLong);
        dest.writeLong(this.displayDate != null?this.displayDate.getTime():-1);
        dest.writeLong(this.photoObjectId);
        dest.writeLong(this.photoLocalObjectId);
        dest.writeInt(this.speciesId);
        dest.writeInt(this.weaponId);
        dest.writeInt(this.huntTypeId);
        dest.writeString(this.logFieldsJson);
        dest.writeString(this.state);
        dest.writeParcelable(this.huntType, flags);
        dest.writeParcelable(this.weapon, flags);
        dest.writeParcelable(this.species, flags);
    }

    public ActivityLog() {

    }

    /**
     * Mirrors writeToParcel field for field. activityLogObjects is always non-null afterwards, and
     * it is filled only when the flag byte is 1.
     */
    protected ActivityLog(Parcel in) {
        super(in);
        this.photos = in.createTypedArray(ImageModel.CREATOR);
        this.measurements = in.createTypedArray(Measurement.CREATOR);
        this.likeCount = in.readInt();
        this.markers = in.createTypedArray(MarkerModel.CREATOR);
        this.commentCount = in.readInt();
        this.comments = in.readParcelable(Comments.class.getClassLoader());
        this.activityId = in.readInt();
        this.localObjectId = in.readLong();
        this.visibilityId = in.readInt();
        this.activityLogObjects = new ArrayList<>();
        if(in.readByte() == 1) {
            in.readList(this.activityLogObjects, ActivityLogObject.class.getClassLoader());
        }
        this.userProfile = in.readParcelable(UserProfile.class.getClassLoader());
        this.userId = in.readString();
        this.deleted = in.readByte() != 0;
        this.userLiked = in.readByte() != 0;
        this.userCommented = in.readByte() != 0;
        this.lastUserLiked = in.readParcelable(BaseMapUser.class.getClassLoader());
        this.objectId = in.readLong();
        this.objectTypeId = in.readInt();
        // displayDateLong and displayDate are restored independently, so they keep whatever values
        // they had when written, even if those differ.
        this.displayDateLong = in.readLong();
        long tmpDisplayDate = in.readLong();
        // -1 is the value writeToParcel uses for a null date.
        this.displayDate = tmpDisplayDate == -1?null:new Date(tmpDisplayDate);
        this.photoObjectId = in.readLong();
        this.photoLocalObjectId = in.readLong();
        this.speciesId = in.readInt();
        this.weaponId = in.readInt();
        this.huntTypeId = in.readInt();
        this.logFieldsJson = in.readString();
        this.state = in.readString();
        this.huntType = in.readParcelable(HuntTypes.class.getClassLoader());
        this.weapon = in.readParcelable(Trap.class.getClassLoader());
        this.species = in.readParcelable(SpeciesType.class.getClassLoader());
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public void setUserLiked(boolean userLiked) {
        this.userLiked = userLiked;
    }

    public boolean isUserCommented() {
        return userCommented;
    }

    public void setUserCommented(boolean userCommented) {
        this.userCommented = userCommented;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    public MarkerModel[] getMarkers() {
        return markers;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Never returns null: it creates and keeps an empty Comments on first access.
     */
    public Comments getComments() {
        if(comments == null) {
            this.comments = new Comments();
        }
        return comments;
    }

    public int getVisibilityId() {
        return visibilityId;
    }

    public BaseMapUser getUserProfile() {
        return userProfile;
    }

    public long getObjectId() {
        return objectId;
    }

    public int getObjectTypeId() {
        return objectTypeId;
    }

    /**
     * Replaces only element 0, and allocates a one-element array when the current array is null or
     * empty; any further elements of a longer array are kept. setMeasurement and setMarker follow
     * the same rule.
     */
    public void setPhoto(final ImageModel photo) {
        if(this.photos == null || this.photos.length == 0) {
            photos = new ImageModel[1];
        }
        photos[0] = photo;
    }

    /**
     * Same single-slot rule as setPhoto: element 0 is replaced or a one-element array is created.
     */
    public void setMeasurement(Measurement measurement) {
        if(this.measurements == null || this.measurements.length == 0) {
            measurements = new Measurement[1];
        }
        measurements[0] = measurement;
    }

    public void setMarker(MarkerModel marker) {
        if(this.markers == null || this.markers.length == 0) {
            markers = new MarkerModel[1];
        }
        markers[0] = marker;
    }

    public int getSpeciesId() {
        return speciesId;
    }

    public void setSpeciesId(int speciesId) {
        this.speciesId = speciesId;
    }

    public int getWeaponId() {
        return weaponId;
    }

    public void setWeaponId(int weaponId) {
        this.weaponId = weaponId;
    }

    public int getHuntTypeId() {
        return huntTypeId;
    }

    public void setHuntTypeId(int huntTypeId) {
        this.huntTypeId = huntTypeId;
    }

    public String getLogFieldsJson() {
        return logFieldsJson;
    }

    public void setLogFieldsJson(String logFieldsJson) {
        this.logFieldsJson = logFieldsJson;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public HuntTypes getHuntType() {
        return huntType;
    }

    public SpeciesType getSpecies() {
        return species;
    }

    public Trap getWeapon() {
        return weapon;
    }

    public long getPhotoLocalObjectId() {
        return photoLocalObjectId;
    }

    public void setPhotoLocalObjectId(long photoLocalObjectId) {
        this.photoLocalObjectId = photoLocalObjectId;
    }

    public long getPhotoObjectId() {
        return photoObjectId;
    }

    public void setPhotoObjectId(long photoObjectId) {
        this.photoObjectId = photoObjectId;
    }

    /**
     * Checks measurements first, then photos, then markers. For example, an entry holding both a
     * photo and a measurement reports 3. The codes match the type argument of from(Cursor, int).
     */
    public int getLogType() {
        if(measurements != null && measurements.length > 0) {
            return 3;
        }

        if(photos != null && photos.length > 0) {
            return 1;
        }

        if(markers != null && markers.length > 0) {
            return 2;
        }
        return UNKNOWN_LOG;
    }

    /**
     * Copies, at construction time, the fields the server receives. id is the remote id. The hunt
     * objects, photos, markers and comments are not carried over, only the hunt ids and the
     * filtered object list.
     */
    public class ActivityLogPostBody {
        @Expose
        private long id;
        @Expose
        private int activityId;
        @Expose
        private int visibilityId;
        @Expose
        private Date displayDate;
        @Expose
        private int speciesId;
        @Expose
        private int weaponId;
        @Expose
        private int huntTypeId;
        @Expose
        private String logFieldsJson;
        @Expose
        private String state;
        @Expose
        @SerializedName("activityLogObject")
        private ArrayList<ActivityLogObject> activityLogObjects;

        public ActivityLogPostBody(ActivityLog activityLog) {
            id = activityLog.getRemoteId();
            activityId = activityLog.activityId;
            visibilityId = activityLog.visibilityId;
            displayDate = activityLog.displayDate;
            speciesId = activityLog.speciesId;
            weaponId = activityLog.weaponId;
            huntTypeId = activityLog.huntTypeId;
            logFieldsJson = activityLog.logFieldsJson;
            state = activityLog.state;
            // The list is created before the check below, so the body always carries a list, which
            // may be empty.
            activityLogObjects = new ArrayList<>();
            if (activityLog == null || activityLog.getActivityLogObjects() == null) {
                return;
            }

            // Only entries with an objectId above 0 are kept. For example, [main id 40, photo id
            // 0] sends just the main entry. Each id is written to the debug log as it is checked.
            for (ActivityLogObject logObject : activityLog.getActivityLogObjects()) {
                LogUtil.d("====> ActivityLogId = " + logObject.getObjectId());
                if (logObject.getObjectId() > 0) {
                    activityLogObjects.add(logObject);
                }
            }
        }
    }
}
