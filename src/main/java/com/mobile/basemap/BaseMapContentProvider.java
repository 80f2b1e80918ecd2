/*
 * Exposes the app's SQLite tables through content URIs under the authority com.mobile.basemap. A
 * static UriMatcher turns each path into an integer code, and query, insert, update, delete,
 * bulkInsert and getType each switch on that code to pick a table and a row filter. Every
 * operation reaches the database through the one BasemapDatabaseHelper held in mDatabaseHelper,
 * which onCreate builds unless setDatabaseHelper has already supplied one. Deletes write action
 * and dirty values into the row instead of removing it, except for cached_map, and update reads
 * those values back so a row already marked deleted keeps its mark. bulkInsert writes each batch
 * in one transaction and notifies observers only after that transaction has ended.
 */
package com.mobile.basemap;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Log;

import com.mobile.basemap.datamodel.Segment;
import com.mobile.basemap.db.BasemapDatabaseHelper;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.utils.LogUtil;

import java.util.ArrayList;

public class BaseMapContentProvider extends ContentProvider {

    /**
     * Shared by every operation in the provider. It is built in onCreate only while null, so a
     * helper injected beforehand through setDatabaseHelper is kept.
     */
    private BasemapDatabaseHelper mDatabaseHelper;

    /**
     * Codes returned by URI_MATCHER.match. Most tables have a collection code and an _ID code for
     * a single row, and every switch below tells tables apart only by these values, so they must
     * stay distinct from one another.
     */
    private static final int MAP_BOUNDARY = 1;
    private static final int MAP_BOUNDARY_ID = 2;

    private static final int TRACK = 3;
    private static final int TRACK_ID = 4;

    private static final int MARKER = 5;
    private static final int MARKER_ID = 6;

    private static final int IMAGE = 8;
    private static final int IMAGE_ID = 7;

    private static final int MARKER_TYPE = 9;
    private static final int MARKER_TYPE_ID = 10;

    private static final int MEASUREMENT = 11;
    private static final int MEASUREMENT_ID = 12;

    /**
     * The public codes let other classes compare a URI_MATCHER.match result against the same
     * values the provider switches on.
     */
    public static final int USER_SUBSCRIPTION = 13;

    public static final int USER = 17;
    public static final int FRIEND_REQUEST = 18;
    public static final int FRIEND_REQUEST_ID = 19;
    public static final int FRIEND_REQUEST_ALL = 20;
    private static final int MARKER_GROUP = 21;
    public static final int USER_SETTING = 22;
    public static final int USER_SETTING_ACTIVE_LAYER = 23;
    public static final int LOG_ENTRY = 24;
    public static final int LOG_ENTRY_LIKE = 25;
    public static final int LOG_ENTRY_LIKE_ID = 26;
    public static final int COMMENT = 27;
    public static final int LOG_ENTRY_ID = 28;
    public static final int COMMENT_ID = 29;

    public static final int CACHEDMAP_ID = 30;

    private static final int GEAR_DROP_MARKER = 31;
    private static final int GEAR_DROP_MARKER_ID = 32;

    private static final int GEAR_DROP = 33;
    private static final int GEAR_DROP_ID = 34;
    private static final int CACHEDMAP = 35;
    public static final int CACHEDMAP_UPDATED = 36;

