/*
 * Keeps one SQLite handle, opened in the constructor, and offers counts, inserts, updates,
 * queries, name searches and bulk deletes over the app's local tables: map boundaries, tracks and
 * their segments, markers, gear drops, photos, measurements, cached maps, notifications, activity
 * logs and the related sync rows. Most reads hide rows whose action column is "deleted", and rows
 * with dirty set to 1 are picked out for syncing, which getAllDirtyObjects gathers into one
 * IServerObject list. A typical read runs a query and hands the cursor to a matching converter
 * that walks it into model objects and then closes it. Paged reads take a row offset and add LIMIT
 * offset, PAGE_SIZE, while the String overloads fetch an explicit id list. Notification and
 * activity-log reads are also offered as Callables and RxJava Observables that run the query only
 * when subscribed.
 */
package com.mobile.basemap.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mobile.basemap.IServerObject;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.datamodel.GearDropMarkerModel;
import com.mobile.basemap.datamodel.GearDropModel;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.MapBoundary;
import com.mobile.basemap.datamodel.MapObjectLocation;
import com.mobile.basemap.datamodel.MarkerGroup;
import com.mobile.basemap.datamodel.MarkerModel;
import com.mobile.basemap.datamodel.MarkerType;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.datamodel.Segment;
import com.mobile.basemap.datamodel.UserSetting;
import com.mobile.basemap.datamodel.UserSubscriptionPlan;
import com.mobile.basemap.datamodel.UserSubscriptions;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.firebase.CommentFireBaseMessage;
import com.mobile.basemap.firebase.FireBaseNotification;
import com.mobile.basemap.firebase.INotification;
import com.mobile.basemap.firebase.LikeFireBaseMessage;
import com.mobile.basemap.firebase.NewFollowerFireBaseMessage;
import com.mobile.basemap.firebase.PostInFeedFireBaseMessage;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

/**
 * Every instance method below works through the single db handle; the static cursor converters
 * need no instance and only read and close the cursor they are given.
 */
public class BaseMapDatabaseController extends BasemapDatabaseHelper {
    /**
     * Values for the action column: INSERTED is written on insert, UPDATED by updateTrack and
     * updateMarkerType, and DELETED is the value that every "action != ?" filter hides.
     */
    public static final String INSERTED = "inserted";
    public static final String UPDATED = "updated";
    public static final String DELETED = "deleted";
    /**
     * Page length for every LIMIT clause built here; an offset of 40 with PAGE_SIZE 20 gives "40,
     * 20", which returns rows 41 to 60 of the ordered result.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Fetched once in the constructor and shared by every read, insert, update and delete in the
     * class.
     */
    private final SQLiteDatabase db;


    /**
     * The handle is fetched here, so a failure to open the database surfaces when the controller
     * is built rather than at the first query.
     */
    public BaseMapDatabaseController(Application context) {
        super(context);
        db = getReadableDatabase();
    }

    /**
     * queryNumEntries runs a SELECT COUNT(*) with this selection, so a row counts unless its
     * action is "deleted". The four counts after this one apply the same filter to their own
     * tables.
     */
    public long getMapBoundaryCount() {
        long numRows = DatabaseUtils.queryNumEntries(db, "map_boundary", " action != ? ", new String[]{DELETED});
        return numRows;
    }

    public long getTrackCount() {
        long numRows = DatabaseUtils.queryNumEntries(db, "tracks", " action != ? ", new String[]{DELETED});
        return numRows;
    }

    public long getMarkersCount() {
        long numRows = DatabaseUtils.queryNumEntries(db, "marker", " action != ? ", new String[]{DELETED});
        return numRows;
    }

    public long getImageCount() {
        long numRows = DatabaseUtils.queryNumEntries(db, "photos", " action != ? ", new String[]{DELETED});
        return numRows;
    }

    public long getMeasurementCount() {
        long numRows = DatabaseUtils.queryNumEntries(db, "measurement", " action != ? ", new String[]{DELETED});
        return numRows;
    }

    /**
     * Adds the five per-table counts and narrows the sum to int; for example, 3 boundaries, 2
     * tracks, 10 markers, 4 photos and 1 measurement give 20. The marker count includes rows with
     * image 1, which getAllMarkers leaves out, so this total can be larger than the lists show.
     */
    public int getObjectCount() {
        return (int) (getMapBoundaryCount() + getTrackCount() + getMarkersCount() + getImageCount() + getMeasurementCount());
    }

    /**
     * Also leaves out rows whose action is "resolved". No other cached_map read in this class
     * checks that value, so the list queries still return those rows.
     */
    public long getOfflineCacheCount() {
        long numRows = DatabaseUtils.queryNumEntries(db, "cached_map", " action != ? AND action != ?", new String[]{DELETED, "resolved"});
        return numRows;
    }


    /**
     * Matches the row by getId() and stores the whole object as Gson JSON in data, beside the
     * columns copied out for querying. layer_Id and base_map_id are not rewritten. Returns the
     * number of rows changed, which is 0 when no row has that id.
     */
    public long updateOfflineCache(CachedBasemap cachedBasemap) {
        ContentValues values = new ContentValues();
        values.put("name", cachedBasemap.getName());
        values.put("data", JSONUtils.GSON.toJson(cachedBasemap));
        values.put("dirty", cachedBasemap.isDirty());
        values.put("remote_id", cachedBasemap.getRemoteId());
        values.put("action", cachedBasemap.getAction());

        return db.update("cached_map", values, "_id=?", new String[]{String.valueOf(cachedBasemap.getId())});
    }

    /**
     * Always stores INSERTED as the action, whatever the object holds. Unlike updateOfflineCache,
     * it also writes layer_Id and base_map_id, which cursorToList reads back. Returns the new row
     * id, or -1 when SQLiteDatabase.insert fails.
     */
    public long addCachedMap(CachedBasemap cachedBasemap) {
        ContentValues values = new ContentValues();
        values.put("name", cachedBasemap.getName());
        values.put("data", JSONUtils.GSON.toJson(cachedBasemap));
        values.put("layer_Id", cachedBasemap.getLayerId());
        values.put("base_map_id", cachedBasemap.getBasemapId());
        values.put("dirty", cachedBasemap.isDirty());
        values.put("remote_id", cachedBasemap.getRemoteId());
        values.put("action", INSERTED);
        return db.insert("cached_map", null, values);
    }

