/*
 * Defines the content URIs, MIME types, table names and column-name strings that the content
 * provider and its callers share under the authority com.mobile.basemap. Every URI starts from the
 * root CONTENT_URI, and each nested object adds one path segment for its table. Per-row helpers
 * then add an action segment (deleted, updated or inserted) followed by a numeric id. Each nested
 * object is a Kotlin singleton, so its vals are computed once, on first access and in declaration
 * order, and each derived URI depends on the vals declared above it. Column constants are plain
 * strings, so they must match the database schema and every projection or selection built from
 * them.
 */
package com.mobile.basemap.DataSynchronization

import android.content.ContentUris
import android.net.Uri

object BaseMapContract {
    /**
     * The authority for the content provider
     */
    const val AUTHORITY = "com.mobile.basemap"
    /**
     * A content:// style uri to the authority for the content provider
     */
    val CONTENT_URI = Uri.parse("content://" + AUTHORITY)

    /**
     * Column names shared by rows that carry server sync data. _ID and _COUNT are the same strings
     * as Android's BaseColumns, which cursor adapters look up for the row id. The other names are
     * the same text as CachedMap's columns of the same name, so a change here must also be made
     * there.
     */
    object ServerContract {

        const val _ID = "_id"
        const val _COUNT = "_count"
        const val COLUMN_REMOTE_ID = "remote_id"
        const val COLUMN_CREATE_DATE = "column_create_date"
        const val COLUMN_UPDATE_DATE = "column_update_date"
        const val COLUMN_ACTION = "action"
        const val COLUMN_ACTIVITY_ID = "activity_id"
        const val COLUMN_DIRTY = "dirty"
    }