    /**
     * Public and static, so callers can classify a URI with the same rules the provider uses.
     * Paths with an inserted, updated or deleted segment mostly map to the same code as the plain
     * path, so marker/deleted/5 and marker/5 both yield MARKER_ID and reach the same case in every
     * switch.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // In UriMatcher, # matches one numeric segment and * matches any one segment. Every other
        // segment must match literally, so a path such as map_boundary/inserted matches only that
        // exact text.
        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/inserted", MAP_BOUNDARY);
        URI_MATCHER.addURI("com.mobile.basemap", "user_setting", USER_SETTING);

        URI_MATCHER.addURI("com.mobile.basemap", "logEntry", LOG_ENTRY);
        URI_MATCHER.addURI("com.mobile.basemap", "logEntry/#", LOG_ENTRY_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "logEntry/deleted/#", LOG_ENTRY_ID);

        URI_MATCHER.addURI("com.mobile.basemap", "comment", COMMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "comment/#", COMMENT_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "comment/deleted", COMMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "comment/deleted/#", COMMENT_ID);

        URI_MATCHER.addURI("com.mobile.basemap", "logEntryLike", LOG_ENTRY_LIKE);
        URI_MATCHER.addURI("com.mobile.basemap", "logEntryLike/#", LOG_ENTRY_LIKE_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "logEntryLike/deleted", LOG_ENTRY_LIKE);
        URI_MATCHER.addURI("com.mobile.basemap", "logEntryLike/deleted/#", LOG_ENTRY_LIKE_ID);

        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/updated", MAP_BOUNDARY);
        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/deleted", MAP_BOUNDARY);

        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/inserted/#", MAP_BOUNDARY_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/updated/#", MAP_BOUNDARY_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/deleted/#", MAP_BOUNDARY_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/#", MAP_BOUNDARY_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/", MAP_BOUNDARY);
        URI_MATCHER.addURI("com.mobile.basemap", "tracks", TRACK);
        URI_MATCHER.addURI("com.mobile.basemap", "tracks/#", TRACK_ID);

        URI_MATCHER.addURI("com.mobile.basemap", "marker_type/#", MARKER_TYPE_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement", MEASUREMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "UserSubscription", USER_SUBSCRIPTION);
        URI_MATCHER.addURI("com.mobile.basemap", "user", USER);
        URI_MATCHER.addURI("com.mobile.basemap", "friend_request", FRIEND_REQUEST);
        // ALL is a literal segment and isn't numeric, so it can't be taken by the friend_request/#
        // pattern registered on the next line.
        URI_MATCHER.addURI("com.mobile.basemap", "friend_request/ALL", FRIEND_REQUEST_ALL);
        URI_MATCHER.addURI("com.mobile.basemap", "friend_request/#", FRIEND_REQUEST_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "UserSubscription/updated/#", USER_SUBSCRIPTION);
        URI_MATCHER.addURI("com.mobile.basemap", "UserSubscription/deleted/#", USER_SUBSCRIPTION);
        // Only the exact path user_setting/inserted/1/1 reaches USER_SETTING_ACTIVE_LAYER; other
        // numbers in those two segments match nothing.
        URI_MATCHER.addURI("com.mobile.basemap", "user_setting/inserted/1/1/", USER_SETTING_ACTIVE_LAYER);
        URI_MATCHER.addURI("com.mobile.basemap", "user_setting/updated/#", USER_SETTING);
        URI_MATCHER.addURI("com.mobile.basemap", "UserSubscription/inserted", USER_SUBSCRIPTION);
        // The * wildcard accepts any single segment after UserSubscription, so a path such as
        // UserSubscription/abc also yields USER_SUBSCRIPTION.
        URI_MATCHER.addURI("com.mobile.basemap", "UserSubscription/*", USER_SUBSCRIPTION);
        URI_MATCHER.addURI("com.mobile.basemap", "map_boundary/inserted", MAP_BOUNDARY);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement", MEASUREMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement/updated", MEASUREMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement/#", MEASUREMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement/#", MEASUREMENT_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement/updated/#", MEASUREMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement/inserted/#", MEASUREMENT_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement/inserted", MEASUREMENT);
        URI_MATCHER.addURI("com.mobile.basemap", "tracks/inserted/#", TRACK_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "tracks/updated/#", TRACK_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "tracks/deleted/#", TRACK_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/", MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/inserted", MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/updated", MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/deleted", MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/#", MARKER_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/inserted/#", MARKER_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/updated/#", MARKER_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "marker/deleted/#", MARKER_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/", GEAR_DROP_MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/inserted", GEAR_DROP_MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/updated", GEAR_DROP_MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/deleted", GEAR_DROP_MARKER);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/#", GEAR_DROP_MARKER_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/inserted/#", GEAR_DROP_MARKER_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/updated/#", GEAR_DROP_MARKER_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop_marker/deleted/#", GEAR_DROP_MARKER_ID);

        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/", GEAR_DROP);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/inserted", GEAR_DROP);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/updated", GEAR_DROP);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/deleted", GEAR_DROP);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/#", GEAR_DROP_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/inserted/#", GEAR_DROP_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/updated/#", GEAR_DROP_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "gear_drop/deleted/#", GEAR_DROP_ID);

        URI_MATCHER.addURI("com.mobile.basemap", "photos/", IMAGE);
        URI_MATCHER.addURI("com.mobile.basemap", "photos/inserted", IMAGE);
        URI_MATCHER.addURI("com.mobile.basemap", "photos/updated", IMAGE);
        URI_MATCHER.addURI("com.mobile.basemap", "photos/deleted", IMAGE);
        URI_MATCHER.addURI("com.mobile.basemap", "photos/#", IMAGE_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "photos/inserted/#", IMAGE_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "photos/updated/#", IMAGE_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "photos/deleted/#", IMAGE_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "measurement/deleted/#", MEASUREMENT_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "cached_map/#", CACHEDMAP_ID);
        URI_MATCHER.addURI("com.mobile.basemap", "cached_map", CACHEDMAP);
        URI_MATCHER.addURI("com.mobile.basemap", "marker_type/inserted", MARKER_TYPE);
        URI_MATCHER.addURI("com.mobile.basemap", "marker_type/", MARKER_TYPE);
        URI_MATCHER.addURI("com.mobile.basemap", "marker_group", MARKER_GROUP);
        URI_MATCHER.addURI("com.mobile.basemap", "cached_map/updated/#", CACHEDMAP_UPDATED);
    }

    /**
     * The helper is created here only if setDatabaseHelper hasn't already set one, which lets a
     * replacement helper survive provider startup.
     */
    @Override
    public boolean onCreate() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new BasemapDatabaseHelper(getContext());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries are served by the overload that takes a CancellationSignal.
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    /**
     * A new SQLiteQueryBuilder is built for each call. The match code sets its table, and the row
     * filter comes from the last path segment for _ID codes or from a remoteId query parameter for
     * collection codes. The builder joins that filter with the caller's selection using AND when
     * the query runs, and a URI that matches no case returns null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            // For this code the remote-id clause is added even when the URI has no remoteId
            // parameter. MAP_BOUNDARY, MEASUREMENT, USER_SUBSCRIPTION and MARKER_GROUP do the
            // same, while TRACK and MARKER add it only when the parameter is present.
            case MARKER_TYPE:
                query.setTables("marker_type");
                appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                break;
            case MARKER_TYPE_ID:
                query.setTables("marker_type");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case MAP_BOUNDARY:
                query.setTables("map_boundary");
                appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                break;
            case MAP_BOUNDARY_ID:
                query.setTables("map_boundary");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case TRACK:
                query.setTables("tracks");
                // With no remoteId parameter, no builder filter is added, so only the caller's
                // selection limits the rows returned.
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                break;
            case TRACK_ID:
                query.setTables("tracks");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case MARKER:
                query.setTables("marker");
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));

                }
                break;
            case MARKER_ID:
                query.setTables("marker");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case IMAGE:
                query.setTables("photos");
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                break;
            case IMAGE_ID:
                query.setTables("photos");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case MEASUREMENT:
                query.setTables("measurement");
                appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                break;
            case MEASUREMENT_ID:
                query.setTables("measurement");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case USER_SUBSCRIPTION:
                query.setTables("UserSubscription");
                appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                break;
            // No builder filter is set for user, so the caller's selection alone decides which
            // rows come back.
            case USER:
                query.setTables("user");
                break;
            case FRIEND_REQUEST:
                query.setTables("friend_request");
                break;
            case FRIEND_REQUEST_ID:
                query.setTables("friend_request");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case FRIEND_REQUEST_ALL:
                // Joins each friend request to the user whose remote_id equals its friendId. The
                // caller's projection, selection, selectionArgs and sortOrder are not used, and
                // this cursor is returned before the empty-table check below.
                String friendRequestsSql = "select * from friend_request as fr  INNER JOIN user as u  ON u.remote_id =  fr.friendId";
                LogUtil.d("performing query: " + friendRequestsSql);
                return mDatabaseHelper.getWritableDatabase().rawQuery(friendRequestsSql, null, null);
            case MARKER_GROUP:
                query.setTables("marker_group");
                appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                break;
            case USER_SETTING:
                // The filter is appended before the table is set. This order is harmless because
                // the builder combines tables and where text only when query runs.
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                query.setTables("user_setting");
                break;
            case LOG_ENTRY:
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                query.setTables("logEntry");
                break;
            case LOG_ENTRY_ID:
                query.setTables("logEntry");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case LOG_ENTRY_LIKE:
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                query.setTables("logEntryLike");
                break;
            case LOG_ENTRY_LIKE_ID:
                query.setTables("logEntryLike");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case COMMENT:
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                query.setTables("comment");
                break;
            case COMMENT_ID:
                query.setTables("comment");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case CACHEDMAP_ID:
                query.setTables("cached_map");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case CACHEDMAP:
                query.setTables("cached_map");
                // This case reads a query parameter named remote_id, not remoteId as the other
                // cases do, so callers filtering cached_map must use that name.
                if (uri.getQueryParameter("remote_id") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remote_id"));
                }
                break;
            case GEAR_DROP_MARKER:
                query.setTables("gear_drop_marker");
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                break;
            case GEAR_DROP_MARKER_ID:
                query.setTables("gear_drop_marker");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case GEAR_DROP:
                query.setTables("gear_drop");
                if (uri.getQueryParameter("remoteId") != null) {
                    appendRemoteIdWhere(query, uri.getQueryParameter("remoteId"));
                }
                break;
            case GEAR_DROP_ID:
                query.setTables("gear_drop");
                query.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default:
                break;
        }
        // Every matched case except FRIEND_REQUEST_ALL sets a table, and that case has already
        // returned. An empty table string here therefore means the URI fell through to default,
        // since the builder's table text starts out empty.
        if (query.getTables().isEmpty()) {
            LogUtil.e("SQLiteQueryBuilder tables are null, uri: " + uri.toString());
            return null;
        }

        // groupBy and having are passed as null. The builder merges its own where text with
        // selection, so a single-row URI combined with a selection must satisfy both.
        return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Adds a single clause of the form remote_id = 'value', with appendWhereEscapeString quoting
     * and escaping the value. For example, remoteId 42 becomes remote_id = '42'. appendWhere
     * concatenates without adding AND, and each query case calls this helper at most once, so the
     * two appends form exactly one clause.
     */
    private static void appendRemoteIdWhere(SQLiteQueryBuilder query, String remoteId) {
        if (remoteId == null) {
            query.appendWhere("remote_id = null");
            return;
        }
        query.appendWhere("remote_id = ");
        query.appendWhereEscapeString(remoteId);
    }

