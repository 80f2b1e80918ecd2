/*
 * Stores map tiles in an MBTiles SQLite file, spread over a map table for zoom, column and row, an
 * images table for tile bytes, and a cache table that links cache ids to tile ids. Writers insert
 * rows keyed by tile id and can group many inserts with beginTransaction/endTransaction.
 * deleteCache first removes one cache's links and then removes image and map rows that no cache
 * still references. close() rewrites the metadata name/value rows from the stored tiles and the
 * caller's map position before closing the helper. No schema is created or upgraded here, so the
 * file must already hold these tables.
 */
package com.mobile.basemap.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion

/**
 * Utility class to handle MBTiles database
 */
class MBTileHelper(
    context: Context,
    databaseName: String,
    val layerId: String
) : SQLiteOpenHelper(
    context,
    databaseName,
    null,
    Scripts.VERSION
) {

    /**
     * Runs the metadata updates in order and then closes. Min and max zoom are computed from every
     * row in the map table, so an empty map table writes NULL. Each UPDATE changes only a metadata
     * row that already exists with that name and never inserts one. The json value always gets
     * minzoom 11 and maxzoom 22: with vectorLayerId "roads" it becomes
     * {"vector_layers":[{"id":"roads","minzoom":11,"maxzoom":22 }]}.
     */
    fun close(center: LatLng, visibleRegion: VisibleRegion, vectorLayerId: String) {
        with(writableDatabase) {
            // Sets the 'maskLevel' row to the fixed value 16.
            execSQL(Scripts.UPDATE_MIN_ZOOM_MASK_LEVEL)
            execSQL(Scripts.UPDATE_MIN_ZOOM_LEVEL)
            execSQL(Scripts.UPDATE_MAX_ZOOM_LEVEL)
            // Sets 'id' and 'name' to 'openmaptiles' followed by the tile-id prefix that comes
            // before the first '/'.
            execSQL(Scripts.UPDATE_ID_NAME)
            execSQL(Scripts.UPDATE_JSON, arrayOf(vectorLayerId, "11", "22"))
            // Stored as "longitude,latitude,15". For example, center (45.5, -73.6) gives
            // "-73.6,45.5,15".
            execSQL(
                Scripts.UPDATE_CENTER,
                arrayOf(center.longitude.toString(), center.latitude.toString(), "15")
            )

            // The bounds always cover the whole world, whatever visibleRegion holds.
            execSQL(
                Scripts.UPDATE_BOUNDS,
                arrayOf("-180.0", "-90.0", "180.0", "90.0")
            )
        }

        // Closes the database only after every metadata UPDATE above has run.
        super.close()
    }

    /**
     * Left empty because the tables must already exist. A file with user_version 0 still passes
     * through here, and SQLiteOpenHelper then stamps it with VERSION.
     */
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun beginTransaction() {
        writableDatabase.beginTransaction()
    }

    /**
     * Commits everything since beginTransaction only when success is true, and otherwise rolls it
     * back. Each call must match exactly one earlier beginTransaction.
     */
    fun endTransaction(success: Boolean) {
        if (success)
            writableDatabase.setTransactionSuccessful()
        writableDatabase.endTransaction()
    }

    /**
     * True when a query on "tiles" runs without SQLiteException. No rows are read, so an existing
     * but empty tiles table still counts as valid.
     */
    val isValidMBTiles: Boolean
        get() {
            var isValid = false
            val db = readableDatabase
            try {
                val cursor = db.rawQuery(Scripts.VALIDATE_DATABASE, null)
                cursor.close()
                isValid = true
            } catch (e: SQLiteException) {
                e.printStackTrace()
            }
            return isValid
        }

    /**
     * Uses replace, an insert-or-replace, so a row that clashes on a unique key is overwritten
     * rather than duplicated. The result compares the returned row id with -1.
     */
    fun insertImageRecord(data: ByteArray, tileId: String): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(ImageRecord.COLUMN_TILE_DATA, data)
        values.put(ImageRecord.COLUMN_TILE_ID, tileId)
        return db.replace(ImageRecord.TABLE_NAME, null, values) != -1L
    }

    /**
     * Maps one zoom/column/row position to a tile id. Several positions may share one tile id, and
     * DELETE_MAP groups them that way.
     */
    fun insertMapRecord(zoomLevel: Int, tileColumn: Int, tileRow: Int, tileId: String): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(MapRecord.COLUMN_ZOOM_LEVEL, zoomLevel)
        values.put(MapRecord.COLUMN_TILE_COLUMN, tileColumn)
        values.put(MapRecord.COLUMN_TILE_ROW, tileRow)
        values.put(MapRecord.COLUMN_TILE_ID, tileId)
        return db.replace(MapRecord.TABLE_NAME, null, values) != -1L
    }

    /**
     * A plain insert, not a replace. Each row is one reference from a cache to a tile, and the
     * delete scripts count these references.
     */
    fun insertCacheRecord(tileId: String, cacheId: String): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(CacheRecord.COLUMN_TILE_ID, tileId)
        values.put(CacheRecord.COLUMN_CACHE_ID, cacheId)
        val id = db.insert(CacheRecord.TABLE_NAME, null, values)
        return id != -1L
    }

    /**
     * The order matters: the cache links go first so that the reference counts drop before the
     * orphan deletes run. Those deletes scan every tile, not only the tiles of cacheId. For
     * example, if tile t1 is linked to caches A and B, deleting A keeps t1; deleting B afterwards
     * removes its image and map rows.
     */
    fun deleteCache(cacheId: String) {
        with(writableDatabase) {
            execSQL(Scripts.DELETE_CACHE, arrayOf(cacheId))
            execSQL(Scripts.DELETE_IMAGES)
            execSQL(Scripts.DELETE_MAP)
        }
    }

    /**
     * SQL text built from the record constants. VERSION is the schema version handed to
     * SQLiteOpenHelper.
     */
    object Scripts {
        const val VERSION = 1
        const val VALIDATE_DATABASE = "SELECT * FROM tiles;"
        const val UPDATE_MIN_ZOOM_MASK_LEVEL =
            "UPDATE ${MetadataRecord.TABLE_NAME} SET ${MetadataRecord.COLUMN_VALUE} = 16 WHERE ${MetadataRecord.COLUMN_NAME} = 'maskLevel';"

        const val UPDATE_MIN_ZOOM_LEVEL =
            "UPDATE ${MetadataRecord.TABLE_NAME} SET ${MetadataRecord.COLUMN_VALUE} = " +
                    "(select MIN(${MapRecord.TABLE_NAME}.${MapRecord.COLUMN_ZOOM_LEVEL}) " +
                    "FROM ${MapRecord.TABLE_NAME})" +
                    " WHERE ${MetadataRecord.COLUMN_NAME} = 'minzoom';"

        const val UPDATE_MAX_ZOOM_LEVEL =
            "UPDATE ${MetadataRecord.TABLE_NAME} SET ${MetadataRecord.COLUMN_VALUE} = " +
                    "(select MAX(${MapRecord.TABLE_NAME}.${MapRecord.COLUMN_ZOOM_LEVEL}) " +
                    "FROM ${MapRecord.TABLE_NAME})" +
                    " WHERE ${MetadataRecord.COLUMN_NAME} = 'maxzoom';"

        const val UPDATE_ID_NAME =
            "UPDATE ${MetadataRecord.TABLE_NAME} SET ${MetadataRecord.COLUMN_VALUE} = 'openmaptiles' " +
                    " || (SELECT DISTINCT(substr(${MapRecord.COLUMN_TILE_ID}, 0, instr(${MapRecord.COLUMN_TILE_ID}, '/')))" +
                    " FROM ${MapRecord.TABLE_NAME}) " +
                    "WHERE ${MetadataRecord.COLUMN_NAME} IN ('id', 'name');"

        const val UPDATE_JSON =
            "UPDATE ${MetadataRecord.TABLE_NAME} SET ${MetadataRecord.COLUMN_VALUE} = '{\"vector_layers\":[" +
                    "{\"id\":\"' || ? || '\",\"minzoom\":' || ? || ',\"maxzoom\":' || ? || ' }" +
                    "]}' WHERE ${MetadataRecord.COLUMN_NAME} = 'json';"

        const val UPDATE_CENTER =
            "UPDATE ${MetadataRecord.TABLE_NAME} SET ${MetadataRecord.COLUMN_VALUE} = ? || ',' || ? || ',' || ? " +
                    "WHERE ${MetadataRecord.COLUMN_NAME} = 'center';"

        const val UPDATE_BOUNDS =
            "UPDATE ${MetadataRecord.TABLE_NAME} SET ${MetadataRecord.COLUMN_VALUE} = ? || ',' || ? || ',' || ? || ',' || ? " +
                    "WHERE ${MetadataRecord.COLUMN_NAME} = 'bounds';"

        /**
         * The LEFT JOIN keeps map rows that have no cache link, and count(cache_id) counts only
         * matched links, so an unlinked tile id gets 0. For each such tile id, every map row that
         * holds it is deleted.
         */
        const val DELETE_MAP =
            "DELETE FROM ${MapRecord.TABLE_NAME}\n" +
                    "                        WHERE ${MapRecord.COLUMN_TILE_ID} IN (\n" +
                    "                          SELECT map_tile_id FROM\n" +
                    "                          (SELECT ${MapRecord.TABLE_NAME}.${MapRecord.COLUMN_TILE_ID} map_tile_id,count(${CacheRecord.TABLE_NAME}.${CacheRecord.COLUMN_CACHE_ID}) references_count\n" +
                    "                          FROM ${MapRecord.TABLE_NAME}\n" +
                    "                          LEFT JOIN ${CacheRecord.TABLE_NAME} ON ${CacheRecord.TABLE_NAME}.${CacheRecord.COLUMN_TILE_ID} = ${MapRecord.TABLE_NAME}.${MapRecord.COLUMN_TILE_ID}\n" +
                    "                          GROUP BY ${MapRecord.TABLE_NAME}.${MapRecord.COLUMN_TILE_ID})\n" +
                    "                          WHERE references_count = 0\n" +
                    "                        );"

        /**
         * Same reference-count logic as DELETE_MAP, applied to the images table through its
         * tile_id.
         */
        const val DELETE_IMAGES =
            "DELETE FROM ${ImageRecord.TABLE_NAME}\n" +
                    "                        WHERE ROWID IN (\n" +
                    "                          SELECT image_row_id FROM\n" +
                    "                          (SELECT ${ImageRecord.TABLE_NAME}.ROWID image_row_id,count(${CacheRecord.TABLE_NAME}.${CacheRecord.COLUMN_CACHE_ID}) references_count\n" +
                    "                          FROM ${ImageRecord.TABLE_NAME}\n" +
                    "                          LEFT JOIN ${CacheRecord.TABLE_NAME} ON ${CacheRecord.TABLE_NAME}.${CacheRecord.COLUMN_TILE_ID} = ${ImageRecord.TABLE_NAME}.${ImageRecord.COLUMN_TILE_ID}\n" +
                    "                          GROUP BY ${ImageRecord.TABLE_NAME}.${ImageRecord.COLUMN_TILE_ID})\n" +
                    "                          WHERE references_count = 0\n" +
                    "                        );"

        /**
         * Removes every link row for one cache id, bound as the single parameter.
         */
        const val DELETE_CACHE =
            "DELETE FROM ${CacheRecord.TABLE_NAME} where ${CacheRecord.COLUMN_CACHE_ID} = ?;"
    }

    /**
     * Join table; one row means the cache named by cache_id uses the tile named by tile_id.
     */
    object CacheRecord {
        const val TABLE_NAME = "cache"
        const val COLUMN_TILE_ID = "tile_id"
        const val COLUMN_CACHE_ID = "cache_id"
    }

    /**
     * Key/value table that close() rewrites, looked up by name.
     */
    object MetadataRecord {
        const val TABLE_NAME = "metadata"
        const val COLUMN_NAME = "name"
        const val COLUMN_VALUE = "value"
    }

    /**
     * Tile positions: zoom level, column and row, each pointing at a tile id.
     */
    object MapRecord {
        const val TABLE_NAME = "map"
        const val COLUMN_ZOOM_LEVEL = "zoom_level"
        const val COLUMN_TILE_COLUMN = "tile_column"
        const val COLUMN_TILE_ROW = "tile_row"
        const val COLUMN_TILE_ID = "tile_id"
        const val COLUMN_GRID_ID = "grid_id"
    }

    /**
     * Tile image bytes stored once per tile id.
     */
    object ImageRecord {
        const val TABLE_NAME = "images"
        const val COLUMN_TILE_ID = "tile_id"
        const val COLUMN_TILE_DATA = "tile_data"
    }
}
