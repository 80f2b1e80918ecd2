/*
 * Creates and migrates the SQLite schema for the app's local store. The constructor passes the
 * file name and version to SQLiteOpenHelper. The helper then calls onCreate for a new database, or
 * onUpgrade or onDowngrade when the stored version differs. Every CREATE statement uses IF NOT
 * EXISTS, so onUpgrade applies its version-gated ALTER and DROP steps first and then calls
 * onCreate to add any table that is still missing. The version 6 step and
 * saveMarkerGroupTableCreationTime both write to the app's shared preferences through the stored
 * Context.
 */
package com.mobile.basemap.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mobile.basemap.common.SessionManager;

import java.util.Date;

/**
 * This manages the database for Basemap
 * by implementing the sqlite create table command
 * and the sqlite upgrade command.
 */
public class BasemapDatabaseHelper extends SQLiteOpenHelper {	
	
	/**
	 * Set once in the constructor and used only to reach shared preferences during create and
	 * upgrade.
	 */
	private Context context;
	
	// If you change the database schema, you must increment the database version.
	public static final int DATABASE_VERSION = 22;
	public static final String DATABASE_NAME = "basemap.db";

	/**
	 * Joins each friend request to the user whose remote_id matches friendId. friendId is TEXT and
	 * user.remote_id is INTEGER, so SQLite applies numeric affinity to the text side when
	 * comparing.
	 */
	public static final String SQL_ALL_FRIENDS = "select * from friend_request as fr " +
			" INNER JOIN user as u " +
			" ON u.remote_id =  fr.friendId";
	
	/**
	 * The two date columns also exist on older installs through the version 22 ALTER steps, so a
	 * change here needs a matching ALTER in onUpgrade.
	 */
	private static final String SQL_CREATE_MAP_CACHE =
			"CREATE TABLE IF NOT EXISTS cached_map (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"layer_Id INTEGER," +
					"base_map_id INTEGER," +
					"dirty INTEGER," +
					"remote_id TEXT," +
					"action TEXT," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"name TEXT)";
	
	/**
	 * Older databases get latitude and longitude from the version 20 step, not from this
	 * statement, because IF NOT EXISTS leaves an existing table unchanged.
	 */
	private static final String SQL_CREATE_MAP_BOUNDARY =
			"CREATE TABLE IF NOT EXISTS map_boundary (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"remote_id TEXT," +
					"action TEXT," +
					"activity_id INTEGER," +
					"dirty INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"name TEXT," +
					"latitude REAL," +
					"longitude REAL)";
	
	/**
	 * On older installs, latitude and longitude come from the version 20 step and markerTypeId
	 * from the version 21 step.
	 */
	private static final String SQL_CREATE_MARKER = 
			"CREATE TABLE IF NOT EXISTS marker (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"remote_id TEXT," +
					"action TEXT," +
					"dirty INTEGER," +
					"image INTEGER," +
					"activity_id INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"name TEXT," +
					"latitude REAL," +
					"longitude REAL," +
					"markerTypeId INTEGER)";

	/**
	 * remote_id is the primary key, and ON CONFLICT REPLACE means inserting an existing remote_id
	 * replaces the old row instead of failing. _id is an ordinary column here, not the rowid
	 * alias.
	 */
	private static final String SQL_CREATE_MARKER_TYPE = 
			"CREATE TABLE IF NOT EXISTS marker_type (" +
					"_id INTEGER," +
					"data TEXT," +
					"remote_id INTEGER PRIMARY KEY ," +
					"activity_id INTEGER," +
					"action TEXT," +
					"dirty INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"name TEXT, " + 
					"UNIQUE (remote_id) ON CONFLICT REPLACE)"; 
	
	/**
	 * name, latitude and longitude reach older installs through the version 20 step.
	 */
	private static final String SQL_CREATE_PHOTOS = 
			"CREATE TABLE IF NOT EXISTS photos (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"remote_id TEXT," +
					"dirty INTEGER," +
					"activity_id INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"action TEXT," +
					"name TEXT," +
					"latitude REAL," +
					"longitude REAL)";

	/**
	 * Gets the same three columns from the version 20 step as photos.
	 */
	private static final String SQL_CREATE_MEASUREMENT = 
			"CREATE TABLE IF NOT EXISTS measurement (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"remote_id TEXT," +
					"dirty INTEGER," +
					"activity_id INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"action TEXT," +
					"name TEXT," +
					"latitude REAL," +
					"longitude REAL)";