    /**
     * Only MARKER and MAP_BOUNDARY report a MIME type, and both are of the directory kind. Every
     * other URI, single-row ones included, yields null.
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MARKER:
                return "vnd.android.cursor.dir/com.mobile.basemap.marker";
            case MAP_BOUNDARY:
                return "vnd.android.cursor.dir/com.mobile.basemap.map_boundary";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long rowId = -1;
        switch (URI_MATCHER.match(uri)) {
            case MAP_BOUNDARY:
                rowId = db.insert("map_boundary", null, values);
                break;
            case MARKER:
                rowId = db.insert("marker", null, values);
                break;
            case TRACK:
                rowId = db.insert("tracks", null, values);
                // The track's data value is also parsed into a Segment and stored in the segment
                // table, keyed by the new track row id. This happens only when a data value exists
                // and the track insert succeeded, so a segment row is never written without its
                // track.
                String jsonData = (String) values.get("data");
                if (jsonData != null && rowId != -1) {
                    Segment segment = new Segment(jsonData);
                    segment.setTrackId((int) rowId);
                    db.insert("segment", null, segment.getContentValues());
                }
                break;
            case USER_SUBSCRIPTION:
                rowId = db.insert("UserSubscription", null, values);
                break;
            case USER:
                rowId = db.insert("user", null, values);
                break;
            case FRIEND_REQUEST:
                rowId = db.insert("friend_request", null, values);
                break;
            case MARKER_GROUP:
                rowId = db.insert("marker_group", null, values);
                break;
            case USER_SETTING:
                if (values != null) {
                    LogUtil.d("User Settings inserted " + values.toString());
                }
                rowId = db.insert("user_setting", null, values);
                break;
            case LOG_ENTRY:
                rowId = db.insert("logEntry", null, values);
                break;
            case LOG_ENTRY_LIKE:
                rowId = db.insert("logEntryLike", null, values);
                break;
            case COMMENT:
                rowId = db.insert("comment", null, values);
                break;
            case IMAGE:
                rowId = db.insert("photos", null, values);
                break;
            case MEASUREMENT:
                rowId = db.insert("measurement", null, values);
                break;
            case MARKER_TYPE:
                rowId = db.insert("marker_type", null, values);
                break;
            case GEAR_DROP:
                rowId = db.insert("gear_drop", null, values);
                break;
            case GEAR_DROP_MARKER:
                rowId = db.insert("gear_drop_marker", null, values);
                break;
            case CACHEDMAP:
                rowId = db.insert("cached_map", null, values);
                break;
        }

        if (rowId == -1) {
            return null;
        }

        Uri insertUri = ContentUris.withAppendedId(Uri.withAppendedPath(uri, "inserted"), rowId);
        return insertUri;
    }

    // Soft delete: rows are flagged as deleted instead of being removed.
    private ContentValues getDeleteValues(int dirty) {
        // Callers pass 1 for most tables and 0 for logEntry and comment, and this value is written
        // to the dirty column alongside the deleted action.
        ContentValues cv = new ContentValues();
        cv.put("dirty", dirty);
        cv.put("action", "deleted");
        return cv;
    }

    /**
     * Returns how many rows were marked deleted, or removed in the cached_map case, and 0 for an
     * unmatched URI. Only MAP_BOUNDARY_ID takes the row id from the path. Every other case binds
     * selectionArgs to _id=? and ignores selection, so callers must pass the row id as
     * selectionArgs[0].
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        ContentValues cv;

        int rowsDeleted = 0;
        switch (URI_MATCHER.match(uri)) {
            case MAP_BOUNDARY_ID:
                cv = getDeleteValues(1);
                // For map_boundary/9 the last segment is 9, so row 9 is marked whatever
                // selectionArgs holds.
                rowsDeleted = db.update("map_boundary", cv, "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            case MAP_BOUNDARY:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("map_boundary", cv, "_id=?", selectionArgs);
                break;
            case TRACK_ID:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("tracks", cv, "_id=?", selectionArgs);
                break;
            case MARKER_ID:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("marker", cv, "_id=?", selectionArgs);
                break;
            case IMAGE_ID:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("photos", cv, "_id=?", selectionArgs);
                break;
            case MEASUREMENT_ID:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("measurement", cv, "_id=?", selectionArgs);
                break;
            case USER_SUBSCRIPTION:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("UserSubscription", cv, "_id=?", selectionArgs);
                break;
            case LOG_ENTRY_LIKE_ID:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("logEntryLike", cv, "_id=?", selectionArgs);
                break;
            case LOG_ENTRY_ID:
                // logEntry and comment rows get action deleted with dirty 0, whereas the other
                // tables get dirty 1.
                cv = getDeleteValues(0);
                rowsDeleted = db.update("logEntry", cv, "_id=?", selectionArgs);
                break;
            case COMMENT_ID:
                cv = getDeleteValues(0);
                rowsDeleted = db.update("comment", cv, "_id=?", selectionArgs);
                break;
            case GEAR_DROP_MARKER_ID:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("gear_drop_marker", cv, "_id=?", selectionArgs);
                break;
            case GEAR_DROP_ID:
                cv = getDeleteValues(1);
                rowsDeleted = db.update("gear_drop", cv, "_id=?", selectionArgs);
                break;
            // cached_map rows are removed outright with a real delete, and no deleted mark is left
            // behind. This case matches the collection code CACHEDMAP, not CACHEDMAP_ID.
            case CACHEDMAP:
                rowsDeleted = db.delete("cached_map", "_id=?", selectionArgs);
                break;
            default:
                break;
        }

        return rowsDeleted;
    }

    /**
     * Writes values to the table chosen by the match code and returns the number of rows changed,
     * or 0 for an unmatched URI. Most cases bind selectionArgs to _id=?. USER matches on remote_id
     * instead, and MAP_BOUNDARY alone uses the caller's own selection. Before the write, a row
     * already marked deleted has its deleted state written back into values, so a later update
     * doesn't undo the mark.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        int rowsUpdated = 0;

        // Keep rows that were already flagged as deleted in the deleted state.
        if (selectionArgs != null) {
            // getTableName returns null for codes that have no entry there, and for those the
            // deleted-row check is skipped entirely.
            String tableName = getTableName(uri);
            if (tableName != null && URI_MATCHER.match(uri) != USER) {
                // selectionArgs[0] is read as the row _id, the same value the _id=? clause below
                // binds, so the array must hold at least one element.
                ServerObject serverObject = getDeletedObject(db, selectionArgs[0], tableName);
                if (serverObject != null && values != null) {
                    if (URI_MATCHER.match(uri) != LOG_ENTRY_LIKE) {
                        values.put("action", "deleted");
                    }
                    // A row with remote id 0 gets dirty 1 here. A row with remote id 5 keeps
                    // whatever dirty value the caller put in values.
                    if (serverObject.getRemoteId() < 1) {
                        values.put("dirty", 1);
                    }
                }
            }
        }

        switch (URI_MATCHER.match(uri)) {
            case MARKER:
                rowsUpdated = db.update("marker", values, "_id=?", selectionArgs);
                break;
            case MAP_BOUNDARY:
                rowsUpdated = db.update("map_boundary", values, selection, selectionArgs);
                break;
            case IMAGE:
                rowsUpdated = db.update("photos", values, "_id=?", selectionArgs);
                break;
            case MEASUREMENT:
                rowsUpdated = db.update("measurement", values, "_id=?", selectionArgs);
                break;
            case TRACK:
                rowsUpdated = db.update("tracks", values, "_id=?", selectionArgs);
                break;
            case USER_SUBSCRIPTION:
                Log.d("uuppddate", "dddddd");
                rowsUpdated = db.update("UserSubscription", values, "_id=?", selectionArgs);
                break;
            case USER:
                // user rows are addressed by remote_id, so for this URI selectionArgs must hold
                // remote ids rather than local _id values.
                rowsUpdated = db.update("user", values, "remote_id=?", selectionArgs);
                break;
            case FRIEND_REQUEST:
                rowsUpdated = db.update("friend_request", values, "_id=?", selectionArgs);
                break;
            case MARKER_GROUP:
                rowsUpdated = db.update("marker_group", values, "_id=?", selectionArgs);
                break;
            case USER_SETTING:
                if (values != null) {
                    LogUtil.d("User Settings updated " + values.toString());
                }
                rowsUpdated = db.update("user_setting", values, "_id=?", selectionArgs);
                break;
            case LOG_ENTRY_LIKE:
                rowsUpdated = db.update("logEntryLike", values, "_id=?", selectionArgs);
                break;
            case LOG_ENTRY:
                rowsUpdated = db.update("logEntry", values, "_id=?", selectionArgs);
                break;
            case COMMENT:
                rowsUpdated = db.update("comment", values, "_id=?", selectionArgs);
                break;
            case GEAR_DROP_MARKER:
                rowsUpdated = db.update("gear_drop_marker", values, "_id=?", selectionArgs);
                break;
            case GEAR_DROP:
                rowsUpdated = db.update("gear_drop", values, "_id=?", selectionArgs);
                break;
            case CACHEDMAP:
                rowsUpdated = db.update("cached_map", values, "_id=?", selectionArgs);
                break;
            default:
                break;
        }
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int result = 0;
        ArrayList<Uri> insertedUris = new ArrayList<>();

        switch (URI_MATCHER.match(uri)) {
            case USER:
                try {
                    db.beginTransaction();
                    for (ContentValues value : values) {

                        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint
                        // replaces the stored one instead of failing. An insert that still fails
                        // returns -1 and is not counted, though its URI is still added to the
                        // list.
                        long rowId = db.insertWithOnConflict("user", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (rowId > 0) {
                            result++;
                        }
                        Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                        // User notification URIs carry sync=false, for example
                        // .../user/15?sync=false, while the map_boundary URIs below are sent
                        // without a sync parameter.
                        insertedUris.add(formatUri(insertUri, false));
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The batch was rolled back, so no rows were inserted.
                    result = 0;
                    insertedUris.clear();
                } finally {
                    db.endTransaction();
                }
                break;
            case MAP_BOUNDARY:
                try {
                    db.beginTransaction();
                    for (ContentValues value : values) {

                        long rowId = db.insertWithOnConflict("map_boundary", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (rowId > 0) {
                            result++;
                        }
                        Uri insertUri = ContentUris.withAppendedId(uri, rowId);
                        insertedUris.add(insertUri);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // The batch was rolled back, so no rows were inserted.
                    result = 0;
                    insertedUris.clear();
                } finally {
                    db.endTransaction();
                }
                break;

        }
        // Notifications go out only after endTransaction, so observers that query in response see
        // the committed rows. After a failed batch the list is empty and nothing is sent.
        for (Uri insertedUri : insertedUris) {
            getContext().getContentResolver().notifyChange(insertedUri, null);
        }
        return result;
    }

    public static Uri formatUri(Uri uri, boolean sync) {
        return uri.buildUpon()
                .appendQueryParameter("sync", sync ? "true" : "false")
                .build();
    }

    /**
     * Reads every remaining row into a ServerObject and then closes the cursor, so the caller must
     * not use the cursor after this returns.
     */
    private ArrayList<ServerObject> serverObjectsCursorToList(Cursor cursor) {
        ArrayList<ServerObject> serverObjects = new ArrayList<>();
        while (cursor.moveToNext()) {
            serverObjects.add(ServerObject.fromCursor(cursor));
        }
        cursor.close();
        return serverObjects;
    }

