/*
 * Names the content-provider authority, URIs, MIME types and column names for the app's tables, so
 * provider, database and model code agree on the same strings. Each nested class covers one table
 * or path under the base URI. CachedMap and ImageModel add helpers that build ".../deleted/<id>",
 * ".../updated/<id>" and ".../inserted/<id>" URIs, while MapBoundary gives those paths as
 * constants with no id. The sync columns dirty, action, remote_id and the two date columns recur
 * across classes with identical string values.
 */
package com.mobile.basemap.libs.datamodel.contracts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class BaseMapContract {
    public static final String AUTHORITY = "com.mobile.basemap";

    public static final Uri CONTENT_URI = Uri.parse("content://" + "com.mobile.basemap");

    /**
     * All members are static, so instances carry no state.
     */
    public BaseMapContract() {}

    public static final class Maps implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI,"maps");
        /**
         * Gives "vnd.android.cursor.dir/com.mobile.basemap.maps", the MIME type for a list of map
         * rows.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.mobile.basemap.maps";

    }

    public static final class States implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI,"states");
    }
    public static final class Layers implements BaseColumns{
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "layers");
    }


    /**
     * Column names for the sync fields of server-synced rows; BaseColumns adds _ID, which
     * ServerObject reads as the local id.
     */
    public static class ServerContract implements BaseColumns {
        public static final String COLUMN_DIRTY = "dirty";
        public static final String COLUMN_ACTION = "action";
        public static final String COLUMN_REMOTE_ID = "remote_id";
        public static final String COLUMN_UPDATE_DATE = "column_update_date";
        public static final String COLUMN_CREATE_DATE = "column_create_date";
    }

    public static class CachedMap implements BaseColumns {

        public static final String TABLE_NAME = "cached_map";
        public static final String COLUMN_REMOTE_ID = "remote_id";

        public static final String COLUMN_BASE_MAP_ID = "base_map_id";
        public static final String COLUMN_NAME_LAYER_ID = "layer_Id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_ACTION = "action";

        public static final String COLUMN_DIRTY = "dirty";
        public static final String COLUMN_UPDATE_DATE = "column_update_date";
        public static final String COLUMN_CREATE_DATE = "column_create_date";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);

        public static Uri getDeleteUri(String id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, "deleted"), Long.valueOf(id));
        }

        /**
         * Same pattern with the "updated" path segment.
         */
        public static Uri getUpdateUri(String id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, "updated"), Long.valueOf(id));
        }

        /**
         * Same pattern with the "inserted" path segment.
         */
        public static Uri getInsertUri(String id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, "inserted"), Long.valueOf(id));
        }


    }

    /**
     * Inherits the two date columns from ServerContract and redeclares action, remote_id and dirty
     * with the same values, hiding the inherited constants.
     */
    public static class MapBoundary extends ServerContract implements BaseColumns {
        public static final String TABLE_NAME = "map_boundary";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_ACTION = "action";
        public static final String COLUMN_REMOTE_ID = "remote_id";
        public static final String COLUMN_ACTIVITY_ID = "activity_id";
        public static final String COLUMN_DIRTY = "dirty";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, TABLE_NAME);

        /**
         * These three URIs carry no id, unlike the CachedMap and ImageModel helpers.
         */
        public static final Uri CONTENT_URI_DELETED = Uri.withAppendedPath(CONTENT_URI, "deleted");
        public static final Uri CONTENT_URI_INSERTED = Uri.withAppendedPath(CONTENT_URI, "inserted");
        public static final Uri CONTENT_URI_UPDATE = Uri.withAppendedPath(CONTENT_URI, "updated");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of map boundaries.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.mobile.basemap.map_boundary";
    }

    /**
     * Columns and URIs for the photos table.
     */
    public static class ImageModel implements BaseColumns {
        public static final String TABLE_NAME = "photos";
        public static final String COLUMN_REMOTE_ID = "remote_id";
        public static final String COLUMN_ACTION = "action";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_DIRTY = "dirty";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BaseMapContract.CONTENT_URI, "photos");

        public static Uri getDeleteUri(String id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, "deleted"), Long.valueOf(id));
        }

        public static Uri getUpdateUri(String id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, "updated"), Long.valueOf(id));
        }

        /**
         * Same pattern with the "inserted" path segment.
         */
        public static Uri getInsertUri(String id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, "inserted"), Long.valueOf(id));
        }
    }
}