    /**
     * Maps each of the four notification classes onto the same seven columns. The like, comment
     * and post-in-feed messages copy their activity log id and cursor, while a new-follower
     * message stores 0 and an empty string for them.
     */
    public long addNotification(INotification notification) {
        ContentValues values = null;
        if (notification instanceof LikeFireBaseMessage) {
            values = new ContentValues();
            LikeFireBaseMessage likeFireBaseMessage = (LikeFireBaseMessage) notification;
            values.put("message", likeFireBaseMessage.getContentText());
            values.put("from_user_id", likeFireBaseMessage.getFromUserId());
            values.put("message_type_id", likeFireBaseMessage.getMessageTypeId());
            values.put("sent_time", likeFireBaseMessage.getSentTime());
            values.put("activity_log_id", likeFireBaseMessage.getActivityLogId());
            values.put("activity_log_cursor", likeFireBaseMessage.getActivityLogCursor());
            values.put("user_profile_image_url", likeFireBaseMessage.getUserProfileImgUrl());
        } else if (notification instanceof CommentFireBaseMessage) {
            values = new ContentValues();
            CommentFireBaseMessage commentFireBaseMessage = (CommentFireBaseMessage) notification;
            values.put("message", commentFireBaseMessage.getContentText());
            values.put("from_user_id", commentFireBaseMessage.getFromUserId());
            values.put("message_type_id", commentFireBaseMessage.getMessageTypeId());
            values.put("sent_time", commentFireBaseMessage.getSentTime());
            values.put("activity_log_id", commentFireBaseMessage.getActivityLogId());
            values.put("activity_log_cursor", commentFireBaseMessage.getActivityLogCursor());
            values.put("user_profile_image_url", commentFireBaseMessage.getUserProfileImgUrl());
        } else if (notification instanceof PostInFeedFireBaseMessage) {
            values = new ContentValues();
            PostInFeedFireBaseMessage postInFeedFireBaseMessage = (PostInFeedFireBaseMessage) notification;
            values.put("message", postInFeedFireBaseMessage.getContentText());
            values.put("from_user_id", postInFeedFireBaseMessage.getFromUserId());
            values.put("message_type_id", postInFeedFireBaseMessage.getMessageTypeId());
            values.put("sent_time", postInFeedFireBaseMessage.getSentTime());
            values.put("activity_log_id", postInFeedFireBaseMessage.getActivityLogId());
            values.put("activity_log_cursor", postInFeedFireBaseMessage.getActivityLogCursor());
            values.put("user_profile_image_url", postInFeedFireBaseMessage.getUserProfileImgUrl());
        } else if (notification instanceof NewFollowerFireBaseMessage) {
            values = new ContentValues();
            NewFollowerFireBaseMessage newFollowerFireBaseMessage = (NewFollowerFireBaseMessage) notification;
            values.put("message", newFollowerFireBaseMessage.getContentText());
            values.put("from_user_id", newFollowerFireBaseMessage.getFromUserId());
            values.put("message_type_id", newFollowerFireBaseMessage.getMessageTypeId());
            values.put("sent_time", newFollowerFireBaseMessage.getSentTime());
            values.put("activity_log_id", 0);
            values.put("activity_log_cursor", "");
            values.put("user_profile_image_url", newFollowerFireBaseMessage.getUserProfileImgUrl());
        }

        // Any other INotification ends here with 0 and nothing is inserted; a real insert returns
        // the new row id, or -1 on failure.
        if (values == null) {
            return 0;
        }

        return db.insert("notification", null, values);
    }

    /**
     * Returns newest rows first by _id and stops at 1000 rows. The limit is passed as text because
     * SQLiteDatabase.query takes its LIMIT as a string.
     */
    public ArrayList<INotification> getAllNotifications() {
        return notificationsCursorToList(db.query("notification", null, null, null, null, null, "_id DESC", String.valueOf(1000)));
    }

    /**
     * Holds off the query until call() runs, which lets makeObservable put it off until a
     * subscriber arrives.
     */
    public Callable<List<INotification>> getLocalNotifications() {
        return new Callable<List<INotification>>() {
            @Override
            public List<INotification> call() {
                return getAllNotifications();
            }
        };
    }

    /**
     * Every subscription calls getAllNotifications again, so each subscriber receives a fresh list
     * read at subscription time.
     */
    public Observable<List<INotification>> getNotifications() {
        return makeObservable(getLocalNotifications());
    }