    object Maps {
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "maps");
        /**
         * The MIME type of [CONTENT_URI] providing a directory of maps.
         */
        const val CONTENT_TYPE = "vnd.android.cursor.dir/com.mobile.basemap.maps"
    }

    object States {
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "states");
    }

    object CachedMap {
        const val TABLE_NAME = "cached_map"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);

        const val COLUMN_NAME_NAME = "name"
        const val COLUMN_NAME_DATA = "data"
        const val COLUMN_BASE_MAP_ID = "base_map_id"
        const val COLUMN_DIRTY = "dirty"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_REMOTE_ID = "remote_id"
        const val COLUMN_ACTION = "action"
        const val COLUMN_CREATE_DATE = "column_create_date"
        const val COLUMN_UPDATE_DATE = "column_update_date"
        /**
         * The value keeps a capital I, so code that matches column names as exact text must use
         * this constant rather than retype the name.
         */
        const val COLUMN_NAME_LAYER_ID = "layer_Id"

        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.CachedMap.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }

        /**
         * Same shape as getDeleteUri with the updated segment: "42" gives
         * .../cached_map/updated/42, and it fails the same way on text that is not a number.
         */
        fun getUpdateUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.CachedMap.CONTENT_URI, "updated"), java.lang.Long.valueOf(id))
        }

        /**
         * Same shape with the inserted segment: "42" gives .../cached_map/inserted/42.
         */
        fun getInsertUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.CachedMap.CONTENT_URI, "inserted"), java.lang.Long.valueOf(id))
        }
    }

    object Layers {
        /**
         * The table is named layer but the URI segment below is layers, so code that maps URIs to
         * tables cannot derive one name from the other for this object.
         */
        const val TABLE_NAME = "layer"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "layers");
        const val COLUMN_NAME_DATA = "data"
    }
    object Notification {
        const val TABLE_NAME = "notification"
        /**
         * Here the segment and the table name are the same text, notification.
         */
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "notification");
        const val COLUMN_MESSAGE_TYPE_ID : String = "message_type_id"
        const val COLUMN_MESSAGE : String = "message"
        const val COLUMN_SENT_TIME : String = "sent_time"
        const val COLUMN_DATA : String = "data"
        const val COLUMN_ACTIVITY_LOG_ID: String = "activity_log_id"
        const val COLUMN_USER_PROFILE_IMAGE_URL: String = "user_profile_image_url"
        const val COLUMN_FROM_USER_ID : String = "from_user_id"
        const val COLUMN_ACTIVITY_LOG_CURSOR: String = "activity_log_cursor"
    }

    object MapBoundary {
        const val TABLE_NAME = "map_boundary"
        const val COLUMN_NAME_NAME = "name"
        const val COLUMN_NAME_DATA = "data"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "map_boundary");
        /**
         * This reads MapBoundary.CONTENT_URI, so it must stay declared after that val. Object
         * properties initialize top to bottom, and an earlier position would read the base URI
         * before it is set. Unlike CachedMap's helpers, these are fixed collection URIs with no id
         * appended.
         */
        val CONTENT_URI_DELETED = Uri.withAppendedPath(BaseMapContract.MapBoundary.CONTENT_URI, "deleted");
        val CONTENT_URI_UPDATE = Uri.withAppendedPath(BaseMapContract.MapBoundary.CONTENT_URI, "updated");
        const val CONTENT_TYPE = "vnd.android.cursor.dir/com.mobile.basemap.map_boundary"
    }

    object Marker {
        const val TABLE_NAME = "marker"
        const val COLUMN_NAME_NAME = "name"
        const val COLUMN_NAME_DATA = "data"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_IMAGE = "image"
        /**
         * This column name is camelCase while its neighbours are snake_case, so use the constant
         * rather than guessing the spelling.
         */
        const val COLUMN_MARKER_TYPE_ID = "markerTypeId"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "marker");
        private val IMAGE_CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "image_marker");
        /**
         * The MIME type of [CONTENT_URI] providing a directory of markers.
         */
        const val CONTENT_TYPE = "vnd.android.cursor.dir/com.mobile.basemap.marker"
        val CONTENT_URI_DELETED = Uri.withAppendedPath(BaseMapContract.Marker.CONTENT_URI, "deleted");
        val CONTENT_URI_UPDATE = Uri.withAppendedPath(BaseMapContract.Marker.CONTENT_URI, "updated");
        val IMAGE_CONTENT_URI_UPDATE = Uri.withAppendedPath(IMAGE_CONTENT_URI, "updated");

        const val URI_ACTION_LOADED = "loaded"
        val CONTENT_URI_LOADED = Uri.withAppendedPath(BaseMapContract.Marker.CONTENT_URI, BaseMapContract.Marker.URI_ACTION_LOADED);
    }

    object GearDropMarker {
        const val TABLE_NAME = "gear_drop_marker"
        const val COLUMN_NAME_NAME = "name"
        const val COLUMN_NAME_DATA = "data"
        const val COLUMN_NAME_GEAR_DROP_ID = "gear_drop_id"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "gear_drop_marker");
        /**
         * The MIME type of [CONTENT_URI] providing a directory of gear drop markers.
         */
        const val CONTENT_TYPE = "vnd.android.cursor.dir/com.mobile.basemap.gear_drop_marker"
        val CONTENT_URI_DELETED = Uri.withAppendedPath(BaseMapContract.GearDropMarker.CONTENT_URI, "deleted");
        val CONTENT_URI_UPDATE = Uri.withAppendedPath(BaseMapContract.GearDropMarker.CONTENT_URI, "updated");

        fun getUri(id: Long): Uri {
            return ContentUris.withAppendedId(BaseMapContract.GearDropMarker.CONTENT_URI, id)
        }
        /**
         * The same text as Marker.URI_ACTION_LOADED, but no loaded URI is built from it in this
         * object.
         */
        const val URI_ACTION_LOADED = "loaded"
    }

    object GearDrop {
        const val TABLE_NAME = "gear_drop"
        const val COLUMN_NAME_DATA = "data"
        const val COLUMN_MAX_MARKERS = "max_markers"
        const val COLUMN_TOTAL_MARKERS = "total_markers"
        const val COLUMN_START_DATE = "start_date"
        const val COLUMN_END_DATE = "end_date"
        const val COLUMN_MARKER_ICON_URL = "icon_url"
        const val COLUMN_GEAR_DROP_HINTS = "hints"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "gear_drop");
        val CONTENT_URI_DELETED = Uri.withAppendedPath(BaseMapContract.GearDrop.CONTENT_URI, "deleted");

        fun getUri(id: Long): Uri {
            return ContentUris.withAppendedId(BaseMapContract.GearDrop.CONTENT_URI, id)
        }
        const val URI_ACTION_LOADED = "loaded"
    }

    object MarkerType {
        const val TABLE_NAME = "marker_type"
        const val COLUMN_NAME_NAME = "name"
        const val COLUMN_NAME_DATA = "data"
        /**
         * remote_id and activity_id are the same strings as ServerContract's columns, so sync code
         * that uses those constants addresses these columns too.
         */
        const val COLUMN_REMOTE_ID = "remote_id"
        const val COLUMN_ACTIVITY_ID = "activity_id"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "marker_type");
        val CONTENT_URI_DELETED = Uri.withAppendedPath(BaseMapContract.MarkerType.CONTENT_URI, "deleted");

        fun getUri(id: Long): Uri {
            return ContentUris.withAppendedId(BaseMapContract.MarkerType.CONTENT_URI, id)
        }
        const val URI_ACTION_LOADED = "loaded"
    }

    object MarkerGroup {
        const val TABLE_NAME = "marker_group"
        const val COLUMN_NAME_NAME = "name"
        const val COLUMN_NAME_DATA = "data"
        const val COLUMN_REMOTE_ID = "remote_id"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "marker_group");

        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.MarkerGroup.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }

        fun getUpdateUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.MarkerGroup.CONTENT_URI, "updated"), java.lang.Long.valueOf(id))
        }

        fun getInsertUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.MarkerGroup.CONTENT_URI, "inserted"), java.lang.Long.valueOf(id))
        }

    }

    object UserSetting {
        const val TABLE_NAME = "user_setting"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "user_setting");
        /**
         * The string value, not the constant's name, is the real column name. Editing the text
         * renames the column for every query that uses this constant, so it must be kept in step
         * with the schema.
         */
        const val COLUMN_SETTING_ID = "collum_setting_id"
        const val COLUMN_VALUE = "column_value"
    }

    object ImageModel {
        const val TABLE_NAME = "photos"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_NAME = "name"
        const val COLUMN_DATA = "data"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"

        /**
         * The delete, update and insert helpers below follow CachedMap's pattern under the photos
         * path; for example, "5" gives .../photos/deleted/5.
         */
        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.ImageModel.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }

        fun getUpdateUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.ImageModel.CONTENT_URI, "updated"), java.lang.Long.valueOf(id))
        }

        fun getInsertUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.ImageModel.CONTENT_URI, "inserted"), java.lang.Long.valueOf(id))
        }
    }

    object UserSubscription {
        const val TABLE_NAME = "UserSubscription"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_DATA = "data"
        /**
         * Private and reachable only through getUpdateUri. It is declared after CONTENT_URI
         * because it is built from it during initialization.
         */
        private val CONTENT_URI_UPDATE = Uri.withAppendedPath(BaseMapContract.UserSubscription.CONTENT_URI, "updated");
        /**
         * This is only the collection form; this object offers no per-id insert helper.
         */
        val CONTENT_URI_INSERTED = Uri.withAppendedPath(BaseMapContract.UserSubscription.CONTENT_URI, "inserted");
        val CONTENT_URI_DELETED = Uri.withAppendedPath(BaseMapContract.UserSubscription.CONTENT_URI, "deleted");

        fun getDeleteUri(id: String): Uri {
            // Reuses CONTENT_URI_DELETED, so the collection and per-row delete URIs share one
            // prefix: "5" gives .../UserSubscription/deleted/5.
            return ContentUris.withAppendedId(BaseMapContract.UserSubscription.CONTENT_URI_DELETED, java.lang.Long.valueOf(id))
        }

        fun getUpdateUri(id: String): Uri {
            return ContentUris.withAppendedId(BaseMapContract.UserSubscription.CONTENT_URI_UPDATE, java.lang.Long.valueOf(id))
        }
    }

    object Measurement {
        const val TABLE_NAME = "measurement"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_NAME = "name"
        const val COLUMN_DATA = "data"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        /**
         * The three action URIs here are fixed collection forms with no id, each built from
         * CONTENT_URI above and therefore declared after it.
         */
        val CONTENT_URI_UPDATE = Uri.withAppendedPath(BaseMapContract.Measurement.CONTENT_URI, "updated");
        val CONTENT_URI_INSERTED = Uri.withAppendedPath(BaseMapContract.Measurement.CONTENT_URI, "inserted");
        val CONTENT_URI_DELETED = Uri.withAppendedPath(BaseMapContract.Measurement.CONTENT_URI, "deleted");
    }

    object Track {
        const val TABLE_NAME = "tracks"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_NAME = "name"
        const val COLUMN_TRIP_TIME = "trip_time"
        const val COLUMN_ELAPSED_TIME = "elapsed_time"
        const val COLUMN_DATA = "data"
        const val COLUMN_IN_PROGRESS = "in_progress"
        const val COLUMN_END_TIME = "end_time"
        const val COLUMN_START_TIME = "start_time"
        const val COLUMN_REAL_TRIP_TIME = "real_trip_time"
        const val COLUMN_TOP_SPEED = "top_speed"
        const val COLUMN_AVERAGE_SPEED = "average_speed"
        /**
         * Track's latitude and longitude columns are named column_latitude and column_longitude,
         * unlike the plain latitude and longitude used by the other objects, so those constants
         * are not interchangeable.
         */
        const val COLUMN_LATITUDE = "column_latitude"
        const val COLUMN_LONGITUDE = "column_longitude"
        const val COLUMN_MAX_ALTITUDE = "column_max_altitude"
        const val COLUMN_MIN_ALTITUDE = "column_min_altitude"
        const val COLUMN_ELEVATION_GAIN = "column_elevation_gain"
        const val COLUMN_IMAGE_URL = "column_image_url"
        const val COLUMN_COORD_TIMES = "coord_times"
        const val COLUMN_ELEVATIONS = "elevations"
        const val COLUMN_DISTANCE = "distance"
        const val COLUMN_NOTES = "notes"
        const val COLUMN_SCREEN_SHOT_NAME = "screen_shot_name"
        const val COLUMN_EX_DATA = "ex_data"
        const val COLUMN_ELEVATION = "elevation"
        const val COLUMN_RISE = "rise"

        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.Track.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }

        fun getUpdateUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.Track.CONTENT_URI, "updated"), java.lang.Long.valueOf(id))
        }

        fun getInsertUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.Track.CONTENT_URI, "inserted"), java.lang.Long.valueOf(id))
        }
    }

    object Segment {
        const val TABLE_NAME = "segment"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_DATA = "data"
        const val COLUMN_TRACK_ID = "track_id"

        /**
         * The same helper pattern under the segment path: "2" gives .../segment/deleted/2, and
         * text that is not a number throws before the URI is built.
         */
        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.Segment.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }

        fun getUpdateUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.Segment.CONTENT_URI, "updated"), java.lang.Long.valueOf(id))
        }

        fun getInsertUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.Segment.CONTENT_URI, "inserted"), java.lang.Long.valueOf(id))
        }
    }

    object LayerNode {
        const val TABLE_NAME = "layerNode"
        /**
         * The camelCase table name layerNode is used unchanged as the path segment.
         */
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
    }

    object User {
        const val TABLE_NAME = "user"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_DATA = "data"
    }

    object FriendRequest {
        const val TABLE_NAME = "friend_request"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_STATUS = "status"
        const val COLUMN_FRIEND_ID = "friendId"
        const val COLUMN_DATA = "data"
    }

    object LogEntry {
        const val TABLE_NAME = "logEntry"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_ACTIVITY_ID = "activityId"
        const val COLUMN_VISIBILITY_ID = "visibilityId"
        const val COLUMN_OBJECT_TYPE_ID = "objectTypeId"
        /**
         * objectTypeId, objectId and localObjectId are the same strings in LogEntry, LogEntryLike
         * and Comment. A selection built with one object's constant therefore names the matching
         * column in all three tables.
         */
        const val COLUMN_OBJECT_ID = "objectId"
        const val COLUMN_LOCAL_OBJECT_ID = "localObjectId"
        const val COLUMN_DISPLAY_DATE = "displayDate"
        const val COLUMN_DATA = "data"
        const val COLUMN_PHOTO_OBJECT_ID = "objectPhotoId"
        const val COLUMN_PHOTO_LOCAL_OBJECT_ID = "localPhotoObjectId"

        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.LogEntry.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }
    }

    object LogEntryLike {
        const val TABLE_NAME = "logEntryLike"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_OBJECT_TYPE_ID = "objectTypeId"
        const val COLUMN_OBJECT_ID = "objectId"
        const val COLUMN_DATA = "data"
        const val COLUMN_LOCAL_OBJECT_ID = "localObjectId"

        /**
         * Delete-only, like LogEntry: "4" gives .../logEntryLike/deleted/4.
         */
        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.LogEntryLike.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }
    }

    object Comment {
        const val TABLE_NAME = "comment"
        val CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);
        const val COLUMN_OBJECT_TYPE_ID = "objectTypeId"
        const val COLUMN_OBJECT_ID = "objectId"
        const val COLUMN_COMMENT = "comment"
        const val COLUMN_DATA = "data"
        const val COLUMN_LOCAL_OBJECT_ID = "localObjectId"

        /**
         * Delete-only as well: "4" gives .../comment/deleted/4, and a non-numeric id throws
         * NumberFormatException.
         */
        fun getDeleteUri(id: String): Uri {
            return ContentUris.withAppendedId(Uri.withAppendedPath(BaseMapContract.Comment.CONTENT_URI, "deleted"), java.lang.Long.valueOf(id))
        }
    }
}