	/**
	 * On older installs, notes is added by the version 16 step and ex_data by the version 17 step.
	 */
	private static final String SQL_CREATE_TRACKS = 
			"CREATE TABLE IF NOT EXISTS tracks (" +
					"_id INTEGER PRIMARY KEY," +
					"elevations TEXT," +
					"coord_times TEXT," +
					"remote_id TEXT," +
					"action TEXT," +
					"activity_id INTEGER," +
					"dirty INTEGER," +
					"elapsed_time INTEGER," +
					"distance TEXT," +
					"elevation TEXT," +
					"column_elevation_gain TEXT," +
					"column_min_altitude TEXT," +
					"column_max_altitude TEXT," +
					"column_image_url TEXT," +
					"rise TEXT," +
					"column_latitude TEXT," +
					"column_longitude TEXT," +
					"name TEXT," +
					"top_speed TEXT," +
					"average_speed TEXT," +
					"data TEXT," +
					"screen_shot_name TEXT," +
					"start_time INTEGER," +
					"in_progress INTEGER," +
					"end_time INTEGER," +
					"trip_time INTEGER," +
					"real_trip_time INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"notes TEXT," +
					"ex_data TEXT)";

	/**
	 * Rows point to a track through track_id. No foreign key is declared, so deleting a track
	 * leaves its segments in place.
	 */
	private static final String SQL_CREATE_SEGMENT = 
			"CREATE TABLE IF NOT EXISTS segment (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"track_id INTEGER)";


	/**
	 * Inserting a row whose remote_id already exists replaces that row. _id remains the rowid key.
	 */
	private static final String SQL_SUBSCRIPTION_PLAN =
			"CREATE TABLE IF NOT EXISTS UserSubscription (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"remote_id INTEGER," +
					"dirty INTEGER," +
					"activity_id INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"action TEXT, " + 
					"UNIQUE (remote_id) ON CONFLICT REPLACE)"; 
	
	/**
	 * Created by the version 6 step for older installs and by onCreate otherwise.
	 */
	private static final String SQL_CREATE_LAYERS =
			"CREATE TABLE IF NOT EXISTS layer (" +
					"_id INTEGER PRIMARY KEY," + 
					"data TEXT)"; 
	
	/**
	 * The unique remote_id with REPLACE makes re-inserting a user an overwrite. SQL_ALL_FRIENDS
	 * joins on this column.
	 */
	private static final String SQL_CREATE_USER = 	
			"CREATE TABLE IF NOT EXISTS user (" +
					"_id INTEGER PRIMARY KEY," + 
					"remote_id INTEGER," + 
					"data TEXT," + 
					"dirty INTEGER," + 
					"column_update_date INTEGER," +
					"column_create_date INTEGER," + 
					"action TEXT, " + 
					"UNIQUE (remote_id) ON CONFLICT REPLACE)"; 

	/**
	 * friendId is the column matched against user.remote_id in SQL_ALL_FRIENDS.
	 */
	private static final String SQL_CREATE_FRIEND_REQUEST =
			"CREATE TABLE IF NOT EXISTS friend_request (" +
					"_id INTEGER PRIMARY KEY," +
					"data TEXT," +
					"remote_id INTEGER ," + 
					"friendId TEXT ," +
					"status INTEGER," + 
					"dirty INTEGER," + 
					"column_update_date INTEGER," +
					"column_create_date INTEGER," + 
					"action TEXT)"; 

	private static final String SQL_CREATE_USER_SETTING = 		
			"CREATE TABLE IF NOT EXISTS user_setting (" +
					"_id INTEGER PRIMARY KEY," + 
					"remote_id TEXT," + 
					"dirty INTEGER," +
					"column_value TEXT," + 
					"collum_setting_id INTEGER," + 
					"activity_id INTEGER," + 
					"column_update_date INTEGER," +
					"column_create_date INTEGER," + 
					"action TEXT)"; 
	
	/**
	 * No uniqueness is declared on remote_id, so the same remote entry can be stored more than
	 * once.
	 */
	private static final String SQL_CREATE_LOG_ENTRY = 		
			"CREATE TABLE IF NOT EXISTS logEntry (" +
					"_id INTEGER PRIMARY KEY," + 
					"data TEXT," + 
					"visibilityId INTEGER," + 
					"activityId INTEGER," + 
					"localObjectId INTEGER," + 
					"objectId INTEGER," + 
					"objectTypeId INTEGER," + 
					"remote_id INTEGER ," + 
					"dirty INTEGER," + 
					"column_update_date INTEGER," +
					"column_create_date INTEGER," + 
					"displayDate INTEGER," + 
					"action TEXT," + 
					"localPhotoObjectId INTEGER," + 
					"objectPhotoId INTEGER)"; 

	private static final String SQL_CREATE_LOG_ENTRY_LIKE = 			
			"CREATE TABLE IF NOT EXISTS logEntryLike (" +
					"_id INTEGER PRIMARY KEY," + 
					"data TEXT," + 
					"localObjectId INTEGER," + 
					"objectId INTEGER," + 
					"remote_id INTEGER ," +
					"dirty INTEGER," + 
					"column_update_date INTEGER," +
					"column_create_date INTEGER," + 
					"objectTypeId INTEGER," + 
					"action TEXT)"; 

	private static final String SQL_CREATE_COMMENT = 			
			"CREATE TABLE IF NOT EXISTS comment (" +
					"_id INTEGER PRIMARY KEY," + 
					"data TEXT," + 
					"comment TEXT," + 
					"localObjectId INTEGER," + 
					"objectId INTEGER," + 
					"remote_id INTEGER ," +
					"dirty INTEGER," + 
					"column_update_date INTEGER," +
					"column_create_date INTEGER," + 
					"objectTypeId INTEGER," + 
					"action TEXT)"; 

	/**
	 * Unlike most tables here, this one has no remote_id, dirty or action columns.
	 */
	private static final String SQL_CREATE_NOTIFICATION = 			
			"CREATE TABLE IF NOT EXISTS notification (" +
					"_id INTEGER PRIMARY KEY," + 
					"data TEXT," + 
					"message TEXT," + 
					"from_user_id INTEGER," + 
					"message_type_id INTEGER," + 
					"sent_time INTEGER ," + 
					"activity_log_id INTEGER," +
					"activity_log_cursor TEXT," +
					"user_profile_image_url TEXT)"; 

	/**
	 * The version 19 step drops and recreates this table from this statement, so upgrading past 19
	 * discards any stored gear drops.
	 */
	private static final String SQL_CREATE_GEAR_DROP = 			
			"CREATE TABLE IF NOT EXISTS gear_drop (" +
					"_id INTEGER," + 
					"data TEXT," + 
					"remote_id INTEGER PRIMARY KEY ," +
					"action TEXT," +
					"dirty INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"start_date INTEGER," +
					"end_date INTEGER," +
					"max_markers INTEGER," +
					"total_markers INTEGER," +
					"hints TEXT, " + 
					"icon_url TEXT, " +
					"UNIQUE (remote_id) ON CONFLICT REPLACE)"; 

	/**
	 * Rows link to a gear drop through gear_drop_id, which is not enforced as a foreign key.
	 */
	private static final String SQL_CREATE_GEAR_DROP_MARKER = 			
			"CREATE TABLE IF NOT EXISTS gear_drop_marker (" +
					"_id INTEGER PRIMARY KEY," + 
					"data TEXT," + 
					"remote_id TEXT," +
					"action TEXT," +
					"dirty INTEGER," +
					"gear_drop_id INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"name TEXT)"; 

	/**
	 * Created by the version 8 step on older installs. Like marker_type, a duplicate remote_id
	 * replaces the existing row.
	 */
	private static final String SQL_CREATE_MARKER_GROUP =
			"CREATE TABLE IF NOT EXISTS marker_group (" +
					"_id INTEGER," +
					"data TEXT," +
					"remote_id INTEGER PRIMARY KEY ," +
					"action TEXT," +
					"dirty INTEGER," +
					"column_update_date INTEGER," +
					"column_create_date INTEGER," +
					"name TEXT, " + 
					"UNIQUE (remote_id) ON CONFLICT REPLACE)"; 

	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS cached_map";

	private static final String SQL_DELETE_MARKER_ENTRIES =
			"DROP TABLE IF EXISTS marker";

	private static final String SQL_DELETE_MAP_BOUNDARY_ENTRIES =
			"DROP TABLE IF EXISTS map_boundary";	
	
	private static final String SQL_DROP_TABLE_GEAR_DROP =
			"DROP TABLE IF EXISTS gear_drop";	

	/**
	 * ADD COLUMN fails if the column already exists, so each ALTER below may run only from
	 * onUpgrade, under the version check for the schema that lacks it.
	 */
	private static final String SQL_UPDATE_TRACK_ADD_NOTES =
			"ALTER TABLE tracks ADD COLUMN notes TEXT ";
	
	private static final String SQL_UPDATE_TRACK_ADD_EX_DATA =
			"ALTER TABLE tracks ADD COLUMN ex_data TEXT ";

	private static final String SQL_UPDATE_GEAR_DROP_ADD_HINTS =
			"ALTER TABLE gear_drop ADD COLUMN hints TEXT ";

	private static final String SQL_UPDATE_IMAGE_ADD_NAME =
			"ALTER TABLE photos ADD COLUMN name TEXT ";
	
	private static final String SQL_UPDATE_MEASUREMENT_ADD_NAME =
			"ALTER TABLE measurement ADD COLUMN name TEXT ";

	private static final String SQL_UPDATE_MARKER_ADD_LATITUDE =
			"ALTER TABLE marker ADD COLUMN latitude REAL ";
	
	private static final String SQL_UPDATE_MARKER_ADD_LONGITUDE =
			"ALTER TABLE marker ADD COLUMN longitude REAL ";
	
	private static final String SQL_UPDATE_MARKER_ADD_MARKER_TYPE_ID =
			"ALTER TABLE marker ADD COLUMN markerTypeId INTEGER ";
	
	private static final String SQL_UPDATE_MAP_BOUNDARY_ADD_LATITUDE =
			"ALTER TABLE map_boundary ADD COLUMN latitude REAL ";
	
	private static final String SQL_UPDATE_MAP_BOUNDARY_ADD_LONGITUDE =
			"ALTER TABLE map_boundary ADD COLUMN longitude REAL ";
	
	private static final String SQL_UPDATE_IMAGE_ADD_LATITUDE =
			"ALTER TABLE photos ADD COLUMN latitude REAL ";
	
	private static final String SQL_UPDATE_IMAGE_ADD_LONGITUDE =
			"ALTER TABLE photos ADD COLUMN longitude REAL ";
	
	private static final String SQL_UPDATE_MEASUREMENT_ADD_LATITUDE =
			"ALTER TABLE measurement ADD COLUMN latitude REAL ";
	
	private static final String SQL_UPDATE_MEASUREMENT_ADD_LONGITUDE =
			"ALTER TABLE measurement ADD COLUMN longitude REAL ";

	private static final String SQL_UPDATE_CACHED_MAP_ADD_CREATED =
			"ALTER TABLE cached_map ADD COLUMN column_create_date INTEGER ";

	private static final String SQL_UPDATE_CACHED_MAP_ADD_UPDATED =
			"ALTER TABLE cached_map ADD COLUMN column_update_date INTEGER ";

	/**
	 * The null CursorFactory gives default cursors. The file is opened, and onCreate or onUpgrade
	 * runs, only on the first getReadableDatabase or getWritableDatabase call.
	 */
	public BasemapDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * Runs when the database has no version yet, and again at the end of every upgrade or
	 * downgrade. IF NOT EXISTS makes each statement a no-op for tables that already exist. Because
	 * of this, the marker group timestamp is rewritten on each of those calls as well.
	 */
	public void onCreate(SQLiteDatabase db) { 
		db.execSQL(SQL_CREATE_MAP_CACHE);
		db.execSQL(SQL_CREATE_MAP_BOUNDARY);
		db.execSQL(SQL_CREATE_MARKER);
		db.execSQL(SQL_CREATE_MARKER_TYPE);
		db.execSQL(SQL_CREATE_MARKER_GROUP);
		db.execSQL(SQL_CREATE_PHOTOS);
		db.execSQL(SQL_CREATE_MEASUREMENT);
		db.execSQL(SQL_CREATE_TRACKS);
		db.execSQL(SQL_CREATE_SEGMENT);
		db.execSQL(SQL_SUBSCRIPTION_PLAN);
		db.execSQL(SQL_CREATE_LAYERS);
		db.execSQL(SQL_CREATE_USER);
		db.execSQL(SQL_CREATE_FRIEND_REQUEST);
		db.execSQL(SQL_CREATE_USER_SETTING);
		db.execSQL(SQL_CREATE_LOG_ENTRY);
		db.execSQL(SQL_CREATE_LOG_ENTRY_LIKE);
		db.execSQL(SQL_CREATE_COMMENT);
		db.execSQL(SQL_CREATE_NOTIFICATION);
		db.execSQL(SQL_CREATE_GEAR_DROP);
		db.execSQL(SQL_CREATE_GEAR_DROP_MARKER);
		saveMarkerGroupTableCreationTime();
	}
	
	/**
	 *  Migrates an older schema step by step to the current version
	 *  and then creates any tables that are still missing.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates the layer table and removes the "layersOnMap" preference key, then goes on to
		// the later steps.
		if(oldVersion < 6){
			// Steps are independent if blocks checked in ascending order. For example, oldVersion
			// 15 runs the 16, 17, 19, 20, 21 and 22 steps in sequence.
			db.execSQL(SQL_CREATE_LAYERS);
			// Clear the stored layers on the map when upgrading from before version 6
			String SHARED_PREFS_NAME = SessionManager.getAPP_SHARED_PREFS_NAME();
			// The key removal below is visible in memory at once. apply writes it to disk
			// asynchronously, so it is kept even if the SQL transaction later rolls back.
			SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("layersOnMap");
			editor.apply();
		}
		
		if(oldVersion < 8){
			// Records the table's creation time right after creating it. The onCreate call at the
			// end of the upgrade records it again.
			db.execSQL(SQL_CREATE_MARKER_GROUP);
			saveMarkerGroupTableCreationTime();
		}

		if(oldVersion < 16){
			db.execSQL(SQL_UPDATE_TRACK_ADD_NOTES);
		}

		if(oldVersion < 17){
			db.execSQL(SQL_UPDATE_TRACK_ADD_EX_DATA);
		}

		// Dropping before creating is needed because IF NOT EXISTS would otherwise keep the old
		// table layout.
		if(oldVersion < 19){
			db.execSQL(SQL_DROP_TABLE_GEAR_DROP);
			db.execSQL(SQL_CREATE_GEAR_DROP);
		}

		if(oldVersion < 20){
			// SQLiteOpenHelper runs onUpgrade inside one transaction. If any of these ALTERs
			// throws, for example on a duplicate column, the whole upgrade rolls back and the
			// stored version stays as it was.
			db.execSQL(SQL_UPDATE_IMAGE_ADD_NAME);
			db.execSQL(SQL_UPDATE_MEASUREMENT_ADD_NAME);
			db.execSQL(SQL_UPDATE_MARKER_ADD_LATITUDE);
			db.execSQL(SQL_UPDATE_MARKER_ADD_LONGITUDE);
			db.execSQL(SQL_UPDATE_MAP_BOUNDARY_ADD_LATITUDE);
			db.execSQL(SQL_UPDATE_MAP_BOUNDARY_ADD_LONGITUDE);
			db.execSQL(SQL_UPDATE_IMAGE_ADD_LATITUDE);
			db.execSQL(SQL_UPDATE_IMAGE_ADD_LONGITUDE);
			db.execSQL(SQL_UPDATE_MEASUREMENT_ADD_LATITUDE);
			db.execSQL(SQL_UPDATE_MEASUREMENT_ADD_LONGITUDE);
		}
		if(oldVersion < 21){
			db.execSQL(SQL_UPDATE_MARKER_ADD_MARKER_TYPE_ID);
		}
		if(oldVersion < 22){
			db.execSQL(SQL_UPDATE_CACHED_MAP_ADD_CREATED);
			db.execSQL(SQL_UPDATE_CACHED_MAP_ADD_UPDATED);
		}
		// Creates every table that no step above has made yet, so each table only needs a CREATE
		// statement in onCreate.
		onCreate(db);
	}
	
	/**
	 * Stores the current time in epoch milliseconds under "markergrouptablecreatedtime" in the
	 * app's private preferences, overwriting any earlier value.
	 */
	public void saveMarkerGroupTableCreationTime(){
		long markerGroupTableCreationTime = new Date().getTime();
		String SHARED_PREFS_NAME = SessionManager.getAPP_SHARED_PREFS_NAME();
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// getTime on a new Date returns the current clock in milliseconds, so this check only
		// skips the write when the clock reads exactly the epoch.
		if(markerGroupTableCreationTime != 0)
			editor.putLong("markergrouptablecreatedtime", markerGroupTableCreationTime);
		
		// The write is asynchronous, but a later read through the same preferences object sees the
		// new value immediately.
		editor.apply();
	}

	/**
	 * SQLiteOpenHelper throws on a downgrade by default. Here it goes through onUpgrade instead:
	 * with oldVersion above 22, every step is skipped, so only onCreate runs. The helper then
	 * records version 22.
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
	
}