    /**
     * Reads all seven columns first, then picks the class by message_type_id. Rows whose type id
     * matches none of the four constants are skipped, so the list can be shorter than the cursor.
     * The message column, which addNotification fills from getContentText, is read back through
     * setMessage.
     */
    ArrayList<INotification> notificationsCursorToList(Cursor cursor) {
        ArrayList<INotification> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int message_type_id = cursor.getInt(cursor.getColumnIndexOrThrow("message_type_id"));
            String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
            int from_user_id = cursor.getInt(cursor.getColumnIndexOrThrow("from_user_id"));
            long sent_time = cursor.getLong(cursor.getColumnIndexOrThrow("sent_time"));
            long activity_log_id = cursor.getLong(cursor.getColumnIndexOrThrow("activity_log_id"));
            String activity_log_cursor = cursor.getString(cursor.getColumnIndexOrThrow("activity_log_cursor"));
            String user_profile_image_url = cursor.getString(cursor.getColumnIndexOrThrow("user_profile_image_url"));


            // Each branch builds the class for one type id, so a stored row comes back as the
            // class it was saved from, provided getMessageTypeId returned the matching constant
            // when it was saved.
            if (message_type_id == FireBaseNotification.COMMENT) {
                CommentFireBaseMessage notification = new CommentFireBaseMessage();
                notification.setMessageTypeId(message_type_id);
                notification.setMessage(message);
                notification.setFromUserId(from_user_id);
                notification.setSentTime(sent_time);
                notification.setActivityLogId(activity_log_id);
                notification.setActivityLogCursor(activity_log_cursor);
                notification.setUserProfileImgUrl(user_profile_image_url);
                itemsList.add(notification);
            } else if (message_type_id == FireBaseNotification.LIKE) {
                LikeFireBaseMessage notification = new LikeFireBaseMessage();
                notification.setMessageTypeId(message_type_id);
                notification.setMessage(message);
                notification.setFromUserId(from_user_id);
                notification.setSentTime(sent_time);
                notification.setActivityLogId(activity_log_id);
                notification.setActivityLogCursor(activity_log_cursor);
                notification.setUserProfileImgUrl(user_profile_image_url);
                itemsList.add(notification);
            } else if (message_type_id == FireBaseNotification.POST_IN_FEED) {
                PostInFeedFireBaseMessage notification = new PostInFeedFireBaseMessage();
                notification.setMessageTypeId(message_type_id);
                notification.setMessage(message);
                notification.setFromUserId(from_user_id);
                notification.setSentTime(sent_time);
                notification.setActivityLogId(activity_log_id);
                notification.setActivityLogCursor(activity_log_cursor);
                notification.setUserProfileImgUrl(user_profile_image_url);
                itemsList.add(notification);
            } else if (message_type_id == FireBaseNotification.SOMEONE_IS_FOLLOWING_YOU) {
                NewFollowerFireBaseMessage notification = new NewFollowerFireBaseMessage();
                notification.setMessageTypeId(message_type_id);
                notification.setMessage(message);
                notification.setFromUserId(from_user_id);
                notification.setSentTime(sent_time);
                notification.setUserProfileImgUrl(user_profile_image_url);
                itemsList.add(notification);
            }

        }
        cursor.close();
        return itemsList;
    }

    /**
     * Inserts a clone marked dirty 1, so the caller's object keeps its own dirty flag but still
     * receives the new local id. Returns the row id, or -1 when cloning throws; insert itself also
     * returns -1 on failure.
     */
    public long addImage(ImageModel image) {
        try {
            ImageModel clonedImage = (ImageModel) image.clone();
            clonedImage.setDirty(1);
            long rowId = db.insert("photos", null, clonedImage.getContentValues(INSERTED));
            image.setLocalId(rowId);
            return rowId;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Saves a clone as JSON in data and copies remote_id, dirty, action and name into their
     * columns, matching the row by getId(). The latitude and longitude columns are not written
     * here. Returns the number of rows updated, or -1 when cloning throws.
     */
    public long updateImage(ImageModel image) {
        try {
            ContentValues values = new ContentValues();
            ImageModel clonedImage = (ImageModel) image.clone();
            values.put("data", JSONUtils.GSON.toJson(clonedImage));
            values.put("remote_id", clonedImage.getRemoteId());
            values.put("dirty", clonedImage.isDirty());
            values.put("action", clonedImage.getAction());
            values.put("name", clonedImage.getName());
            String id = String.valueOf(clonedImage.getId());
            return db.update("photos", values, "_id=?", new String[]{id});
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * With includeDeleteObjects false, rows marked deleted are left out; with true, every row
     * comes back. Both cases order by newest _id first.
     */
    public ArrayList<CachedBasemap> getAllCachedMaps(boolean includeDeleteObjects) {

        Cursor cursor;
        if (!includeDeleteObjects) {
            cursor = db.query("cached_map", null, " action != ?", new String[]{DELETED}, null, null, "_id DESC", null);

        } else {
            cursor = db.query("cached_map", null, null, null, null, null, "_id DESC", null);

        }
        return cursorToList(cursor);
    }

    /**
     * orderBy goes straight into ORDER BY, so it must be a valid SQL ordering term such as "name
     * ASC" or "_id DESC".
     */
    public ArrayList<CachedBasemap> getCachedMapsOrdered(String orderBy) {
        Cursor cursor = db.query("cached_map", null, " action != ?", new String[]{DELETED}, null, null, orderBy, null);
        return cursorToList(cursor);
    }

    public ArrayList<MapBoundary> getAllBoundaries() {
        // Every non-deleted boundary, newest _id first, with no limit.
        Cursor cursor = db.query("map_boundary", null, " action != ?", new String[]{DELETED}, null, null, "_id DESC");
        return mapBoundariesCursorToList(cursor);
    }

    /**
     * offset counts rows, not pages: offset 20 builds "20, 20", which SQLite reads as skip 20 and
     * take 20, so the second page.
     */
    public ArrayList<MapBoundary> getPaginationBoundaries(int offset, String orderBy) {
        String limit = offset + ", " + PAGE_SIZE;
        Cursor cursor = db.query("map_boundary", null, " action != ?", new String[]{DELETED}, null, null, orderBy, limit);
        return mapBoundariesCursorToList(cursor);
    }

    /**
     * Reads only latitude, longitude and _id, unordered, and turns each row into a
     * MapObjectLocation through its fromCursor.
     */
    public ArrayList<MapObjectLocation> getMapBoundaryLocations() {
        Cursor cursor = db.query("map_boundary", new String[]{"latitude", "longitude", "_id"}, " action != ? ", new String[]{DELETED}, null, null, null, null);
        return objectLocationsCursorToList(cursor);
    }

    /**
     * inClauseIds is placed inside IN(...) as it is, so it must be a comma-separated list of
     * numeric ids such as "4,7,9". There is no ORDER BY, so rows come back in whatever order
     * SQLite returns them.
     */
    public ArrayList<MapBoundary> getPaginationBoundaries(String inClauseIds) {
        String inClause = " IN(" + inClauseIds + ")";
        Cursor cursor = db.query("map_boundary", null, " action != ? AND _id" + inClause + "", new String[]{DELETED}, null, null, null, null);
        return mapBoundariesCursorToList(cursor);
    }

    /**
     * Removes every marker group row outright rather than marking it, so getGroupedMarkerTypes
     * returns an empty list until new rows are inserted.
     */
    public void deleteMarkerGroups() {
        db.delete("marker_group", null, null);
    }

    /**
     * Removes every marker type row outright; updateMarkerType has no row left to match until the
     * types are inserted again.
     */
    public void deleteMarkerTypes() {
        db.delete("marker_type", null, null);
    }

    /**
     * Groups come back in ascending _id order, one MarkerGroup per row, built by
     * MarkerGroup.fromCursor.
     */
    public ArrayList<MarkerGroup> getGroupedMarkerTypes() {
        Cursor cursor = db.query("marker_group", null, null, null, null, null, "_id ASC");
        return markerGroupsCursorToList(cursor);
    }

    public ArrayList<MarkerType> getMarkerTypes() {
        Cursor cursor = db.query("marker_type", null, null, null, null, null, "_id ASC");
        return markerTypesCursorToList(cursor);
    }

    /**
     * Rows with image 1 are left to getAllImageMarkers. The 1 is passed as a string because
     * selection arguments are bound as text, and SQLite's type affinity still compares it with the
     * integer column.
     */
    public ArrayList<MarkerModel> getAllMarkers() {
        Cursor cursor = db.query("marker", null, "action != ? AND image != ?", new String[]{DELETED, String.valueOf(1)}, null, null, "_id DESC");
        return markersCursorToList(cursor);
    }

    /**
     * Builds a raw query in which a marker passes if its markerTypeId column points at a
     * marker_type whose _id is in markerIncludeStr, or if the JSON text in data passes the LIKE or
     * NOT LIKE terms. The left join keeps markers that have no matching type row, so the data test
     * decides for them. The id strings must be numbers joined by commas with no spaces, because
     * each piece is pasted right after the colon in the pattern.
     */
    public ArrayList<MarkerModel> getPaginationMarkers(int offset, String markerIncludeStr, String markerExcludeStr, boolean showSystemMarkers, String order) {
        String queryStr = "select marker.* from marker " +
                "left join marker_type on marker.markerTypeId = marker_type._id " +
                "where (" +
                "(marker.markerTypeId not null  and marker_type._id in (" + markerIncludeStr + ")) or (";
        // With showSystemMarkers, each included id becomes a pair of LIKE terms, matching the id
        // followed by "," or "}", and the pairs are joined by "or". Example: "3" gives
        // (data LIKE '%"markerTypeId":3,%' or data LIKE '%"markerTypeId":3}%'). Otherwise each
        // excluded id becomes a pair of NOT LIKE terms, and the pairs are joined by "and".
        if (showSystemMarkers) {
            // The same markerIncludeStr that fills the IN list is split here, so each type id is
            // tested both through the join and through the JSON text.
            String[] systemIDArr = markerIncludeStr.split(",");
            for (String markerTypeId : systemIDArr) {
                queryStr += "(marker.data LIKE '%\"markerTypeId\":" + markerTypeId + ",%' or marker.data LIKE '%\"markerTypeId\":" + markerTypeId + "}%')  or ";
            }
            // String.split always returns at least one element, so the trailing joiner is always
            // cut. Four characters removes "or " plus the space before it, or "and " after the two
            // spaces, leaving the closing bracket and spaces of the last term.
            if (systemIDArr.length != 0) {
                queryStr = queryStr.substring(0, queryStr.length() - 4);
            }
        } else {
            // Here markerExcludeStr drives the test and every term must hold, so this branch keeps
            // only markers whose data names none of the excluded ids; the join branch can still
            // admit a marker on its own.
            String[] userIDArr = markerExcludeStr.split(",");
            for (String markerTypeId : userIDArr) {
                queryStr += "(marker.data NOT LIKE '%\"markerTypeId\":" + markerTypeId + ",%' and marker.data NOT LIKE '%\"markerTypeId\":" + markerTypeId + "}%')  and ";
            }
            if (userIDArr.length != 0) {
                queryStr = queryStr.substring(0, queryStr.length() - 4);
            }
        }

        // Closes the two open brackets, then adds the deletion and image filters outside the OR,
        // followed by the ordering and the paging. For example, offset 40 ends the query with
        // "LIMIT 40,20".
        queryStr += ")) and marker.action != 'deleted' and image != 1 order by " + order + " LIMIT " + offset + "," + PAGE_SIZE;
        Cursor cursor = db.rawQuery(queryStr, null);
        return markersCursorToList(cursor);
    }

    /**
     * Same id-list rule as the boundary overload; deleted rows and rows with image 1 are left out,
     * and no order is applied.
     */
    public ArrayList<MarkerModel> getPaginationMarkers(String inClauseIds) {
        String inClause = " IN(" + inClauseIds + ")";
        Cursor cursor = db.query("marker", null, "action != ? AND image != ? AND _id" + inClause + "", new String[]{DELETED, String.valueOf(1)}, null, null, null, null);
        return markersCursorToList(cursor);
    }

    /**
     * Also reads markerTypeId, which the other location queries do not include, and leaves out
     * image markers as getAllMarkers does.
     */
    public ArrayList<MapObjectLocation> getMarkerLocations() {
        Cursor cursor = db.query("marker", new String[]{"latitude", "longitude", "_id", "markerTypeId"}, "action != ? AND image != ?", new String[]{DELETED, String.valueOf(1)}, null, null, null);
        return objectLocationsCursorToList(cursor);
    }

    public ArrayList<GearDropModel> getAllGearDrops() {
        // The "action is null" test keeps rows with no action: "action != ?" evaluates to NULL for
        // them, which WHERE treats as false. This is the only query in the class that keeps
        // null-action rows.
        Cursor cursor = db.query("gear_drop", null, "action is null or action != ? ", new String[]{DELETED}, null, null, "_id DESC");
        return gearDropCursorToList(cursor);
    }

    /**
     * Every non-deleted marker whose gear_drop_id equals gearDropId, newest _id first, with no
     * limit.
     */
    public ArrayList<GearDropMarkerModel> getGearDropMarkersByGearDropId(long gearDropId) {
        Cursor cursor = db.query("gear_drop_marker", null, "action != ? AND gear_drop_id = ?", new String[]{DELETED, String.valueOf(gearDropId)}, null, null, "_id DESC");
        return gearDropMarkersCursorToList(cursor);
    }

    /**
     * Pages by column_create_date DESC instead of by _id, using the same offset, PAGE_SIZE scheme
     * as the other paged reads.
     */
    public ArrayList<GearDropMarkerModel> getPaginationGearDropMarkersByGearDropId(int offset, long gearDropId) {
        String limit = offset + ", " + PAGE_SIZE;
        Cursor cursor = db.query("gear_drop_marker", null, "action != ? AND gear_drop_id = ?", new String[]{DELETED, String.valueOf(gearDropId)}, null, null, "column_create_date DESC", limit);
        return gearDropMarkersCursorToList(cursor);
    }

    /**
     * Compares id with remote_id, not _id. If several rows share that remote id, the one with the
     * latest column_create_date wins; returns null when none match.
     */
    public GearDropMarkerModel getGearDropMarkersById(long id) {
        Cursor cursor = db.query("gear_drop_marker", null, "action != ? AND remote_id = ?", new String[]{DELETED, String.valueOf(id)}, null, null, "column_create_date DESC");
        GearDropMarkerModel gearDropMarker = null;
        if (cursor.moveToFirst()) {
            gearDropMarker = GearDropMarkerModel.fromCursor(cursor);
        }
        cursor.close();
        return gearDropMarker;
    }

    /**
     * Returns the rows getAllMarkers leaves out: non-deleted markers with image 1, newest first.
     */
    public ArrayList<MarkerModel> getAllImageMarkers() {
        Cursor cursor = db.query("marker", null, "action != ? AND image = ?", new String[]{DELETED, String.valueOf(1)}, null, null, "_id DESC");
        return markersCursorToList(cursor);
    }

    /**
     * Offset paging over photos not marked deleted, with order placed directly into ORDER BY.
     */
    public ArrayList<ImageModel> getPaginationImages(int offset, String order) {
        String limit = offset + ", " + PAGE_SIZE;
        Cursor cursor = db.query("photos", null, "action != ?", new String[]{DELETED}, null, null, order, limit);
        return imageModelCursorToList(cursor);
    }

    /**
     * Same id-list rule as the other IN overloads, applied to photos not marked deleted.
     */
    public ArrayList<ImageModel> getPaginationImages(String inClauseIds) {
        String inClause = " IN(" + inClauseIds + ")";
        Cursor cursor = db.query("photos", null, "action != ? AND _id" + inClause + "", new String[]{DELETED}, null, null, null, null);
        return imageModelCursorToList(cursor);
    }

    /**
     * Includes every non-deleted photo row, including the photo types that imageModelCursorToList
     * leaves out of lists, so the map can show locations that no list returns.
     */
    public ArrayList<MapObjectLocation> getImageLocations() {
        Cursor cursor = db.query("photos", new String[]{"latitude", "longitude", "_id"}, "action != ?", new String[]{DELETED}, null, null, null, null);
        return objectLocationsCursorToList(cursor);
    }


    /**
     * dirty = 1 picks rows waiting to sync. There is no action filter, so rows marked deleted are
     * returned too; the other dirty queries work the same way.
     */
    public ArrayList<MarkerModel> getDirtyMarkers() {
        Cursor cursor = db.query("marker", null, "dirty = ?", new String[]{String.valueOf(1)}, null, null, "_id DESC");
        return markersCursorToList(cursor);
    }

    /**
     * Same selection as getDirtyMarkers, applied to gear drop markers, newest _id first.
     */
    public ArrayList<GearDropMarkerModel> getDirtyGearDropMarkers() {
        Cursor cursor = db.query("gear_drop_marker", null, "dirty = ?", new String[]{String.valueOf(1)}, null, null, "_id DESC");
        return gearDropMarkersCursorToList(cursor);
    }

    public ArrayList<ImageModel> getDirtyImages() {
        Cursor cursor = db.query("photos", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, "_id DESC", null);
        return imageModelCursorToList(cursor);
    }

    /**
     * Unordered dirty boundaries; getAllDirtyMapBoundaries returns the same rows sorted newest _id
     * first.
     */
    public ArrayList<MapBoundary> getDirtyMapBoundaries() {
        Cursor cursor = db.query("map_boundary", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, null, null);
        return mapBoundariesCursorToList(cursor);
    }

    @Nonnull
    public ArrayList<ImageModel> getAllPhotos() {
        Cursor cursor = db.query("photos", null, "action != ?", new String[]{DELETED}, null, null, "_id DESC");
        return imageModelCursorToList(cursor);
    }

    public ArrayList<MapBoundary> getAllDirtyMapBoundaries() {
        Cursor cursor = db.query("map_boundary", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, "_id DESC");
        return mapBoundariesCursorToList(cursor);
    }

    /**
     * Builds objects from the JSON in data through cursorToList, while getAllDirtyOfflineCaches
     * selects the same rows without ordering and builds them through CachedBasemap.fromCursor.
     */
    public ArrayList<CachedBasemap> getAllDirtyOfflineAreas() {
        Cursor cursor = db.query("cached_map", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, "_id DESC");
        return cursorToList(cursor);
    }

    /**
     * Walks the cursor, rebuilding each cached map from its JSON and then applying column values,
     * and closes the cursor at the end. The action column is not read back, so each object keeps
     * the action saved in its JSON.
     */
    private ArrayList<CachedBasemap> cursorToList(Cursor cursor) {
        ArrayList<CachedBasemap> itemsList = new ArrayList<>();

        while (cursor.moveToNext()) {
            long _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            int layer_Id = cursor.getInt(cursor.getColumnIndexOrThrow("layer_Id"));
            long base_map_id = cursor.getLong(cursor.getColumnIndexOrThrow("base_map_id"));
            long remote_id = cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"));
            int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
            long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
            long createTime = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

            // Gson builds the object first, and the setters then overwrite it with column values.
            // For example, a row whose dirty column is 0 yields dirty 0 even if its JSON saved
            // dirty 1. The stored millisecond times become dates through TimeUtil.
            CachedBasemap importedItem = JSONUtils.GSON.fromJson(data, CachedBasemap.class);
            importedItem.setBaseMapId(base_map_id);
            importedItem.setLayerId(layer_Id);
            importedItem.setLocalId(_id);
            importedItem.setDirty(dirty);
            importedItem.setRemoteId(remote_id);
            importedItem.setCreated(TimeUtil.millisecondsToDate(createTime));
            importedItem.setUpdated(TimeUtil.millisecondsToDate(updateTime));

            itemsList.add(importedItem);
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Each row is handed to the model's own fromCursor. The loop ends when moveToNext returns
     * false, and the cursor is closed before the list is returned; the converters after this one
     * follow the same pattern.
     */
    private ArrayList<MapBoundary> mapBoundariesCursorToList(Cursor cursor) {
        ArrayList<MapBoundary> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            MapBoundary item = MapBoundary.fromCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    private ArrayList<MarkerType> markerTypesCursorToList(Cursor cursor) {
        ArrayList<MarkerType> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            MarkerType item = MarkerType.fromCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    private ArrayList<MarkerGroup> markerGroupsCursorToList(Cursor cursor) {
        ArrayList<MarkerGroup> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            MarkerGroup item = MarkerGroup.fromCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    private ArrayList<MarkerModel> markersCursorToList(Cursor cursor) {
        ArrayList<MarkerModel> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            MarkerModel item = MarkerModel.fromCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    private ArrayList<MapObjectLocation> objectLocationsCursorToList(Cursor cursor) {
        ArrayList<MapObjectLocation> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            MapObjectLocation item = MapObjectLocation.fromCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Pairs with getTrackLocations, whose projection names column_latitude and column_longitude,
     * so it uses MapObjectLocation.fromTrackCursor rather than fromCursor.
     */
    private ArrayList<MapObjectLocation> trackLocationsCursorToList(Cursor cursor) {
        ArrayList<MapObjectLocation> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            MapObjectLocation item = MapObjectLocation.fromTrackCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    private ArrayList<GearDropMarkerModel> gearDropMarkersCursorToList(Cursor cursor) {
        ArrayList<GearDropMarkerModel> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            GearDropMarkerModel item = GearDropMarkerModel.fromCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    private ArrayList<GearDropModel> gearDropCursorToList(Cursor cursor) {
        ArrayList<GearDropModel> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            GearDropModel item = GearDropModel.fromCursor(cursor);
            itemsList.add(item);
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Rebuilds each photo from the JSON in data, applies the remote id, action, local id, dirty
     * flag and dates from their columns, flags rows for update, and then filters by photo type.
     */
    @Nonnull
    private ArrayList<ImageModel> imageModelCursorToList(Cursor cursor) {
        ArrayList<ImageModel> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // name, latitude and longitude are read only for the shouldUpdate checks; they are
            // never copied onto the item, which keeps the values from its JSON.
            long _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            int remote_id = cursor.getInt(cursor.getColumnIndexOrThrow("remote_id"));
            String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
            int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
            long createTime = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

            ImageModel importedItem = JSONUtils.GSON.fromJson(data, ImageModel.class);
            importedItem.setRemoteId(remote_id);
            importedItem.setAction(action);
            importedItem.setLocalId(_id);
            importedItem.setDirty(dirty);
            importedItem.setCreated(TimeUtil.millisecondsToDate(createTime));
            importedItem.setUpdated(TimeUtil.millisecondsToDate(updateTime));

            // Rows whose name or coordinates columns are not filled get flagged for update
            if (name == null && importedItem.getName() != null) {
                importedItem.setShouldUpdate(true);
            }
            // Either coordinate equal to 0 flags the row; for example, latitude 0 with longitude
            // 12.5 still sets shouldUpdate.
            if (latitude == 0 || longitude == 0) {
                importedItem.setShouldUpdate(true);
            }

            // Activity log, offline cache, marketing, saved map and measurement photos (the
            // thumbnails the sync uploads and pulls back) are dropped after the query. A
            // LIMIT page of PAGE_SIZE rows can therefore yield fewer items, and a short page does
            // not by itself mean no more rows. getImageCount still counts these rows.
            if (importedItem.getTypeId() != PhotoTypeEnum.ActivityLog && importedItem.getTypeId() != PhotoTypeEnum.OfflineCache && importedItem.getTypeId() != PhotoTypeEnum.Marketing
                    && importedItem.getTypeId() != PhotoTypeEnum.MapBoundary && importedItem.getTypeId() != PhotoTypeEnum.Measurement) {
                itemsList.add(importedItem);
            }
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns only clean rows, with dirty 0, for one base map, newest first. Action is not checked
     * here.
     */
    public ArrayList<CachedBasemap> getCachedMapsByBaseMapId(long baseMapId) {
        Cursor cursor = db.query("cached_map", null, "base_map_id=? AND dirty=?", new String[]{String.valueOf(baseMapId), String.valueOf(0)}, null, null, "_id DESC");
        return cursorToList(cursor);
    }

    /**
     * Returns the first row with that _id, or null. Unlike cursorToList, this builds the object
     * through CachedBasemap.fromCursor.
     */
    public CachedBasemap getCachedMapById(long id) {
        Cursor cursor = db.query("cached_map", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        CachedBasemap cachedBasemap = null;
        if (cursor.moveToFirst()) {
            cachedBasemap = CachedBasemap.fromCursor(cursor);
        }
        cursor.close();
        return cachedBasemap;
    }

    /**
     * Queries with no ordering, so if several rows share the remote id, the first row SQLite
     * returns is used; returns null when none match.
     */
    public CachedBasemap getCachedMapByRemoteId(long id) {
        Cursor cursor = db.query("cached_map", null, "remote_id=?", new String[]{String.valueOf(id)}, null, null, null);
        CachedBasemap cachedBasemap = null;
        if (cursor.moveToFirst()) {
            cachedBasemap = CachedBasemap.fromCursor(cursor);
        }
        cursor.close();
        return cachedBasemap;
    }

    /**
     * Keeps a single layer row at _id 1. The first call inserts it; on later calls CONFLICT_IGNORE
     * makes the insert return -1 because _id 1 already exists, and the update then replaces data.
     */
    public void storeLayers(String layersJson) {
        ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        cv.put("data", layersJson);

        int id = (int) db.insertWithOnConflict("layer", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        // A -1 from any other insert failure also leads here, so the update is tried whenever the
        // insert did not add a row.
        if (id == -1) {
            db.update("layer", cv, "_id=?", new String[]{String.valueOf(1)});
        }
    }

    /**
     * Reads the first row with no selection; since storeLayers writes only _id 1, that is the row
     * returned. Returns null when the table is empty.
     */
    public String getLayersJson() {
        Cursor cursor = db.query("layer", null, null, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String json = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            cursor.close();
            return json;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the same object after setting its local id to the new row id, which is -1 if the
     * insert failed.
     */
    public Track insertTrack(Track track) {
        ContentValues contentValues = track.getContentValues(INSERTED);
        long id = db.insert("tracks", null, contentValues);
        track.setLocalId(id);
        return track;
    }

    /**
     * Segments take no action value, and the new row id goes to setId rather than setLocalId.
     */
    public Segment insertSegment(Segment segment) {
        ContentValues contentValues = segment.getContentValues();
        long id = db.insert("segment", null, contentValues);
        segment.setId(id);
        return segment;
    }

    /**
     * Matches the row by getId(), the value insertSegment set; returns the number of rows changed.
     */
    public int updateSegment(Segment segment) {
        ContentValues contentValues = segment.getContentValues();
        return db.update("segment", contentValues, "_id=?", new String[]{String.valueOf(segment.getId())});
    }

    /**
     * Always stores UPDATED as the action and matches the row by getId(); returns the number of
     * rows changed.
     */
    public int updateTrack(Track track) {
        ContentValues contentValues = track.getContentValues(UPDATED);
        return db.update("tracks", contentValues, "_id=?", new String[]{String.valueOf(track.getId())});
    }

    /**
     * Rows with in_progress 1 are left out of this list, the paged and id-list reads and
     * getDirtyTracks, but getTrackCount, getTrackLocations, getCurrentTrack and searchForTracks
     * still include them.
     */
    public List<Track> getAllTracks() {
        Cursor cursor = db.query("tracks", null, "action != ? and in_progress != ? ", new String[]{DELETED, "1"}, null, null, "_id DESC");
        return cursorToTrackList(cursor);
    }

    /**
     * Same filters as getAllTracks, with offset paging and orderBy placed directly into ORDER BY.
     */
    public List<Track> getPaginationTracks(int offset, String orderBy) {
        String limit = offset + ", " + PAGE_SIZE;
        Cursor cursor = db.query("tracks", null, "action != ? and in_progress != ? ", new String[]{DELETED, "1"}, null, null, orderBy, limit);
        return cursorToTrackList(cursor);
    }

    /**
     * Same id-list rule as the other IN overloads; deleted and in-progress tracks are left out.
     */
    public ArrayList<Track> getPaginationTracks(String inClauseIds) {
        String inClause = " IN(" + inClauseIds + ")";
        Cursor cursor = db.query("tracks", null, "action != ? and in_progress != ? and _id" + inClause + "", new String[]{DELETED, "1"}, null, null, null, null);
        return cursorToTrackList(cursor);
    }

    /**
     * Projects column_latitude, column_longitude and _id; only deleted tracks are left out.
     */
    public ArrayList<MapObjectLocation> getTrackLocations() {
        Cursor cursor = db.query("tracks", new String[]{"column_latitude", "column_longitude", "_id"}, "action != ?", new String[]{DELETED}, null, null, null, null);
        return trackLocationsCursorToList(cursor);
    }

    /**
     * Every non-deleted measurement, newest _id first, with no limit.
     */
    public List<Measurement> getAllMeasurements() {
        Cursor cursor = db.query("measurement", null, "action != ?", new String[]{DELETED}, null, null, "_id DESC");
        return cursorToMeasurementList(cursor);
    }

    public List<Measurement> getPaginationMeasurements(int offset, String orderBy) {
        String limit = offset + ", " + PAGE_SIZE;
        Cursor cursor = db.query("measurement", null, "action != ?", new String[]{DELETED}, null, null, orderBy, limit);
        return cursorToMeasurementList(cursor);
    }

    /**
     * Measurement rows supply these shape locations, read through the same fromCursor as the
     * boundary, marker and photo locations.
     */
    public ArrayList<MapObjectLocation> getShapeLocations() {
        Cursor cursor = db.query("measurement", new String[]{"latitude", "longitude", "_id"}, "action != ?", new String[]{DELETED}, null, null, null, null);
        return objectLocationsCursorToList(cursor);
    }

    public ArrayList<Measurement> getPaginationMeasurements(String inClauseIds) {
        String inClause = " IN(" + inClauseIds + ")";
        Cursor cursor = db.query("measurement", null, "action != ? and _id" + inClause + "", new String[]{DELETED}, null, null, null, null);
        return cursorToMeasurementList(cursor);
    }

    /**
     * Builds each track with Track.fromCursor and closes the cursor after the loop.
     */
    private ArrayList<Track> cursorToTrackList(Cursor cursor) {
        ArrayList<Track> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Track track = Track.fromCursor(cursor);
            itemsList.add(track);
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Public and static so other classes can pass in their own cursors; like the other static
     * converters, it uses up the cursor and closes it.
     */
    public static ArrayList<UserSetting> cursortToUserSettingList(Cursor cursor) {
        ArrayList<UserSetting> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            UserSetting userSetting = UserSetting.from(cursor);
            itemsList.add(userSetting);
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Reads only the first row and ignores any others; returns null for an empty cursor, which is
     * closed either way.
     */
    public static UserSetting cursorToUserSetting(Cursor cursor) {
        UserSetting userSetting = null;
        if (cursor.moveToNext()) {
            userSetting = UserSetting.from(cursor);
        }
        cursor.close();
        return userSetting;
    }

    /**
     * One-argument form passing only the cursor to ActivityLog.from, unlike the private overload
     * that also passes an activity type id.
     */
    public static ArrayList<ActivityLog> cursorToActivityLogList(Cursor cursor) {
        ArrayList<ActivityLog> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            ActivityLog activityLog = ActivityLog.from(cursor);
            itemsList.add(activityLog);
        }
        cursor.close();
        return itemsList;
    }

    public static ArrayList<ActivityLogLike> cursorToActivityLogLikeList(Cursor cursor) {
        ArrayList<ActivityLogLike> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            ActivityLogLike activityLogLike = ActivityLogLike.from(cursor);
            itemsList.add(activityLogLike);
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Comment.Companion.from calls the factory on a Kotlin companion object, which is how it is
     * reached from Java.
     */
    public static ArrayList<Comment> cursorToCommentList(Cursor cursor) {
        ArrayList<Comment> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Comment comment = Comment.Companion.from(cursor);
            itemsList.add(comment);
        }
        cursor.close();
        return itemsList;
    }

    private ArrayList<Measurement> cursorToMeasurementList(Cursor cursor) {
        ArrayList<Measurement> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Measurement measurement = Measurement.fromCursor(cursor);
            itemsList.add(measurement);
        }
        cursor.close();
        return itemsList;
    }

    /**
     * The finally block closes the cursor even when CachedBasemap.fromCursor throws partway
     * through.
     */
    public static ArrayList<CachedBasemap> cursorToCachesList(Cursor cursor) {
        ArrayList<CachedBasemap> activityLogs = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                CachedBasemap activityLog = CachedBasemap.fromCursor(cursor);
                activityLogs.add(activityLog);
            }
        } finally {
            cursor.close();
        }
        return activityLogs;
    }

    /**
     * Every segment whose track_id equals trackId, with no ordering and no action filter.
     */
    public ArrayList<Segment> getSegments(long trackId) {
        Cursor cursor = db.query("segment", null, "track_id = ?", new String[]{String.valueOf(trackId)}, null, null, null, null);
        return cursorToSegmentList(cursor);
    }

    private ArrayList<Segment> cursorToSegmentList(Cursor cursor) {
        ArrayList<Segment> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Segment segment = Segment.fromCursor(cursor);
            itemsList.add(segment);
        }
        cursor.close();
        return itemsList;
    }


    /**
     * Returns null when no row has that _id. There is no action or in_progress filter, so a
     * deleted or in-progress track is still returned.
     */
    public Track getCurrentTrack(long trackId) {
        Cursor cursor = db.query("tracks", null, "_id = ?", new String[]{String.valueOf(trackId)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        // Moving from the before-first position reaches the first row, and since getCount is above
        // 0 the move always succeeds.
        cursor.moveToNext();
        Track currentTrack = Track.fromCursor(cursor);
        cursor.close();
        return currentTrack;
    }

    /**
     * Dirty tracks that are not in progress; getAllDirtyObjects does not include tracks, so this
     * list is read on its own.
     */
    public ArrayList<Track> getDirtyTracks() {
        Cursor cursor = db.query("tracks", null, "dirty=? AND in_progress != ? ", new String[]{String.valueOf(1), "1"}, null, null, null, null);
        return cursorToTrackList(cursor);
    }


    /**
     * Joins the dirty rows of nine tables in a fixed order: boundaries, markers, gear drop
     * markers, photos, measurements, subscriptions, settings, likes and comments. Photos pass
     * through imageModelCursorToList, so the photo types it filters never appear here.
     */
    public ArrayList<IServerObject> getAllDirtyObjects() {
        ArrayList<IServerObject> dirtyObjects = new ArrayList<>();
        dirtyObjects.addAll(getDirtyMapBoundaries());
        dirtyObjects.addAll(getDirtyMarkers());
        dirtyObjects.addAll(getDirtyGearDropMarkers());
        dirtyObjects.addAll(getDirtyImages());
        dirtyObjects.addAll(getDirtyMeasurements());
        dirtyObjects.addAll(getAllDirtyUserSubscriptions());
        dirtyObjects.addAll(getAllDirtySettings());
        dirtyObjects.addAll(getAllDirtyActivityLogsLikes());
        dirtyObjects.addAll(getAllDirtyComments());

        return dirtyObjects;
    }

    /**
     * Dirty user settings with no action filter, converted by cursortToUserSettingList.
     */
    private ArrayList<UserSetting> getAllDirtySettings() {
        Cursor cursor = db.query("user_setting", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, null, null);
        return cursortToUserSettingList(cursor);
    }

    /**
     * Dirty log entries that also have a non-zero remote_id.
     */
    private ArrayList<ActivityLog> getAllDirtyActivityLogs() {
        Cursor cursor = db.query("logEntry", null, "dirty=? and remote_id != 0 ", new String[]{String.valueOf(1)}, null, null, null, null);
        return cursorToActivityLogList(cursor);
    }

    /**
     * Likes are returned only when objectId is above 0, so a dirty like whose object has no
     * positive objectId stays out of getAllDirtyObjects.
     */
    private ArrayList<ActivityLogLike> getAllDirtyActivityLogsLikes() {
        Cursor cursor = db.query("logEntryLike", null, "dirty=? and objectId>0 ", new String[]{String.valueOf(1)}, null, null, null, null);
        return cursorToActivityLogLikeList(cursor);
    }

    /**
     * Comments use the same objectId above 0 rule as likes.
     */
    private ArrayList<Comment> getAllDirtyComments() {
        Cursor cursor = db.query("comment", null, "dirty=? and objectId>0", new String[]{String.valueOf(1)}, null, null, null, null);
        return cursorToCommentList(cursor);
    }

    /**
     * Dirty measurements with no ordering and no action filter.
     */
    private ArrayList<Measurement> getDirtyMeasurements() {
        Cursor cursor = db.query("measurement", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, null, null);
        return cursorToMeasurementList(cursor);
    }

    /**
     * Wraps every non-deleted subscription row in one UserSubscriptions object; an empty table
     * gives a wrapper around an empty list.
     */
    public UserSubscriptions getUserSubscriptionPlans() {
        Cursor cursor = db.query("UserSubscription", null, "action != ? ", new String[]{DELETED}, null, null, null, null);
        ArrayList<UserSubscriptionPlan> items = cursorToSubscriptionList(cursor);
        return new UserSubscriptions(items);
    }

    /**
     * Dirty subscription rows, including those marked deleted.
     */
    private ArrayList<UserSubscriptionPlan> getAllDirtyUserSubscriptions() {
        Cursor cursor = db.query("UserSubscription", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, null, null);
        return cursorToSubscriptionList(cursor);
    }


    /**
     * Same rows as getAllDirtyOfflineAreas, but unordered and built by CachedBasemap.fromCursor
     * instead of from the JSON in data.
     */
    public ArrayList<CachedBasemap> getAllDirtyOfflineCaches() {
        Cursor cursor = db.query("cached_map", null, "dirty=?", new String[]{String.valueOf(1)}, null, null, null, null);
        return cursorToCachesList(cursor);
    }

    /**
     * Prefix match: the text is bound with a trailing %, and SQLite LIKE ignores ASCII case by
     * default, so "ri" matches "River" and "ridge". A % or _ typed in the text still acts as a
     * wildcard.
     */
    public ArrayList<MarkerModel> searchForMarkers(String text) {
        String namePattern = text + "%";
        Cursor cursor = db.query("marker", null, "action != ? AND image != ? AND name LIKE ?", new String[]{DELETED, String.valueOf(1), namePattern}, null, null, null);
        return markersCursorToList(cursor);
    }

    /**
     * Matching photos still pass through imageModelCursorToList, so filtered photo types stay out
     * even when their name matches.
     */
    public ArrayList<ImageModel> searchForImages(String text) {
        String namePattern = text + "%";
        Cursor cursor = db.query("photos", null, "action != ? AND name LIKE ?", new String[]{DELETED, namePattern}, null, null, null);
        return imageModelCursorToList(cursor);
    }

    public ArrayList<MapBoundary> searchForMapBoundaries(String text) {
        String namePattern = text + "%";
        Cursor cursor = db.query("map_boundary", null, "action != ? AND name LIKE ?", new String[]{DELETED, namePattern}, null, null, null);
        return mapBoundariesCursorToList(cursor);
    }

    /**
     * Only deleted tracks are left out, so in-progress tracks can appear in search results.
     */
    public ArrayList<Track> searchForTracks(String text) {
        String namePattern = text + "%";
        Cursor cursor = db.query("tracks", null, "action != ? AND name LIKE ?", new String[]{DELETED, namePattern}, null, null, null);
        return cursorToTrackList(cursor);
    }

    public ArrayList<Measurement> searchForMeasurements(String text) {
        String namePattern = text + "%";
        Cursor cursor = db.query("measurement", null, "action != ? AND name LIKE ?", new String[]{DELETED, namePattern}, null, null, null);
        return cursorToMeasurementList(cursor);
    }

    /**
     * Builds cached maps through cursorToCachesList, so they come from column values rather than
     * the JSON in data as in cursorToList.
     */
    public ArrayList<CachedBasemap> searchForCachedBasemaps(String text) {
        String namePattern = text + "%";
        Cursor cursor = db.query("cached_map", null, "action != ? AND name LIKE ?", new String[]{DELETED, namePattern}, null, null, null);
        return cursorToCachesList(cursor);
    }

    /**
     * The finally block closes the cursor even if UserSubscriptionPlan.fromCursor throws.
     */
    private ArrayList<UserSubscriptionPlan> cursorToSubscriptionList(Cursor cursor) {
        ArrayList<UserSubscriptionPlan> itemsList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                UserSubscriptionPlan subscriptionPlan = UserSubscriptionPlan.fromCursor(cursor);
                itemsList.add(subscriptionPlan);
            }
        } finally {
            cursor.close();
        }
        return itemsList;
    }


    /**
     * Each delete runs on its own, with no surrounding transaction. Compared with
     * deleteUserObjects, this also clears UserSubscription, user, user_setting, gear_drop_marker
     * and gear_drop. Neither method touches cached_map, layer, marker_group or marker_type.
     */
    public void deleteAllData() {
        db.delete("measurement", null, null);
        db.delete("tracks", null, null);
        db.delete("segment", null, null);
        db.delete("map_boundary", null, null);
        db.delete("photos", null, null);
        db.delete("marker", null, null);
        db.delete("logEntryLike", null, null);
        db.delete("comment", null, null);
        db.delete("notification", null, null);
        db.delete("logEntry", null, null);
        db.delete("UserSubscription", null, null);
        db.delete("friend_request", null, null);
        db.delete("user", null, null);
        db.delete("user_setting", null, null);
        db.delete("gear_drop_marker", null, null);
        db.delete("gear_drop", null, null);
    }

    /**
     * Clears the user-created objects and the social tables, but keeps subscriptions, users,
     * settings and gear drops.
     */
    public void deleteUserObjects() {
        db.delete("measurement", null, null);
        db.delete("tracks", null, null);
        db.delete("segment", null, null);
        db.delete("map_boundary", null, null);
        db.delete("photos", null, null);
        db.delete("marker", null, null);
        db.delete("logEntryLike", null, null);
        db.delete("comment", null, null);
        db.delete("notification", null, null);
        db.delete("logEntry", null, null);
        db.delete("friend_request", null, null);
    }

    /**
     * Removes all subscription rows, so getUserSubscriptionPlans afterwards wraps an empty list.
     */
    public void deleteSubscriptions() {
        db.delete("UserSubscription", null, null);
    }

    /**
     * The returned Callable reads through the controller's own handle, and the work is put off
     * until call().
     */
    public Callable<List<ActivityLog>> getLocalActivities(final SQLiteDatabase db) {
        return new Callable<List<ActivityLog>>() {
            @Override
            public List<ActivityLog> call() {
                return getAllLocalActivities();
            }
        };
    }


    /**
     * Merges unsynced logs, then synced logs, each in photo, track, marker order, and sorts the
     * result by display date.
     */
    private List<ActivityLog> getAllLocalActivities() {
        List<ActivityLog> activities = new ArrayList<>();
        List<ActivityLog> unSyncedLogs = getUnsyncedLogs();
        List<ActivityLog> syncedLogs = getSyncedLogs();
        activities.addAll(unSyncedLogs);
        activities.addAll(syncedLogs);
        // newest first
        Collections.sort(activities, Collections.<ActivityLog>reverseOrder(new Comparator<ActivityLog>() {
            @Override
            public int compare(ActivityLog lhs, ActivityLog rhs) {
                return Long.compare(lhs.getDisplayDate().getTime(), rhs.getDisplayDate().getTime());
            }
        }));
        return activities;
    }


    /**
     * Matches marker types by remote_id rather than _id and always stores UPDATED as the action.
     */
    public void updateMarkerType(MarkerType markerType) {
        ContentValues contentValues = markerType.getContentValues(UPDATED);
        db.update("marker_type", contentValues, "remote_id=?", new String[]{String.valueOf(markerType.getRemoteId())});
    }


    /**
     * Each subscription re-runs the full merge and sort of local activity logs.
     */
    public Observable<List<ActivityLog>> getLocalActivityLogsNew() {
        return BaseMapDatabaseController.makeObservable(getLocalActivities(db));
    }

    /**
     * Emits one onNext per subscriber, carrying the value of func.call() computed on the
     * subscribing thread. Observable.create passes an exception thrown by call to onError.
     */
    private static <T> Observable<T> makeObservable(final Callable<T> func) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                emitter.onNext(func.call());
            }
        });
    }


    /**
     * Synced logs match their object through logEntry.objectId equal to the object's remote_id,
     * and need a positive logEntry.remote_id.
     */
    public List<ActivityLog> getSyncedLogs() {
        List<ActivityLog> logs = new ArrayList<>();
        ArrayList<ActivityLog> photoLogs = getSyncPhotoLogs();
        ArrayList<ActivityLog> trackLogs = getSyncTrackLogs();
        ArrayList<ActivityLog> markerLogs = getSyncMarkerLogs();
        logs.addAll(photoLogs);
        logs.addAll(trackLogs);
        logs.addAll(markerLogs);
        return logs;
    }

    /**
     * select * over the join returns the columns of both tables; the 3 passed on matches the
     * objectTypeId this query selects.
     */
    private ArrayList<ActivityLog> getSyncTrackLogs() {
        Cursor syncTrackCursor = db.rawQuery("select * from logEntry " +
                "inner join tracks on tracks.remote_id = logEntry.objectId " +
                "where logEntry.objectTypeId = 3 and logEntry.remote_id > 0  " +
                "and tracks.action != 'deleted' and logEntry.action != 'deleted'", null);

        return cursorToActivityLogList(syncTrackCursor, 3);
    }

    /**
     * Same join pattern as the track query, with marker rows and objectTypeId 2.
     */
    private ArrayList<ActivityLog> getSyncMarkerLogs() {
        Cursor syncMarkerCursor = db.rawQuery("select * from logEntry " +
                "inner join marker on marker.remote_id = logEntry.objectId " +
                "where logEntry.objectTypeId = 2 and logEntry.remote_id > 0  " +
                "and marker.action != 'deleted' and logEntry.action != 'deleted'", null);

        return cursorToActivityLogList(syncMarkerCursor, 2);
    }

    /**
     * Same join pattern again, with photo rows and objectTypeId 1.
     */
    private ArrayList<ActivityLog> getSyncPhotoLogs() {
        Cursor syncPhotoCursor = db.rawQuery("select * from logEntry " +
                "inner join photos on photos.remote_id = logEntry.objectId " +
                "where logEntry.objectTypeId = 1 and logEntry.remote_id > 0  " +
                "and photos.action != 'deleted' and logEntry.action != 'deleted'", null);

        return cursorToActivityLogList(syncPhotoCursor, 1);
    }

    /**
     * Unsynced logs are entries with objectId 0, matched to their object through the local _id
     * stored in localObjectId.
     */
    private List<ActivityLog> getUnsyncedLogs() {
        List<ActivityLog> logs = new ArrayList<>();
        ArrayList<ActivityLog> localPhotoLogs = getLocalUnsyncedPhotosLogs();
        ArrayList<ActivityLog> localTrackLogs = getLocalUnsyncedTrackLogs();
        ArrayList<ActivityLog> localMarkerLogs = getLocalUnsyncedMarkerLogs();

        logs.addAll(localPhotoLogs);
        logs.addAll(localTrackLogs);
        logs.addAll(localMarkerLogs);

        return logs;
    }

    /**
     * Public, unlike the track and marker counterparts; it pairs logEntry.localObjectId with
     * photos._id for entries whose objectId is 0.
     */
    public ArrayList<ActivityLog> getLocalUnsyncedPhotosLogs() {
        Cursor syncPhotoLogCursor = db.rawQuery("select * from logEntry " +
                "inner join photos on photos._id = logEntry.localObjectId " +
                "where logEntry.objectTypeId = 1 and logEntry.objectId = 0  " +
                "and photos.action != 'deleted' and logEntry.action != 'deleted'", null);

        return cursorToActivityLogList(syncPhotoLogCursor, 1);
    }

    private ArrayList<ActivityLog> getLocalUnsyncedMarkerLogs() {
        Cursor syncMarkerCursor = db.rawQuery("select * from logEntry " +
                "inner join marker on marker._id = logEntry.localObjectId " +
                "where logEntry.objectTypeId = 2 and logEntry.objectId = 0  " +
                "and marker.action != 'deleted' and logEntry.action != 'deleted'", null);

        return cursorToActivityLogList(syncMarkerCursor, 2);
    }

    private ArrayList<ActivityLog> getLocalUnsyncedTrackLogs() {
        Cursor unsyncTrackCursor = db.rawQuery("select * from logEntry " +
                "inner join tracks on tracks._id = logEntry.localObjectId " +
                "where logEntry.objectTypeId = 3 and logEntry.objectId = 0  " +
                "and tracks.action != 'deleted' and logEntry.action != 'deleted'", null);

        return cursorToActivityLogList(unsyncTrackCursor, 3);
    }

    /**
     * Passes the type id on to ActivityLog.from; each caller gives the same number its query
     * filters on as objectTypeId.
     */
    private ArrayList<ActivityLog> cursorToActivityLogList(Cursor cursor, int activityTypeId) {
        ArrayList<ActivityLog> itemsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            ActivityLog activityLog = ActivityLog.from(cursor, activityTypeId);
            itemsList.add(activityLog);
        }
        cursor.close();
        return itemsList;
    }


    /**
     * Source retention means the compiler discards the annotation, and it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Verb {
    }
}
