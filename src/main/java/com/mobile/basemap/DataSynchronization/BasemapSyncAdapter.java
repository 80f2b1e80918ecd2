/*
 * Runs a two-way synchronization between the app's content provider and the remote API, started
 * either by the Android sync framework through onPerformSync or by a direct call to initSync.
 * sync() runs a fixed sequence: pull server changes, push locally dirty objects and offline
 * caches, pull offline-cache settings and global rescue contacts, pull changes a second time, then
 * activities and gear drops. Pulled objects are merged row by row: the server's update date is
 * compared with the local column_update_date, and the local dirty flag and action column decide
 * whether a row may be overwritten. The shared exceptions counter collects failed local writes and
 * decides whether the last-sync timestamp kept in SharedPreferences advances; lastSyncDate and
 * cachesLastSyncDate mirror the stored values for the current fetch.
 */
package com.mobile.basemap.DataSynchronization;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mobile.basemap.BaseMap;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.OfflineCache;
import com.mobile.basemap.OfflineCacheChangesResponse;
import com.mobile.basemap.OfflineCacheCorner;
import com.mobile.basemap.OfflineCacheRequest;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.ActivityLogObject;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.api.responses.CreatePhotoResponse;
import com.mobile.basemap.api.token.AccessTokenManager;
import com.mobile.basemap.common.OfflineMapsManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.WeatherCacheManager;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.datamodel.ChangesResponse;
import com.mobile.basemap.datamodel.GearDropMarkerModel;
import com.mobile.basemap.datamodel.GearDropModel;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.MarkerGroup;
import com.mobile.basemap.datamodel.MarkerModel;
import com.mobile.basemap.datamodel.MarkerType;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.datamodel.OfflineCacheSettingsResult;
import com.mobile.basemap.datamodel.UserSetting;
import com.mobile.basemap.datamodel.UserSubscriptionPlan;
import com.mobile.basemap.datamodel.WindCastCache;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.enums.settings.SyncingSetting;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.shapes.BaseMapPolygon;
import com.mobile.basemap.libs.shapes.BasemapLine;
import com.mobile.basemap.libs.shapes.IShape;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.utils.BaseMapLogUtil;
import com.mobile.basemap.utils.ImageUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.SettingsUtils;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Sync adapter whose onPerformSync the Android framework runs on a background thread. Each
 * instance has its own busy flag, mIsSyncing, and also sets the process-wide BaseMap sync flag
 * that canRunSync checks, so initSync on any instance returns early while a run holds that flag.
 * The injected fields are null until a constructor has called inject.
 */