    /**
     * Maps a match code to the table that update's deleted-row check reads. Codes not listed here
     * return null, and for them the check is skipped.
     */
    private String getTableName(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case LOG_ENTRY_LIKE:
                return "logEntryLike";
            case COMMENT:
                return "comment";
            case MAP_BOUNDARY:
                return "map_boundary";
            case IMAGE:
                return "photos";
            case MARKER:
                return "marker";
            case MEASUREMENT:
                return "measurement";
            case TRACK:
                return "tracks";
            case USER_SUBSCRIPTION:
                return "UserSubscription";
            case GEAR_DROP_MARKER:
                return "gear_drop_marker";
            case GEAR_DROP:
                return "gear_drop";
            case CACHEDMAP_ID:
                return "cached_map";
            default:
                return null;
        }
    }

    /**
     * Returns the first row in tableName whose _id equals id and whose action column is deleted,
     * or null if there is none. The table must have both _id and action columns, and == is
     * SQLite's equality operator.
     */
    public ServerObject getDeletedObject(SQLiteDatabase db, String id, String tableName) {
        Cursor cursor = db.query(tableName, null, "_id == ? AND action == ?", new String[]{id, "deleted"}, null, null, null);
        ArrayList<ServerObject> list = serverObjectsCursorToList(cursor);
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Replaces the helper that every later operation uses. Calling it before onCreate also stops
     * onCreate from building a helper of its own.
     */
    public void setDatabaseHelper(BasemapDatabaseHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

}