public class BasemapSyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String TAG = "BasemapSyncAdapter";
    public static final String LOG_TAG = "BasemapSyncAdapter......";

    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000; // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds

    private static final String FEED_URL = "http://android-developers.blogspot.com/atom.xml";
    /**
     * Query parameter that formatUri appends with the value "false"; the notification URIs and the
     * delete-marking update URIs built here carry it, while row inserts and plain updates use the
     * bare object URI.
     */
    public static final String KEY_SYNC = "sync";

    /**
     * SharedPreferences key for the timestamp sent as the since-date of object change requests;
     * written by completeSynchronization and reset to DEFAULT_SYNC_DATE when an init sync is
     * requested.
     */
    public static final String ARG_LAST_SYNC_DATE = "arg_last_sync_date";
    /**
     * Key for the separate since-date of offline-cache change requests, written by
     * completeCacheSynchronization.
     */
    public static final String ARG_CACHES_LAST_SYNC_DATE = "arg_caches_last_sync_data";
    /**
     * Key of the flag read by shouldInitSync; while it is true, the next fetch deletes all local
     * data and downloads everything again, and syncMarkerTypes declines to run.
     */
    public static final String ARG_INIT_SYNC = "arg_init_sync";
    /**
     * Key set to true once syncMarkerTypes(true) has received groups; while it is false, each
     * sync() clears the marker-types-stored flag first, and setIfMarkerTypesAreLoaded keeps asking
     * for a whiteTail refresh whenever groups are loaded.
     */
    public static final String ARG_WHITE_TAIL_UPDATE = "arg_white_tail_update";

    /**
     * Query parameter naming the server id in the lookup URI that sync() builds per object;
     * syncOfflineCaches uses the key "remote_id" instead.
     */
    public static final String PARAM_REMOTE_ID = "remoteId";
    /**
     * Page size used by both paged loops of a full download.
     */
    public static final int CHANGES_PAGE_SIZE = 200;

    /**
     * Sentinel since-date: a stored or reset value equal to it makes fetchDataFromServerAndSync do
     * a full paged download, and syncMarkerTypes compares lastSyncDate with it to tell that it is
     * running inside one.
     */
    public static final String DEFAULT_SYNC_DATE = "1967/1/1T00:00:00";

    private Context mContext;
    /**
     * Handle to the "com.mobile.basemap" preferences file holding the sync keys; initSync re-opens
     * it before each run.
     */
    private SharedPreferences mPrefs;
    /**
     * Loaded or reset at the start of every fetchDataFromServerAndSync call.
     * completeSynchronization writes only the stored value, so lastSyncDate keeps the date the
     * fetch began with until the next fetch reloads it.
     */
    private String lastSyncDate;
    private String cachesLastSyncDate;
    /**
     * True only while this instance is inside sync(); initSync skips a run while it is set.
     */
    private boolean mIsSyncing;
    /**
     * Re-entry guard: syncMarkerTypes calls sync(), which calls setIfMarkerTypesAreLoaded, which
     * can call syncMarkerTypes again; this flag makes that inner call return at once.
     */
    private boolean mMarkerGroupsSyncInProgress;

    /**
     * Count of failed local writes in the batch being applied. sync() resets it to zero at its
     * start and stamps ARG_LAST_SYNC_DATE only if it is still zero at the end; push-side failures
     * add to it too, but the next batch resets it before reading it.
     */
    int exceptions = 0;

    /**
     * Filled by the getNetComponent().inject(this) call in the constructors; basemapAPI can be
     * replaced later through setBasemapApi.
     */
    @Inject
    BasemapAPI basemapAPI;

    @Inject
    BasemapDataModel mDataModel;

    @Inject
    SessionManager sessionManager;

    @Inject
    WeatherCacheManager windCache;

    @Inject
    OfflineMapsManager offlineMapsManager;

    private final ContentResolver mContentResolver;

    /**
     * Set up the sync adapter
     */
    public BasemapSyncAdapter(Context context,
                              boolean autoInitialize) {
        // The injection that follows must run before initSync, since the sync steps go through the
        // injected fields.
        super(context, autoInitialize);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
        mContext = context;
        ((BaseMap) context.getApplicationContext()).getNetComponent().inject(this);

        // Opened here as well, so shouldInitSync and saveShouldInitSync work on an instance before
        // its first initSync.
        mPrefs = getContext().getSharedPreferences("com.mobile.basemap", Context.MODE_PRIVATE);
    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs.
     */
    public BasemapSyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        // Same set-up as the two-argument constructor; allowParallelSyncs only reaches the
        // framework, and while one run holds the global flag canRunSync still turns other initSync
        // calls away.
        super(context, autoInitialize, allowParallelSyncs);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
        mContext = context;
        ((BaseMap) context.getApplicationContext()).getNetComponent().inject(this);

        mPrefs = getContext().getSharedPreferences("com.mobile.basemap", Context.MODE_PRIVATE);
    }

    /**
     * Gate for initSync. Returns false when the token manager says API calls cannot be made, when
     * a run has set BaseMap.isSyncInProgress, or when the syncing setting is WIFI_ONLY and either
     * no WifiManager is available or the Wi-Fi radio is switched off; any other setting allows the
     * run.
     */
    private boolean canRunSync() {
        if (!AccessTokenManager.Companion.getInstance().canPerformApiCalls()) {
            return false;
        }

        if (BaseMap.isSyncInProgress) {
            return false;
        }

        if (SettingsUtils.INSTANCE.getSyncing(mContext) == SyncingSetting.WIFI_ONLY) {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                return wifiManager.isWifiEnabled();
            }

            return false;
        }

        return true;
    }

    /**
     * All parameters are ignored and nothing is written to syncResult; the work goes through the
     * content resolver and the injected API instead.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        initSync();
    }

    /**
     * Public entry shared by the framework path and direct callers; the gate, a fresh preferences
     * handle and the per-instance busy flag are checked in that order before sync() runs.
     */
    public void initSync() {
        if (!canRunSync()) {
            return;
        }

        LogUtil.d("|--------------------------------------------------------|");
        LogUtil.d("|////////////////////////////////////////////////////////|");
        LogUtil.d("|///////Beginning Basemap network synchronization////////|");
        LogUtil.d("|////////////////////////////////////////////////////////|");
        LogUtil.d("|--------------------------------------------------------|");

        mPrefs = getContext().getSharedPreferences("com.mobile.basemap", Context.MODE_PRIVATE);

        if (!isSyncing()) {
            sync();
        } else {
            LogUtil.d("basemap sync(): /////syncing in progress, skipping run....");
        }
    }

    /*
     * Define the sync adapter's behavior
     */
    public void sync() {
        // Both flags are raised before any step and lowered in finally, so a step that throws does
        // not leave canRunSync and initSync refusing every later run.
        mIsSyncing = true;
        BaseMap.setSyncInProgress(true);

        try {
            // A random UUID tags the start and end log lines so one run's lines can be paired.
            String token = UUID.randomUUID().toString();
            LogUtil.d("basemap sync():Start Global Sync:" + token);

            // Order matters: the first fetch merges server edits before local dirty rows are
            // pushed, and the second fetch reads whatever since-date the first one stored. When an
            // init sync was requested, only the first fetch wipes data, because it clears the
            // flag.
            whiteTailUpdateCheck();
            fetchDataFromServerAndSync(1);
            syncDirtyServerObjects();
            syncDirtyCaches();
            syncOfflineCacheSettings();
            syncGlobalRescue();
            fetchDataFromServerAndSync(2);
            syncOtherObjectsFromServer();
            refreshGearDrop();

            LogUtil.d("basemap sync():End Global Sync:" + token);

            // Reached only when no step threw; the finally block still clears the flags otherwise.
            mDataModel.onSyncComplete();
        } finally {
            BaseMap.setSyncInProgress(false);
            mIsSyncing = false;
        }
    }

    /**
     * Reconciles gear-drop rows with the single GearDropModel that mDataModel.getGearDropModel()
     * returns, then inserts gear-drop markers not yet stored.
     */
    private void refreshGearDrop() {
        try {
            GearDropModel serverGear = mDataModel.getGearDropModel();
            List<GearDropModel> localGears = mDataModel.getAllGearDrops();

            GearDropModel availableLocalGear = null;

            if (localGears != null) {
                for (GearDropModel gear : localGears) {
                    // A local gear whose remote id matches the server gear is kept for updating;
                    // every other one is marked deleted, and all of them are when the server gear
                    // is null.
                    if (serverGear != null && gear.getRemoteId() == serverGear.getRemoteId()) {
                        availableLocalGear = gear;
                    } else {
                        // The remote id goes where a row id is expected, matching
                        // performLocalInsert, which sets a gear drop's local id to its remote id
                        // before inserting.
                        performLocalDelete(gear, gear.getUri(), gear.getRemoteId());
                    }
                }

            }

            if (serverGear != null) {
                if (availableLocalGear != null) {
                    // The marker total is recomputed from local data before the existing row is
                    // overwritten.
                    serverGear.setTotalMarkers(serverGear.getRealTotalMarkers(mDataModel));
                    performLocalUpdate(serverGear, serverGear.getRemoteId());
                } else {
                    performLocalInsert(serverGear);
                }
            }

            List<GearDropMarkerModel> markers = mDataModel.getGearDropMarkersFromApi();
            if (markers != null) {
                for (GearDropMarkerModel serverMarker : markers) {
                    GearDropMarkerModel availableMarker = mDataModel.getGearDropMarkerById(serverMarker.getRemoteId());
                    // Markers already stored under the same remote id are left untouched, and
                    // nameless ones are never inserted; existing markers are not updated here.
                    if (availableMarker == null && serverMarker.getName() != null) {
                        performLocalInsert(serverMarker);
                    }
                }
            }

        } catch (BasemapError | Exception e) {
            // Any failure ends the gear refresh only, so the rest of sync(), including
            // onSyncComplete, still runs.
            e.printStackTrace();
        }
    }

    /**
     * Subscribing starts the data model's activities Observable; each outcome is only logged, so a
     * failure here does not stop the sync.
     */
    private void syncOtherObjectsFromServer() {
        mDataModel.getAndSaveRemoteActivities().subscribe(objects -> LogUtil.d("Sync Activities success"), error -> LogUtil.d("Sync Activities error"), () -> LogUtil.d("Sync Activities completed"));
    }

    /**
     * Pulls server changes and applies them. A since-date equal to DEFAULT_SYNC_DATE selects a
     * full paged download of objects and then offline caches; any other date selects one unpaged
     * request for each. index only labels the log lines.
     */
    private void fetchDataFromServerAndSync(int index) {
        Stack<IServerObject> changes = new Stack<>();
        Stack<OfflineCache> offlineCacheChanges = new Stack<>();

        ChangesResponse response = null;
        boolean isLoading = true;
        boolean isLoadingMarkers = true;
        // A requested init sync is consumed here: the flag is cleared first, both since-dates are
        // reset in preferences and fields, and all local data is deleted, which forces the
        // full-download branch. Clearing the flag first keeps the second fetch of the same run
        // from wiping again and lets syncMarkerTypes run during the download.
        boolean hasSyncBeenCleared = shouldInitSync();

        if (hasSyncBeenCleared) {
            saveShouldInitSync(false);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(ARG_LAST_SYNC_DATE, DEFAULT_SYNC_DATE);
            editor.putString(ARG_CACHES_LAST_SYNC_DATE, DEFAULT_SYNC_DATE);
            editor.apply();
            lastSyncDate = DEFAULT_SYNC_DATE;
            cachesLastSyncDate = DEFAULT_SYNC_DATE;

            mDataModel.deleteAllData();
        } else {
            lastSyncDate = mPrefs.getString(ARG_LAST_SYNC_DATE, DEFAULT_SYNC_DATE);
            cachesLastSyncDate = mPrefs.getString(ARG_CACHES_LAST_SYNC_DATE, DEFAULT_SYNC_DATE);
        }

        // Also true on a first run, because getString falls back to DEFAULT_SYNC_DATE when nothing
        // was stored.
        boolean needsReset = lastSyncDate.equals(DEFAULT_SYNC_DATE);

        LogUtil.d("basemap sync():start fetch " + index + " sync data:" + lastSyncDate);
        OfflineCacheChangesResponse responseCache = null;
        if (needsReset) {
            // Captured before the first page, so anything the server changes while the download is
            // under way is newer than the date finally stored.
            String fetchStartTime = TimeUtil.millisecondsToUTC(System.currentTimeMillis());
            int pageNumber = 0;
            while (isLoading) {
                // Pages count from 0. Each non-empty page is applied with updateLastSyncTime
                // false, so only the final empty page stamps the date; a null response ends the
                // loop without stamping, and the next run starts again from page 0. Example: pages
                // 0 to 2 return objects and page 3 has size 0, so
                // completeSynchronization(fetchStartTime) runs after four requests.
                response = basemapAPI.getChangesWithPaging(pageNumber, CHANGES_PAGE_SIZE, lastSyncDate, "1", "small75");
                if (response != null) {
                    if (response.getSize() != 0) {
                        changes.clear();
                        // Stack.addAll pushes in list order and sync() pops, so each page is
                        // applied from its last object back to its first.
                        changes.addAll(response.getServerObjects());
                        // null for offline caches, which the loop below fetches and applies
                        // separately.
                        sync(changes, null, false);
                        pageNumber++;
                    } else {
                        // The stored date is the time the download started, not the time it
                        // finished.
                        completeSynchronization(fetchStartTime);
                        isLoading = false;
                    }
                } else {
                    isLoading = false;
                }
            }

            int cachePageNumber = 0;

            // Offline caches page the same way; completeCacheSynchronization stamps the time the
            // empty page arrived, and a null response stops without stamping.
            while (isLoadingMarkers) {
                responseCache = basemapAPI.getOfflineCacheChanges(cachesLastSyncDate, cachePageNumber, CHANGES_PAGE_SIZE);
                if (responseCache != null) {
                    if (responseCache.getSize() != 0) {
                        syncOfflineCaches(responseCache.getAsStack(), false);
                        cachePageNumber++;
                    } else {
                        completeCacheSynchronization();
                        isLoadingMarkers = false;
                    }
                } else {
                    isLoadingMarkers = false;
                }
            }

        } else {
            // Incremental branch: one unpaged request; a null response leaves changes empty, so no
            // objects are applied and ARG_LAST_SYNC_DATE does not advance.
            response = basemapAPI.getChanges(lastSyncDate, "1", "small75");
            if (response != null) {
                changes.addAll(response.getServerObjects());
            }

            LogUtil.d("basemap offline cache sync(): start fetch " + index + " sync data: " + cachesLastSyncDate);

            // null page arguments ask for the cache changes without paging.
            responseCache = basemapAPI.getOfflineCacheChanges(cachesLastSyncDate, null, null);

            LogUtil.d("basemap offline cache sync():end fetch loading " + index);

            // With no cache response an empty stack is passed and syncOfflineCaches returns at
            // once; true lets each kind of change stamp its own since-date.
            sync(changes, responseCache != null ? responseCache.getAsStack() : offlineCacheChanges, true);
        }
        LogUtil.d("basemap sync():end fetch loading " + index);
    }

    /**
     * Stores syncDate as the object since-date, leaving the lastSyncDate field as it was, then
     * re-checks marker types, which may fetch groups and apply them in a nested sync().
     */
    private void completeSynchronization(String syncDate) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(ARG_LAST_SYNC_DATE, syncDate);
        editor.apply();

        LogUtil.d("Setting new last Sync Date: " + syncDate);
        setIfMarkerTypesAreLoaded();
    }

    /**
     * Stamps the current time, so after a paged download the cache since-date is the moment the
     * loop ended.
     */
    private void completeCacheSynchronization() {
        String currTime = TimeUtil.millisecondsToUTC(System.currentTimeMillis());
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(ARG_CACHES_LAST_SYNC_DATE, currTime);
        editor.apply();
    }

    /*
     * Apply fetched server changes to local records
     */
    private void sync(Stack<IServerObject> changes, Stack<OfflineCache> offlineCacheChanges, boolean updateLastSyncTime) {
        exceptions = 0;
        LogUtil.d("////////---------------------------------------------------------------");
        LogUtil.d("////////Fetched: " + changes.size() + " changes since: " + lastSyncDate);
        IServerObject previous = null;
        // Runs before the loop, so missing marker groups are fetched and applied in a nested
        // sync() ahead of this batch.
        setIfMarkerTypesAreLoaded();

        if (changes.size() > 0) {
            while (!changes.isEmpty()) {
                IServerObject serverObject = changes.pop();
                Uri uri;
                if (serverObject == null) {
                    continue;
                }
                // Until marker types are marked stored, the end of a run of MarkerType objects,
                // where the previous object was one and this one is not, triggers a re-check that
                // can mark them stored.
                if (!mDataModel.areMarkerTypesSyncedAndStored()) {
                    if (previous != null && !(serverObject instanceof MarkerType) && previous instanceof MarkerType) {
                        LogUtil.d("basemap sync():Marker groups are loaded");
                        setIfMarkerTypesAreLoaded();
                    }
                }
                // Reorders an activity log's pair of objects before its values are written.
                repairPositionOfActivityLogObjectsIfIsNeeded(serverObject);
                // The lookup URI carries the server id as the remoteId parameter; the matched row
                // supplies the local _id used for the write.
                uri = serverObject.getUri().buildUpon()
                        .appendQueryParameter(PARAM_REMOTE_ID, String.valueOf(serverObject.getRemoteId()))
                        .build();
                LogUtil.d(uri.toString());
                // A null or empty cursor means no local row exists, and the object goes to the
                // insert branch.
                Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    //object found locally check if is newer by date
                    cursor.moveToFirst();
                    Date localDate = null;
                    long time;
                    String action = null;
                    int dirty = 0;
                    try {
                        // The stored millisecond time is formatted by TimeUtil and parsed back
                        // with this pattern; a ParseException is only printed and leaves localDate
                        // null.
                        SimpleDateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss.SSS");
                        time = cursor.getLong(cursor
                                .getColumnIndex("column_update_date"));

                        action = cursor.getString(cursor.getColumnIndex("action"));
                        dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
                        localDate = df.parse(TimeUtil.millisecondsToDateString(time));
                        LogUtil.d("////////Synchronizing local record time for local object:" + time);
                        LogUtil.d("////////Synchronizing local record dirty for local object:" + dirty);
                        if (serverObject.getUpdateDate() != null) {
                            LogUtil.d("////////Synchronizing local record time for server object:" + serverObject.getUpdateDate().getTime());
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Read with getInt and widened to long; this row id, not anything on the
                    // server object, decides which row is written.
                    long localId = cursor.getInt(cursor.getColumnIndex("_id"));
                    LogUtil.d("////////Synchronizing local record " + localId + " with date " + localDate.toString());

                    // A server deletion wins regardless of dates, and the row is marked deleted
                    // rather than removed. Otherwise only a strictly later server date replaces
                    // the row: when both are stamped 10:00:00.500, after() is false and the local
                    // row is kept.
                    if (serverObject.isDeleted()) {
                        LogUtil.d("////////Synchronizing local record deleted");
                        performLocalDelete(serverObject, uri, localId);
                    } else if ((serverObject.getUpdateDate() != null && serverObject.getUpdateDate().after(localDate))) {
                        // A dirty UserSetting keeps its local value so the push step can send it,
                        // and a row whose local action is "deleted" is not brought back by a newer
                        // server version.
                        if (serverObject instanceof UserSetting && dirty == 1) {
                            LogUtil.d("////////Synchronizing local record not update - local object is UserSetting and is dirty already");
                        } else if (action == null || !action.equals("deleted")) {
                            //update local object
                            LogUtil.d("////////Synchronizing local record updated");
                            // merge receives the local row before the write, and dirty is cleared
                            // because the written values now come from the server.
                            serverObject.merge(cursor);
                            serverObject.setDirty(0);
                            performLocalUpdate(serverObject, localId);
                        }
                    } else {
                        LogUtil.d("////////Synchronizing local record not update - local object is newer by update date");
                    }
                } else {
                    //insert new
                    if (!serverObject.isDeleted()) {
                        LogUtil.d("////////Synchronizing local record " + serverObject.getDataTypeName() + " " + serverObject.getRemoteId() + " did not exist locally..inserting");
                        // Server deletions of objects never stored locally are skipped above, and
                        // measurements rejected by isValidObject are not inserted.
                        if (isValidObject(serverObject)) {
                            performLocalInsert(serverObject);
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Remembered for the MarkerType run check at the top of the loop.
                previous = serverObject;
            }


            // Stamps only when this batch had changes, none of its writes failed and the caller
            // allowed it; pages of a full download pass false.
            if (exceptions == 0 && updateLastSyncTime) {
                completeSynchronization(TimeUtil.millisecondsToUTC(System.currentTimeMillis()));
            }

            LogUtil.d("////////---------------------------------------------------------------");
            LogUtil.d("////////Finished with " + exceptions + " exceptions");
        } else {
            LogUtil.d("////////Nothing to synchronize");
        }
        // Caches are applied even when there were no object changes, under the same
        // updateLastSyncTime.
        syncOfflineCaches(offlineCacheChanges, updateLastSyncTime);
    }

    /**
     * Merges server offline caches into local rows. Unlike sync(), the local dirty flag is read
     * only for logging, server values are copied onto the cache object before the date check, and
     * the cache since-date is stamped whenever a non-empty batch ends with updateLastSyncTime
     * true, whatever the failure count.
     */
    private void syncOfflineCaches(Stack<OfflineCache> offlineCacheChanges, boolean updateLastSyncTime) {
        if (offlineCacheChanges == null || offlineCacheChanges.isEmpty()) {
            return;
        }
        LogUtil.d("////////---------------------------------------------------------------");
        LogUtil.d("//////// Offline caches Fetched: " + offlineCacheChanges.size() + " changes since: " + cachesLastSyncDate);

        while (!offlineCacheChanges.isEmpty()) {
            OfflineCache serverObject = offlineCacheChanges.pop();
            Uri uri;
            if (serverObject == null) {
                continue;
            }

            // The lookup key here is "remote_id", not PARAM_REMOTE_ID.
            uri = serverObject.getUri().buildUpon()
                    .appendQueryParameter("remote_id", String.valueOf(serverObject.getRemoteId()))
                    .build();
            LogUtil.d(uri.toString());
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                //object found locally check if is newer by date
                cursor.moveToFirst();
                Date localDate = null;
                long time;
                String action = null;
                int dirty;

                try {
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS");
                    time = cursor.getLong(cursor
                            .getColumnIndex("column_update_date"));

                    action = cursor.getString(cursor.getColumnIndex("action"));

                    dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
                    localDate = df.parse(TimeUtil.millisecondsToDateString(time));
                    LogUtil.d("////////Synchronizing local record time for local offline cache:" + time);
                    LogUtil.d("////////Synchronizing local record dirty for local offline cache:" + dirty);
                    if (serverObject.getUpdateDate() != null) {
                        LogUtil.d("////////Synchronizing local record time for server offline cache:" + serverObject.getUpdateDate().getTime());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long localId = cursor.getInt(cursor.getColumnIndex("_id"));

                // The manager's copy of the cache, when it has one for this local id, is used in
                // place of the cursor's.
                CachedBasemap cachedBasemap = CachedBasemap.fromCursor(cursor);
                CachedBasemap updatedCache = offlineMapsManager.getCacheByLocalId(cachedBasemap.getLocalId());
                if (updatedCache != null) {
                    cachedBasemap = updatedCache;
                }
                // Copies server values onto the cache and hands them to offlineMapsManager on
                // every match, so the manager receives them even when the row below is kept as
                // newer.
                updateLocalCachedBasemap(cachedBasemap, serverObject);

                LogUtil.d("////////Synchronizing offline cache record " + localId + " with date " + localDate.toString());

                if (serverObject.isDeleted()) {
                    LogUtil.d("////////Synchronizing offline cache - deleted on server");
                    performLocalDelete(cachedBasemap, uri, localId);
                } else if ((serverObject.getUpdateDate() != null && serverObject.getUpdateDate().after(localDate))) {
                    // A locally deleted cache is not updated; any other gets dirty 0 and a note of
                    // the write source before its row is overwritten.
                    if (action == null || !action.equals("deleted")) {
                        //update local object
                        LogUtil.d("////////Synchronizing local record updated");
                        cachedBasemap.setDirty(0);
                        cachedBasemap.setUpdatedFrom("sync perform local, server is more recent");
                        performLocalUpdate(cachedBasemap, localId);
                    }

                } else {
                    LogUtil.d("////////Synchronizing local record not update - local object is newer by update date");
                }
            } else {
                //insert new
                if (!serverObject.isDeleted()) {
                    // Deleted server caches with no local row are skipped; new ones are built and
                    // inserted by performLocalInsert(OfflineCache).
                    LogUtil.d("////////Synchronizing offline cache " + serverObject.getRemoteId() + " did not exist locally..inserting");
                    performLocalInsert(serverObject);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        if (updateLastSyncTime) {
            completeCacheSynchronization();
        }
    }

    /**
     * When an activity log has exactly two objects, of type id 1 then type id 3, they are swapped.
     * uploadActivityLog writes the log's own object id into position 0 and the photo id into
     * position 1, so this order decides which id lands where. Example: [type 1, type 3] becomes
     * [type 3, type 1], while [type 3, type 1] is left as is.
     */
    private void repairPositionOfActivityLogObjectsIfIsNeeded(IServerObject toRepair) {
        if (toRepair instanceof ActivityLog) {
            ActivityLog log = (ActivityLog) toRepair;
            if (log.getActivityLogObjects() != null && log.getActivityLogObjects().size() == 2) {
                ActivityLogObject item1 = log.getActivityLogObjects().get(0);
                ActivityLogObject item2 = log.getActivityLogObjects().get(1);
                if (item1 != null && item2 != null && item1.getObjectTypeId() == 1 && item2.getObjectTypeId() == 3) {
                    log.getActivityLogObjects().set(0, item2);
                    log.getActivityLogObjects().set(1, item1);
                }
            }
        }
    }

    /**
     * Fetches marker groups and applies them as a batch through sync(). Returns at once while an
     * init sync is pending or another call is running. A failed request is only printed; groups
     * stays null and an empty batch is applied, which writes nothing. With whiteTail and a
     * response, all types are flattened into updateMarkerTypes and ARG_WHITE_TAIL_UPDATE is set so
     * the refresh is not repeated.
     */
    private void syncMarkerTypes(boolean whiteTail) {
        if (shouldInitSync() || mMarkerGroupsSyncInProgress) {
            return;
        }

        mMarkerGroupsSyncInProgress = true;

        ArrayList<MarkerGroup> groups = null;

        Stack<IServerObject> changes = new Stack<>();

        try {
            groups = basemapAPI.getGroupedMarkerTypes();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (groups != null) {
            // The groups themselves are the objects applied below, through the usual lookup,
            // update and insert path.
            changes.addAll(groups);
            if (whiteTail) {
                ArrayList<MarkerType> types = new ArrayList<>();
                for (MarkerGroup group : groups) {
                    types.addAll(group.getMarkerType());
                }
                mDataModel.updateMarkerTypes(types);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(ARG_WHITE_TAIL_UPDATE, true);
                editor.apply();
            }
        }

        // A batch of groups applied without failures also stamps ARG_LAST_SYNC_DATE, unless the
        // outer batch already failed a write, and except during a full download, which stamps it
        // itself when it ends.
        int outerExceptions = exceptions;
        sync(changes, null, outerExceptions == 0 && !DEFAULT_SYNC_DATE.equals(lastSyncDate));
        // The nested sync() reset the counter to zero, so adding the saved count back makes the
        // outer batch include failures from before and inside this one. Example: 2 outer failures
        // plus 1 nested gives 3, and the outer batch does not stamp.
        exceptions += outerExceptions;
        // Cleared only after the nested batch, so calls made from inside it return early.
        mMarkerGroupsSyncInProgress = false;
    }

    /**
     * Keeps the stored marker-types flag in step with whether groups are loaded and fetches groups
     * when needed: with groups loaded it asks for a whiteTail refresh until ARG_WHITE_TAIL_UPDATE
     * is set, and without them it clears the flag and fetches groups. Each call can cost a network
     * request, and it runs at the start of every batch, mid-batch and after each
     * completeSynchronization.
     */
    private void setIfMarkerTypesAreLoaded() {
        if (mDataModel.areMarkerGroupsLoaded()) {
            if (!mDataModel.areMarkerTypesSyncedAndStored()) {
                mDataModel.saveMarkerTypesAreSyncedAndStored(true);
            }

            if (!mPrefs.getBoolean(ARG_WHITE_TAIL_UPDATE, false)) {
                syncMarkerTypes(true);
            }

        } else {

            if (mDataModel.areMarkerTypesSyncedAndStored()) {
                mDataModel.saveMarkerTypesAreSyncedAndStored(false);
            }

            syncMarkerTypes(false);
        }
    }

    /**
     * Rejects only measurements of type POLYGON or LINE whose converted shape is null or has no
     * points; every other object passes.
     */
    private boolean isValidObject(IServerObject serverObject) {
        if (serverObject instanceof Measurement) {
            Measurement measurement = (Measurement) serverObject;
            // polygons and lines both need points
            if (measurement.getMeasurementTypeId() == Measurement.POLYGON) {
                IShape shape = BaseMapPolygon.fromMeasurement(measurement);
                if (shape == null || shape.getPoints() == null || shape.getPoints().size() == 0) {
                    return false;
                }

            } else if (measurement.getMeasurementTypeId() == Measurement.LINE) {
                IShape shape = BasemapLine.fromMeasurement(measurement);
                if (shape == null || shape.getPoints() == null || shape.getPoints().size() == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Hands the pushed cache to offlineMapsManager with update(cachedBasemap) as the write
     * callback; a returned count of 0 or less is counted as a failed write.
     */
    private void performLocalUpdateOfSyncingCaches(CachedBasemap cachedBasemap) {
        cachedBasemap.setUpdatedFrom("sync perform local update");
        int updated = offlineMapsManager.updateCacheWithServerValues(cachedBasemap.getLocalId(), cachedBasemap, () -> update(cachedBasemap));
        if (updated > 0) {
            LogUtil.d("////////Successful update of local record " + cachedBasemap.getLocalId() + " with server data");
        } else {
            exceptions++;
            LogUtil.e("////////Failed to update local server object id: " + cachedBasemap.toString());
        }
    }

    /**
     * Writes a pushed object's row with no change notification and no MapController call; a count
     * of 0 or less counts as a failure.
     */
    private void performLocalUpdateOfSyncingObject(IServerObject serverObject) {
        int updated = update(serverObject);
        if (updated > 0) {
            LogUtil.d("////////Successful update of local record " + serverObject.getLocalId() + " with server data");
        } else {
            exceptions++;
            LogUtil.e("////////Failed to update local server object id: " + serverObject.toString());
        }
    }

    /**
     * Writes the object's "updated" content values to the row whose _id is its local id, so
     * setLocalId must already hold the row id. A Track with no sync values returns -1, which the
     * counting callers read as failure.
     */
    private int update(IServerObject serverObject) {
        ContentValues vals;
        if (serverObject instanceof Track) {
            vals = ((Track) serverObject).getContentValuesSync("updated");
            if (vals == null) {
                return -1;
            }
        } else {
            vals = serverObject.getContentValues("updated");
        }
        return getContext().getContentResolver().update(serverObject.getUri(), vals, "_id =?", new String[]{String.valueOf(serverObject.getLocalId())});
    }

    /**
     * Cache version of the same row write, matched by the cache's local id.
     */
    private int update(CachedBasemap cacheMap) {
        ContentValues vals = cacheMap.getContentValues("updated");
        return getContext().getContentResolver().update(cacheMap.getUri(), vals, "_id =?", new String[]{String.valueOf(cacheMap.getLocalId())});
    }

    /**
     * Row write for a like, matched by its local id; its callers ignore the returned count.
     */
    private int updateLogLike(ActivityLogLike like) {
        ContentValues vals = like.getContentValues("updated", true);
        return getContext().getContentResolver().update(like.getUri(), vals, "_id =?", new String[]{String.valueOf(like.getLocalId())});
    }

    /**
     * Row write for a comment; its callers ignore the returned count.
     */
    private int updateComment(Comment comment) {
        ContentValues vals = comment.getContentValues("updated");
        return getContext().getContentResolver().update(comment.getUri(), vals, "_id =?", new String[]{String.valueOf(comment.getLocalId())});
    }

    /**
     * Writes a server-sourced object into row localId, then announces it. For an ActivityLog the
     * like and comment object ids are updated even when the write fails. On success observers are
     * notified at the object URI plus /updated/localId?sync=false, for example
     * .../updated/42?sync=false, and MapController receives the object.
     */
    private void performLocalUpdate(IServerObject serverObject, long localId) {
        serverObject.setLocalId(localId);
        int updated = update(serverObject);
        if (serverObject instanceof ActivityLog) {
            ActivityLog activityLog = (ActivityLog) serverObject;
            mDataModel.updateObjectIdForLogLike(activityLog);
            mDataModel.updateObjectIdForComments(activityLog);
        }

        if (updated > 0) {
            LogUtil.d("////////Successful update of local record " + localId + " with server data");
            serverObject.getUri();
            Uri updateUri = Uri.withAppendedPath(serverObject.getUri(),
                    "updated");

            updateUri = formatUri(updateUri, localId);

            getContext().getContentResolver().notifyChange(updateUri, null);
            MapController.INSTANCE.updateServerObject(serverObject);
        } else {
            exceptions++;
            LogUtil.e("////////Failed to update local server object id: " + serverObject.toString());
        }
    }

    /**
     * Marks a row deleted through an update with the "deleted" values instead of a provider
     * delete, so the row stays in the table. On success observers get the object URI plus
     * /deleted/localId?sync=false and MapController drops the object; a count below 1 adds to
     * exceptions.
     */
    private void performLocalDelete(IServerObject serverObject, Uri uri, long localId) {

        // Dirty is cleared before the values are built from the object.
        serverObject.setDirty(0);
        // uri already carries the remote id; the provider matches the collection path, not a
        // "deleted" one, which it knows only for some tables.
        Uri deleteUri = formatUri(uri);

        int deleted;
        deleted = getContext().getContentResolver().update(deleteUri, serverObject.getContentValues("deleted"), "_id =?", new String[]{String.valueOf(localId)});

        if (deleted < 1) {
            exceptions++;
            LogUtil.e("////////Deletion failed for local record " + localId);
        } else {
            LogUtil.d("////////Successful update of local record " + serverObject.getDataTypeName() + " " + localId + " with server data");
            getContext().getContentResolver().notifyChange(formatUri(Uri.withAppendedPath(serverObject.getUri(), "deleted"), localId), null);
            LogUtil.d("////////Deleted local record " + localId);
            MapController.INSTANCE.removeServerObject(serverObject);
        }
    }

    /**
     * Inserts a server object with "resolved" values. MarkerType and GearDropModel get their local
     * id set to their remote id and their icon downloaded first; a failed download is only logged
     * and the insert still happens. After a successful insert the local id is replaced by the id
     * the provider returned.
     */
    private void performLocalInsert(IServerObject serverObject) {
        serverObject.setDirty(0);
        if (serverObject instanceof MarkerType) {
            serverObject.setLocalId(serverObject.getRemoteId());
            boolean successful = false;
            if (mContext != null) {
                File dir = FileUtil.INSTANCE.getMarkerTypeCache(mContext);
                String iconUrl = ((MarkerType) serverObject).getIconUrl();
                successful = ImageUtils.downloadImage(dir, iconUrl, ((MarkerType) serverObject).getCachedFileName());
            }

            if (successful) {
                LogUtil.d("marker type " + ((MarkerType) serverObject).getName() + " downloaded successfully");
            } else {
                LogUtil.e("marker type " + ((MarkerType) serverObject).getName() + " download failed");
            }

            // A newly stored marker type is also added to its group's list when no type with that
            // remote id is there yet, and that group's row is rewritten.
            List<MarkerGroup> groups = mDataModel.getGroupedMarkerTypes();
            if (groups != null) {
                for (MarkerGroup group : groups) {
                    if (group.getRemoteId() == ((MarkerType) serverObject).getMarkerGroupId()) {
                        List<MarkerType> types = group.getMarkerType();
                        boolean exists = false;
                        for (MarkerType type : types) {
                            if (type.getRemoteId() == serverObject.getRemoteId()) {
                                exists = true;
                            }
                        }

                        if (!exists) {
                            types.add(((MarkerType) serverObject));
                            performLocalUpdate(group, group.getLocalId());
                        }
                    }
                }
            }
        } else if (serverObject instanceof GearDropModel) {
            serverObject.setLocalId(serverObject.getRemoteId());
            GearDropModel model = (GearDropModel) serverObject;
            String url = model.getMarkerIconUrl();
            // A URL holding "small35" is requested with "small75" instead; other URLs are used as
            // given.
            if (url.contains("small35")) {
                url = url.replace("small35", "small75");
            }
            boolean successful = ImageUtils.downloadImage(FileUtil.INSTANCE.getGearDropCache(mContext), url, model.getCachedFileName());
            if (successful) {
                LogUtil.d("gear drop " + model.getRemoteId() + " downloaded successfully");
            } else {
                LogUtil.e("gear drop " + model.getRemoteId() + " download failed");
            }
        }

        Uri insertUri;
        // Tracks use their sync-specific content values, as in update().
        if (serverObject instanceof Track) {
            insertUri = getContext().getContentResolver().insert(serverObject.getUri(), ((Track) serverObject).getContentValuesSync("resolved"));
        } else {
            insertUri = getContext().getContentResolver().insert(serverObject.getUri(), serverObject.getContentValues("resolved"));
        }
        if (insertUri == null) {
            exceptions++;
            LogUtil.e("////////Failed to performLocalInsert " + serverObject.getDataTypeName() + " " + serverObject.getRemoteId());
        } else {
            LogUtil.d("////////Successfully inserted new " + serverObject.getDataTypeName() + " from the server" + insertUri.toString());
            // withAppendedId adds the parsed id to the insert URI itself, so a returned .../17 is
            // notified as .../17/17?sync=false.
            getContext().getContentResolver().notifyChange(formatUri(insertUri, Long.parseLong(insertUri.getLastPathSegment())), null);
            serverObject.setLocalId(ContentUris.parseId(insertUri));

            if (serverObject instanceof ActivityLog) {
                ActivityLog activityLog = (ActivityLog) serverObject;
                // A fresh ActivityLog has its like state initialised once it has a local id.
                mDataModel.initLogLike(activityLog);
            }

            MapController.INSTANCE.addServerObject(serverObject);
        }
    }

    /**
     * Copies a server OfflineCache onto a local CachedBasemap and passes the result to
     * offlineMapsManager. A null cache means the server deleted it: the object is written through
     * the data model and the manager is told of the delete, with nothing copied.
     */
    private void updateLocalCachedBasemap(CachedBasemap cachedBasemap, @Nullable OfflineCache offlineCache) {
        if (offlineCache == null) {
            cachedBasemap.setUpdatedFrom("synchronization");
            mDataModel.updateCachedMap(cachedBasemap);
            offlineMapsManager.onServerDelete(cachedBasemap.getLocalId());
            return;
        }

        cachedBasemap.setRemoteId(offlineCache.getRemoteId());
        cachedBasemap.setLayersIds(offlineCache.getLayerIds());

        // Cache status only moves up: local 3 against server 2 keeps 3, and a null local status
        // takes the server's.
        if (cachedBasemap.getCacheStatus() == null || cachedBasemap.getCacheStatus() < offlineCache.getCacheStatus()) {
            cachedBasemap.setCacheStatus(offlineCache.getCacheStatus());
        }

        cachedBasemap.setCreated(offlineCache.getCreated());
        cachedBasemap.setUpdated(offlineCache.getUpdated());
        cachedBasemap.setFilename(offlineCache.getFilename());
        cachedBasemap.setErrorMessage(offlineCache.getErrorMessage());
        cachedBasemap.setDownloadSeconds(offlineCache.getDownloadSeconds());
        cachedBasemap.setTilesRequested(offlineCache.getTilesRequested());
        cachedBasemap.setDeleted(offlineCache.isDeleted());
        cachedBasemap.setVectorCache(offlineCache.getUseVectorTiles());

        // A photo object from the server sets both the photo id and thumbnail; otherwise only the
        // id is copied, and a missing thumbnail is requested by id, with the listener filling it
        // in on a CreatePhotoResponse and ignoring errors.
        if (offlineCache.getPhoto() != null) {
            cachedBasemap.setPhotoId((int) offlineCache.getPhoto().getRemoteId());
            cachedBasemap.setThumbNailPath(offlineCache.getPhoto().imageUrl);
        } else {
            if (offlineCache.getPhotoId() != null) {
                cachedBasemap.setPhotoId(offlineCache.getPhotoId());
            }
            if (cachedBasemap.getThumbNailPath() == null && offlineCache.getPhotoId() != null) {
                Log.d(TAG, "OfflineCache photoId is null, upload may have failed");
                basemapAPI.getPhoto(offlineCache.getPhotoId(), new BasemapAPI.Listener() {
                    @Override
                    public void onApiPostExecute(Object response) {
                        if (response instanceof CreatePhotoResponse) {
                            cachedBasemap.setThumbNailPath(((CreatePhotoResponse) response).getImageUrl());
                        }
                    }

                    @Override
                    public void onApiError(BasemapError error) {
                    }
                });
            }

        }

        cachedBasemap.setName(offlineCache.getName());
        cachedBasemap.setComments(offlineCache.getNotes());
        cachedBasemap.setResolution(offlineCache.getResolution());
        cachedBasemap.setMinZoom(offlineCache.getMinZoomLevel());
        cachedBasemap.setMaxZoom(offlineCache.getMaxZoomLevel());
        cachedBasemap.setMessageId(offlineCache.getMessageId());
        cachedBasemap.setSynchronizable(true);

        // A region is built only once, from the upper-left and lower-right corners: southwest is
        // (lower-right latitude, upper-left longitude) and northeast is (upper-left latitude,
        // lower-right longitude). Example: upper-left (45, -110) and lower-right (44, -109) give
        // bounds (44, -110) to (45, -109). Corners whose southern latitude exceeds the northern
        // one make LatLngBounds throw, and the region stays unset.
        if (cachedBasemap.getVisibleRegion() == null && offlineCache.getBoundingBox() != null) {
            OfflineCacheCorner corner1 = offlineCache.getBoundingBox().getUpperLeft();
            OfflineCacheCorner corner2 = offlineCache.getBoundingBox().getLowerRight();
            try {
                LatLngBounds bounds = new LatLngBounds(new LatLng(corner2.getLatitude(), corner1.getLongitude()), new LatLng(corner1.getLatitude(), corner2.getLongitude()));
                // Near corners take the lower latitude and far corners the upper one, each given
                // left then right.
                VisibleRegion region = new VisibleRegion(new LatLng(corner2.getLatitude(), corner1.getLongitude()), new LatLng(corner2.getLatitude(), corner2.getLongitude()), new LatLng(corner1.getLatitude(), corner1.getLongitude()), new LatLng(corner1.getLatitude(), corner2.getLongitude()), bounds);
                cachedBasemap.setVisibleRegion(region);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

        // status 4: cache is complete on the server
        if (offlineCache.getCacheStatus() == CachedBasemap.CACHE_STATUS_COMPLETE) {
            cachedBasemap.setServerPercentComplete(100);
        }
        // Runs on every non-null call, including when the caller's row is later judged newer.
        offlineMapsManager.updateCacheWithServerValues(cachedBasemap.getLocalId(), cachedBasemap);
    }

    /**
     * Builds a fresh CachedBasemap from the server cache, clears dirty and inserts it; on success
     * it takes the provider's id and asks MapController to cache thumbnails for its layers. A null
     * URI counts as a failed write.
     */
    private void performLocalInsert(OfflineCache serverObject) {
        CachedBasemap cachedBasemap = new CachedBasemap();
        updateLocalCachedBasemap(cachedBasemap, serverObject);
        cachedBasemap.setDirty(0);
        Uri insertUri = getContext().getContentResolver().insert(cachedBasemap.getUri(), cachedBasemap.getContentValues("resolved"));
        if (insertUri == null) {
            exceptions++;
            LogUtil.e("////////Failed to performLocalInsert offline cache " + cachedBasemap.getRemoteId());
        } else {
            LogUtil.d("////////Successfully inserted new offline cache from the server" + insertUri.toString());
            getContext().getContentResolver().notifyChange(formatUri(insertUri, Long.parseLong(insertUri.getLastPathSegment())), null);
            cachedBasemap.setLocalId(ContentUris.parseId(insertUri));
            MapController.INSTANCE.cacheLayerThumbnails(cachedBasemap.getLayersIds());
        }
    }

    /**
     * Marks a cache row deleted through an update after setting needsToBeCleared, and on success
     * notifies observers and removes its boundary from the map. The notification appends the cache
     * object's own local id, which comes from the manager or cursor copy.
     */
    private void performLocalDelete(CachedBasemap cachedBasemap, Uri uri, long localId) {
        cachedBasemap.setDirty(0);
        cachedBasemap.setNeedsToBeCleared(true);
        Uri deleteUri = formatUri(uri);
        deleteUri.buildUpon()
                .appendQueryParameter(PARAM_REMOTE_ID, String.valueOf(cachedBasemap.getRemoteId()))
                .build();
        Uri.withAppendedPath(deleteUri,
                "deleted");

        int deleted;
        deleted = getContext().getContentResolver().update(deleteUri, cachedBasemap.getContentValues("deleted"), "_id =?", new String[]{String.valueOf(localId)});

        if (deleted < 1) {
            exceptions++;
            LogUtil.e("////////Deletion failed for offline cache " + localId);
        } else {
            LogUtil.d("////////Successful update of offline cache " + localId + " with server data");
            getContext().getContentResolver().notifyChange(formatUri(deleteUri, cachedBasemap.getLocalId()), null);
            LogUtil.d("////////Deleted local record " + localId);
            MapController.INSTANCE.removeOfflineCacheBoundary(cachedBasemap);
        }
    }

    /**
     * Cache counterpart of the IServerObject performLocalUpdate, without the ActivityLog handling
     * or a MapController call.
     */
    private void performLocalUpdate(CachedBasemap cachedBasemap, long localId) {
        cachedBasemap.setLocalId(localId);
        int updated = update(cachedBasemap);
        if (updated > 0) {
            LogUtil.d("////////Successful update of local record " + localId + " with server data");
            cachedBasemap.getUri();
            Uri updateUri = Uri.withAppendedPath(cachedBasemap.getUri(),
                    "updated");

            updateUri = formatUri(updateUri, localId);

            getContext().getContentResolver().notifyChange(updateUri, null);
        } else {
            exceptions++;
            LogUtil.e("////////Failed to update local server object id: " + cachedBasemap.toString());
        }
    }

    /**
     * Appends sync=false; public and static so code outside this adapter can build the same URIs.
     * Example: U becomes U?sync=false.
     */
    public static Uri formatUri(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(KEY_SYNC, "false")
                .build();
    }

    /**
     * Appends the id before the flag: U and 5 give U/5?sync=false.
     */
    private Uri formatUri(Uri uri, long id) {
        return formatUri(ContentUris.withAppendedId(uri, id));
    }

    /**
     * Pushes each dirty local object to the server, stamping the current profile id as the user id
     * first when a profile exists. Comments are always posted as new, likes are created or deleted
     * by their action, other objects with action "deleted" are deleted on the server, and the rest
     * are created when shouldUpload is true or updated otherwise.
     */
    public void syncDirtyServerObjects() {
        LogUtil.d("basemap sync():start sync");
        ArrayList<IServerObject> dirtyObjects = mDataModel.getAllDirtyObjects();
        LogUtil.d("////////---------------------------------------------------------------");
        LogUtil.d("////////Synchronizing " + dirtyObjects.size() + " dirty server objects");
        for (IServerObject dirtyServerObject : dirtyObjects) {
            if (mDataModel.getProfile() != null) {
                dirtyServerObject.setUserId(mDataModel.getProfile().getId());
            }
            if (dirtyServerObject instanceof Comment) {
                performServerUpdateComment((Comment) dirtyServerObject);
            } else if (dirtyServerObject instanceof ActivityLogLike) {
                if (dirtyServerObject.getAction().equals("deleted")) {
                    performServerDeleteActivityLogLike((ActivityLogLike) dirtyServerObject);
                } else {
                    performServerUpdateActivityLogLike((ActivityLogLike) dirtyServerObject);
                }
            } else {
                if (dirtyServerObject.getAction().equals("deleted")) {
                    // The single-argument performLocalDelete sends the deletion to the server and
                    // rewrites the row once that succeeds.
                    performLocalDelete(dirtyServerObject);
                } else {
                    if (dirtyServerObject.shouldUpload()) {
                        performServerCreate(dirtyServerObject);
                    } else {
                        performServerUpdate(dirtyServerObject);
                    }
                }
            }
        }
        LogUtil.d("basemap sync():end sync");
    }

    /**
     * Pushes dirty offline caches. A "deleted" cache goes to performServerDelete whether or not it
     * is synchronizable; other caches are pushed only when synchronizable. "updated" with remote
     * id 0 has never reached the server and is created, otherwise updated; "inserted" is created;
     * other actions are skipped.
     */
    private void syncDirtyCaches() {
        ArrayList<CachedBasemap> dirtyCaches = mDataModel.getAllDirtyOfflineCaches();
        LogUtil.d("////////---------------------------------------------------------------");
        LogUtil.d("////////Synchronizing " + dirtyCaches.size() + " dirty caches");
        for (CachedBasemap dirtyCache : dirtyCaches) {
            if (dirtyCache.getAction().equals("deleted")) {
                performServerDelete(dirtyCache);
            } else if (dirtyCache.isSynchronizable()) {
                if (dirtyCache.getAction().equals("updated")) {
                    if (dirtyCache.getRemoteId() == 0) {
                        performServerCreate(dirtyCache);
                    } else {
                        performServerUpdate(dirtyCache);
                    }
                } else if (dirtyCache.getAction().equals("inserted")) {
                    performServerCreate(dirtyCache);
                }
            }
        }
    }

    /**
     * Settings fetched through the data model are saved only when non-null, so a failed fetch
     * leaves the saved ones untouched here.
     */
    private void syncOfflineCacheSettings() {
        LogUtil.d("////////---------------------------------------------------------------");
        LogUtil.d("////////Synchronizing offline cache settings");
        OfflineCacheSettingsResult cacheSettings = mDataModel.syncOfflineCacheConfiguration();
        if (cacheSettings != null) {
            mDataModel.saveOfflineCacheSettings(cacheSettings);
        }

    }

    /**
     * Phone and email are fetched and saved separately; a null for either leaves that stored value
     * untouched.
     */
    private void syncGlobalRescue() {
        LogUtil.d("////////---------------------------------------------------------------");
        LogUtil.d("////////Synchronizing global rescue settings");
        String globalRescuePhone = basemapAPI.getGlobalRescuePhone();
        if (globalRescuePhone != null) {
            sessionManager.saveGlobalRescuePhone(globalRescuePhone);
        }

        String globalRescueEmail = basemapAPI.getServerSettings("GlobalRescueEmail");
        if (globalRescueEmail != null) {
            sessionManager.saveGlobalRescueEmail(globalRescueEmail);
        }
    }

    /**
     * Sends a local deletion to the server. A remote id of 0 means the object was never created
     * there, so nothing is sent and the row stays dirty. Only response code 204 counts as success:
     * dirty is cleared and the row rewritten; any other code leaves it dirty for the next run.
     */
    private void performLocalDelete(IServerObject serverObject) {
        if (serverObject.getRemoteId() != 0) {
            // A UserSubscriptionPlan has dirty cleared and its row written before the server call,
            // so it is not sent again even if that call fails.
            if (serverObject instanceof UserSubscriptionPlan) {
                serverObject.setDirty(0);
                performLocalUpdateOfSyncingObject(serverObject);
            }
            int code = serverObject.delete(basemapAPI);
            if (code == 204) {
                serverObject.setDirty(0);
                LogUtil.d("////" + serverObject.getRemoteId() + " successfully deleted on the server");
                performLocalUpdateOfSyncingObject(serverObject);
            }
        } else {
            LogUtil.d("////not posting deleted " + serverObject.getDataTypeName() + " to server. Remote ID was zero");
        }
    }

    /**
     * Creates a dirty object on the server. Weather is filled in first, then a separate photo
     * upload runs for non-image objects that have a local image; a failed upload is logged and the
     * object is still posted without the photo id. The post's result supplies the remote id, after
     * which the row is rewritten, wind forecasts cached and the object's activity log pushed.
     */
    private void performServerCreate(IServerObject dirtyServerObject) {
        ensureWeatherIsNeeded(dirtyServerObject);
        CreatePhotoResponse response = null;
        if (!(dirtyServerObject instanceof ImageModel) && dirtyServerObject.getLocalImageUri(getContext()) != null) {
            response = basemapAPI.uploadPhotoSynchrounous(new ImageModel(dirtyServerObject.getLocalImageUri(getContext()), null, null, dirtyServerObject.getPhotoType()));
        }

        if (response != null) {
            dirtyServerObject.setPhotoId(response.getId());
            dirtyServerObject.setImageUrl(response.getImageUrl());
        } else if (dirtyServerObject.getLocalImageUri(getContext()) != null) {
            LogUtil.e("////////photo may have failed to upload: " + dirtyServerObject.getDataTypeName() + " " + dirtyServerObject.getRemoteId());
        }

        if (dirtyServerObject instanceof Track) {
            mDataModel.loadTrack((Track) dirtyServerObject);
        }
        LogUtil.d("////////Pushing:" + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getRemoteId());

        // An ImageModel with no image path is skipped and stays dirty, so it is tried again every
        // run.
        if (dirtyServerObject instanceof ImageModel && ((ImageModel) dirtyServerObject).getImagePath() == null) {
            LogUtil.e("Image model " + dirtyServerObject.getLocalId() + "does not contain imagepath or image url - will be skipped.");
            return;
        }
        // post emits the created object; doOnNext stores its results locally, then flatMap hands
        // it to uploadActivityLog, which gives the response the dirty object's local id so the
        // data model can find the log entry made for it.
        dirtyServerObject.post(basemapAPI)
                .doOnNext(object -> {
                    // Dirty is cleared only here, after a successful post.
                    dirtyServerObject.setRemoteId(((IServerObject) object).getRemoteId());
                    // An uploaded photo keeps the server's address of its image, which shared links carry.
                    if (dirtyServerObject instanceof ImageModel) dirtyServerObject.setImageUrl(((ImageModel) object).imageUrl);
                    dirtyServerObject.setDirty(0);
                    performLocalUpdate(dirtyServerObject, dirtyServerObject.getLocalId());
                    ensureWindCacheIsNeeded(dirtyServerObject);
                    LogUtil.d("////////" + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getLocalId() + " pushed to server successfully. Remote: " + dirtyServerObject.getRemoteId());
                })
                .flatMap(object -> uploadActivityLog(dirtyServerObject.getLocalId(), (IServerObject) object, dirtyServerObject))
                .subscribe(new Observer<IServerObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(IServerObject iServerObject) {
                        // The log is re-read for the pushed object, position 0 gets the object's
                        // new remote id, and the log's remote id comes from the server response.
                        if (iServerObject != null && iServerObject instanceof ActivityLog) {
                            ActivityLog activityLog = mDataModel.getLogEntry(dirtyServerObject);
                            activityLog.getActivityLogObjects().get(0).setObjectId(dirtyServerObject.getRemoteId());
                            activityLog.setRemoteId(iServerObject.getRemoteId());
                            activityLog.setDirty(0);
                            performLocalUpdate(activityLog, activityLog.getLocalId());
                            LogUtil.d("////////" + activityLog.getDataTypeName() + " id:" + activityLog.getLocalId() + " pushed to server successfully: Remote" + activityLog.getRemoteId());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());
                        LogUtil.e("////////" + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getRemoteId() + " failed pushed to server for serverobject.local.id: " + dirtyServerObject.getLocalId());
                        if (dirtyServerObject instanceof ImageModel) {
                            if (e instanceof HttpException) {
                                HttpException httpException = (HttpException) e;
                                try {
                                    // fixImageFormat runs only when the error body contains
                                    // "Available formats"; string() consumes the body, so it is
                                    // read once here.
                                    if (httpException.response().errorBody() != null && httpException.response().errorBody().string().contains("Available formats")) {
                                        ((ImageModel) dirtyServerObject).fixImageFormat(getContext());
                                    }
                                } catch (IOException error) {
                                    error.printStackTrace();
                                }
                            }
                        } else if (dirtyServerObject instanceof Track) {
                            if (e instanceof HttpException) {
                                HttpException httpException = (HttpException) e;
                                // A Track rejected with HTTP 400 has dirty cleared and is
                                // rewritten, so it is not posted again, and the refresh flag below
                                // is skipped.
                                if (httpException.code() == 400) {
                                    dirtyServerObject.setDirty(0);
                                    performLocalUpdate(dirtyServerObject, dirtyServerObject.getLocalId());
                                    return;
                                }
                            }
                        }
                        // Except for that Track case, onError does not clear dirty;
                        // BaseMap.refreshAction is set to 4 only when it is still 0, so a
                        // different pending value is kept.
                        if (BaseMap.refreshAction == 0) {
                            BaseMap.setRefreshAction(4);
                        }

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Creates a dirty offline cache on the server. A local image is uploaded first and its id and
     * URL stored through the manager. A cache with null layer ids, or a request whose layer ids
     * come out empty, is marked with status 5 and dirty 0, so it is not sent again.
     */
    private void performServerCreate(CachedBasemap dirtyCachedBasemap) {
        CreatePhotoResponse response = null;
        if ((dirtyCachedBasemap.getLocalImageUri() != null)) {
            response = basemapAPI.uploadPhotoSynchrounous(new ImageModel(dirtyCachedBasemap.getLocalImageUri(), null, null, PhotoTypeEnum.OfflineCache));
        }
        if (response != null) {
            dirtyCachedBasemap.setPhotoId(response.getId());
            dirtyCachedBasemap.setThumbNailPath(response.getImageUrl());
            offlineMapsManager.updateCacheWithServerValues(dirtyCachedBasemap.getLocalId(), dirtyCachedBasemap);
        } else if (dirtyCachedBasemap.getLocalImageUri() != null) {
            LogUtil.e("////////photo may have failed to upload:  offlineCache " + dirtyCachedBasemap.getRemoteId());
        }
        LogUtil.d("////////Pushing: OfflineCache id:" + dirtyCachedBasemap.getRemoteId());
        if (dirtyCachedBasemap.getLayersIds() == null) {
            LogUtil.e("//////// OfflineCache failed pushed to server for serverobject.local.id: " + dirtyCachedBasemap.getLocalId());
            dirtyCachedBasemap.setDirty(0);
            // status 5: failed
            dirtyCachedBasemap.setCacheStatus(5);
            offlineMapsManager.updateCacheWithServerValues(dirtyCachedBasemap.getLocalId(), dirtyCachedBasemap);
            BaseMapLogUtil.INSTANCE.logEntry("Offline cache failed! Layers are empty.", "error");
            return;
        }
        OfflineCacheRequest request = OfflineCacheRequest.Companion.toOfflineCacheRequest(dirtyCachedBasemap);
        if (request.getLayerIds().isEmpty()) {
            LogUtil.e("//////// OfflineCache failed pushed to server for serverobject.local.id: " + dirtyCachedBasemap.getLocalId() + " layerIds are empty!");
            dirtyCachedBasemap.setDirty(0);
            dirtyCachedBasemap.setCacheStatus(5);
            offlineMapsManager.updateCacheWithServerValues(dirtyCachedBasemap.getLocalId(), dirtyCachedBasemap);
            BaseMapLogUtil.INSTANCE.logEntry("Cannot create offline cache! Layers are empty.", "error");
            return;
        }

        basemapAPI.createOfflineCache(request).subscribe(new Observer<OfflineCache>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(OfflineCache offlineCache) {
                dirtyCachedBasemap.setRemoteId(offlineCache.getRemoteId());
                dirtyCachedBasemap.setDirty(0);
                // The manager is tried first; when it reports no update, the row is written
                // through the content provider instead.
                boolean successfulUpdate = offlineMapsManager.updateRemoteId(dirtyCachedBasemap.getLocalId(), offlineCache.getRemoteId());
                if (!successfulUpdate) {
                    dirtyCachedBasemap.setUpdatedFrom("sync perform local, server create");
                    performLocalUpdate(dirtyCachedBasemap, dirtyCachedBasemap.getLocalId());
                }
                LogUtil.d("//////// OfflineCache id:" + dirtyCachedBasemap.getLocalId() + " pushed to server successfully. Remote: " + dirtyCachedBasemap.getRemoteId());
            }

            @Override
            public void onError(Throwable e) {
                // A failed create is only logged, so the cache stays dirty and is sent again next
                // run.
                LogUtil.e(e.getMessage());
                LogUtil.e("//////// OfflineCache id:" + dirtyCachedBasemap.getRemoteId() + " failed pushed to server for serverobject.local.id: " + dirtyCachedBasemap.getLocalId());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Adds weather observations before a push for objects that lack them: markers and images at
     * their position and creation time, tracks at their first and last recorded points. A null
     * response leaves the field empty, so a later push tries again, and the counts returned by
     * update() are not checked.
     */
    private void ensureWeatherIsNeeded(IServerObject serverObject) {
        if (serverObject instanceof MarkerModel) {
            MarkerModel markerModel = (MarkerModel) serverObject;
            if (markerModel.getWeatherObservation() == null) {
                WeatherFullInfo weatherFullInfo = basemapAPI.getWeatherAllForLocationCall(markerModel.getLatitude(), markerModel.getLongitude(), TimeUtil.millisecondsToDateString(markerModel.getCreated().getTime()));
                if (weatherFullInfo != null) {
                    markerModel.setWeatherObservation(weatherFullInfo);
                    update(serverObject);
                }

            }
        } else if (serverObject instanceof ImageModel) {
            ImageModel imageModel = (ImageModel) serverObject;
            // Unlike markers, images are skipped when their creation date is null.
            if (imageModel.getWeatherObservation() == null && imageModel.getCreated() != null) {
                WeatherFullInfo weatherFullInfo = basemapAPI.getWeatherAllForLocationCall(imageModel.getLatitude(), imageModel.getLongitude(), TimeUtil.millisecondsToDateString(imageModel.getCreated().getTime()));
                if (weatherFullInfo != null) {
                    imageModel.setWeatherObservation(weatherFullInfo);
                    update(serverObject);
                }
            }
        } else if (serverObject instanceof Track) {
            Track track = (Track) serverObject;

            WeatherFullInfo weatherFullInfo = null;
            boolean needsToUpdate = false;

            if (track.getStartWeatherObservation() == null && track.getLocations() != null && !track.getLocations().isEmpty()) {
                // Track points hold longitude at index 0 and latitude at index 1, and start and
                // end times are in seconds, multiplied by 1000 before formatting: a start time of
                // 1,500 becomes 1,500,000 ms.
                weatherFullInfo = basemapAPI.getWeatherAllForLocationCall(track.getLocations().get(0)[1], track.getLocations().get(0)[0], TimeUtil.millisecondsToUTC(track.getStartTime() * 1000L));
                if (weatherFullInfo != null) {
                    track.setStartWeatherObservation(weatherFullInfo);
                    needsToUpdate = true;
                }

            }

            if (track.getEndWeatherObservation() == null && track.getLocations() != null && !track.getLocations().isEmpty()) {
                weatherFullInfo = basemapAPI.getWeatherAllForLocationCall(track.getLocations().get(track.getLocations().size() - 1)[1], track.getLocations().get(track.getLocations().size() - 1)[0], TimeUtil.millisecondsToUTC(track.getEndTime() * 1000L));
                if (weatherFullInfo != null) {
                    track.setEndWeatherObservation(weatherFullInfo);
                    needsToUpdate = true;
                }
            }

            // One write covers both the start and end observations.
            if (needsToUpdate) {
                update(serverObject);
            }

        }
    }

    /**
     * For markers with extended data, fetches and caches hourly and daily wind forecasts not
     * cached yet, keyed by remote id, so it must run after the remote id is known. The hourly call
     * is passed 24 and the daily call 7; a null result caches nothing.
     */
    private void ensureWindCacheIsNeeded(IServerObject serverObject) {
        if (serverObject instanceof MarkerModel) {
            MarkerModel markerModel = (MarkerModel) serverObject;
            if (markerModel.getExtendedData() != null) {
                WindCastCache cacheHourly = windCache.getMarkerHourlyWindCache(markerModel.getRemoteId());
                WindCastCache cacheDaily = windCache.getMarkerDailyWindCache(markerModel.getRemoteId());
                if (cacheHourly == null) {
                    List forecastsHourly = basemapAPI.getWindCastHourlySync(markerModel.getLatitude(), markerModel.getLongitude(), 24);
                    if (forecastsHourly != null) {
                        windCache.saveMarkerHourlyWindCache(new ArrayList<>(forecastsHourly), markerModel.getRemoteId());
                    }

                }

                if (cacheDaily == null) {
                    List forecastsDaily = basemapAPI.getWindCastDailySync(markerModel.getLatitude(), markerModel.getLongitude(), 7);
                    if (forecastsDaily != null) {
                        windCache.saveMarkerDailyWindCache(new ArrayList<>(forecastsDaily), markerModel.getRemoteId());
                    }

                }
            }

        }
    }

    /**
     * Pushes the activity log linked to a just-sent object, adding nothing to the stream when
     * there is no log. A dirty linked photo is uploaded first; on success its row, the log's photo
     * id and the object id at position 1 are written. The log is then created when its remote id
     * is 0, otherwise updated.
     */
    private Observable<ActivityLog> uploadActivityLog(long previousLocalId, IServerObject response, IServerObject dirtyServerObject) {
        response.setLocalId(previousLocalId);

        ActivityLog activityLog = mDataModel.getLogEntry(response);
        if (activityLog == null) {
            return Observable.empty();
        }
        activityLog.getActivityLogObjects().get(0).setObjectId(response.getRemoteId());

        if (activityLog.getPhotoLocalObjectId() > 0) {
            CreatePhotoResponse photoResponse = null;
            ImageModel activityPhoto = mDataModel.getActivityPhotoByActivityLog(activityLog);
            if (activityPhoto != null && activityPhoto.isDirty() == 1) {
                photoResponse = basemapAPI.uploadPhotoSynchrounous(activityPhoto);
            }

            if (photoResponse != null) {
                activityPhoto.setRemoteId(photoResponse.getId());
                activityPhoto.setDirty(0);
                performLocalUpdate(activityPhoto, activityPhoto.getLocalId());
                activityLog.setPhotoObjectId(photoResponse.getId());
                activityLog.getActivityLogObjects().get(1).setObjectId(activityPhoto.getRemoteId());
                performLocalUpdate(activityLog, activityLog.getLocalId());
            }
        }

        if (activityLog.getRemoteId() == 0) {
            return basemapAPI.createActivityLog(activityLog.getPostBody());
        } else {
            return basemapAPI.updateActivityLog(activityLog.getPostBody());
        }
    }

    /**
     * Creates a like on the server; on success its remote id is set to 1 without reading the
     * response body, dirty is cleared and the row written without notification. A failure is
     * logged and the like stays dirty.
     */
    private void performServerUpdateActivityLogLike(ActivityLogLike dirtyServerObject) {
        dirtyServerObject.createLike(basemapAPI)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody like) {
                        LogUtil.d("ActivityLogLike update - on Next start");
                        dirtyServerObject.setRemoteId(1);
                        dirtyServerObject.setDirty(0);
                        updateLogLike(dirtyServerObject);
                        LogUtil.d("ActivityLogLike update - on Next stop");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("////////" + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getLocalId() + " create like to server failed.. Remote: " + dirtyServerObject.getRemoteId());
                        LogUtil.e(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d("ActivityLogLike create - on Complete start");
                    }
                });
    }

    /**
     * Posts a comment; the server's comment supplies the remote id, then dirty is cleared and the
     * row written. Failures are only logged, so the comment stays dirty.
     */
    private void performServerUpdateComment(Comment dirtyServerObject) {
        dirtyServerObject.createComment(basemapAPI)
                .subscribe(new Observer<Comment>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Comment like) {
                        LogUtil.d("Comment update - on Next start");
                        dirtyServerObject.setRemoteId(like.getRemoteId());
                        dirtyServerObject.setDirty(0);
                        updateComment(dirtyServerObject);
                        LogUtil.d("Comment update - on Next stop");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("////////" + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getLocalId() + " create comment to server failed.. Remote: " + dirtyServerObject.getRemoteId());
                        LogUtil.e(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d("Comment create - on Complete start");
                    }
                });
    }

    /**
     * Deletes a like on the server; success is recorded the same way as a created like, with
     * remote id 1 and dirty 0.
     */
    private void performServerDeleteActivityLogLike(ActivityLogLike dirtyServerObject) {
        dirtyServerObject.deleteLike(basemapAPI)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody like) {
                        LogUtil.d("ActivityLogLike delete - on Next start");
                        dirtyServerObject.setRemoteId(1);
                        dirtyServerObject.setDirty(0);
                        updateLogLike(dirtyServerObject);
                        LogUtil.d("ActivityLogLike delete - on Next end");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("////////" + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getLocalId() + " delete like to server failed. Remote: " + dirtyServerObject.getRemoteId());
                        LogUtil.e(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d("ActivityLogLike delete - onComplete start");
                    }
                });
    }

    /**
     * Updates a dirty object on the server, then pushes its activity log. onNext rewrites the log
     * row; onComplete, which runs only when no error was signalled, clears dirty, caches wind
     * forecasts and writes the row without notification. On error the object stays dirty.
     */
    private void performServerUpdate(IServerObject dirtyServerObject) {
        ensureWeatherIsNeeded(dirtyServerObject);
        LogUtil.d(BasemapSyncAdapter.class.getCanonicalName() + ". performing Server update on server object " + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getRemoteId());
        dirtyServerObject.update(basemapAPI)
                .flatMap(object -> uploadActivityLog(dirtyServerObject.getLocalId(), (IServerObject) object, dirtyServerObject))
                .subscribe(new Observer<IServerObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(IServerObject object) {
                        if (object != null && object instanceof ActivityLog) {
                            printSuccessfullUpdate(object);
                            ActivityLog activityLog = mDataModel.getLogEntry(dirtyServerObject);
                            activityLog.getActivityLogObjects().get(0).setObjectId(dirtyServerObject.getRemoteId());
                            activityLog.setRemoteId(object.getRemoteId());
                            activityLog.setDirty(0);
                            performLocalUpdate(activityLog, activityLog.getLocalId());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());
                        LogUtil.e("/////Server update failed for " + dirtyServerObject.getDataTypeName() + " id: " + dirtyServerObject.getRemoteId());
                    }

                    @Override
                    public void onComplete() {
                        printSuccessfullUpdate(dirtyServerObject);
                        dirtyServerObject.setDirty(0);
                        ensureWindCacheIsNeeded(dirtyServerObject);
                        performLocalUpdateOfSyncingObject(dirtyServerObject);
                    }
                });
    }

    /**
     * Skips caches never created on the server or lacking layer ids, which both stay dirty. A
     * response is merged onto the object in onNext, and onComplete clears dirty and writes it
     * through the manager.
     */
    private void performServerUpdate(CachedBasemap dirtyCachedBasemap) {
        if (dirtyCachedBasemap.getRemoteId() == 0) {
            return;
        }
        if (dirtyCachedBasemap.getLayersIds() == null) {
            return;
        }
        LogUtil.d(BasemapSyncAdapter.class.getCanonicalName() + ". performing Server update on server object offlineCache id:" + dirtyCachedBasemap.getRemoteId());

        basemapAPI.updateOfflineCache(OfflineCacheRequest.Companion.toOfflineCacheRequest(dirtyCachedBasemap), dirtyCachedBasemap.getRemoteId())
                .subscribe(new Observer<OfflineCache>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OfflineCache response) {
                        updateLocalCachedBasemap(dirtyCachedBasemap, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());
                        LogUtil.e("/////Server update failed for offlineCache id: " + dirtyCachedBasemap.getRemoteId());
                    }

                    @Override
                    public void onComplete() {
                        dirtyCachedBasemap.setDirty(0);
                        performLocalUpdateOfSyncingCaches(dirtyCachedBasemap);
                    }
                });
    }

    /**
     * Deletes a cache on the server when it has a remote id. Only response code 200 counts;
     * success clears dirty and calls updateLocalCachedBasemap with null, which tells the manager
     * of the server delete. Other codes leave the cache dirty.
     */
    private void performServerDelete(CachedBasemap dirtyCachedBasemap) {
        LogUtil.d(BasemapSyncAdapter.class.getCanonicalName() + ". performing Server delete on server object offlineCache id:" + dirtyCachedBasemap.getRemoteId());
        if (dirtyCachedBasemap.getRemoteId() != 0) {
            int responseCode = basemapAPI.deleteOfflineCache(dirtyCachedBasemap.getRemoteId());

            if (responseCode == 200) {
                dirtyCachedBasemap.setDirty(0);
                LogUtil.d("////" + dirtyCachedBasemap.getRemoteId() + " successfully deleted on the server");
                updateLocalCachedBasemap(dirtyCachedBasemap, null);
            }
        }

    }

    private void printSuccessfullUpdate(IServerObject dirtyServerObject) {
        LogUtil.d("/////Updated server successfully " + dirtyServerObject.getDataTypeName() + " id:" + dirtyServerObject.getRemoteId());
    }

    /**
     * False when the key was never written.
     */
    public boolean shouldInitSync() {
        return mPrefs.getBoolean(ARG_INIT_SYNC, false);
    }

    /**
     * Setting true makes the next fetch delete all local data and download from scratch; apply
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    public void saveShouldInitSync(boolean isInitSync) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(ARG_INIT_SYNC, isInitSync);
        editor.apply();
    }

    /**
     * Replaces the injected API for all later calls on this instance.
     */
    public void setBasemapApi(BasemapAPI basemapApi) {
        basemapAPI = basemapApi;
    }

    /**
     * Per-instance flag; the check across instances is BaseMap.isSyncInProgress in canRunSync.
     */
    public boolean isSyncing() {
        return mIsSyncing;
    }

    /**
     * While the whiteTail refresh has not been recorded, the marker-types-stored flag is cleared
     * at the start of every sync, so the types count as not stored until setIfMarkerTypesAreLoaded
     * finds the groups loaded again.
     */
    private void whiteTailUpdateCheck() {
        boolean whiteTail = mPrefs.getBoolean(ARG_WHITE_TAIL_UPDATE, false);

        if (!whiteTail) {
            mDataModel.saveMarkerTypesAreSyncedAndStored(false);
        }
    }
}
