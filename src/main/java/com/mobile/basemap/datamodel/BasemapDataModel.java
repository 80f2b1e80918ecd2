/*
 * Central local data layer. Markers, shapes, boundaries, photos, tracks, users, settings and
 * activity-log entries are written here through the content resolver or the database controller.
 * Most writes mark the row dirty with an action of inserted, updated or deleted, then notify the
 * row's URI. Reads go through cursor helpers or the controller, and marker types are attached
 * after mapping. Network work is handed to the injected API, mostly as RxJava observables returned
 * unchanged; gear-drop posting, feature lookup and layer-tree loading run asynchronously and
 * report through local broadcasts or listeners. State is shared by the session preferences, the
 * layer coordinator (which must be set before the layer calls that use it directly) and the
 * subscription controller.
 */
package com.mobile.basemap.datamodel;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mobile.basemap.BaseMap;
import com.mobile.basemap.BaseMapContentProvider;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.FeatureInfoFormattingRule;
import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.ActivityLogObject;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.JSONUtils;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.ActivityLogComments;
import com.mobile.basemap.api.responses.ActivityLogLikes;
import com.mobile.basemap.api.responses.ActivityLogResponse;
import com.mobile.basemap.api.responses.BlockedUser;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.api.responses.DeviceStatus;
import com.mobile.basemap.api.responses.Geocode;
import com.mobile.basemap.api.responses.HuntTypes;
import com.mobile.basemap.api.responses.SpeciesType;
import com.mobile.basemap.api.responses.Trap;
import com.mobile.basemap.api.token.AccessToken;
import com.mobile.basemap.api.token.AccessTokenManager;
import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.VendorCacheManager;
import com.mobile.basemap.datamodel.enums.PendingLocationSharingStatusEnum;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlan;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanController;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanDuration;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanFeature;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanTypes;
import com.mobile.basemap.datamodel.weather.Celestial;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.datamodel.weather.WeatherObservation;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.firebase.INotification;
import com.mobile.basemap.fragments.LayersFragment;
import com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.api.FeaturesNearbyRequest;
import com.mobile.basemap.libs.api.LayerFeatureResponse;
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.maps.tiles.CacheableLayer;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.map.MarkerWrapper;
import com.mobile.basemap.utils.FacebookEventsUtil;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import kotlin.UninitializedPropertyAccessException;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Data model that writes local records through the content resolver, flags them dirty for sync,
 * and notifies observers and local broadcast receivers.
 * <p>
 * The central data entity of the BaseMap application. This class provides access to all other data
 * within the application. It interfaces directly to the database and any other modules (i.e. The
 * {@link BasemapAPI}.
 * <p>
 * Facade over the database controller, the content resolver, the session manager and basemapAPI.
 * It also keeps in-memory caches: states and activities by id, layers by cache id, marker groups
 * and the profile image.
 * <p>
 * Implements IBasemapDataModel on top of the injected BasemapAPI, SessionManager and Application,
 * plus a database controller and layer coordinator. Persistent choices go through SessionManager,
 * and row changes are announced through the ContentResolver.
 * <p>
 * Data layer behind IBasemapDataModel. Preferences go through mSessionManager, tables through
 * databaseController, and user rows through the content resolver. Weapons, hunt types, species and
 * plan features are cached in memory after their first load.
 * <p>
 * Local data model. Flags and counters are kept in the session manager, objects and activity log
 * entries go through the content resolver, and user edits are written as dirty (1) rows.
 * <p>
 * The data model's accessors and helpers for logs, comments, tracks, gear
 * drops, vendors, session preferences, layer switching, searching and the
 * background tasks.
 */
@SuppressWarnings("PMD.ExcessiveImports")
public class BasemapDataModel implements IBasemapDataModel {

    /**
     * Local broadcast actions and extras sent from this class. Layers loaded or failed come from
     * LayersCacheTask, sync complete from onSyncComplete, and gear-drop added or failed from
     * addGearDropMarker, which carries the closer flag, the error text or the marker's local id as
     * extras.
     */
    public static final String ACTION_LAYERS_LOADED = "action_layers_loaded";
    public static final String ACTION_SYNC_COMPLETE = "action_sync_complete";
    public static final String ACTION_LAYERS_FAILED = "action_layers_failed";
    public static final String ACTION_GEAR_DROP_MARKER_FAILED = "action_gear_drop_marker_failed";
    public static final String ACTION_GEAR_DROP_MARKER_ADDED = "action_gear_drop_marker_added";
    public static final String EXTRA_CLOSER_FLAG = "extra_closer_flag";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_MARKER_ID = "extra_marker_id";
    /**
     * Topo option id that getCurrentTopoOptionId returns when the session holds none.
     */
    public static final int DEFAULT_TOPO_LAYER_ID = 18;
    /**
     * Keep-alive handed to the thread pool built in the constructor. Core and maximum size are
     * both 10, so by default no thread exceeds the core and this value does not shrink the pool.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    /**
     * Static, so one layer-click lookup is tracked across all instances; the private
     * getFeaturesNearBy cancels a running one before starting the next.
     */
    private static AsyncTask<Object, Void, ArrayList<LayerFeatureResponse>> mLayerClickTask;
    /**
     * Static handle to the last layer-tree load; getLayersCache will not start another while this
     * one is not FINISHED.
     */
    private static AsyncTask<Object, Void, LayerNode> mLayersCacheTask;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Filled by the injection call at the start of the constructor; null until that call returns.
     */
    @Inject
    public BasemapAPI basemapAPI;
    @Inject
    public VendorCacheManager vendorCacheManager;
    @Inject
    GearDropCacheManager gearDropCacheManager;
    @Inject
    Application mApplication;
    //region members
    @Inject
    SessionManager mSessionManager;
    /**
     * States by id, filled as lists pass through getStates and getSaveStates.
     */
    HashMap<Integer, State> mHmStatesById = new HashMap<>();
    /**
     * Species from the API, fetched once by getSpecies and then served from memory; mHmSpecies
     * gives lookup by id.
     */
    List<Species> mSpecies;
    /**
     * Hunt types fetched once by getHuntTypes; mHmHuntTypes indexes them by id for getHuntType.
     */
    private List<HuntType> mHuntTypes;
    /**
     * Weapons by id, filled by getWeapons; getWeapon returns null until that has run.
     */
    HashMap<String, Weapon> mHmWeapons = new HashMap<>();
    HashMap<String, HuntType> mHmHuntTypes = new HashMap<>();
    /**
     * SimpleDateFormat is not thread-safe; use it from one thread at a time.
     * The pattern has no zone field, so parsed text is read in the JVM default time zone.
     */
    DateFormat UTC_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    //Cache Variables
    /****** Users ******/
    HashMap<Long, BaseMapUser> hmBaseMapUserFollowersById = new HashMap<>();
    /**
     * Plan features grouped by subscription plan id, built by setSubscriptionPlanFeatures;
     * loadSubscriptionPlanFeatures fetches only while this map is empty.
     */
    HashMap<Integer, ArrayList<SubscriptionPlanFeature>> hmSubsciptionPlanFeatures =
            new HashMap<>();
    /**
     * In-memory list of cached maps; addCachedMap puts new entries first and deleteCachedMap
     * removes them, but only when the list is already set.
     */
    private ArrayList<CachedBasemap> cachedMaps;
    /**
     * Holds whatever setCacheComplete last stored, for getCacheCompleted.
     */
    private CachedBasemap cacheComplete;
    /**
     * Profile cache; getProfile falls back to the session copy when this is null.
     */
    private UserProfile profile;
    /**
     * Profile image shared by loadUserProfileImage and getUserProfileImage.
     */
    private ImageModel mUserProfileImage;
    private ZipFile maps;
    /**
     * Layer lists keyed by cache id; addLayers replaces any list already under the same id.
     */
    private HashMap<Integer, List<CacheableLayer>> layerHashMap =
            new HashMap<>();
    /**
     * Set through setLayerCoordinator. Methods such as getFeaturesNearBy,
     * saveCurrentBaseMapOptionTypeID and the add/remove layer calls use it without a null check,
     * so it must be set before they are called.
     */
    private LayerManager mLayerCoordinator;
    private List<State> stateList;
    private Object statesList;
    /**
     * Last list emitted by getMyActivityLogs, with the most recently added entry merged in when
     * the query did not return it.
     */
    private List<ActivityLog> mLocalActivityLogs;
    /**
     * Set by cacheBasemapLogEntry and cleared by the next emission of getMyActivityLogs.
     */
    private ActivityLog mLastAddedActivityLog;
    /**
     * Marker groups from the database; addMarker appends marker types not yet listed to the first
     * group.
     */
    private List<MarkerGroup> markerGroups;
    /**
     * Null until areMarkerTypesLoaded or loadAllMarkers reads the database.
     */
    private List<MarkerType> markerTypes = null;
    private List<Weapon> mWeapons;
    private BaseMapDatabaseController databaseController;
    /**
     * Guards loadAllMarkers against re-entry; cleared only in onLoadAllMarkers.
     */
    private boolean markersLoadingInProgress = false;
    private boolean areMarkergroupsRefreshed;
    /**
     * Unbounded queue behind mThreadPool; with a fixed pool of 10 threads, further tasks wait
     * here.
     */
    private BlockingQueue<Runnable> mDecodeWorkQueue;
    /**
     * Runs LayersCacheTask; the layer-click lookups use AsyncTask's shared pool instead.
     */
    private ThreadPoolExecutor mThreadPool;
    //Activities cached by id.
    Map<Integer, BasemapActivity> mCachedBasemapActivitiesById = new HashMap<>();
    /**
     * Built in the constructor; answers the plan, cache-limit and object-limit questions asked by
     * the methods below.
     */
    private SubscriptionPlanController mSubscriptionPlanController;
    HashMap<String, Species> mHmSpecies = new HashMap<>();
    /**
     * Users stored by addbasemapUser; updateFollowing also changes the follow flag of entries
     * here.
     */
    HashMap<Long, BaseMapUser> baseMapUserByIdHashMap = new HashMap<>();
    /**
     * Built lazily from the session by getFeatureInfoFormattingRules; setFormattingRules writes
     * only to the session and does not reset this map.
     */
    HashMap<String, FeatureInfoFormattingRule> featureInfoFormattingRuleHashMap;
    Layer returnParentLayer;

    //endregion

    public BasemapDataModel(Application application) {
        ((BaseMap) application).getNetComponent().inject(this);
        // The controller gets the application as its context; most table reads in this class go
        // through it.
        databaseController = new BaseMapDatabaseController(application);
        // The listener handles billing results: active purchases are merged into the local
        // subscription table, and plan types are fetched from the API when the controller asks.
        mSubscriptionPlanController = new SubscriptionPlanController(application.getApplicationContext(),
                new SubscriptionPlanController.ISubscriptionsListener() {
                    @Override
                    public void onActiveSubscriptionsReturned(List<Purchase> activeSubscriptions) {
                        // Each active purchase becomes a local plan; purchases whose first SKU
                        // matches no plan, or arriving with no profile, are dropped by
                        // googleSubscriptionToBasemap.
                        ArrayList<UserSubscriptionPlan> userSubscriptionPlans = googleSubscriptionToBasemap(activeSubscriptions);
                        UserSubscriptions userSubscritpions = getUserSubscriptionPlans();
                        boolean added = false;
                        for (UserSubscriptionPlan subscriptionPlan : userSubscriptionPlans) {
                            // Only plans the user is not already flagged for are inserted, marked
                            // dirty (1) so they are synced; plans already known leave the table
                            // unchanged.
                            if (!userSubscritpions.isSubscribedForFlag(subscriptionPlan.getSubscriptionPlanId())) {
                                subscriptionPlan.setDirty(1);
                                insertUserSubscripitonPlan(subscriptionPlan);
                                LogUtil.d("Billing. inserting subscription for user");
                                added = true;
                            }
                        }
                        // One broadcast per callback, sent only when at least one plan was
                        // inserted.
                        if (added) {
                            LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent("action_subscription_status_changed"));
                        }
                    }

                    @Override
                    @Nullable
                    public SubscriptionPlanTypes loadSubscriptionTypesFromServer() {
                        // Returns null on an I/O or API error, so the controller receives null
                        // rather than an exception.
                        SubscriptionPlanTypes subscriptionTypes = null;
                        try {
                            subscriptionTypes = basemapAPI.getSubscriptionTypes();
                        } catch (IOException | BasemapError e) {
                            // ignored; null is returned
                        }
                        return subscriptionTypes;
                    }
                });
        // Instantiates the queue of Runnables as a LinkedBlockingQueue
        mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Creates a thread pool manager
        mThreadPool = new ThreadPoolExecutor(
                10,       // Initial pool size
                10,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDecodeWorkQueue);
    }

    @Override
    public void setProfile(UserProfile profile) {
        // A null profile is logged with a stack trace and ignored, so the cached and stored
        // profiles keep their previous value.
        if (profile == null) {
            LogUtil.w("tried to set empty user profile!!!" + ExceptionUtils.getStackTrace(new Exception()));
            return;
        }
        // Order: cache the profile, persist it to the session, replace the subscription table with
        // the plans carried by the profile, then hand the profile to the token manager.
        this.profile = profile;
        mSessionManager.userProfile(profile);
        UserSubscriptions userSubscriptions = new UserSubscriptions(this.profile.getUserSubscription());
        saveSubscriptions(userSubscriptions);
        try {
            // A clone failure in the token manager is printed and otherwise ignored; the profile
            // is already saved by then.
            AccessTokenManager.Companion.getInstance().setUserprofile(profile, mApplication.getApplicationContext());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the local subscription table match the given set. Stored plans missing from it are
     * deleted unless still dirty (1), then every given plan is inserted clean (0). For example
     * stored plans 3 (clean) and 5 (dirty) with incoming plans {4} leave plans 5 and 4.
     */
    private void saveSubscriptions(UserSubscriptions userSubscriptions) {
        UserSubscriptions existingSubscriptions = getUserSubscriptionPlans();
        if (existingSubscriptions != null) {
            for (UserSubscriptionPlan plan : existingSubscriptions.subscriptions()) {
                if (userSubscriptions.getUserSubscriptionPlanById(plan.getSubscriptionPlanId()) == null && plan.isDirty() != 1) {
                    removeSubscriptionPlan(plan);
                }
            }
        }
        // insertUserSubscripitonPlan reloads the controller's plans after each single insert, so
        // the controller ends up with the full table.
        for (UserSubscriptionPlan plan : userSubscriptions.subscriptions()) {
            plan.setDirty(0);
            insertUserSubscripitonPlan(plan);
        }
    }

    public UserProfile getProfile() {
        // Lazily loads from the session; can still return null when nothing was saved there.
        if (profile == null) {
            profile = mSessionManager.getUserProfile();
        }
        // A missing or empty device id is filled from the Android secure id each time the profile
        // is read; it is set on the object but not persisted here.
        if (profile != null && mApplication != null && (profile.getDeviceId() == null
                || profile.getDeviceId().isEmpty())) {
            profile.setDeviceId(getDeviceId(mApplication.getApplicationContext()));
        }
        return profile;
    }

    public boolean isCurrentUser(String ownerGuid) {
        // A null owner counts as the current user; otherwise the guid is compared with the profile
        // id, so getProfile must not return null here.
        return ownerGuid == null || ownerGuid.equals(getProfile().getId());
    }

    /**
     * Merges a fresh server profile with the stored one. The state name is derived from the state
     * id, and the access token, social login token/profile and store login token/id missing from
     * the new object are copied from the old one before it replaces it through setProfile.
     */
    public UserProfile refreshProfile(UserProfile userProfile) {
        String stateIdStr = userProfile.getStateId();
        if (stateIdStr != null) {
            // Integer.valueOf throws for a non-numeric state id; an id not found in the stored
            // state list gives a null name.
            String stateName = getStateName(Integer.valueOf(stateIdStr));
            userProfile.setStateName(stateName);
        }
        UserProfile existingProfile = getProfile();
        // Keeps the stored access token when the incoming profile carries none.
        if (userProfile.getAccessToken() == null) {
            userProfile.setAccessToken(existingProfile.getAccessToken());
        }
        if (userProfile.getFacebookProfile() == null && existingProfile.getFacebookProfile() != null) {
            userProfile.setFbToken(existingProfile.getFbToken());
            userProfile.setFaceBookProfile(existingProfile.getFacebookProfile());
        }
        if (userProfile.getGoogleToken() == null && existingProfile.getGoogleToken() != null) {
            userProfile.setGoogleToken(existingProfile.getGoogleToken());
            userProfile.setGoogleId(existingProfile.getGoogleId());
        }

        // Returns through getProfile, so a missing device id is filled on the way out.
        setProfile(userProfile);
        return getProfile();
    }

    public UserProfile refreshProfileUseOriginalPassword(UserProfile userProfile) {
        // Copies the stored password onto the incoming profile before the merge, so it survives
        // setProfile.
        userProfile.setPassword(getProfile().getPassword());
        return refreshProfile(userProfile);
    }

    public String getStateName(int stateId) {
        // Linear scan of the session's state list; null when the list is missing or no id matches.
        List<State> stateList = getStatesList();
        if (stateList != null) {
            for (State state : stateList) {
                if (state.getId() == stateId)
                    return state.getName();
            }
        }

        return null;
    }

    public State getState(int stateId) {
        // Same scan as getStateName, returning the whole State.
        List<State> stateList = getStatesList();
        if (stateList != null) {
            for (State state : stateList) {
                if (state.getId() == stateId)
                    return state;
            }
        }

        return null;
    }

    public void insertUserSubscripitonPlan(UserSubscriptionPlan subscriptionPlan) {
        // Both dates are set to now, so a plan inserted again gets a fresh create date as well.
        subscriptionPlan.setCreateDate(TimeUtil.currentTimeUtc());
        subscriptionPlan.setUpdateDate(TimeUtil.currentTimeUtc());
        // Uses the inserted-variant URI; the returned URI is parsed below for the new row id.
        Uri uri = getApplication().getContentResolver().insert(BaseMapContract.UserSubscription.INSTANCE.getCONTENT_URI_INSERTED(),
                subscriptionPlan.getContentValues("inserted"));
        if (uri != null) {
            getApplication().getContentResolver().notifyChange(uri, null);
            //get localId
            String localId = uri.getPathSegments().get(3);
            if (!localId.equals("-1"))
                subscriptionPlan.setLocalId(Long.valueOf(localId));
        }
        // Reloads all stored plans into the subscription controller after every insert, whether or
        // not a row came back.
        loadUserSubscriptionPlans();
    }

    public UserSubscriptions getUserSubscriptionPlans() {
        return databaseController.getUserSubscriptionPlans();
    }

    public void setStateList(List<State> states) {
        // Keeps the list in the field and in the session, but getStatesList reads only the
        // session.
        this.stateList = states;
        mSessionManager.persistStates(states);
    }

    public List<State> getStatesList() {
        return mSessionManager.getStatesList();
    }

    public long addCachedMap(CachedBasemap offlineCache) {
        // New caches are written as dirty inserts so sync picks them up; the vector flag follows
        // the current preference.
        offlineCache.setAction("inserted");
        offlineCache.setDirty(1);
        if (isVectorCacheEnabled())
            offlineCache.setVectorCache(true);
        // Prepends to the in-memory list only when it has already been set.
        if (cachedMaps != null)
            cachedMaps.add(0, offlineCache);
        // Writes through the controller rather than the resolver, so the notifyChange below is
        // what tells observers.
        long insertId = databaseController.addCachedMap(offlineCache);
        offlineCache.setLocalId(insertId);

        mApplication.getApplicationContext().getContentResolver()
                .notifyChange(BaseMapContract.CachedMap.INSTANCE.getInsertUri(offlineCache.getId()), null);
        return insertId;
    }

    public void updateCachedMaps(CachedBasemap[] cachedMaps) {
        for (CachedBasemap map : cachedMaps) {
            // Tags each cache with the caller name before updateCachedMap marks it dirty and
            // writes it.
            map.setUpdatedFrom("updateCachedMaps");
            updateCachedMap(map);
        }
    }

    public void updateCachedMap(CachedBasemap offlineCache) {

        // This method locks on the controller, so concurrent calls to it cannot interleave the
        // dirty mark, the write and the notify for different caches.
        synchronized (databaseController) {
            offlineCache.setDirty(1);
            offlineCache.setAction("updated");
            databaseController.updateOfflineCache(offlineCache);
            mApplication.getApplicationContext().getContentResolver()
                    .notifyChange(BaseMapContract.CachedMap.INSTANCE.getUpdateUri(offlineCache.getId()), null);
        }
    }

    public void updateMap(MapBoundary mapBoundary) {
        // Marks dirty and updates the row by local id on the update URI, then notifies that URI
        // with the id appended.
        mapBoundary.setDirty(1);
        getApplication().getContentResolver().update(BaseMapContract.MapBoundary.INSTANCE.getCONTENT_URI_UPDATE(), mapBoundary.getContentValues("updated"), "_id =?",
                new String[]{String.valueOf(mapBoundary.getLocalId())});
        Uri notifiyUri = ContentUris.withAppendedId(BaseMapContract.MapBoundary.INSTANCE.getCONTENT_URI_UPDATE(), mapBoundary.getLocalId());
        getApplication().getContentResolver().notifyChange(notifiyUri, null);
    }

    public void addMeasurement(Measurement measurement) {
        measurement.setCreateDate(TimeUtil.currentTimeUtc());
        measurement.setUpdateDate(TimeUtil.currentTimeUtc());
        // Insert on the plain content URI; the code expects a URI back, reading the new row id
        // from path segment index 2.
        Uri uri = getApplication().getContentResolver().insert(BaseMapContract.Measurement.INSTANCE.getCONTENT_URI(),
                measurement.getContentValues("inserted"));
        getApplication().getContentResolver().notifyChange(uri, null);
        measurement.setLocalId(Long.valueOf(uri.getPathSegments().get(2)));
    }

    public void addMap(MapBoundary mapBoundary) {
        mapBoundary.setCreateDate(TimeUtil.currentTimeUtc());
        mapBoundary.setUpdateDate(TimeUtil.currentTimeUtc());
        // Unnamed boundaries get a sequential name from the current count, e.g. 4 stored
        // boundaries give "Location - 5".
        if (mapBoundary.getName() == null) {
            long boundariesCnt = databaseController.getMapBoundaryCount();
            String name = "Location - " + (boundariesCnt + 1);
            try {
                mapBoundary.setName(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Uri uri = getApplication().getContentResolver().insert(BaseMapContract.MapBoundary.INSTANCE.getCONTENT_URI(), mapBoundary.getContentValues("inserted"));
        getApplication().getContentResolver().notifyChange(uri, null);
        mapBoundary.setLocalId(Long.valueOf(uri.getPathSegments().get(2)));
    }

    private Uri getUriAndNotify(long id, Uri basicUri) {
        // Notifies only for positive ids and returns the id-appended URI; for 0 or negative ids it
        // returns null without notifying.
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(basicUri, id);
            getApplication().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        return null;
    }

    public void addMarker(MarkerModel model, boolean notifyChange) {
        // A null or empty name gets the next "Marker - n" name, n being the count of stored
        // markers that are not hunt stands plus one.
        if (model.getName() == null || model.getName().equals("")) {
            model.setName(getNewMarkerName());
        }
        try {
            // Works on a clone, so the caller's model keeps its marker type object; only the new
            // local id is copied back.
            MarkerModel insertModel = (MarkerModel) model.clone();
            insertModel.setDirty(1);
            Uri uri;
            if (insertModel.getMarkerType() != null) {
                // When the marker's type is not yet in the first group, it is appended to that
                // group and the group row updated, so the group lists every type in use.
                if (markerGroups != null && markerGroups.size() > 0) {
                    MarkerGroup group = markerGroups.get(0);
                    if (group != null) {
                        List<MarkerType> groupsToAdd = group.getMarkerType();
                        boolean found = false;
                        for (MarkerType type : groupsToAdd) {
                            if (type.getRemoteId() == insertModel.getMarkerType().getRemoteId()) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            groupsToAdd.add(insertModel.getMarkerType());
                            group.setMarkerType(groupsToAdd);
                            getApplication().getContentResolver().update(group.getUri(), group.getContentValues("updated"),
                                    null, new String[]{String.valueOf(group.getLocalId())});
                        }
                    }
                }
                // The row keeps only the type's remote id; the type object is cleared before the
                // values are built.
                insertModel.setMarkerTypeId(insertModel.getMarkerType().getRemoteId());
            }
            insertModel.setMarkerType(null);
            uri = BaseMapContract.Marker.INSTANCE.getCONTENT_URI();
            uri = getApplication().getContentResolver().insert(uri, insertModel.getContentValues("inserted"));
            // Path segment index 2 of the returned URI is the new row id; with notifyChange false
            // the caller is responsible for notifying.
            if (uri != null) {
                model.setLocalId(Long.parseLong(uri.getPathSegments().get(2)));
                if (notifyChange)
                    getApplication().getContentResolver().notifyChange(uri, null);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    public void addGearDropMarker(final GearDropMarkerModel model, boolean shouldNotify) {
        // Saved clean (0) rather than dirty, and posted to the server directly below.
        model.setDirty(0);
        Uri uri;
        uri = BaseMapContract.GearDropMarker.INSTANCE.getCONTENT_URI();
        uri = getApplication().getContentResolver().insert(uri, model.getContentValues("inserted"));
        // Expects the insert to return a URI; the id is read from path segment index 2.
        model.setLocalId(Long.valueOf(uri.getPathSegments().get(2)));
        if (shouldNotify)
            getApplication().getContentResolver().notifyChange(uri, null);

        // Posts on the IO scheduler and handles the result on the main thread. Success stores the
        // server's remote id through a clean update (no remote-id refresh) and broadcasts the
        // closer flag; failure broadcasts an error text together with the marker's local id.
        model.post(basemapAPI).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    LogUtil.d("Added GearDropMarker: " + model.getId());
                    // The stored guess keeps the server's id, so a later move of it is an update.
                    model.setRemoteId(response.getRemoteId());
                    updateServerObject(model, false);
                    LocalBroadcastManager.getInstance(getApplication())
                            .sendBroadcast(new Intent(ACTION_GEAR_DROP_MARKER_ADDED)
                                    .putExtra(EXTRA_CLOSER_FLAG, response.getCloserFlag()));
                }, error -> {
                    String stackTrace;
                    // The HTTP error body is read once with string(); for other errors or a
                    // missing body the fixed message is sent.
                    if (error instanceof HttpException && ((HttpException) error).response().errorBody() != null) {
                        okhttp3.ResponseBody responseBody = ((HttpException) error).response().errorBody();
                        stackTrace = responseBody.string();
                    } else
                        stackTrace = "Failed to save GearDrop Marker";

                    LocalBroadcastManager.getInstance(getApplication())
                            .sendBroadcast(new Intent(ACTION_GEAR_DROP_MARKER_FAILED)
                                    .putExtra(EXTRA_ERROR_MESSAGE, stackTrace)
                                    .putExtra(EXTRA_MARKER_ID, model.getLocalId()));
                    LogUtil.d("======> " + error.getMessage());
                });
    }

    public void updateMarker(MarkerModel model) {
        try {
            // The clone is marked as a dirty update stamped with the current time; its type object
            // is cleared and the type id copied from the original, so only the id is written.
            MarkerModel updateModel = (MarkerModel) model.clone();
            updateModel.setDirty(1);
            updateModel.setAction("updated");
            updateModel.setMarkerType(null);
            updateModel.setMarkerTypeId(model.getMarkerTypeId());
            updateModel.setUpdated(TimeUtil.currentTimeUtc());
            Uri uri;
            // Markers holding an image use the image update URI, others the plain update URI;
            // either way the local id is the only selection argument.
            if (updateModel.getImage() != null) {
                uri = BaseMapContract.Marker.INSTANCE.getIMAGE_CONTENT_URI_UPDATE();
            } else
                uri = BaseMapContract.Marker.INSTANCE.getCONTENT_URI_UPDATE();
            if (getApplication().getContentResolver().update(uri, updateModel.getContentValues("updated"),
                    null, new String[]{String.valueOf(updateModel.getLocalId())}) > 0) {
                // Notifies only when at least one row changed.
                getUriAndNotify(updateModel.getLocalId(), uri);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void updateMeasurement(Measurement measurement) {
        // Writes the measurement itself, not a clone, and does not set the dirty flag here, so any
        // dirty value must already be on the object.
        measurement.setUpdated(TimeUtil.currentTimeUtc());

        Uri uri = BaseMapContract.Measurement.INSTANCE.getCONTENT_URI_UPDATE();
        if (getApplication().getContentResolver().update(uri, measurement.getContentValues("updated"),
                null, new String[]{String.valueOf(measurement.getLocalId())}) > 0) {
            getUriAndNotify(measurement.getLocalId(), uri);
        }
    }

    private boolean areMarkerTypesLoaded() {

        // Reads types from the database on the first call; when none are stored it starts
        // loadAllMarkers and returns false, so marker getters return null this time.
        if (markerTypes == null) {
            markerTypes = databaseController.getMarkerTypes();
            if (markerTypes == null || markerTypes.isEmpty()) {
                loadAllMarkers();
                return false;
            }
        }
        return true;
    }



    public boolean areMarkerGroupsLoaded() {
        // True only when at least one group has a non-empty type list; an empty database result
        // resets the cache to null so the next call reads the database again.
        if(markerGroups == null) {
            markerGroups = databaseController.getGroupedMarkerTypes();

            if(markerGroups == null || markerGroups.isEmpty()) {
                markerGroups = null;
                return false;
            }

            for (MarkerGroup group: markerGroups) {
                if(group.getMarkerType() != null && !group.getMarkerType().isEmpty()) return true;
            }
            return false;
        }
        for (MarkerGroup group: markerGroups) {
            if(group.getMarkerType() != null && !group.getMarkerType().isEmpty()) return true;
        }
        return false;
    }

    @Nullable
    public List<MarkerModel> getAllMarkers() {
        // Returns null, not an empty list, while marker types are not loaded; callers must handle
        // null.
        if(!areMarkerTypesLoaded()) return null;
        return getMarkers();
    }

    private List<MarkerModel> getMarkers() {
        // Attaches each marker's type with one provider query per marker that has a type id.
        ArrayList<MarkerModel> markers = databaseController.getAllMarkers();
        createMarkerTypes(markers);
        return markers;
    }

    /**
     * Same null rule as getAllMarkers; page number, sort column, order and type filter are passed
     * through to the controller.
     */
    public List<MarkerModel> getPaginationMarkers(int pagination, String sortColumn, String sortOrder, boolean isAsc,
                                                  String type) {
        if(!areMarkerTypesLoaded()) return null;
        ArrayList<MarkerModel> markers = databaseController.getPaginationMarkers(pagination, sortColumn, sortOrder, isAsc, type);
        createMarkerTypes(markers);
        return markers;
    }

    public ArrayList<MapObjectLocation> getMarkerLocations() {
        // Locations only, with the same null rule while marker types are missing.
        if(!areMarkerTypesLoaded()) return null;
        return databaseController.getMarkerLocations();
    }

    public List<MarkerModel> getPaginationMarkers(String sortOrder) {
        if(!areMarkerTypesLoaded()) return null;
        ArrayList<MarkerModel> markers = databaseController.getPaginationMarkers(sortOrder);
        createMarkerTypes(markers);
        return markers;
    }

    public GearDropModel getActiveGearDrop(){
        // Scans stored drops in controller order for one whose start is before and whose close is
        // after the current UTC time, compared in milliseconds; null when none is stored or none
        // is found.
        List<GearDropModel> gearDrops = databaseController.getAllGearDrops();
        if(gearDrops == null || gearDrops.isEmpty()){
            return null;
        }else{
            for (GearDropModel gearDropModel : gearDrops){
                if(gearDropModel.getCloseDate() == null){
                    return null;
                }
                if(gearDropModel.getStartDate().getTime() < TimeUtil.currentTimeUtc().getTime() &&
                        gearDropModel.getCloseDate().getTime() > TimeUtil.currentTimeUtc().getTime()){
                    return gearDropModel;
                }
            }
            return null;
        }
    }

    public List<GearDropModel> getAllGearDrops(){
        return databaseController.getAllGearDrops();
    }

    public List<GearDropMarkerModel> getCachedGearDropMarkers(){
        // Returns an empty list, never null, when no drop is active.
        GearDropModel activeGearDrop = getActiveGearDrop();
        List<GearDropMarkerModel> gearDropMarkers = new ArrayList<>();
        if(activeGearDrop != null){
            gearDropMarkers.addAll(getGearDropMarkersByGearDrop(activeGearDrop));
        }
        return gearDropMarkers;
    }

    public List<GearDropMarkerModel> getGearDropMarkersByGearDrop(GearDropModel gearDropModel){
        return databaseController.getGearDropMarkersByGearDropId(gearDropModel.getRemoteId());
    }

    public List<GearDropMarkerModel> getActivePaginationGearDropMarkers(int pagination){
        // Collects the requested page of markers from every drop whose window contains now; drops
        // without a close date are skipped.
        List<GearDropModel> gearDrops = databaseController.getAllGearDrops();
        List<GearDropMarkerModel> gearDropMarkers = new ArrayList<>();
        if(gearDrops != null && !gearDrops.isEmpty()){
            for (GearDropModel gearDropModel : gearDrops){
                if(gearDropModel.getStartDate().getTime() < TimeUtil.currentTimeUtc().getTime() &&
                        gearDropModel.getCloseDate() != null &&
                        gearDropModel.getCloseDate().getTime() > TimeUtil.currentTimeUtc().getTime()){
                    gearDropMarkers.addAll(getPaginationGearDropMarkersByGearDrop(pagination, gearDropModel));
                }
            }
        }
        return gearDropMarkers;
    }


    public List<GearDropMarkerModel> getPaginationGearDropMarkersByGearDrop(int pagination, GearDropModel gearDropModel){
        return databaseController.getPaginationGearDropMarkersByGearDropId(pagination, gearDropModel.getRemoteId());
    }

    @Nullable
    public GearDropModel getGearDrop(long remoteId){
        return getGearDropById(BaseMapContract.GearDrop.INSTANCE.getUri(remoteId));
    }

    private GearDropModel getGearDropById(Uri uri){
        // Maps the first row of the query as the drop; null when the query has no rows.
        Cursor cursor = getApplication().getContentResolver().query(uri,
                null,
                null,
                null,
                null);

        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            GearDropModel gearDropModel = GearDropModel.fromCursor(cursor);
            cursor.close();
            return gearDropModel;
        }else {
            return null;
        }
    }

    public List<Measurement> getAllMeasurements(){
        return databaseController.getAllMeasurements();
    }
    public List<Measurement> getPaginationMeasurements(int pagination, String type){return  databaseController.getPaginationMeasurements(pagination, type);}

    public ArrayList<MapObjectLocation> getShapeLocations() {
        return databaseController.getShapeLocations();
    }

    public List<Measurement> getPaginationMeasurements(String type){return  databaseController.getPaginationMeasurements(type);}

    public MarkerType getMarkerType(long remoteId) {
        // Remote id 0 is looked up as 1, so a marker with an unset type id still gets the type
        // stored under id 1.
        if(remoteId == 0) remoteId = 1;
        return getMarkerType(BaseMapContract.MarkerType.INSTANCE.getUri(remoteId));
    }

    /**
     * Maps the first row to a type; the cursor is closed on both the hit and miss paths.
     */
    private MarkerType getMarkerType(Uri uri) {
        Cursor cursor = getApplication().getContentResolver().query(uri,
                null,
                null,
                null,
                null);

        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            MarkerType markerType = MarkerType.fromCursor(cursor);
            cursor.close();
            return markerType;
        }else {
            cursor.close();
            return null;
        }
    }

    private void createMarkerTypes(List<MarkerModel> markers){
        // One provider query per marker with a type id; markers without one keep a null type.
        for(MarkerModel marker : markers){
            if(marker.getMarkerTypeId() != null)
                marker.setMarkerType(getMarkerType(marker.getMarkerTypeId()));
        }
    }

    private void createMarkerType(MarkerModel marker){
        if(marker.getMarkerTypeId() != null)
            marker.setMarkerType(getMarkerType(marker.getMarkerTypeId()));
    }

    /**
     * Returns null when no marker types are cached, so onLoadAllMarkers then only clears the
     * in-progress flag.
     */
    private List<MarkerModel> loadAllMarkersWithMarkerTypes() {
        if(markerTypes == null || markerTypes.isEmpty() )
            return null;

        // Markers come from the controller, then types are attached one marker at a time.
        ArrayList<MarkerModel> markers = databaseController.getAllMarkers();
        createMarkerTypes(markers);

        return markers;
    }

    /**
     * The in-progress flag is cleared only here, for any result. The change notification on the
     * loaded URI is sent only for a non-empty list.
     */
    private void onLoadAllMarkers(List<MarkerModel> list) {
        if(list != null && !list.isEmpty()) {
            Uri mapsUri = BaseMapContract.Marker.INSTANCE.getCONTENT_URI_LOADED();
            getApplication().getContentResolver().notifyChange(mapsUri, null);
        }
        markersLoadingInProgress = false;
    }

    public void loadAllMarkers() {

        // A call made while a load is running returns at once; the load itself runs synchronously
        // on the caller's thread.
        if(markersLoadingInProgress) return;
        markersLoadingInProgress = true;
        // Refreshes the type cache from the database when empty; both branches then load and
        // notify the same way.
        if(markerTypes == null || markerTypes.isEmpty()) {
            markerTypes = getMarkerTypes();
            onLoadAllMarkers(loadAllMarkersWithMarkerTypes());

        } else {
            onLoadAllMarkers(loadAllMarkersWithMarkerTypes());
        }
    }

    public List<MarkerType> getMarkerTypes() {
        return databaseController.getMarkerTypes();
    }

    public void updateMarkerTypes(List<MarkerType> markerTypeList) {
        // For each incoming type, copies only its usage flag onto the stored type with the same
        // remote id and writes that back; incoming types not stored are ignored. The nested scan
        // costs incoming times stored comparisons.
        List<MarkerType> dbMarkerTypes = getMarkerTypes();

        for (MarkerType newMarkerType: markerTypeList) {
            for (MarkerType markerType: dbMarkerTypes) {
                if(newMarkerType.getRemoteId() == markerType.getRemoteId()) {
                    markerType.setUsageFlag(newMarkerType.getUsageFlag());
                    databaseController.updateMarkerType(markerType);
                }
            }
        }

    }


    public ArrayList<CachedBasemap> getAllCachedMaps() {
        return getAllCachedMaps(false);
    }

    public ArrayList<CachedBasemap> getAllAvailableCachedMaps() {
        // Keeps non-synchronizable caches as they are, and synchronizable ones only when both
        // complete and downloaded; returns an empty list, not null, when nothing qualifies.
        ArrayList<CachedBasemap> allCachedMaps = getAllCachedMaps();
        ArrayList<CachedBasemap> availableCachedMaps = new ArrayList<>();
        if(allCachedMaps != null && !allCachedMaps.isEmpty()) {
            for (CachedBasemap map: allCachedMaps) {
                if(!map.isSynchronizable()) {
                    availableCachedMaps.add(map);
                } else {
                    if(map.isComplete() && map.isDownloaded()) {
                        availableCachedMaps.add(map);
                    }
                }
            }
        }

        return availableCachedMaps;
    }

    public ArrayList<CachedBasemap> getAllCachedMaps(boolean forceReload) {
        // forceReload is passed to the controller; the no-argument overload uses false.
        return databaseController.getAllCachedMaps(forceReload);
    }


    public ArrayList<CachedBasemap> getCachedMapByMapId(long mapId){
        return databaseController.getCachedMapsByBaseMapId(mapId);
    }
    public CachedBasemap getCachedMapById(long id) { return databaseController.getCachedMapById(id); }

    public CachedBasemap getCachedMapByRemoteId(long id) {
        return databaseController.getCachedMapByRemoteId(id);
    }

    public CachedBasemap getCachedBaseMap(Uri uri) {
        // First row mapped to a cache, or null when the cursor is null or empty.
        Cursor cursor = getApplication().getContentResolver().query(uri,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount()>=1) {
            cursor.moveToFirst();
            CachedBasemap cachedMap = CachedBasemap.fromCursor(cursor);
            cursor.close();
            return cachedMap;
        } else {
            return null;
        }
    }

    public void addLayers(int cacheId, List<CacheableLayer> layers) {
        // Replaces any list already stored under the same cache id.
        layerHashMap.put(cacheId, layers);
    }

    public List<CacheableLayer> getLayers(int cacheId) {
        return layerHashMap.get(cacheId);
    }

    public List<MapBoundary> getAllMapBoundaries(){
        return databaseController.getAllBoundaries();
    }
    public List<MapBoundary> getPaginationMapBoundaries(int pagination, String type){return  databaseController.getPaginationBoundaries(pagination, type);}

    public ArrayList<MapObjectLocation> getMapBoundaryLocations() {
        return databaseController.getMapBoundaryLocations();
    }

    public List<MapBoundary> getPaginationMapBoundaries(String type){return  databaseController.getPaginationBoundaries(type);}

    public long getMapCount() {
        return databaseController.getMapBoundaryCount();
    }

    public void deleteCachedMap(CachedBasemap cachedBasemap) {
        // Removes the cache from the in-memory list, then records a dirty delete rather than
        // removing the row: flagged to be cleared and not local-only, so the delete goes out with
        // sync.
        if(cachedMaps!=null){
            cachedMaps.remove(cachedBasemap);
        }

        cachedBasemap.setNeedsToBeCleared(true);
        cachedBasemap.setLocalDeleteOnly(false);
        cachedBasemap.setAction("deleted");
        cachedBasemap.setDirty(1);
        databaseController.updateOfflineCache(cachedBasemap);
        Uri bookDeleteUri = BaseMapContract.CachedMap.INSTANCE.getDeleteUri(cachedBasemap.getId());
        mApplication.getApplicationContext().getContentResolver().notifyChange(bookDeleteUri, null);

        // Only non-synchronizable caches have their files removed right away; when
        // getAllCachedMaps then returns nothing, the whole maps cache directory is removed too.
        if (!cachedBasemap.isSynchronizable()) {
            deleteUniqueMapFolders(cachedBasemap);
            List<CachedBasemap> cachedBasemaps = getAllCachedMaps();
            if(cachedBasemaps==null || cachedBasemaps.isEmpty()) {
                cleanMapFolders();
            }
        }
    }

    private void deleteUniqueMapFolders(CachedBasemap cachedBasemap) {
        // Needs layers and a positive remote id, because each layer derives its cache directory
        // from the remote id. A failed delete is logged and the loop moves on to the remaining
        // layers.
        if(cachedBasemap.getLayers() != null && cachedBasemap.getRemoteId() > 0) {
            for (Layer layer: cachedBasemap.getLayers()) {
                File mapDirectory = layer.getCacheFileDirectory(mApplication, cachedBasemap.getRemoteId());
                LogUtil.d("deleteUniqueMapFolders(): try to delete directory: " + mapDirectory.getAbsolutePath());
                if (mapDirectory.exists()) {
                    try {
                        FileUtil.INSTANCE.delete(mapDirectory);
                        LogUtil.d("deleteUniqueMapFolders(): successfully deleted directory: " + mapDirectory.getAbsolutePath());
                    } catch (Exception e) {
                        LogUtil.d("deleteUniqueMapFolders(): failed delete directory: " + mapDirectory.getAbsolutePath());
                    }
                }

                // Layers with a shape file also have their shape-file directory cleared.
                if(layer.hasShapeFile()) {
                    File shapeFileDirectory = layer.getShapeFileDirectory(mApplication, cachedBasemap.getRemoteId());
                    LogUtil.d("deleteUniqueMapFolders(): try to delete directory for shapefile: " + shapeFileDirectory.getAbsolutePath());
                    if (shapeFileDirectory.exists()) {
                        try {
                            deleteDirectory(shapeFileDirectory);
                            LogUtil.d("deleteUniqueMapFolders(): successfully deleted directory for shapefile: " + shapeFileDirectory.getAbsolutePath());
                        } catch (Exception e) {
                            LogUtil.d("deleteUniqueMapFolders(): failed delete directory for shapefile: " + shapeFileDirectory.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    private void deleteDirectory(File f) {
        // Deletes each direct entry of f with File.delete, ignoring the results; anything that is
        // not a directory is left as it is.
        if (f.isDirectory())
            for (String dir : f.list())
                new File(f, dir).delete();
    }


    private void cleanMapFolders() {

        // Removes the app's whole maps cache directory; a failure is only logged.
        File mapsCacheDir = FileUtil.INSTANCE.getMapsCacheDir(mApplication);

        LogUtil.d("cleanMapFolders(): try to clean  maps directory: " + mapsCacheDir.getAbsolutePath());

        if (mapsCacheDir.exists()) {
            try {
                FileUtil.INSTANCE.delete(mapsCacheDir);
                LogUtil.d("cleanMapFolders(): successfully cleaned directory: " + mapsCacheDir.getAbsolutePath());
            } catch (Exception e) {
                LogUtil.d("cleanMapFolders(): failed clean directory: " + mapsCacheDir.getAbsolutePath());
            }
        }

    }

    public CachedBasemap[] getOfflineCaches() {
        return mSessionManager.getOfflineCaches();
    }

    public boolean isOffline() {
        // Offline mode means the session holds offline caches at all, not that they are
        // downloaded.
        return mSessionManager.getOfflineCaches() != null;
    }

    public void setOfflineCachedMaps(CachedBasemap[] cachedMaps) {
        mSessionManager.setOfflineCachedMaps(cachedMaps);
    }


    public LayerNode getLayerNode(int remoteId) {
        // Null when no coordinator has been set.
        if(mLayerCoordinator!=null) {
            return mLayerCoordinator.getLayerNode(remoteId);
        }
        return null;
    }

    public void loadLayersToCache(LayerNode layerNode) throws Exception {
        // Passes the locally stored subscriptions along with the node; without a coordinator the
        // call does nothing.
        if(mLayerCoordinator!=null) {
            mLayerCoordinator.loadAllLayerNodesToCache(layerNode, getUserSubscriptionPlans());
            return;
        }
    }


    public UserSubscriptions getUserSubscriptions() throws IOException, BasemapError {
        // Blocking server call on the caller's thread; errors are thrown to the caller.
        return basemapAPI.getUserSubscriptions();
    }


    public SubscriptionPlanController getmSubscriptionPlanController() {
        return mSubscriptionPlanController;
    }


    public Observable<List<BasemapActivity>> getActivities() {

        // Emits the session's activities, and the API's only if the stored list is empty: filter
        // drops empty lists and firstOrError takes the first one left. Both sources fill the id
        // cache and save back to the session. With nothing stored and an empty API result the
        // observable fails with NoSuchElementException.
        return Observable.concat(

                Flowable.fromIterable(mSessionManager.getAllActivities())
                        .toList().toObservable()
                        .flatMap(basemapActivitiesList -> Flowable.fromIterable(basemapActivitiesList)
                                .doOnNext(basemapActivity -> {
                                    mCachedBasemapActivitiesById.put(basemapActivity.getId(), basemapActivity);
                                    LogUtil.d("BaseMap Activity from local " + basemapActivity.getId());
                                }).toList().toObservable()).doOnNext(basemapActivitiesList -> mSessionManager.saveAllActivities(basemapActivitiesList)),
                getAndSaveRemoteActivities()
        ).filter(basemapActivitiesList -> basemapActivitiesList != null && basemapActivitiesList.size() > 0)
                .firstOrError().toObservable();
    }


    public Observable<List<State>> getStates() {
        // Same stored-then-network pattern as getActivities; either path fills mHmStatesById and
        // persists the list. The remote observable is built up front but only subscribed when the
        // stored list is missing or empty.
        List<State> states = mSessionManager.getStatesList();
        Observable<List<State>> statesFromRemote = getSaveStates();
        if (states != null) {
            return Observable.concat(
                    Flowable.fromIterable(states)
                            .toList().toObservable()
                            .flatMap(storedStates -> Flowable.fromIterable(storedStates)
                                    .doOnNext(state -> mHmStatesById.put(state.getId(), state)).toList().toObservable()).doOnNext(storedStates -> mSessionManager.persistStates(storedStates)),
                    statesFromRemote
            ).filter(s -> s != null && s.size() > 0).firstOrError().toObservable();
        } else {
            return statesFromRemote
                    .filter(s -> s != null && s.size() > 0).firstOrError().toObservable();
        }
    }


    public List<ActivityLog> getLocalActivityLogs() {
        // Null until getMyActivityLogs has emitted.
        return mLocalActivityLogs;
    }


    public ActivityLog getLastAddedActivityLog() {
        return mLastAddedActivityLog;
    }


    public void setLastAddedActivityLog(ActivityLog log) {
        this.mLastAddedActivityLog = log;
    }


    public Observable<ImageModel> loadUserProfileImage(String url) {
        // Three levels: the field, then the session, then a download that saves into both; the url
        // is used only on the download path.
        if (null != mUserProfileImage) {
            return Observable.just(mUserProfileImage);
        } else {
            ImageModel image = mSessionManager.getUserProfileImage();
            // The session value is copied into the field even when null, so the next call reads
            // the session again.
            mUserProfileImage = image;
            if (image == null) {
                return basemapAPI.getImage(url)
                        .doOnNext(new Consumer<ImageModel>() {
                            @Override
                            public void accept(ImageModel image) throws Exception {
                                mUserProfileImage = image;
                                mSessionManager.saveUserProfileImage(image);
                            }
                        });
            } else {
                return Observable.just(image);
            }
        }
    }


    public Observable<ImageModel> getImage(String url) {
        // Fetches the image each call with no caching, unlike loadUserProfileImage.
        return basemapAPI.getImage(url);
    }


    public Observable<WeatherObservation> getWeatherForLocation(double longitude, double latitude, int forecastDays, String unit) {
        // Pass-through to the API; note the longitude-first argument order, which
        // getWeatherAllForLocationCall reverses.
        return basemapAPI.getWeatherForLocation(longitude, latitude, forecastDays, unit);
    }


    public Observable<WeatherObservation> getHourlyWeatherForLocation(double longitude, double latitude, int forecastHours) {
        return basemapAPI.getHourlyWeatherForLocation(longitude, latitude, forecastHours);

    }


    public Observable<Celestial> getCelestialForLocation(double longitude, double latitude, int forcastDays, String unit) {
        return basemapAPI.getCelestialForLocation(longitude, latitude, forcastDays, unit);
    }


    public Observable<WeatherFullInfo> getWeatherAllForLocation(double longitude, double latitude, String unit) {
        return basemapAPI.getWeatherAllForLocation(longitude, latitude, unit);
    }


    public WeatherFullInfo getWeatherAllForLocationCall(double latitude, double longitude, String unit) {
        // Blocking variant on the caller's thread, taking latitude before longitude.
        return basemapAPI.getWeatherAllForLocationCall(latitude, longitude, unit);
    }


    public Observable<WeatherObservation> getWeatherSidebar(double latitude, double longitude) {
        return basemapAPI.getWeatherSidebar(latitude, longitude);
    }

    public Observable<List<State>> getSaveStates() {
        // Every list emitted by the API is indexed into mHmStatesById and persisted to the
        // session.
        return basemapAPI.getStates().flatMap(states -> Flowable.fromIterable(states)
                .doOnNext(state -> mHmStatesById.put(state.getId(), state)).toList().toObservable()).doOnNext(states -> mSessionManager.persistStates(states));
    }

    /**
     * Looks up features near a map click off the main thread and hands the result to the listener
     * on the main thread.
     * Arguments by index: 0 request, 1 layer list, 2 API, 3 listener, 4 an Integer passed through
     * to the nearby-features request.
     */
    public static class LayerClickTask extends AsyncTask<Object, Void, ArrayList<LayerFeatureResponse>> {
        private BasemapAPI.LayerFeaturesNearbyListener listener;

        @Override
        protected ArrayList<LayerFeatureResponse> doInBackground(Object... params) {
            FeaturesNearbyRequest request = (FeaturesNearbyRequest) params[0];
            ArrayList<Layer> layers = (ArrayList<Layer>) params[1];
            BasemapAPI basemapAPI = (BasemapAPI) params[2];
            // The listener is stored in the background step so onPostExecute can call it on the
            // main thread.
            listener = (BasemapAPI.LayerFeaturesNearbyListener) params[3];
            // Unboxes the Integer at index 4; a null or non-Integer value there throws.
            int zoom = (int) params[4];
            return basemapAPI.getLayerFeaturesNearby(request, layers, zoom);
        }

        @Override
        protected void onPostExecute(ArrayList<LayerFeatureResponse> layerFeatureResponse) {
            super.onPostExecute(layerFeatureResponse);
            // Receives whatever the API returned; a cancelled task skips onPostExecute, so its
            // listener is not called.
            listener.onLayerClickFeatureResponse(layerFeatureResponse);
        }
    }

    @Override
    public Observable<ActivityLogResponse> getActivityLog(String id, boolean isUrl) {
        return basemapAPI.getActivityLogs(id, isUrl);
    }

    @Override
    public Observable<ActivityLogResponse> getActivityLog(String id, String nextLink, boolean isUrl) {
        // Same request as the two-argument overload, continuing from the given next link.
        return basemapAPI.getActivityLogs(id, nextLink, isUrl);
    }

    @Override
    public Observable<ActivityLogResponse> getNextActivityLog(String userName, String nextLink, boolean isUrl) {
        return basemapAPI.getNextActivityLog(userName, nextLink, isUrl);
    }

    @Override
    public Observable<ResponseBody> getGeoJson(String url) {
        return basemapAPI.getGeoJson(url);
    }

    @Override
    public Observable<List<BasemapActivity>> getAndSaveRemoteActivities() {
        // Each activity from the API is cached by id, then the whole list is saved to the session.
        return basemapAPI.getActivities()
                .flatMap(activities ->
                        Flowable.fromIterable(activities).doOnNext(activity -> {
                            mCachedBasemapActivitiesById.put(activity.getId(), activity);
                            LogUtil.d("BaseMap Activity from server " + activity.getId());
                        }).toList().toObservable())
                .doOnNext(mSessionManager::saveAllActivities);
    }

    @Override
    public List<MarkerGroup> getGroupedMarkerTypes() {
        // Reloads from the database while the cache is null or empty; unlike areMarkerGroupsLoaded
        // it keeps an empty result.
        if (markerGroups == null || markerGroups.isEmpty()) {
            markerGroups = databaseController.getGroupedMarkerTypes();
        }
        return markerGroups;
    }

    @Override
    public long addImage(ImageModel image) {
        // Stored as a dirty insert with both dates set to now; the return value is the
        // controller's id for the new row.
        image.setCreateDate(TimeUtil.currentTimeUtc());
        image.setUpdateDate(TimeUtil.currentTimeUtc());
        image.setDirty(1);
        image.setAction("inserted");
        long id = databaseController.addImage(image);
        // Notify URI is built from the image's id after the write.
        mApplication.getApplicationContext().getContentResolver().notifyChange(BaseMapContract.ImageModel.INSTANCE.getInsertUri(image.getId()), null);
        return id;
    }

    @Override
    public void remove(ImageModel image) {
        // Goes through delete(), which removes the row outright and notifies; deleteImage instead
        // keeps the row as a dirty delete for sync.
        Uri uri = BaseMapContract.ImageModel.INSTANCE.getDeleteUri(String.valueOf(image.getLocalId()));
        delete(uri);
    }

    @Override
    public void updateImage(ImageModel imageModel) {
        // Writes the image as given; dirty flag and action are left to the caller.
        databaseController.updateImage(imageModel);
        mApplication.getApplicationContext().getContentResolver().notifyChange(BaseMapContract.ImageModel.INSTANCE.getUpdateUri(imageModel.getId()), null);
    }

    @Override
    public void deleteImage(ImageModel imageModel) {
        // Keeps the row, marking it as a dirty delete so sync removes it on the server.
        imageModel.setAction("deleted");
        imageModel.setDirty(1);
        databaseController.updateImage(imageModel);
        mApplication.getApplicationContext().getContentResolver().notifyChange(BaseMapContract.ImageModel.INSTANCE.getDeleteUri(imageModel.getId()), null);
    }

    @Nonnull
    @Override
    public ArrayList<ImageModel> getAllPhotos() {
        return databaseController.getAllPhotos();
    }

    @Override
    public ImageModel getLatestPhoto() {
        // Takes the first element of getAllPhotos, so the controller's ordering decides which
        // photo is latest; an empty list throws IndexOutOfBoundsException.
        return databaseController.getAllPhotos().get(0);
    }

    public @Nonnull
    ArrayList<ImageModel> getPaginationImages(int offset, String layerId) {
        return databaseController.getPaginationImages(offset, layerId);
    }

    @Override
    public ArrayList<MapObjectLocation> getImageLocations() {
        return databaseController.getImageLocations();
    }

    @Override
    public List<ImageModel> getPaginationImages(String tableName) {
        return databaseController.getPaginationImages(tableName);
    }

    @Nonnull
    @Override
    public ArrayList<CachedBasemap> getCachedMapsOrdered(String orderByField) {
        return databaseController.getCachedMapsOrdered(orderByField);
    }

    @Override
    public ArrayList<ImageModel> getDirtyImages() {
        return databaseController.getDirtyImages();
    }


    @Override
    public Set<String> getSettingById(long id) {
        // Returns an empty set when no setting row matches; otherwise the first parsed setting
        // converted to a set.
        Cursor userSetting = getSettingsCursor(id);
        Set<String> set = new HashSet<>();
        if (userSetting.getCount() > 0) {
            ArrayList<UserSetting> userSettings = BaseMapDatabaseController.cursortToUserSettingList(userSetting);
            if (userSettings.size() > 0) {
                UserSetting setting = userSettings.get(0);
                set = setting.toSet();
            }
        }
        return set;
    }

    @Override
    public String getSettingValueById(long id) {
        // Null when no row matches or the stored value is null; the cursor is closed here in every
        // case.
        Cursor cursor = getSettingsCursor(id);
        UserSetting setting = null;
        if (cursor.getCount() > 0) {
            setting = BaseMapDatabaseController.cursorToUserSetting(cursor);
        }
        cursor.close();
        if (setting != null && setting.getValue() != null) {
            return setting.getValue();
        }
        return null;
    }


    private Cursor getSettingsCursor(long settingId) {
        ContentResolver resolver = getApplication().getContentResolver();
        Uri userSettings = BaseMapContract.UserSetting.INSTANCE.getCONTENT_URI();
        // Filters on the setting id column with a bound argument; the caller owns the returned
        // cursor and must close it.
        String whereClause = "collum_setting_id = ?";
        String selectionArgs[] = {
                String.valueOf(settingId)
        };

        return resolver.query(userSettings,
                null,
                whereClause,
                selectionArgs,
                null);
    }

    @Override
    public void getFeaturesNearBy(BasemapAPI.LayerFeaturesNearbyListener listener, FeaturesNearbyRequest request, Float zoom) {

        // Reads the global map mode once; only gear-drop mode adds the asynchronous step below.
        boolean gearDrop = MapController.INSTANCE.getMode() == MapController.Mode.GEARDROP;
        List<Layer> layers = new ArrayList<>();
        // Requires a layer coordinator; its active layers plus any promotion layer are the
        // candidates.
        layers.addAll(mLayerCoordinator.getActiveLayers());
        Layer promotionLayer = MapController.INSTANCE.getPromotionLayer();
        if (promotionLayer != null) {
            layers.add(promotionLayer);
        }
        // A null zoom counts as 1, and intValue truncates: zoom 12.9 becomes 12, so a layer whose
        // minimum zoom is 13 is skipped.
        int zoomLevel = zoom != null ? zoom.intValue() : 1;
        // Skip layers that are not visible at the current zoom level
        List<Layer> clickableLayers = new ArrayList<>();
        for (Layer l : layers) {
            if (zoomLevel < l.getMinZoomLevel()) {
                continue;
            }
            clickableLayers.add(l);
        }
        // In gear-drop mode the request waits for the gear-drop model so its layer can be added;
        // that layer is not zoom-filtered. If the model fails to load, the lookup runs without
        // that layer.
        if (gearDrop) {
            // The lambda needs an effectively final copy of the zoom level.
            int finalZoomLevel = zoomLevel;
            getGearDropModelObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(gearDropModel -> {
                        Layer layer = getLayerById(String.valueOf(gearDropModel.getLayerId()));
                        if (layer != null) {
                            clickableLayers.add(layer);
                        }
                        getFeaturesNearBy(listener, request, clickableLayers, finalZoomLevel);
                    }, throwable -> getFeaturesNearBy(listener, request, clickableLayers, finalZoomLevel));
        } else {
            getFeaturesNearBy(listener, request, clickableLayers, zoomLevel);
        }

    }

    /**
     * Does nothing for an empty layer list, so the listener is not called at all then. Otherwise
     * any running lookup is cancelled and a fresh task started on AsyncTask's shared pool, with
     * arguments in the order LayerClickTask reads them.
     */
    private void getFeaturesNearBy(BasemapAPI.LayerFeaturesNearbyListener listener, FeaturesNearbyRequest request, List<Layer> layers, int zoomLevel) {
        if (!layers.isEmpty()) {
            if (mLayerClickTask == null) {
                mLayerClickTask = new LayerClickTask();
            } else {
                if (mLayerClickTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mLayerClickTask.cancel(true);
                }
            }
            mLayerClickTask = new LayerClickTask();
            mLayerClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request, layers, basemapAPI, listener, zoomLevel);
        }
    }

    public void getLayersCache() {
        // A previous load that is pending or running blocks a new one; once finished, or if none
        // exists, a new task starts on this instance's pool with this model and the API as
        // arguments.
        if (mLayersCacheTask != null) {
            if (mLayersCacheTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }
        mLayersCacheTask = new LayersCacheTask();
        mLayersCacheTask.executeOnExecutor(mThreadPool, this, basemapAPI);
    }


    @Override
    public Context getApplication() {
        return mApplication;
    }

    @Override
    public ArrayList<MapBoundary> getDirtyMapBoundaries() {
        return databaseController.getDirtyMapBoundaries();
    }

    @Override
    public MapBoundary getMapBoundary(Uri uri) {
        // First row mapped to a boundary, or null when the cursor is null or empty.
        Cursor cursor = getApplication().getContentResolver().query(uri, null, null, null, null);
        MapBoundary mapBoundary = null;
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            mapBoundary = MapBoundary.fromCursor(cursor);
            cursor.close();
        }
        return mapBoundary;
    }

    @Override
    public MarkerModel getMarkerModel(Uri uri) {
        Cursor cursor = getApplication().getContentResolver().query(uri, null, null, null, null);
        MarkerModel model = null;
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            model = MarkerModel.fromCursor(cursor);
            // The marker's type is attached after mapping, at the cost of one more query.
            createMarkerType(model);
            cursor.close();
        }
        return model;
    }

    @Override
    public Measurement getMeasurement(Uri uri) {
        Cursor cursor = getApplication().getContentResolver().query(uri, null, null, null, null);
        Measurement measurement = null;
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            // First row mapped to a measurement, or null when the cursor is null or empty.
            measurement = Measurement.fromCursor(cursor);
            cursor.close();
        }
        return measurement;
    }

    @Override
    public ImageModel getImage(Uri uri) {
        Cursor cursor = getApplication().getContentResolver().query(uri, null, null, null, null);
        ImageModel imageModel = null;
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            imageModel = ImageModel.fromCursor(cursor);
            cursor.close();
        }
        return imageModel;
    }

    @Override
    public Track getTrack(Uri uri) {
        ContentResolver resolver = getApplication().getContentResolver();

        // First row mapped to a track, or null when the cursor is null or empty.
        Cursor trackCursor = resolver.query(uri,
                null,
                null,
                null,
                null);
        Track track = null;
        if (trackCursor != null && trackCursor.getCount() > 0) {
            trackCursor.moveToFirst();
            track = Track.fromCursor(trackCursor);
            trackCursor.close();
        }
        return track;
    }

    @Override
    public void saveCurrentBaseMapOptionTypeID(int basemapTypeId) {
        // Order matters: the old basemap layer is removed using the id the coordinator still
        // holds, then the new id is saved and set, and only then added. Requires a coordinator.
        removeFromActiveLayers(getCurrentBasemapTypeId());
        mSessionManager.saveCurrentBaseMapOptionTypeID(basemapTypeId);
        mLayerCoordinator.setCurrentBasemapType(basemapTypeId);
        addtoActiveLayers(basemapTypeId);
    }

    @Override
    public void setCurrentBaseMapId(String layerId) {
        // Updates only the coordinator, not the session's saved option; parseInt throws for a
        // non-numeric id.
        mLayerCoordinator.setCurrentBasemapType(Integer.parseInt(layerId));
    }

    @Override
    public int getCurrentBasemapTypeId() {
        // The coordinator's value wins when present; otherwise the session's saved option id is
        // returned.
        if (mLayerCoordinator != null && mLayerCoordinator.getCurrentBasemapTypeId() != null) {
            return Integer.parseInt(mLayerCoordinator.getCurrentBasemapTypeId());
        }
        return mSessionManager.getCurrentBaseMapOptionId();
    }

    /**
     * Returns the id of the selected topo option, or 18 if none is saved.
     */
    @Override
    public int getCurrentTopoOptionId() {
        String id = mSessionManager.getCurrentTopoOptionId();
        if (id == null) return DEFAULT_TOPO_LAYER_ID;
        // A stored non-numeric id makes parseInt throw NumberFormatException.
        return Integer.parseInt(id);
    }

    @Override
    public void setCurrentTopoOptionId(String layerId) {
        mSessionManager.setCurrentTopoOptionId(layerId);
    }

    @Override
    public void saveSelectedHighResBaseMapOptionTypes(List<String> basemapAddOnIds) {
        mSessionManager.saveSelectedHighResBaseMapTypes(basemapAddOnIds);
    }

    @Override
    public List<String> getSelectedHighResBaseMapOptionTypes() {
        return mSessionManager.getSelectedHighResBaseMapTypes();
    }

    @Override
    public void saveSelectedWideViewTopoBaseMapOptionTypes(List<String> basemapAddOnIds) {
        mSessionManager.saveSelectedWideViewTopoBaseMapTypes(basemapAddOnIds);
    }

    @Override
    public List<String> getSelectedWideViewTopoBaseMapOptionTypes() {
        return mSessionManager.getSelectedWideViewTopoBaseMapTypes();
    }

    @Override
    public void clearTrackingSession() {
        mSessionManager.clearTrackingSession();
    }

    @Override
    public void saveStartTime(long startTime) {
        mSessionManager.saveStartTime(startTime);
    }

    @Override
    public void updateTrackingFlag(boolean isTracking) {
        mSessionManager.updateTrackingFlag(isTracking);
    }

    @Override
    public Track startNewTrack(Track track) {
        // Inserts the track, then records its local id as current and clears the paused flag, so
        // isTracking reports true afterwards.
        Track newTrack = databaseController.insertTrack(track);
        mSessionManager.saveCurrentTrackId(newTrack.getLocalId());
        mSessionManager.updateTrackingOnPause(false);
        return newTrack;
    }

    @Override
    public void updateTrack(Track track, boolean updateUri) {
        // Notifies the track's update URI only when updateUri is true.
        databaseController.updateTrack(track);
        if (updateUri) {
            Uri uri = BaseMapContract.Track.INSTANCE.getUpdateUri(track.getId());
            getApplication().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public void stopTrack(Track track) {
        // A negative result from the controller is logged as a failure; the current-track id in
        // the session is not cleared here.
        int resultId = databaseController.updateTrack(track);
        if (resultId < 0) {
            LogUtil.e("failed to update track on stop: " + track.getId());
        }
    }

    @Override
    public void pauseTrack(Track track) {
        // Saves the track, then stores it as the current track with the paused flag set.
        int resultId = databaseController.updateTrack(track);
        if (resultId < 0) {
            LogUtil.e("failed to update track on pause: " + track.getId());
        }
        mSessionManager.saveCurrentTrackId(track.getLocalId());
        mSessionManager.updateTrackingOnPause(true);
    }

    @Override
    public Segment insertSegment(Segment segment) {
        return databaseController.insertSegment(segment);
    }

    @Override
    public int updateSegment(Segment segment) {
        return databaseController.updateSegment(segment);
    }

    @Override
    public List<Track> getTracks() {
        return databaseController.getAllTracks();
    }

    @Override
    public List<Track> getPaginationTracks(int offset, String displayName) {
        return databaseController.getPaginationTracks(offset, displayName);
    }

    @Override
    public ArrayList<MapObjectLocation> getTrackLocations() {
        return databaseController.getTrackLocations();
    }

    @Override
    public List<Track> getPaginationTracks(String tableName) {
        return databaseController.getPaginationTracks(tableName);
    }

    @Override
    public void loadTrack(Track track) {
        loadTrack(track, false);
    }

    @Override
    public void loadTrack(Track track, boolean force) {
        // Loads segments when the track has no locations or force is set, appending each segment's
        // locations in controller order, e.g. segments of 3 and 2 points give 5 locations. The
        // list is replaced only when segments exist, so with force and no segments the existing
        // locations stay.
        if (track.getLocations().size() == 0 || force) {
            ArrayList<Segment> segments = databaseController.getSegments(track.getLocalId());
            if (segments != null && !segments.isEmpty()) {
                track.locations = new ArrayList<>();
            }
            for (Segment segment : segments) {
                track.getLocations().addAll(segment.getLocations());
            }
        }
    }

    @Override
    public ArrayList<Segment> getSegments(long trackId) {
        return databaseController.getSegments(trackId);
    }

    @Override
    public Track getCurrentTrack(long trackId) {
        return databaseController.getCurrentTrack(trackId);
    }

    @Override
    public void delete(Uri uri) {
        // The URI's last segment is passed as the only selection argument; notifies only when a
        // row was removed, and logs zero rows as a failure.
        String id = uri.getLastPathSegment();
        int count = getApplication().getContentResolver().delete(uri, null, new String[]{id});
        if (count > 0) {
            LogUtil.d(count + " rows deleted successfully");
            getApplication().getContentResolver().notifyChange(uri, null);
        } else {
            LogUtil.e("Failed to delete " + uri);
        }
    }

    @Override
    public void saveCurrentTrackId(int trackId) {
        mSessionManager.saveCurrentTrackId(trackId);
    }

    @Override
    public void resetLastCameraPosition() {
        mSessionManager.resetLastCameraPosition();
    }

    @Override
    public void saveCameraPosition(BasemapCameraPosition cameraPosition) {
        mSessionManager.saveLastCameraPosition(cameraPosition);
    }

    @Override
    public BasemapCameraPosition getLastCameraPosition() {
        return mSessionManager.getLastCameraPosition();
    }

    @Override
    public long getOfflineCacheCount() {
        return databaseController.getOfflineCacheCount();
    }

    @Override
    public long getAvailableCachesCount() {
        ArrayList<CachedBasemap> syncableMaps = databaseController.getAllCachedMaps(false);
        long size = 0;
        if (syncableMaps != null && !syncableMaps.isEmpty()) {
            for (CachedBasemap cachedMap : syncableMaps) {
                if (cachedMap.isSynchronizable()) {
                    if (cachedMap.isSynchronizable() && !cachedMap.isDownloaded()) {
                        continue;
                    }
                }
                size++;
            }
        }
        return size;
    }

    @Override
    public ArrayList<IServerObject> getAllDirtyObjects() {
        // Dirty tracks are added after loadTrack fills their points, so the list handed to sync
        // carries full tracks; the controller's list is extended in place.
        ArrayList<IServerObject> syncableObjects = databaseController.getAllDirtyObjects();
        ArrayList<Track> dirtyTracks = databaseController.getDirtyTracks();
        for (Track dirtyTrack : dirtyTracks) {
            loadTrack(dirtyTrack);
        }
        syncableObjects.addAll(dirtyTracks);
        return syncableObjects;
    }

    @Override
    public ArrayList<CachedBasemap> getAllDirtyOfflineCaches() {
        return databaseController.getAllDirtyOfflineCaches();
    }

    @Override
    public long getImageCount() {
        return databaseController.getImageCount();
    }

    @Override
    public long getTrackCount() {
        return databaseController.getTrackCount();
    }

    @Override
    public long getMeasurementCount() {
        return databaseController.getMeasurementCount();
    }

    @Override
    public void saveSelectedActivities(List<BasemapActivity> selectedActivities) {
        mSessionManager.saveActivities(selectedActivities);
    }

    @Override
    public List<BasemapActivity> getSeletedActivities() {
        return mSessionManager.getActivities();
    }

    @Override
    public void updateLayerNode(LayerNode editLayerNode) {
        // Read-modify-write of the stored node map; does nothing when no map is stored yet, so the
        // first save has to come through saveLayerNodes.
        HashMap<Integer, LayerNode> nodes = getLayerNodes();
        if (nodes == null) return;
        nodes.put(editLayerNode.getId(), editLayerNode);
        mSessionManager.saveLayerNodes(nodes);
    }


    @Override
    public void saveLayerNodes(HashMap<Integer, LayerNode> nodes) {
        mSessionManager.saveLayerNodes(nodes);
    }

    @Override
    public HashMap<Integer, LayerNode> getLayerNodes() {
        return mSessionManager.getLayerNodes();
    }

    @Override
    public void saveShouldLoadAllLayersToCache(boolean cache) {
        mSessionManager.saveShouldLoadAllLayersToCache(cache);
    }

    @Override
    public boolean shouldLoadAllLayersToCache() {
        return mSessionManager.shouldLoadAllLayersToCache();
    }

    @Override
    public void setFormattingRules(List<FeatureInfoFormattingRule> rules) {
        mSessionManager.setFeatureInfoFormattingrules(rules);
    }

    @Override
    public HashMap<String, FeatureInfoFormattingRule> getFeatureInfoFormattingRules() {
        // Built once from the session, keyed by field name; a later rule with the same field name
        // replaces an earlier one.
        if (featureInfoFormattingRuleHashMap == null) {
            featureInfoFormattingRuleHashMap = new HashMap<>();
            ArrayList<FeatureInfoFormattingRule> rules = mSessionManager.getFeatureInfoFormattingRules();
            if (rules != null) {
                for (FeatureInfoFormattingRule rule : rules) {
                    featureInfoFormattingRuleHashMap.put(rule.getFieldName(), rule);
                }
            }
        }
        return featureInfoFormattingRuleHashMap;
    }

    @Override
    public String getDefaultColor() {
        return mSessionManager.getDefaultColor();
    }

    @Override
    public void setDefaultColor(String color) {
        mSessionManager.setDefaultColor(color);
    }

    @Override
    public void clearAllUserData() {
        // The no-argument form requests an initial sync on the next start.
        clearAllUserData(true);
    }

    @Override
    public void clearAllUserData(boolean shouldSync) {
        // Clears the coordinator, all preferences and every table, then writes the init-sync flag
        // last so it survives the preference wipe.
        if(mLayerCoordinator != null){
            mLayerCoordinator.clear();
        }
        mSessionManager.clearAllPreferences();
        databaseController.deleteAllData();
        mSessionManager.saveShouldInitSync(shouldSync);
    }

    @Override
    public boolean shouldInitSync() {
        return mSessionManager.shouldInitSync();
    }

    @Override
    public void clearAllDatabaseData() {
        // Keeps preferences but invalidates the stored sync date before removing all table data.
        if(mLayerCoordinator != null){
            mLayerCoordinator.clear();
        }
        mSessionManager.invalidateSyncDate();
        databaseController.deleteAllData();
    }

    @Override
    public void refreshUserObjects() {
        // Like clearAllDatabaseData, but the controller removes only the user objects.
        if(mLayerCoordinator != null){
            mLayerCoordinator.clear();
        }
        mSessionManager.invalidateSyncDate();
        databaseController.deleteUserObjects();
    }

    @Override
    public void clearSubscriptions() {
        databaseController.deleteSubscriptions();
    }

    @Override
    public void invalidateSyncDate() {
        mSessionManager.invalidateSyncDate();
    }

    @Override
    public String getLastSyncDate() {
        return mSessionManager.getLastSyncDate();
    }

    @Override
    public void deleteAllData() {
        databaseController.deleteAllData();
    }

    @Override
    public void deleteMarkerTypes() {
        // Groups are deleted before the types they list.
        databaseController.deleteMarkerGroups();
        databaseController.deleteMarkerTypes();
    }

    @Override
    public void setSubscriptionPlanFeatures(List<SubscriptionPlanFeature> features) {


        // Appends each feature to the list for its plan id, creating the list on first sight;
        // nothing is cleared first, so passing the same features twice lists them twice.
        for (SubscriptionPlanFeature subscriptionPlanFeature : features) {

            ArrayList<SubscriptionPlanFeature> arrayList = hmSubsciptionPlanFeatures.get(subscriptionPlanFeature.getSubscriptionPlanId());

            if(arrayList != null){

                arrayList.add(subscriptionPlanFeature);

            }
            else {

                // Anonymous ArrayList subclass whose initializer adds the first feature for this
                // plan id.
                hmSubsciptionPlanFeatures.put(subscriptionPlanFeature.getSubscriptionPlanId(), new ArrayList<SubscriptionPlanFeature>(){{
                    add(subscriptionPlanFeature);
                }});

            }

        }

    }

    @Override
    public void loadSubscriptionPlanFeatures() {

        // Fetches from the API only while the cache is empty, as a blocking call on the caller's
        // thread; errors are printed and leave it empty, so a later call tries again.
        if(hmSubsciptionPlanFeatures.size() == 0){

            List<SubscriptionPlanFeature> features = null;

            try {

                features = basemapAPI.getSubscriptionPlanFeatures();

                if(features != null){

                    setSubscriptionPlanFeatures(features);

                }

            } catch (IOException e) {

                e.printStackTrace();

            } catch (BasemapError basemapError) {

                basemapError.printStackTrace();

            }


        }

        // Then copies each plan's feature list from the cache onto the plan types the controller
        // holds; a plan id with no cached features gets null.
        if(getSubscriptionPlanTypes() != null){

            for (SubscriptionPlan subscriptionPlan: getSubscriptionPlanTypes().getPlans()) {

                subscriptionPlan.setFeatures(getSubscriptionPlanFeature(subscriptionPlan.getId()));

            }

        }

    }

    @Override
    public ArrayList<SubscriptionPlanFeature> getSubscriptionPlanFeature(int subscriptionId) {

        return hmSubsciptionPlanFeatures.get(subscriptionId);

    }

    @Override
    public UserSubscriptions loadUserSubscriptionPlans() {
        UserSubscriptions userSubscriptions = databaseController.getUserSubscriptionPlans();
        mSubscriptionPlanController.setUserSubscriptions(userSubscriptions);
        return userSubscriptions;
    }

    @Override
    public UserSubscriptions getLocalUserSubscriptionPlans() {
        return databaseController.getUserSubscriptionPlans();
    }

    @Override
    public SubscriptionPlanDuration getSubscriptionPlan(String duration) {
        // Requires non-null plan types; returns the controller's match for the given string, which
        // googleSubscriptionToBasemap passes as a purchase SKU.
        return getSubscriptionPlanTypes().getPlan(duration);
    }

    @Override
    public boolean canCreateCache() {

        // Counts every stored cache row the controller reports, downloaded or not.
        int cacheCount = (int) databaseController.getOfflineCacheCount();

        return mSubscriptionPlanController.canCreateCache(cacheCount);

    }

    @Override
    public boolean canCreateNewCache() {

        // Counts only caches that take a slot: non-synchronizable ones and downloaded ones. E.g. 2
        // local and 1 downloaded out of 4 stored give 3 for the limit check.
        int cacheCount = 0;

        for (CachedBasemap cachedBasemap: getAllCachedMaps()) {

            if(cachedBasemap.isSynchronizable() == false || cachedBasemap.isDownloaded() == true){

                cacheCount++;
            }

        }

        return mSubscriptionPlanController.canCreateCache(cacheCount);

    }

    @Override
    public boolean isCacheLimitExceeded() {

        // Same raw row count as canCreateCache, checked against the plan's limit.
        int cacheCount = (int) databaseController.getOfflineCacheCount();

        return mSubscriptionPlanController.isCacheLimitExceeded(cacheCount);

    }

    @Override
    public int getCacheLimit() {

        return mSubscriptionPlanController.getCacheLimit();
    }

    @Override
    public int getSubscriptionID() {
        return mSubscriptionPlanController.getSubscriptionId();
    }

    private int getObjectCount() {
        return databaseController.getObjectCount();
    }

    @Override
    public boolean canAddData() {

        // Compares the controller's total object count with the plan's object limit.
        return mSubscriptionPlanController.canCreateNewObjects(getObjectCount());

    }

    /****** Weapons ******/

    @Override
    public List<Weapon> getWeapons() throws IOException, BasemapError {

        // Fetched from the API once, blocking; a null result leaves the cache null so the next
        // call tries again, and a thrown error also leaves it null.
        if(mWeapons == null) {

            mWeapons = basemapAPI.getWeapons();

            if(mWeapons != null) {

                for (Weapon weapon : mWeapons) {

                    mHmWeapons.put(weapon.getId(), weapon);
                }
            }
        }

        return mWeapons;
    }

    @Override
    public Weapon getWeapon(String id) {

        // Null until getWeapons has loaded, and for unknown ids.
        if(mHmWeapons.size() > 0) {

            return mHmWeapons.get(id);
        }

        return null;
    }

    /****** Hunt Types ******/

    @Override
    public List<HuntType> getHuntTypes() throws IOException, BasemapError {

        // Same fetch-once rule as getWeapons; a null or failed result leaves the cache null.
        if(mHuntTypes == null) {

            mHuntTypes = basemapAPI.getHuntTypes();

            if(mHuntTypes != null) {

                for (HuntType huntType : mHuntTypes) {

                    mHmHuntTypes.put(huntType.getId(), huntType);
                }
            }
        }

        return mHuntTypes;
    }


    /****** Species ******/

    @Override
    public List<Species> getSpecies() throws IOException, BasemapError {

        // Same fetch-once rule; getActiveLayerById reads the id map filled here.
        if(mSpecies == null) {

            mSpecies = basemapAPI.getSpecies();

            if(mSpecies != null) {
                for (Species species : mSpecies) {
                    mHmSpecies.put(species.getId(), species);
                }
            }
        }

        return mSpecies;
    }

    @Override
    public HuntType getHuntType(String id) {
        // Null until getHuntTypes has loaded, and for unknown ids.
        return mHmHuntTypes.get(id);
    }

    /****** Layers ******/

    @Override
    public void saveLastVisitedLayerNode(int id) {
        mSessionManager.saveLastVisitedNode(id);
    }

    @Override
    public int getLastVisitedNodeId() {

        return mSessionManager.getLastVisitedNodeId();
    }

    @Override
    public void saveLayerIndexPosition(int index) {
        mSessionManager.saveLayerIndexPosition(index);
    }

    @Override
    public int getLayerIndexPosition() {
        return mSessionManager.getLayerIndexPosition();
    }

    @Override
    public void saveLayerTopPosition(int top) {
        mSessionManager.saveLayerTopPosition(top);
    }

    @Override
    public int getLayerTopPosition() {
        return mSessionManager.getLayerTopPosition();
    }

    @Override
    public void saveCollapsedLayerHeaders(List<Integer> headers) {
        mSessionManager.saveCollapsedLayerHeaders(headers);
    }

    @Override
    public List<Integer> getCollapsedLayerHeaders() {
        return mSessionManager.getCollapsedLayerHeaders();
    }

    @Override
    public void setExpandedLayerCategory(int categoryId, boolean isExpanded) {
        mSessionManager.setExpandedLayerCategory(categoryId, isExpanded);
    }

    @Override
    public boolean isLayerCategoryExpanded(int categoryId) {
        return mSessionManager.isLayerCategoryExpanded(categoryId);
    }

    @Override
    public boolean hasLayerCategoryEntry(int categoryId) {
        return mSessionManager.hasLayerCategoryEntry(categoryId);
    }

    @Override
    public boolean isUpgradable() {
        // Reloads stored plans into the controller first, so the answer reflects the table as it
        // is now.
        loadUserSubscriptionPlans();
        return mSubscriptionPlanController.isUpgradable();
    }

    @Override
    public boolean hasPro() {
        return mSubscriptionPlanController.hasPro();
    }

    @Override
    public boolean hasGlobalRescue() {
        return mSubscriptionPlanController.hasGlobalRescue();
    }

    @Override
    public boolean hasHuntResearch() {
        // The controller returns a Boolean that may be null; null counts as false.
        Boolean hasHuntResearch = mSubscriptionPlanController.hasHuntResearch();

        if(hasHuntResearch == null) {
            return false;
        }

        else {
            return hasHuntResearch;
        }
    }

    @Override
    public void saveShouldAttemptAutoLogin(boolean shouldAttemptLogin) {
        mSessionManager.saveShouldAttemptAutoLogin(shouldAttemptLogin);
    }

    @Override
    public void setCacheComplete(CachedBasemap cacheComplete) {

        this.cacheComplete = cacheComplete;

    }

    @Override
    public CachedBasemap getCacheCompleted() {

        return this.cacheComplete;

    }
    //updates the user-specific setting, inserts it if it doesn't already exist

    public void updateSetting(UserSetting setting, boolean isInternal){
        // Upsert keyed by setting id. An existing row gets the new value, dirty 1 and an updated
        // time and is written without the remote-id refresh; a missing setting is inserted as
        // given.
        Cursor cursor = getSettingsCursor(setting.getSettingId());
        boolean changed = false;
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            UserSetting retrievedSetting = UserSetting.from(cursor);
            retrievedSetting.setValue(setting.getValue());
            retrievedSetting.setDirty(1);
            try {
                retrievedSetting.setUpdated(UTC_FORMATTER.parse(TimeUtil.millisecondsToUTC(System.currentTimeMillis())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A positive row count or a non-null insert URI counts as a change.
            if(updateServerObject(retrievedSetting, false) >0){
                changed = true;
            }
        }else{
            if((insertServerObject(setting) != null)){
                changed = true;
            }
        }
        cursor.close();
        // Only internal changes notify, on the setting URI formatted by the provider helper with
        // the flag true.
        if(isInternal && changed) {
            Uri uri = BaseMapContentProvider.formatUri(setting.getUri(), true);
            getApplication().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public void logInviteSent(String phoneNumber) {
        mSessionManager.logInviteSent(phoneNumber);
    }

    @Override
    public Set<String> getInvitesSent() {
        return mSessionManager.getInvitesSent();
    }

    private ArrayList<BaseMapUser> usersfromCursorToList(Cursor cursor) {
        // Reads from the cursor's current position onward and closes it, so it expects a fresh
        // cursor positioned before the first row.
        ArrayList<BaseMapUser> returnUsers = new ArrayList<>();
        while (cursor.moveToNext()){
            returnUsers.add(BaseMapUser.fromCursor(cursor));
        }
        cursor.close();
        return returnUsers;
    }

    public ArrayList<BaseMapUser> getallUsers() {

        ContentResolver myCR = getApplication().getContentResolver();
        // Queries the friend-request URI and maps each row as a user.
        Cursor cursor = myCR.query(BaseMapContract.FriendRequest.INSTANCE.getCONTENT_URI(), null, null, null,null);

        return usersfromCursorToList(cursor);
    }

    @Override
    public BaseMapUser getBaseMapUserFollower(long id) {

        return hmBaseMapUserFollowersById.get(id);
    }

    @Override
    public void addbasemapUser(BaseMapUser baseMapUser) {
        // Keyed by remote id; a later user with the same id replaces the earlier one.
        baseMapUserByIdHashMap.put(baseMapUser.getRemoteId(),baseMapUser);

    }

    @Override
    public void upsertUsers(ArrayList<BaseMapUser> users) {
        LogUtil.d("UpssertUsers:");
        // Per user: one lookup by remote id, then an update by remote id or a single-row insert.
        // Stored coordinates and location times are kept when the incoming user has no position.
        for(int i=0; i< users.size(); i++) {
            BaseMapUser user = getUser((int) users.get(i).getRemoteId());
            if (user != null) {
                // Need to update
                if(users.get(i).getLatLng() == null && user.getLatLng() != null){
                    users.get(i).setLatitude(user.getLatitude());
                    users.get(i).setLongitude(user.getLongitude());
                    users.get(i).setLocationUpdateDate(user.getLocationUpdateDate());
                    users.get(i).setLocationUpdateTime(user.getLocationUpdateTime());
                }
                LogUtil.d("UpssertUser:" +updateUserByRemoteId(users.get(i)));
            } else {
                // Need to insert
                insertBaseMapUsers(new ContentValues[]{users.get(i).getContentValues("inserted")});
            }
        }
    }

    @Override
    public void upsertUsersBulkInsert(ArrayList<BaseMapUser> users) {
        // Builds one set of insert values per user, including users already stored, and writes
        // them all in one bulkInsert; stored users only contribute their saved location when the
        // new data has none.
        ContentValues insertValues[] = new ContentValues[users.size()];
        LogUtil.d("UpssertUsers:");
        for(int i=0; i< users.size(); i++) {
            BaseMapUser user = getUser((int) users.get(i).getRemoteId());
            if (user != null) {
                // Keep the stored location if the new data has none
                if(users.get(i).getLatLng() == null && user.getLatLng() != null){
                    users.get(i).setLatitude(user.getLatitude());
                    users.get(i).setLongitude(user.getLongitude());
                    users.get(i).setLocationUpdateDate(user.getLocationUpdateDate());
                    users.get(i).setLocationUpdateTime(user.getLocationUpdateTime());
                }
            }
            // Need to insert
            insertValues[i] = users.get(i).getContentValues("inserted");
        }

        // Bulk insertion
        insertBaseMapUsers(insertValues);
    }

    @Override
    public void updateUser(BaseMapUser user) {
        // Null is ignored. A user with a positive remote id already stored is updated by remote
        // id, keeping the stored location when none is given; every other user is inserted.
        if (user == null) {
            return;
        }
        if(user.getRemoteId() > 0) {
            BaseMapUser user_existing = getUser((int) user.getRemoteId());
            if (user_existing != null) {
                // Need to update
                if(user.getLatLng() == null && user_existing.getLatLng() != null){
                    user.setLatitude(user_existing.getLatitude());
                    user.setLongitude(user_existing.getLongitude());
                    user.setLocationUpdateDate(user_existing.getLocationUpdateDate());
                    user.setLocationUpdateTime(user_existing.getLocationUpdateTime());
                }
                int returnValue = updateUserByRemoteId(user);
                LogUtil.d("UpdatedUsers:" + returnValue);
                return;
            }
        }
        // Need to insert
        ContentValues cv[] = new ContentValues[]{user.getContentValues("inserted")};
        insertBaseMapUsers(cv);
    }

    private void insertBaseMapUsers(ContentValues[] values) {
        // bulkInsert returns the number of rows written; zero is only logged.
        int numInserted = getApplication().getContentResolver().bulkInsert(BaseMapContract.User.INSTANCE.getCONTENT_URI(), values);
        if(numInserted > 0) {
            LogUtil.d(numInserted + " connections inserted successfully");
        }
        else {
            LogUtil.d("user insertions failed");
        }
    }

    @Nullable
    @Override
    public BaseMapUser getUser(int userId) {
        // Callers pass remote ids cast from long to int, so only ids within int range are matched;
        // returns the first match or null.
        ContentResolver myCR = getApplication().getContentResolver();

        Cursor cursor = myCR.query(BaseMapContract.User.INSTANCE.getCONTENT_URI(), null, "remote_id = ? ", new String[]{String.valueOf(userId)}, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            BaseMapUser user = BaseMapUser.fromCursor(cursor);
            cursor.close();
            return user;
        }
        cursor.close();
        return null;
    }

    @Override
    public ArrayList<BaseMapUser> getAllUsers() {
        // Returns an empty list rather than null when the table has no rows.
        Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.User.INSTANCE.getCONTENT_URI(), null, null, null, null);
        if (cursor.getCount() > 0) {
            return usersFromCursorToList(cursor);
        }
        cursor.close();
        return new ArrayList<>();
    }

    private ArrayList<BaseMapUser> usersFromCursorToList(Cursor cursor) {
        // Same mapping as usersfromCursorToList: reads from the current position onward and closes
        // the cursor.
        ArrayList<BaseMapUser> returnUsers = new ArrayList<>();
        while (cursor.moveToNext()){
            returnUsers.add(BaseMapUser.fromCursor(cursor));
        }
        cursor.close();
        return returnUsers;
    }

    @Override
    public boolean hasGearDropTutorialBeenSeen() {
        return mSessionManager.getGearDropTutorialState();
    }

    @Override
    public void saveGearDropTutorialState(boolean tutorialSeenStatus) {
        mSessionManager.setGearDropTutorialState(tutorialSeenStatus);
    }

    @Override
    public boolean hasNewGearDropTutorialBeenSeen() {
        return mSessionManager.getNewGearDropTutorialState();
    }

    @Override
    public void saveNewGearDropTutorialState(boolean tutorialSeenStatus) {
        mSessionManager.setNewGearDropTutorialState(tutorialSeenStatus);
    }

    @Override
    public int getGearDropPostAPhotoGearDropId() {
        return mSessionManager.getGearDropPostAPhotoGearDropId();
    }

    @Override
    public void setGearDropPostAPhotoGearDropId(int gearDropId) {
        mSessionManager.setGearDropPostAPhotoGearDropId(gearDropId);
    }

    @Override
    public int getGearDropPostAPhotoContestMarkerId() {
        return mSessionManager.getGearDropPostAPhotoContestMarkerId();
    }

    @Override
    public void setGearDropPostAPhotoContestMarkerId(int contestMarkerId) {
        mSessionManager.setGearDropPostAPhotoContestMarkerId(contestMarkerId);
    }

    @Override
    public void clearPostAPhotoSharedPreferences() {
        mSessionManager.clearPostAPhotoSharedPreferences();
    }

    @Override
    public void setUnlockedAGearDropMarker(boolean hasUnlockedAGearDropMarker) {
        mSessionManager.setUnlockedAGearDropMarker(hasUnlockedAGearDropMarker);
    }

    @Override
    public boolean hasUnlockedAGearDropMarker() {
        return mSessionManager.hasUnlockedAGearDropMarker();
    }

    @Override
    public void setAddingPhotoFromHarvestLog(boolean addingPhotoFromHarvestLog) {
        mSessionManager.setAddingPhotoFromHarvestLog(addingPhotoFromHarvestLog);
    }

    @Override
    public boolean isAddingPhotoFromHarvestLog() {
        return mSessionManager.isAddingPhotoFromHarvestLog();
    }

    @Override
    public boolean loadJournalSetupState(){

        return mSessionManager.getJournalSetupState();

    }

    @Override
    public void saveJournalSetupState(boolean state){

        mSessionManager.setJournalSetupState(state);

    }

    @Override
    public void saveUserAsSharingWith(boolean sharingWith, BaseMapUser baseMapUser) {
        // True adds the user's remote id to the session's tracked set, false removes it;
        // getUsersTracking reads that set back.
        if(sharingWith) {
            mSessionManager.saveUserAsTracking(baseMapUser.getRemoteId());
        }
        else {
            mSessionManager.removeUserTracking(baseMapUser.getRemoteId());
        }
    }

    @Override
    public boolean loadJournalClosed(){

        return mSessionManager.closeJournalActivity();

    }

    @Override
    public void saveJournalClosed(boolean closed){

        mSessionManager.setJournalActivityClosed(closed);

    }

    @Override
    public int loadFollowingCount(){

        return mSessionManager.getFollowingCount();

    }

    @Override
    public void saveFollowingCount(int count){

        mSessionManager.setFollowingCount(count);

    }

    @Override
    public int loadFollowersCount(){

        return mSessionManager.getFollowersCount();

    }

    @Override
    public void saveFollowersCount(int count){

        mSessionManager.setFollowersCount(count);

    }

    @Override
    public boolean loadLaunchTutorial(){

        return mSessionManager.getLaunchTutorial();

    }

    @Override
    public void saveLaunchTutorial(boolean seen){

        mSessionManager.setLaunchTutorial(seen);

    }

    @Override
    public boolean loadFavoriteFromLocationViewing() {

        return mSessionManager.getFavoriteFromLocationViewing();

    }
    @Override
    public void saveFavoriteFromLocationViewing(boolean gearDropForCustomMarker) {

        mSessionManager.setFavoriteFromLocationViewing(gearDropForCustomMarker);

    }

    @Override
    public boolean loadMapTab(){

        return mSessionManager.getMapTab();

    }

    @Override
    public void saveMapTab(boolean mapTab){

        mSessionManager.setMapTab(mapTab);

    }

    @Override
    public boolean loadCodeOfConductAccepted(){

        return mSessionManager.getCodeOfConductAccepted();

    }

    @Override
    public void saveCodeOfConductAccepted(boolean accepted){

        mSessionManager.setCodeOfConductAccepted(accepted);

    }

    @Override
    public boolean loadSavedContentDialogStatus(){

        return mSessionManager.getSavedContentDialogShown();

    }

    @Override
    public void saveSavedContentDialogStatus(boolean shown){

        mSessionManager.setSavedContentDialogShown(shown);

    }

    @Override
    public boolean getShowProTip() {
        return mSessionManager.getShowProTip();
    }

    @Override
    public void setShowProTip(boolean showProTip) {

        mSessionManager.setShowProTip(showProTip);

    }

    @Override
    public Set<String> getUsersTracking() {
        return mSessionManager.getUsersTracking();
    }

    @Override
    public void wipeDataIfRequired() {
        // The flag is cleared after the wipe, so each request wipes once.
        if(mSessionManager.shouldWipeData()) {
            clearAllDatabaseData();
            mSessionManager.setShouldWipeData(false);
        }
    }

    public void insertUserSubscripitonPlans(UserSubscriptions userSubscriptions) {
        // Stored plans absent from the new set are removed even if still dirty, unlike
        // saveSubscriptions. Each new plan is inserted clean with the resolved action on its own
        // URI, with no notify and no controller reload.
        UserSubscriptions currentSubscriptions = getUserSubscriptionPlans();
        if (currentSubscriptions != null) {
            for (UserSubscriptionPlan currentActivePlan : currentSubscriptions.subscriptions()) {
                if (userSubscriptions.getUserSubscriptionPlanById(currentActivePlan.getSubscriptionPlanId()) == null) {
                    removeSubscriptionPlan(currentActivePlan);
                }
            }
        }
        for (UserSubscriptionPlan activePlan : userSubscriptions.subscriptions()) {
            activePlan.setDirty(0);
            getApplication().getContentResolver().insert(activePlan.getUri(),
                    activePlan.getContentValues("resolved"));
        }
    }

    /**
     * Searches BaseMap users through the {@link BasemapAPI} using the given query.
     *
     * @param query Query string.
     * @return A list of BaseMap users matching the search query.
     */
    @NonNull
    public ArrayList<BaseMapUser> search(@NonNull final String query) throws IOException, BasemapError {
        return basemapAPI.search(query);
    }
    public ArrayList<BasemapSearchResult> searchPage(@NonNull final String query, int limit) throws IOException, BasemapError {
        // Blocking server call on the caller's thread; query and limit are passed through.
        return basemapAPI.searchPage(query, limit);
    }

    public void persistGoTo(long id, int idType) {
        // Saved with its id type so getGoToMarkerIdType can tell how to read the id later.
        mSessionManager.saveGoToMarkerId(id, idType);
    }

    public long getGoToMarkerId() {
        return mSessionManager.getGoToMarkerId();
    }

    public int getGoToMarkerIdType() {
        return mSessionManager.getGoToMarkerIdType();
    }

    public boolean isRealTimeLocationOn() {
        // True only when the share-location setting's stored value is exactly "1"; a missing row
        // reads as off.
        String shareLocationValue = getSettingValueById(UserSetting.SETTINGS_ENABLE_SHARE_LOCATION_ID);
        return shareLocationValue != null && shareLocationValue.equals("1");
    }

    public void setAllLocationOn(boolean onOff) {
        // Writes "1" or "0" through updateSetting as an internal change, so observers of the
        // setting URI are notified.
        if (onOff) {
            UserSetting shareLocationSetting = new UserSetting();
            shareLocationSetting.setSettingId(UserSetting.SETTINGS_ENABLE_SHARE_LOCATION_ID);
            shareLocationSetting.setValue("1");
            updateSetting(shareLocationSetting, true);
        } else {
            UserSetting shareLocationSetting = new UserSetting();
            shareLocationSetting.setSettingId(UserSetting.SETTINGS_ENABLE_SHARE_LOCATION_ID);
            shareLocationSetting.setValue("0");
            updateSetting(shareLocationSetting, true);
        }
    }

    @NonNull
    public ArrayList<BaseMapUser> getCachedFollowers() {
        // Filters the cached followers to mutual follows, with both flags true; empty until
        // setAllFollowers has run.
        ArrayList<BaseMapUser> followersMutual = new ArrayList<>();
        ArrayList<BaseMapUser> followers = new ArrayList<>(hmBaseMapUserFollowersById.values());
        for (BaseMapUser mutual : followers) {
            if (mutual.isFollowingMe() && mutual.isFollowingThem()) {
                followersMutual.add(mutual);
            }
        }
        return followersMutual;
    }

    //region Session Manager Methods
    public boolean isLoggedIn() {
        return mSessionManager.isLoggedIn();
    }

    public boolean shouldAttemptAutoLogin() {
        return mSessionManager.shouldAttemptAutoLogin();
    }
    //endregion

    //region Purchases Methods
    public SubscriptionPlanTypes getSubscriptionPlanTypes() {
        return mSubscriptionPlanController.getSubscriptionPlanTypes();
    }

    @NonNull
    public UserSubscriptionPlan processUserSubscriptions(@NonNull List<Purchase> purchases) {
        // Only the first purchase and its first SKU are used; an empty purchase list throws.
        SubscriptionPlanDuration info = getSubscriptionPlan(purchases.get(0).getSkus().get(0));
        UserSubscriptionPlan googlePlan = UserSubscriptionPlan.from(info, purchases.get(0).getPurchaseTime());

        UserProfile profile = getProfile();
        googlePlan.setUserId(profile.getId());
        googlePlan.setOrderId(purchases.get(0).getOrderId());
        // Inserted locally, then the profile is given the full stored plan list before the
        // controller syncs.
        insertUserSubscripitonPlan(googlePlan);
        ArrayList<UserSubscriptionPlan> subscriptions = new ArrayList<>();
        subscriptions.addAll(getUserSubscriptionPlans().subscriptions());
        profile.setUserSubscription(subscriptions);
        syncSubscriptions();
        return googlePlan;
    }

    /**
     * Method that turns all of the {@link Purchase}s into Basemap {@link UserSubscriptionPlan}s. This should never return null. Either a
     * exception will be thrown or an empty list will be returned
     *
     * @param purchases A list of {@link Purchase}s
     * @return a list of turned {@link UserSubscriptionPlan}s.
     */
    @NonNull
    public ArrayList<UserSubscriptionPlan> googleSubscriptionToBasemap(@NonNull List<Purchase> purchases) {
        ArrayList<UserSubscriptionPlan> userSubscriptionPlans = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Purchases whose first SKU has no known plan are skipped.
            SubscriptionPlanDuration subscriptionPlan = getSubscriptionPlan(purchase.getSkus().get(0));
            if (subscriptionPlan == null) {
                continue;
            }
            UserSubscriptionPlan googlePlan = UserSubscriptionPlan.from(subscriptionPlan, purchase.getPurchaseTime());
            // The profile is read per purchase; without one the purchase is logged and skipped.
            UserProfile profile = getProfile();
            if (profile == null) {
                LogUtil.d("Unable to retrieve user profile. Not logged in?");
                continue;
            }
            googlePlan.setUserId(profile.getId());
            googlePlan.setOrderId(purchase.getOrderId());
            userSubscriptionPlans.add(googlePlan);

        }
        return userSubscriptionPlans;
    }

    public void syncSubscriptions() {
        mSubscriptionPlanController.syncSubscriptions(getApplication());
    }
    //region terms of service methods
    public int getLatestTermsOfUseId() {
        return mSessionManager.getTermsOfUseId();
    }

    public void saveTermsOfService(int latestTermsId) {
        mSessionManager.saveTermsOfUseId(latestTermsId);
    }
    //endregion

    /**
     * Saves user password
     *
     * @param newPassword user password
     */
    public void saveNewPassword(@NonNull final String newPassword) {
        mSessionManager.saveNewPassword(newPassword);
    }
    //endregion

    //region Settings Methods
    public boolean isTracking() {
        // -1 is the stored value for no current track.
        return mSessionManager.getCurrentTrackId() != -1L;
    }
    //endregion

    public void setLayerCoordinator(LayerManager layerCoordinator) {
        this.mLayerCoordinator = layerCoordinator;
    }

    public LayerManager getLayerCoordinator() {
        return mLayerCoordinator;
    }

    public String getLayersJson() {
        return databaseController.getLayersJson();
    }

    @Nullable
    public Layer getActiveLayerById(@Nullable final String layerId) {
        // Requires a coordinator; attaches the species from the cache that getSpecies fills, which
        // is null when species are not loaded.
        Layer queriedLayer = mLayerCoordinator.getLayerById(layerId);
        if (queriedLayer != null) {
            queriedLayer.setSpecies(mHmSpecies.get(queriedLayer.getSpeciesId()));
        }
        return queriedLayer;
    }

    public Layer getLayerById(String layerId) {
        // Null-safe variant: returns null when no coordinator is set.
        if (mLayerCoordinator != null) {
            return mLayerCoordinator.getLayerById(layerId);
        }
        return null;
    }

    public void addLayerByToCache(Layer layer) {
        // Ignores a null layer or a missing coordinator.
        if (mLayerCoordinator != null) {
            if (layer != null) {
                mLayerCoordinator.addLayerToCache(layer);
            }
        }
    }

    public boolean isFavoriteLayer(@NonNull final Layer layer) {
        return mLayerCoordinator.isFavoriteLayer(layer);
    }

    public void addToFavoriteLayers(@NonNull final Layer layer) {
        mLayerCoordinator.addToFavoriteLayers(layer);
    }

    public void addToFavoriteLayers(int layerId) {
        mLayerCoordinator.addToFavoriteLayers(String.valueOf(layerId));
    }

    public void removeFromFavoriteLayers(int layerId) {
        mLayerCoordinator.removeFromFavoriteLayers(String.valueOf(layerId));
    }

    public void removeFromLayerFavorites(@NonNull final Layer layer) {
        mLayerCoordinator.removeLayerFromFavorites(layer);
    }

    @Nullable
    public ArrayList<Layer> getActiveLayers() {
        ArrayList<Layer> downloadedLayers = null;
        if (mLayerCoordinator != null) {
            downloadedLayers = mLayerCoordinator.getActiveLayers();
        }
        return downloadedLayers;
    }

    @Nullable
    public ArrayList<Layer> getFavoriteLayers() throws BasemapError, IOException {
        // Null when no coordinator is set; the coordinator's call may throw network errors.
        if (mLayerCoordinator != null) {
            return mLayerCoordinator.getFavoriteLayers();
        }
        return null;
    }

    @Nullable
    public LayerNode getLayerNodes(int nodeParentId, int rootId, UserSubscriptions subscriptions) {
        LayerNode layerNodes = null;
        if (mLayerCoordinator != null) {
            layerNodes = mLayerCoordinator.getLayerNodes(nodeParentId, rootId, subscriptions);
        }
        return layerNodes;
    }

    private void setDefaultFree() {
        // Writes the active-layer setting holding the single id "23" as an internal change.
        UserSetting sessionSettings = UserSetting.from(new HashSet<>(Arrays.asList("23")));
        sessionSettings.setSettingId(UserSetting.SETTINGS_ACTIVE_LAYER_ID);
        updateSetting(sessionSettings, true);
    }

    public void setDefaultLayers() {
        // Plan defaults first, then the hunt-research step on top, since that step swaps layers
        // already active.
        if (hasPro()) {
            setDefaultLayersPaid();
        } else {
            setDefaultFree();
        }
        if (hasHuntResearch()) {
            setDefaultLayersHuntResearch();
        }
    }

    public void setDefaultLayersPaid() {
        // Stores the active-layer setting built from the listed ids (kept in a set, so it holds
        // one entry), then logs two selection events through the analytics helper.
        UserSetting sessionSettings = UserSetting.from(new HashSet<>(Arrays.asList("24","24")));
        sessionSettings.setSettingId(UserSetting.SETTINGS_ACTIVE_LAYER_ID);
        updateSetting(sessionSettings, true);
        FacebookEventsUtil.INSTANCE.logEvent(getApplication(), "SelectedNationwideGovernmentLand");
        FacebookEventsUtil.INSTANCE.logEvent(getApplication(), "SelectedPrivateParcels");
    }

    public void setDefaultLayersHuntResearch() {
        if (mLayerCoordinator != null) {
            // For each active layer with plan flag 1 whose node the coordinator assigns to the
            // alternative group, removes the layer and adds the coordinator's paid alternative, if
            // there is one, with the error-prone flag set.
            ArrayList<Layer> activeLayers = mLayerCoordinator.getActiveLayers();
            for (Layer layer : activeLayers) {
                if (layer.getSubscriptionPlanIdFlag() == 1 && mLayerCoordinator.layerNodeBelongsToEastmans(NumberUtils.createInteger(layer.getLayerNodeId()))) {
                    removeFromActiveLayers(layer);
                    Layer eastmansLayer = mLayerCoordinator.getEastmansLayerPaidAlternative(NumberUtils.createInteger(layer.getLayerNodeId()));
                    if (eastmansLayer != null) {
                        addtoActiveLayers(eastmansLayer, true);
                    }
                }
            }
        }
    }

    public boolean layerNodeBelongsToEastmans(@Nullable final Integer layerNodeId) {
        // False when no coordinator is set or the id is null.
        if (mLayerCoordinator != null) {
            if (layerNodeId != null) {
                return mLayerCoordinator.layerNodeBelongsToEastmans(layerNodeId);
            }
        }
        return false;
    }

    @Nullable
    public Integer getStateNodeIdForServices(@Nullable final Integer layerNodeId) {
        if (mLayerCoordinator != null) {
            return mLayerCoordinator.getStateNodeIdForServices(layerNodeId);
        }
        return null;
    }

    public String getStateNodeName(int rootLayerId) {
        // Resolves the state node for the root id and returns its name; any missing step gives a
        // readable fallback, e.g. "Unknown state for node 42".
        if (mLayerCoordinator != null) {
            Integer nodeId = mLayerCoordinator.getStateNodeIdForServices(rootLayerId);
            if (nodeId != null) {
                LayerNode node = mLayerCoordinator.getLayerNode(nodeId);
                if (node != null) {
                    return node.getName();
                }
            }
        }
        return String.format("Unknown state for node %d", rootLayerId);
    }

    @Nullable
    public ArrayList<Layer> downLoadActiveLayers() throws BasemapError, IOException {
        ArrayList<Layer> downloadedLayers = null;
        // Null when no coordinator is set; the coordinator's call may throw network errors.
        if (mLayerCoordinator != null) {
            downloadedLayers = mLayerCoordinator.downLoadActiveLayers();
        }
        return downloadedLayers;
    }

    public void removeFromActiveLayers(int layerId) {
        // Requires a coordinator; the int id is passed as a string.
        mLayerCoordinator.removeFromActiveLayers(String.valueOf(layerId));
    }

    public void removeFromActiveLayers(@NonNull final Layer layer) {
        mLayerCoordinator.removeFromActiveLayers(layer);
    }

    public void addtoActiveLayers(@NonNull final Layer layer) {
        mLayerCoordinator.addToActiveLayers(layer);
    }

    public void addtoActiveLayers(@NonNull final Layer layer, boolean errorProne) {
        mLayerCoordinator.addToActiveLayers(layer, errorProne);
    }

    public void addtoActiveLayers(int layerId) {
        mLayerCoordinator.addToActiveLayers(String.valueOf(layerId));
    }

    @NonNull
    public Set<String> refreshActiveLayerList(final int subscriptionIdFlag) {
        // Keeps the active layers allowed under the given plan flag, without duplicates, and
        // collects their ids. The coordinator is updated only when the counts differ: 5 active
        // layers of which 4 pass leads to an update, 5 of 5 does not.
        Set<String> allowedActiveLayerSet = new HashSet<>();
        ArrayList<Layer> activeLayers = getActiveLayers();
        ArrayList<Layer> allowedActiveLayers = new ArrayList<>();
        for (Layer layer : activeLayers) {
            if (layer.checkSubscriptions(subscriptionIdFlag)) {
                if (!allowedActiveLayers.contains(layer)) {
                    allowedActiveLayers.add(layer);
                }
                allowedActiveLayerSet.add(layer.getId());
            }
        }
        // Only update layers if there was a change.
        if (activeLayers.size() != allowedActiveLayerSet.size()) {
            mLayerCoordinator.updateActiveLayers(allowedActiveLayers, allowedActiveLayerSet);
        }
        return allowedActiveLayerSet;
    }

    public void getLayer(@NonNull final String id, @NonNull final IBaseMapTypeOptionLoader caller) {
        mLayerCoordinator.getLayer(id, caller);
    }

    public void loadBaseMapOptionsIntoLayerManager() {
        // Does nothing when no coordinator is set.
        if (mLayerCoordinator != null) {
            mLayerCoordinator.loadBaseMapOptions();
        }
    }

    public int getCurrentActivityId() {
        return mSessionManager.getCurrentActivityId();
    }

    public void setCurrentActivityId(int id) {
        mSessionManager.setCurrentActivityId(id);
    }

    public int getCurrentPrivacyId() {
        return mSessionManager.getCurrentPrivacyId();
    }

    public void setCurrentPrivacyId(int id) {
        mSessionManager.setCurrentPrivacyId(id);
    }

    public Uri insertLogIntoLocalDb(@NonNull ActivityLog activityLog) {
        // Plain insert without notification, unlike the like and comment helpers below.
        return insertServerObject(activityLog);
    }
    public Uri insertLogLikeIntoLocalDb(@NonNull ActivityLogLike activityLog) {
        // Notifies the like's base URI after the insert.
        Uri insertedLog =  insertServerObject(activityLog);
        getApplication().getContentResolver().notifyChange(activityLog.getUri(), null);
        return insertedLog;
    }
    public int updateLogLikeIntoLocalDb(@NonNull ActivityLogLike activityLog) {
        // Goes through updateServerObject with the remote-id refresh on, which also stamps the
        // updated time.
        int updatedLog =  updateServerObject(activityLog);
        getApplication().getContentResolver().notifyChange(activityLog.getUri(), null);
        return updatedLog;
    }
    public void deleteLogLikeIntoLocalDb(@NonNull final ActivityLogLike activityLog) {
        // Deletes by local id through delete(), which notifies on success.
        delete(BaseMapContract.LogEntryLike.INSTANCE.getDeleteUri(String.valueOf(activityLog.getLocalId())));
    }
    public Uri insertCommentIntoLocalDb(@NonNull Comment comment) {
        Uri insertedComment = insertServerObject(comment);
        // Notifies the comment's base URI after the insert.
        getApplication().getContentResolver().notifyChange(comment.getUri(), null);
        return insertedComment;
    }
    public int updateCommentIntoLocalDb(@NonNull Comment comments) {
        // Same update path as updateLogLikeIntoLocalDb, then a notify on the comment's base URI.
        int updatedComment = updateServerObject(comments);
        getApplication().getContentResolver().notifyChange(comments.getUri(), null);
        return updatedComment;
    }

    public Observable<List<ActivityLog>> getMyActivityLogs() {
        // Each emission from the controller replaces mLocalActivityLogs. The emitted list itself
        // passes on unchanged; the merged list below is available only through
        // getLocalActivityLogs.
        return databaseController.getLocalActivityLogsNew().doOnNext(
                newActivityLogs -> {
                    mLocalActivityLogs = newActivityLogs;
                    // A pending entry is consumed on the first emission; if the query did not
                    // return it, it is appended and the list re-sorted newest display date first,
                    // e.g. entries at 10:00 and 08:00 plus a new 09:00 entry give 10:00, 09:00,
                    // 08:00.
                    if (getLastAddedActivityLog() != null) {
                        ActivityLog lastAddedActivity = getLastAddedActivityLog();
                        setLastAddedActivityLog(null);
                        boolean isInList = false;
                        for (ActivityLog log : mLocalActivityLogs) {
                            // Entries are matched by local id.
                            if (log.getLocalId() == lastAddedActivity.getLocalId()) {
                                isInList = true;
                                break;
                            }
                        }
                        if (!isInList) {
                            List<ActivityLog> logs = new ArrayList<>(mLocalActivityLogs);
                            logs.add(lastAddedActivity);
                            // Newest display date first
                            Collections.sort(logs, Collections.reverseOrder(
                                    (ActivityLog first, ActivityLog second) -> Long.compare(first.getDisplayDate().getTime(),
                                            second.getDisplayDate().getTime())));
                            mLocalActivityLogs = logs;
                        }
                    }
                }
        );
    }

    //region UI Methods
    public BasemapActivity getActivityById(int activityId) {
        // Null until getActivities or getAndSaveRemoteActivities has cached the id.
        return mCachedBasemapActivitiesById.get(activityId);
    }
    //endregion

    public HashMap<Integer, State> getStatesMap() {
        // The live map, not a copy, as filled by getStates and getSaveStates.
        return mHmStatesById;
    }

    @Nullable
    public ImageModel getUserProfileImage() {
        return mUserProfileImage;
    }

    @Override
    public Observable<Integer> getElevation(double lat, double lon) {
        return basemapAPI.getElevation(lat, lon);
    }

    public String getDeviceId(@Nullable Context context){
        // Empty string when no context is given; otherwise the Android secure id, which can be
        // null.
        if(context != null){
            return getStandardDeviceId(context);
        }
        return "";
    }

    private String getStandardDeviceId(Context context){
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }
    //region Purchase Methods

    public void removeSubscriptionPlan(UserSubscriptionPlan actPlan) {
        // Null plans are ignored; the row is deleted by local id with a notify on success.
        if (actPlan != null) {
            delete(BaseMapContract.UserSubscription.INSTANCE.getDeleteUri(String.valueOf(actPlan.getLocalId())));
        }
    }
    //endregion

    public void deleteMapboxOfflineMap(final Context context, final String regionName) {
        // Lists all offline regions asynchronously and deletes each whose metadata region_name
        // equals the name or the name followed by one of the suffixes 7005 to 7011; regions with
        // unreadable metadata are skipped.
        OfflineManager offlineManager = OfflineManager.getInstance(context);
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {

            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                for (OfflineRegion offlineRegion : offlineRegions) {
                    try {
                        // The metadata bytes are decoded with the platform default charset and
                        // parsed as JSON.
                        JSONObject jsonObject = new JSONObject(new String(offlineRegion.getMetadata()));
                        String regionNameDetail = jsonObject.getString("region_name");
                        if (regionNameDetail.equals((regionName)) || regionNameDetail.equals(regionName + "7005") || regionNameDetail.equals(regionName + "7006") || regionNameDetail.equals(regionName + "7007") || regionNameDetail.equals(regionName + "7008") || regionNameDetail.equals(regionName + "7009") || regionNameDetail.equals(regionName + "7010") || regionNameDetail.equals(regionName + "7011")) {
                            offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                                @Override
                                public void onDelete() {
                                    LogUtil.d("Deleted mapbox region");
                                }

                                @Override
                                public void onError(String error) {
                                    LogUtil.e("Error: " + error);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(String error) {
                LogUtil.d("get list was not successful");
            }
        });
        // Called without waiting for the asynchronous listing and deletes above.
        offlineManager.packDatabase(null);
    }

    //region Gear Drop Methods
    public GearDropMarkerModel getGearDropMarkerById(long gearDropMarkerId) {
        return databaseController.getGearDropMarkersById(gearDropMarkerId);
    }
    public Observable<GearDropModel> getGearDropModelCache() {
        // Emits the cached model once, or fails with UninitializedPropertyAccessException when
        // none is cached; no completion is signalled after the emission.
        return Observable.create(emitter -> {
            GearDropModel model = gearDropCacheManager.getGearDropCache();
            if (model != null) {
                emitter.onNext(model);
            } else {
                emitter.onError(new UninitializedPropertyAccessException("GearDropModel not saved"));
            }
        });
    }

    public String getNewMarkerName() {
        // Counts every stored marker that is not a hunt stand; e.g. 3 such markers and 2 hunt
        // stands give "Marker - 4".
        ArrayList<MarkerModel> allMarkers = databaseController.getAllMarkers();
        ArrayList<MarkerModel> nonHuntStands = new ArrayList<>();
        for (MarkerModel marker : allMarkers) {
            if (!marker.isHuntStand()) {
                nonHuntStands.add(marker);
            }
        }
        return "Marker - " + (nonHuntStands.size() + 1);
    }

    public String getNewHuntStandName() {
        // Counts only hunt stands; e.g. 2 stored give "Hunt Stand - 3".
        ArrayList<MarkerModel> allMarkers = databaseController.getAllMarkers();
        ArrayList<MarkerModel> huntStands = new ArrayList<>();
        for (MarkerModel marker : allMarkers) {
            if (marker.isHuntStand()) {
                huntStands.add(marker);
            }
        }
        return "Hunt Stand - " + (huntStands.size() + 1);
    }

    public String getNewImageName() {
        // Next number after the stored image count, e.g. 7 images give "Photo - 8".
        return "Photo - " +  (databaseController.getImageCount() + 1L);
    }

    public String getNewShapeName() {
        // Next number after the stored measurement count, e.g. 2 give "Shape - 3".
        return "Shape - " + (databaseController.getMeasurementCount() + 1L);
    }
    //endregion


    @Override
    public TermsOfUse getTermsOfUse() throws IOException, BasemapError {
        return basemapAPI.getTermsOfUse();
    }



    public ArrayList<BaseMapUser> getAllFollowers() throws IOException, BasemapError {
        // Blocking: fetches followers, merges pending sharing status from stored users and writes
        // each one back, then replaces the follower cache with the same list.
        ArrayList<BaseMapUser> lstFollowersApi = basemapAPI.getBasemapUserFollowers();//api call to get all followers
        mergeWitchCache(lstFollowersApi);
        ArrayList<BaseMapUser> allFollowers = new ArrayList<>(lstFollowersApi);
        setAllFollowers(allFollowers);
        return allFollowers;
    }

    public void refreshFollowers()  {
        // Prints network and API errors and leaves the previous cache in place.
        try {
            this.getAllFollowers();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        }
    }

    public void mergeWitchCache(ArrayList<BaseMapUser> lstFollowersApi) {
        // A stored pending sharing status is kept only while it is still unmet: pending On is
        // cleared once the user shares location with them, pending Off once sharing has stopped.
        // E.g. stored On with the API reporting sharing true gives None. Every follower is then
        // written through updateUser.
        for (BaseMapUser baseMapUser : lstFollowersApi) {
            BaseMapUser currentFollowersCacheFollower = getUser((int) baseMapUser.getRemoteId());
            if (currentFollowersCacheFollower != null) {
                switch (currentFollowersCacheFollower.getPendingLocationSharingStatus()) {
                    case None:
                        baseMapUser.setPendingLocationSharingStatus(PendingLocationSharingStatusEnum.None);
                        break;
                    case On:
                        if (baseMapUser.isSharingLocationWithThem()) {
                            baseMapUser.setPendingLocationSharingStatus(PendingLocationSharingStatusEnum.None);
                        } else
                            baseMapUser.setPendingLocationSharingStatus(currentFollowersCacheFollower.getPendingLocationSharingStatus());
                        break;
                    case Off:
                        if (!baseMapUser.isSharingLocationWithThem()) {
                            baseMapUser.setPendingLocationSharingStatus(PendingLocationSharingStatusEnum.None);
                        } else
                            baseMapUser.setPendingLocationSharingStatus(currentFollowersCacheFollower.getPendingLocationSharingStatus());
                        break;
                }
            }
            updateUser(baseMapUser);
        }
    }

    public void setAllFollowers(List<BaseMapUser> allFollowers) {
        // Replaces the whole cache; a user listed twice keeps the last entry.
        hmBaseMapUserFollowersById.clear();
        for (BaseMapUser user : allFollowers) {
            hmBaseMapUserFollowersById.put(user.getRemoteId(), user);
        }
    }

    public Observable<ArrayList<BaseMapUser>> getAllFollowersObservable() {

        return this.basemapAPI.getBasemapUserFollowersObservable();
    }

    public Observable<BaseMapUser> getUserFollowingUser(long remoteId) {
        return this.basemapAPI.getUserFollowingUser(remoteId);
    }

    public Observable<ActivityLogLikes> getLikes(int activityPostId) {
        return this.basemapAPI.getLikes(activityPostId);
    }

    public Observable<ActivityLogLikes> getTopLikes(int activityPostId, String qParam) {
        return this.basemapAPI.getTopLikes(activityPostId, qParam);
    }

    public Observable<ActivityLogLikes> getNextLikes(int activityPostId, String qParam) {
        return this.basemapAPI.getNextLikes(activityPostId, qParam);
    }

    public Observable<ResponseBody> likePost(int postId) {
        return this.basemapAPI.likePost(postId);
    }

    public Observable<ResponseBody> deleteLike(int like_id) {
        return this.basemapAPI.deleteLike(like_id);
    }

    public Observable<ResponseBody> getCommentLikes(int remoteId) {
        return this.basemapAPI.getCommentLikes(remoteId);
    }

    public Observable<ResponseBody> commentLikePost(int commentId) {
        return this.basemapAPI.commentLikePost(commentId);
    }

    public Observable<ResponseBody> deleteCommentLike(int commentId, int like_id) {
        return this.basemapAPI.deleteCommentLike(commentId, like_id);
    }

    public Observable<ActivityLogComments> getComments(int postId) {
        return this.basemapAPI.getComments(postId);
    }

    public Observable<ActivityLogComments> getTopComments(int postId, String qParam) {
        return this.basemapAPI.getTopComments(postId, qParam);
    }

    public Observable<ActivityLogComments> getNextComments(int postId, String qParam) {
        return this.basemapAPI.getNextComments(postId, qParam);
    }

    public Observable<Comment> createComment(Comment.CommentPostBody body) {
        return basemapAPI.createComment(body);
    }

    public Observable<ResponseBody> updateComment(Comment.CommentUpdateBody body) {
        return basemapAPI.updateComment(body);
    }

    public Observable<ResponseBody> deleteComment(long commentId) {
        return basemapAPI.deleteComment(commentId);
    }


    public Observable<ResponseBody> hideComment(long commentId) {
        return basemapAPI.hideComment(commentId);
    }

    public Observable<ResponseBody> showComment(long commentId) {
        return basemapAPI.showComment(commentId);
    }

    public Observable<ResponseBody> reportComment(long commentId, ArrayList<String> reasons) {
        return basemapAPI.reportComment(commentId, reasons);
    }





    public Observable<BaseMapWhoIAmFollowing> getFollowing() {
        // 0 selects the current user's own list through the long overload.
        return getFollowing(0);
    }

    public Observable<BaseMapWhoFollowsMe> getFollowers() {
        // Calls the API directly with 0, which selects the current user's followers.
        return basemapAPI.getFollowers(0);
    }

    public Observable<BaseMapWhoIAmFollowing> getTopFollowing(CursorPosition cursorPosition) {

        return getTopFollowing(0, cursorPosition);
    }

    public Observable<BaseMapWhoFollowsMe> getTopFollowers(CursorPosition cursor) {

        return basemapAPI.getTopFollowers(0, cursor);
    }

    public Observable<BaseMapWhoIAmFollowing> getNextFollowing(CursorPosition cursor) {

        return getNextFollowing(0, cursor);
    }

    public Observable<BaseMapWhoFollowsMe> getNextFollowers(CursorPosition cursor) {

        return basemapAPI.getNextFollowers(0, cursor);
    }

    public Observable<BaseMapWhoIAmFollowing> getFollowing(long remoteId) {
        // A positive remote id queries that user's list; 0 or less queries the current user's.
        if (remoteId > 0)
            return basemapAPI.getFollowing(remoteId);
        return basemapAPI.getFollowing();
    }

    public Observable<BaseMapWhoFollowsMe> getFollowers(long remoteId) {

        // A positive remote id queries that user's followers; 0 or less the current user's.
        if (remoteId > 0)
            return basemapAPI.getFollowers(remoteId);
        return basemapAPI.getFollowers();
    }

    public Observable<BaseMapWhoIAmFollowing> getTopFollowing(long remoteId, CursorPosition cursor) {

        // Same id rule as getFollowing, for the first page at the cursor position.
        if (remoteId > 0)
            return basemapAPI.getTopFollowing(remoteId, cursor);
        return basemapAPI.getTopFollowing(cursor);
    }

    public Observable<BaseMapWhoFollowsMe> getTopFollowers(long remoteId, CursorPosition cursor) {

        // Same id rule, for the first page of followers.
        if (remoteId > 0)
            return basemapAPI.getTopFollowers(remoteId, cursor);
        return basemapAPI.getTopFollowers(cursor);
    }

    public Observable<BaseMapWhoIAmFollowing> getNextFollowing(long remoteId, CursorPosition cursor) {

        // Same id rule, for the page after the cursor.
        if (remoteId > 0)
            return basemapAPI.getNextFollowing(remoteId, cursor);
        return basemapAPI.getNextFollowing(cursor);
    }

    public Observable<BaseMapWhoFollowsMe> getNextFollowers(long remoteId, CursorPosition cursor) {

        // Same id rule, for the next page of followers.
        if (remoteId > 0)
            return basemapAPI.getNextFollowers(remoteId, cursor);
        return basemapAPI.getNextFollowers(cursor);
    }

    public Observable<BaseMapUser> unfollow(long userId) {
        return basemapAPI.unfollow(userId);
    }

    public Observable<ResponseBody> unfollowMultiple(List<Long> remoteIds) {
        return basemapAPI.unfollowMultiple(remoteIds);
    }

    public Observable<BaseMapUser> follow(long remoteId) {
        return basemapAPI.follow(remoteId);
    }

    public Observable<ResponseBody> followUnparsed(long remoteId) {
        return basemapAPI.followUnparsed(remoteId);
    }

    public Observable<ResponseBody> unfollowUnparsed(long remoteId) {
        return basemapAPI.unfollowUnparsed(remoteId);
    }

    public Observable<ResponseBody> followMultiple(List<Long> remoteIds) {
        return basemapAPI.followMultiple(remoteIds);
    }

    /**
     * Records locally that the current user now follows (or no longer follows) the user with this
     * remote id: in the cached follower and user entries, and in the stored user row, whose data
     * holds the follow flag. A user with no stored row only has its cached entries updated.
     */
    public void updateFollowing(String userId, boolean following) {
        // parseLong throws for a non-numeric id.
        long remoteId = Long.parseLong(userId);
        BaseMapUser follower = hmBaseMapUserFollowersById.get(remoteId);
        if (follower != null)
            follower.setFollowingThem(following);
        BaseMapUser cachedUser = baseMapUserByIdHashMap.get(remoteId);
        if (cachedUser != null)
            cachedUser.setFollowingThem(following);
        // Only a stored row is rewritten; the update goes by remote id.
        BaseMapUser user = getUser((int) remoteId);
        if (user != null) {
            user.setFollowingThem(following);
            updateUserByRemoteId(user);
        }
    }

    public Observable<List<BasemapActivity>> getActivitiesIAmFollowing(){
        return basemapAPI.getActivitiesIAmFollowing();
    }

    public Observable<Integer> followActivity(long activityId) {
        return basemapAPI.followActivity(activityId);
    }

    public Observable<Integer> unfollowActivity(long activityId) {
        return basemapAPI.unfollowActivity(activityId);
    }

    public Observable<ResponseBody> followMultipleActivities(List<Integer> activityIds) {
        return basemapAPI.followMultipleActivities(activityIds);
    }

    public Observable<ResponseBody> unfollowMultipleActivities(List<Integer> activityIds) {
        return basemapAPI.unfollowMultipleActivities(activityIds);
    }

    public Observable<BlockedUser> getBlockedUsers() {

        return basemapAPI.getBlockedUsers();
    }

    public Observable<ResponseBody> blockUser(long userId) {
        return basemapAPI.blockUser(userId);
    }

    public Observable<ResponseBody> unblockUser(long userId) {
        return basemapAPI.unblockUser(userId);
    }


    public Observable<ResponseBody> cancelTrial() {
        return basemapAPI.cancelTrial();
    }

    public Observable<Integer> getFreeTrialStatus() {
        return basemapAPI.getFreeTrialStatus();
    }

        public boolean isOnFreeTrial(){
            // A missing controller or a null answer counts as false.
            if(mSubscriptionPlanController == null)
                return false;
            if(mSubscriptionPlanController.hasFreeTrial() == null)
                return false;
            return mSubscriptionPlanController.hasFreeTrial();
        }
    public boolean hasProSubscription(){
            // Same null handling as isOnFreeTrial.
            if(mSubscriptionPlanController == null)
                return false;
            if(mSubscriptionPlanController.hasProSubscription() == null)
                return false;
            return mSubscriptionPlanController.hasProSubscription();
        }

    public Observable<DeviceStatus> getDeviceStatus(String deviceId){
            return basemapAPI.getDeviceStatus(deviceId);
        }

    public Observable<Geocode> getCurrentLocation(double latitude, double longitude){
        return basemapAPI.getCurrentLocation(latitude, longitude);
    }

    public Observable<Geocode> getCurrentLocationFromZipcode(String zipCode){
        return basemapAPI.getCurrentLocationFromZipcode(zipCode);
    }

    /**
     * Report post
     */
    public Observable<ResponseBody> reportPost(long postId, ArrayList<String>reasons){
        return basemapAPI.reportPost(postId, reasons);
    }

    /**
     * hide post
     */
    public Observable<ResponseBody> hidePost(long postId){
        return basemapAPI.hidePost(postId);
    }

    /**
     * show post
     */

    public Observable<ResponseBody> showPost(long postId){
        return basemapAPI.showPost(postId);
    }

    public Observable<ResponseBody> deletePost(long postId){
        return basemapAPI.deletePost(postId);
    }
    public String getNewTrackName() {

        // Uses the stored track count as it is, e.g. 3 tracks give "Track - 3".
        int trackCount = (int) databaseController.getTrackCount() ;
        return "Track - " + trackCount;

    }

    // ______________________Access Token________________________________________________

    public void saveAccessToken(AccessToken accessToken) {
        // Saved on its own and, when a profile is cached, also inside the stored profile so both
        // copies agree.
        mSessionManager.saveAccessToken(accessToken);
        if (profile != null) {
            profile.setAccessToken(accessToken);
            mSessionManager.userProfile(profile);
        }
    }

    public AccessToken getAccessToken() {
        return mSessionManager.getAccessToken();
    }


    public Uri insertServerObject(IServerObject serverObject) {
        // Inserts with the inserted action on the object's own URI; callers read the new local id
        // from the last path segment of the returned URI.
        return getApplication().getContentResolver().insert(serverObject.getUri(), serverObject.getContentValues("inserted"));
    }

    public int updateServerObject(IServerObject serverObject) {
        // The default form tries to refresh a missing remote id first.
        return updateServerObject(serverObject, true);
    }

    public int updateServerObject(IServerObject serverObject, boolean tryToRefreshRemoteId) {

        // With refresh on and no remote id yet, reads the stored row by local id and copies any
        // remote id it now has, so the written values carry it.
        if (tryToRefreshRemoteId) {
            if (serverObject.getRemoteId() == 0) {

                LogUtil.d("photo/upload remote id is 0 try to refresh object from local db by local id:" + serverObject.getLocalId());

                ServerObject fromDB = getServerObject(serverObject);
                if (fromDB != null && fromDB.getRemoteId() != 0) {
                    LogUtil.d("photo/upload remote id was refreshed to " + fromDB.getRemoteId());
                    serverObject.setRemoteId(fromDB.getRemoteId());
                }
            }
        }

        // An activity log with a local photo but no remote photo id takes the photo id from the
        // stored log, and its second log object (index 1, the photo entry) either replaces the
        // in-memory one or is appended when only one exists.
        if (serverObject instanceof ActivityLog) {
            ActivityLog activityLogModel = ((ActivityLog) serverObject);
            if (activityLogModel.getPhotoLocalObjectId() > 0 && activityLogModel.getPhotoObjectId() == 0) {
                LogUtil.d("photo/upload activity log photo remote id is empty - try to refresh remote id from log in db:" + serverObject.getLocalId());

                ActivityLog fromDB = getLogEntryByLocalId(serverObject.getLocalId());
                if (fromDB != null && fromDB.getPhotoObjectId() != 0) {
                    activityLogModel.setPhotoObjectId(fromDB.getPhotoObjectId());
                    LogUtil.d("photo/upload activity log photo remote id was refreshed to " + fromDB.getPhotoObjectId());

                    if (fromDB.getActivityLogObjects() != null && fromDB.getActivityLogObjects().size() > 1) {
                        LogUtil.d("photo/upload photo log object for photo exists:" + fromDB.getActivityLogObjects().get(1).getObjectId());
                        if (activityLogModel.getActivityLogObjects().size() > 1) {
                            LogUtil.d("photo/upload replace photo log object id:" + fromDB.getActivityLogObjects().get(1).getObjectId());
                            activityLogModel.getActivityLogObjects().set(1, fromDB.getActivityLogObjects().get(1));
                        } else if (activityLogModel.getActivityLogObjects().size() == 1) {
                            LogUtil.d("photo/upload add photo log object id:" + fromDB.getActivityLogObjects().get(1).getObjectId());
                            activityLogModel.getActivityLogObjects().add(fromDB.getActivityLogObjects().get(1));
                        }
                    }

                }

            }
        }

        // The updated time is stamped here on every call, replacing any value the caller set.
        serverObject.setUpdated(TimeUtil.currentTimeUtc());
        // Updates on the object's URI with the local id as the only argument.
        return getApplication().getContentResolver()
                .update(serverObject.getUri(), serverObject.getContentValues("updated"), BaseColumns._ID, new String[]{String.valueOf(serverObject.getLocalId())});
    }

    public int updateUserByRemoteId(BaseMapUser user) {
        // Returns 0 without writing for ids of 0 or less; otherwise updates by remote id and
        // returns the row count.
        long remoteId = user.getRemoteId();
        if (remoteId <= 0)
            return 0;
        user.setUpdated(TimeUtil.currentTimeUtc());
        return getApplication().getContentResolver()
                .update(user.getUri(), user.getContentValues("updated"), "remote_id", new String[]{String.valueOf(user.getRemoteId())});
    }

    public ServerObject getServerObject(IServerObject serverObject) {

        // Queries the object's URI with its local id appended and maps the first row as a generic
        // ServerObject; null when nothing matches.
        Cursor cursor = getApplication().getContentResolver()
                .query(Uri.withAppendedPath (serverObject.getUri(), String.valueOf(serverObject.getLocalId())), null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ServerObject model = ServerObject.fromCursor(cursor);
            cursor.close();
            return model;
        }
        return null;
    }

    public IBasemapObject getBaseMapObject(IBasemapObject object) {

        // Maps the row with the object's own from(cursor); markers come back wrapped in
        // MarkerWrapper with their type attached, other types as mapped.
        Cursor cursor = getApplication().getContentResolver()
                .query(Uri.withAppendedPath (object.getUri(), String.valueOf(object.getLocalId())), null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            IBasemapObject localObject =  object.from(cursor);
            cursor.close();
            if(localObject == null)
                return null;
            else if (localObject instanceof MarkerModel) {
                MarkerWrapper markerWrapper = new MarkerWrapper((MarkerModel) localObject);
                createMarkerType(((MarkerModel) localObject));
                return markerWrapper;
            } else {
                return localObject;
            }
        }
        cursor.close();
        return null;
    }

    public IBasemapObject getBaseMapObjectByActivityLog(ActivityLog activityLog) {

        IBasemapObject object = null;
        // Log types 1, 2 and 3 lead to the image, marker and track lookups; other types give null.
        int activityLogType = activityLog.getLogType();
        // -2: shared log, the object type comes from the first log object
        if (activityLogType == -2){
            // The first log object supplies both the type and the object id, which is written into
            // the log before the lookup.
            if (activityLog.getActivityLogObjects() != null && activityLog.getActivityLogObjects().size() > 0) {
                ActivityLogObject logObject0 = activityLog.getActivityLogObjects().get(0);
                int objectType = logObject0.getObjectTypeId();
                switch (objectType) {
                    case 1:
                        activityLog.setObjectId(logObject0.getObjectId());
                        return getImageByActivityLog(activityLog);
                    case 2:
                        activityLog.setObjectId(logObject0.getObjectId());
                        return getMarkerByActivityLog(activityLog);
                    case 3:
                        activityLog.setObjectId(logObject0.getObjectId());
                        return getTrackByActivityLog(activityLog);
                }
            }
        } else {
            switch (activityLog.getLogType()) {
                case 1:
                    return getImageByActivityLog(activityLog);
                case 2:
                    return getMarkerByActivityLog(activityLog);
                case 3:
                    return getTrackByActivityLog(activityLog);
            }
        }
        return object;
    }

    private MarkerWrapper getMarkerByActivityLog(ActivityLog activityLog){
        // Tries the local object id first, then the remote object id; a hit is wrapped with its
        // type attached.
        if (activityLog.getLocalObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Marker.INSTANCE.getCONTENT_URI(), null, BaseColumns._ID + " = ?  ", new String[]{String.valueOf(activityLog.getLocalObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                MarkerModel object = MarkerModel.fromCursor(cursor);
                MarkerWrapper markerWrapper = new MarkerWrapper(object);
                createMarkerType(markerWrapper.getMarker());
                cursor.close();
                return markerWrapper;
            }
        }
        if (activityLog.getObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Marker.INSTANCE.getCONTENT_URI(), null, "remote_id = ? ", new String[]{String.valueOf(activityLog.getObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                MarkerModel object = MarkerModel.fromCursor(cursor);
                MarkerWrapper markerWrapper = new MarkerWrapper(object);
                createMarkerType(markerWrapper.getMarker());
                cursor.close();
                return markerWrapper;
            }
        }
        return null;
    }

    private ImageModel getImageByActivityLog(ActivityLog activityLog){
        // Same two-step lookup as for markers, returning the image row as mapped.
        if (activityLog.getLocalObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null, BaseColumns._ID + " = ?  ", new String[]{String.valueOf(activityLog.getLocalObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ImageModel object = ImageModel.fromCursor(cursor);
                cursor.close();
                return object;
            }
        }
        if (activityLog.getObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null, "remote_id = ? ", new String[]{String.valueOf(activityLog.getObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ImageModel object = ImageModel.fromCursor(cursor);
                cursor.close();
                return object;
            }
        }
        return null;

    }



	
	@Override
	public boolean getNoInternetConnectionDialogState() {
		return mSessionManager.getNoInternetConnectionDialogState();
	}
	
	@Override
	public void setNoInternetConnectionDialogState(boolean hasOrNot) {
		mSessionManager.setNoInternetConnectionDialogState(hasOrNot);
	}

	@Override
	public boolean getShowOfflineCacheTabSavedContent() {
		return mSessionManager.getShowOfflineCacheTabSavedContent();
	}
	@Override
	public void setShowOfflineCacheTabSelectedSavedContent(boolean isSaved) {
		 mSessionManager.setShowOfflineCacheTabSelectedSavedContent(isSaved);
	}

	@Override
	public int getNoInternetConnectionDialogSessionCount() {
		return mSessionManager.getNoInternetConnectionDialogSessionCount();
	}
	
	@Override
	public void setNoInternetConnectionDialogSessionCount(int count) {
		mSessionManager.setNoInternetConnectionDialogSessionCount(count);
	}
	
	@Override
	public void savedMapContentOn(boolean saved) {
		mSessionManager.setShouldShowSavedMapContent(saved);
	}
	
	@Override
	public boolean shouldShowSavedMapContent() {
		return mSessionManager.shouldShowSavedContent();
	}
	
	@Override
	public int shouldShowGearDropDialog() {
		return mSessionManager.getShouldShowGearDropDialog();
	}
	
	@Override
	public void setGearDropDialogVisibilityState(int stateCode) {
		mSessionManager.setShouldShowGearDropDialog(stateCode);
	}

	@Override
	public void setShowProfile(boolean show) {
		mSessionManager.setShouldShowProfile(show);
	}

	@Override
	public void setShowGearDrop(boolean show) {
		mSessionManager.setShouldShowGearDrop(show);
	}
	
	@Override
	public boolean shouldShowRating() {
		// The build check returns false before the stored preference is read.
		if (BaseMap.isIgaapBuild()) {
			return false;
		} else {
			return mSessionManager.shouldShowRating();
		}
	}
	
	@Override
	public void setShowRating(boolean show) {
		mSessionManager.setShouldShowRating(show);
	}
	
	@Override
	public String shouldShowRatingBasedOffDaysLeft() {
		return mSessionManager.shouldShowRatingBasedOffDaysLeft();
	}
	
	@Override
	public void setShouldShowRatingBasedOffDaysLeft(String daysLeft) {
		mSessionManager.setShouldShowRatingBasedOffDaysLeft(daysLeft);
	}
	
	@Override
	public boolean shouldShowRatingFromDays() {
		return mSessionManager.shouldShowRatingFromDays();
	}
	
	@Override
	public void setShowRatingFromDays(boolean daysHit) {
		mSessionManager.setShouldShowRatingFromDays(daysHit);
	}
	
	@Override
	public int getRatingSessionCount() {
		return mSessionManager.getRatingSessionCount();
	}
	
	@Override
	public void setRatingSessionCount(int count) {
		mSessionManager.setRatingSessionCount(count);
	}
	
	@Override
	public boolean getRatingDaysHit() {
		return mSessionManager.getRatingDaysHit();
	}
	
	@Override
	public void setRatingDaysHit(boolean daysHit) {
		 mSessionManager.setRatingDaysHit(daysHit);
	}
	
	@Override
	public boolean getRatingHiddenVisibility() {
		return mSessionManager.getRatingHiddenVisibility();
	}
	
	@Override
	public void setRatingHiddenVisibility(boolean ratingHidden) {
		mSessionManager.setRatingHiddenVisibility(ratingHidden);
	}
	
	@Override
	public int getRatingSessionCountFromLayers() {
		return mSessionManager.getRatingSessionCountFromLayers();
	}
	
	@Override
	public void setRatingSessionCountFromLayers(int count) {
		mSessionManager.setRatingSessionCountFromLayers(count);
	}

	@Override
	public boolean shouldShowProfile() {
		return mSessionManager.getShouldShowProfile();
	}

	@Override
	public boolean shouldShowGearDrop() {
		return mSessionManager.getShouldShowGearDrop();
	}

	@Override
	public long createLog(IBasemapObject basemapObject, ImageModel photo, Date createDate) {
		// Three paths: with a remote id the object is logged and updated; otherwise a remote id
		// found on the stored copy is adopted first; failing that the object is only cached and
		// logged for later upload. Each returns the new log entry's local id, or 0 when none was
		// written.
		if (basemapObject.getRemoteId() != 0) {
			LogUtil.d("createLog() - createLogForBaseMapObject " + basemapObject.toString());
			return createLogForBaseMapObject(basemapObject, photo, createDate);
		} else {
			// If there is no remote id set, try to refresh the object to get one
			LogUtil.d("createLog() - remote id is 0 try to refresh object "+basemapObject.toString());
			IBasemapObject storedObject = getBaseMapObject(basemapObject);
			if(storedObject != null && storedObject.getRemoteId()!=0){
				basemapObject.setRemoteId(storedObject.getRemoteId());
				LogUtil.d("createLog() - createLogForBaseMapObject after refresh " + basemapObject.toString());
				return createLogForBaseMapObject(basemapObject, photo, createDate);
			}else{
				LogUtil.d("createLog() - uploadObjectCreateLogPost "+basemapObject.toString());
				return uploadObjectCreateLogPost(basemapObject, photo, createDate);
			}
		}
	}
	
	
	private long uploadObjectCreateLogPost(IBasemapObject basemapObject, ImageModel photo, Date createDate) {
		long localId;
		// Marks dirty and writes object, photo and log, without the extra update that
		// createLogForBaseMapObject does.
		basemapObject.setDirty(1);
		localId = cacheBasemapLogEntry(basemapObject, photo, createDate);
		return localId;
	}

	private long createLogForBaseMapObject(IBasemapObject basemapObject, ImageModel photo, Date createDate) {
		long localId;
		
		// mark as dirty
		basemapObject.setDirty(1);
		
		// write all objects to the database (including photo if specified) and
		// then create an activity log entry for the uploaded object
		localId = cacheBasemapLogEntry(basemapObject, photo, createDate);
		
		// Writes the object a second time, with the remote-id refresh, after cacheBasemapLogEntry
		// has written it once.
		updateServerObject(basemapObject);

		// return the local id of the created activity log entry
		return localId;
	}
	
	@SuppressWarnings("unused")
	private void cacheBasemapObject(IBasemapObject basemapObject) {
		long localId;
		if (basemapObject.getLocalId() <= 0) {
			Uri insertUri = insertServerObject(basemapObject);
			if (insertUri != null) {
				localId = Long.parseLong(insertUri.getLastPathSegment());
			}
		} else {
			updateServerObject(basemapObject);
		}
	}

	private long cacheBasemapLogEntry(IBasemapObject basemapObject, ImageModel photo, Date createDate) {		
		// Writes the object (insert when it has no local id, update otherwise), then the optional
		// photo the same way, then a log entry linking them. Returns the log's local id, or 0 when
		// the object still has no local id after the write.
		long localId = basemapObject.getLocalId();
		long photoLocalId = 0;
		long logLocalId = 0;
		
		if (localId <= 0) {
			
			Uri insertUri = insertServerObject(basemapObject);
			if (insertUri != null) {
				// The last path segment of the insert URI is the new local id.
				localId = Long.parseLong(insertUri.getLastPathSegment());
			}
		} else {
			updateServerObject(basemapObject);
		}

		// save the photo to the local db
		if (photo != null) {
			photoLocalId = photo.getLocalId();
			if (photoLocalId <= 0) {
				Uri insertUri = insertServerObject(photo);
				if (insertUri != null) {
					// Same id parsing for the photo's insert.
					photoLocalId = Long.parseLong(insertUri.getLastPathSegment());
				}
			} else {
				updateServerObject(photo);
			}
		}

		// now create the activity log
		// create activity log entry based on basemap object type and insert
		// the activity log entry into the local database for later
		// retrieval for display in the activity log
		if (localId > 0) {
			// Log objects are built only after the object and photo hold their local ids.
			basemapObject.setLocalId(localId);
			ActivityLogObject alo = ActivityLogObject.newInstance(basemapObject);

			ActivityLogObject photoAlo = null;
			if (photoLocalId > 0) {
				photo.setLocalId(photoLocalId);
				photoAlo = ActivityLogObject.newInstance(photo);
			}

			ActivityLog activityLogEntry = ActivityLog.newInstance(basemapObject, alo, photoAlo);
			// Photo local id is 0 when no photo was given or its insert returned no URI.
			activityLogEntry.setPhotoLocalObjectId(photoLocalId);

			if (createDate != null) {
				// getMyActivityLogs sorts on this display date.
				activityLogEntry.setDisplayDate(createDate);
			} else {
				// no date given, use the current time
				activityLogEntry.setDisplayDate(new Date());
			}

			Uri insertedLogUri = insertLogIntoLocalDb(activityLogEntry);
			if (insertedLogUri != null) {
				// set the log entry local id
				activityLogEntry.setLocalId(Long.parseLong(insertedLogUri.getLastPathSegment()));
			}
			
			// attach the object details to the activity log
			if (basemapObject instanceof ImageModel) {
				// this is a photo so we can set it
				activityLogEntry.setPhoto((ImageModel) basemapObject);
			} else if(basemapObject instanceof Track){	
				// Tracks are shown as a measurement derived from the track, plus the photo when
				// one was given.
				activityLogEntry.setMeasurement(Measurement.fromTrack((Track)basemapObject));
				if (photo != null) {
					activityLogEntry.setPhoto(photo);
				}
			} else if(basemapObject instanceof MarkerWrapper){
				
				// Markers arrive wrapped; the log keeps the inner marker.
				activityLogEntry.setMarker(((MarkerWrapper) basemapObject).getMarker());
			
			}

			// remember the last added activity log entry
			setLastAddedActivityLog(activityLogEntry);
			
			// Set from the insert URI above, when there was one; this is the return value.
			logLocalId = activityLogEntry.getLocalId();
			LogUtil.d("inserted: " + insertedLogUri);
		}
		return logLocalId;
	}
	
	public ActivityLog getLogEntry(IServerObject basemapObject) {
		// Searches non-deleted log entries by the object's local id and type first, then by remote
		// id and type; null when neither matches.
		if (basemapObject.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(), null,
					"action != 'deleted' and localObjectId = ? and objectTypeId = ? ", new String[] {
							String.valueOf(basemapObject.getLocalId()), String.valueOf(basemapObject.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLog logEntry = ActivityLog.from(cursor);
				cursor.close();
				return logEntry;
			}
		}

		if (basemapObject.getRemoteId() != 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(), null,
					"action != 'deleted' and objectId = ? and objectTypeId = ? ", new String[] {
							String.valueOf(basemapObject.getRemoteId()), String.valueOf(basemapObject.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLog logEntry = ActivityLog.from(cursor);
				cursor.close();
				return logEntry;
			}
		}
		return null;
	}

	public ActivityLog getLogEntryByLog(ActivityLog activityLog) {
		ActivityLog activityLogToReturn = null;

		// first check by local id
		activityLogToReturn = getLogEntryByLocalId(activityLog.getLocalId());
		if (activityLogToReturn != null) {
			return activityLogToReturn;
		}

		// check by remote id
		activityLogToReturn = getLogEntryByRemoteId(activityLog.getRemoteId());
		if (activityLogToReturn != null) {
			return activityLogToReturn;
		}

		// give up return null
		return null;
	}

	public ActivityLog getLogEntryByRemoteId(long remoteId) {
		// Ids of 0 or less are not queried; deleted entries are excluded.
		if (remoteId > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(), null,
					"action != 'deleted' and remote_id = ? ", new String[] {
							String.valueOf(remoteId) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLog logEntry = ActivityLog.from(cursor);
				cursor.close();
				return logEntry;
			}
		}

		return null;
	}

	@Override
	public void showImportContacts(boolean shouldShow) {
		mSessionManager.setShouldShowImportContacts(shouldShow);
	}
	
	@Override
	public boolean shouldShowImportContacts() {
		return mSessionManager.shouldShowImportContacts();
	}

	@Override
	public void showActivities(boolean shouldShow) {
		mSessionManager.setShouldShowActivities(shouldShow);
	}

	@Override
	public boolean shouldShowActivities() {
		return mSessionManager.shouldShowActivities();
	}

	
	
	
	@Override
	public ActivityLog initLogLike(ActivityLog activityLog) {
		// When the log says the user liked it but no local like exists, a dirty like is inserted;
		// the log itself is returned unchanged.
		if (activityLog.isUserLiked()) {
			if (getActivityLogLikeByActivityLog(activityLog) == null) {
				ActivityLogLike like = ActivityLogLike.newInstance(activityLog);
				like.setDirty(1);
				insertLogLikeIntoLocalDb(like);
			}
		}
		
		return activityLog;
	}
	
	@Override
	public ActivityLog updateObjectIdForLogLike(ActivityLog activityLog) {
		// Once the log has both ids, a like created before it had a remote id (object id 0) gets
		// that id and is written back.
		if (activityLog.getLocalId() > 0 && activityLog.getRemoteId() > 0) {
			ActivityLogLike like = getActivityLogLikeByActivityLog(activityLog);
			if (like != null && like.getObjectId() == 0) {
				like.setObjectId(activityLog.getRemoteId());
				updateLogLikeIntoLocalDb(like);
			}
		}
		
		return activityLog;
	}
	
	@Override
	public ActivityLog updateObjectIdForComments(ActivityLog activityLog) {
		// Same backfill for every comment found for the log.
		if (activityLog.getLocalId() > 0 && activityLog.getRemoteId() > 0) {
			ArrayList<Comment> comments = getCommentsByActivityLog(activityLog);
			for (Comment comment : comments) {
				if (comment != null && comment.getObjectId() == 0) {
					comment.setObjectId(activityLog.getRemoteId());
					updateCommentIntoLocalDb(comment);
				}
			}
		}
		
		return activityLog;
	}
	
	@Override
	public ActivityLog performLogLike(ActivityLog activityLog, boolean like) {
		// Toggle against the stored like: liking with none stored inserts a dirty like, liking one
		// whose action is deleted marks it dirty and updates it again, and unliking a live one
		// deletes it. Every other combination does nothing.
		ActivityLogLike aLike = getActivityLogLikeByActivityLog(activityLog);
		if (aLike == null) {
			if (like) {
				aLike = ActivityLogLike.newInstance(activityLog);
				aLike.setDirty(1);
				insertLogLikeIntoLocalDb(aLike);
			}
		} else if (aLike != null) {
			if (like && aLike.getAction().equals("deleted")) {
				aLike.setDirty(1);
				updateLogLikeIntoLocalDb(aLike);
			} else if (!like && !aLike.getAction().equals("deleted")) {
				deleteLogLikeIntoLocalDb(aLike);
			}
		}
		
		return activityLog;
	}

	@Override
	public ArrayList<Comment> getLocalCommentsByActivityLog(ActivityLog activityLog) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		
		// Non-deleted comments for the log, matched by local or remote id (an id of 0 never
		// matches) and by type, limited to comments that have no remote id.
		Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
				"(action is  null or action != 'deleted') and ((localObjectId = ? and localObjectId != 0 ) or (objectId = ? and objectId != 0 )) and objectTypeId = ? and remote_id = 0 ",
				new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
		if (cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				comments.add(Comment.Companion.from(cursor));
			}
		}
		cursor.close();
		
		return comments;
	}
	
	@Override
	public ArrayList<Comment> getAllLocalCommentsByActivityLog(ActivityLog activityLog) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		
		// Same match without the remote_id filter.
		Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
				"(action is  null or action != 'deleted') and ((localObjectId = ? and localObjectId != 0 ) or (objectId = ? and objectId != 0 )) and objectTypeId = ?  ",
				new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
		if (cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				comments.add(Comment.Companion.from(cursor));
			}
		}
		cursor.close();
		
		return comments;
	}
	
	@Override
	public ArrayList<Comment> getCommentsByActivityLog(ActivityLog activityLog) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		// Matches by local id when the log has one, else by remote id; empty list when it has
		// neither.
		if (activityLog.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
					"(action is  null or action != 'deleted') and localObjectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					comments.add(Comment.Companion.from(cursor));
				}
			}
			cursor.close();
		} else {
			if (activityLog.getRemoteId() != 0) {
				Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
						"(action is  null or action != 'deleted') and objectId = ? and objectTypeId = ? ",
						new String[] { String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
				if (cursor.getCount() > 0) {
					while(cursor.moveToNext()) {
						comments.add(Comment.Companion.from(cursor));
					}
				}
				cursor.close();
			}
		}
		
		return comments;
	}
	
	@Override
	public Observable createSettings(long basemapSubscriptionId, String volumeSettings) {
		// Raw observable straight from the API.
		return basemapAPI.createSettings(basemapSubscriptionId, volumeSettings);
	}
	
	@Override
	public Observable<ArrayList<UserSetting>> getUserSettings() {
		return basemapAPI.getUserSettings();
	}
	
	@Override
	public ActivityLog performComment(ActivityLog activityLog, String content) {
		// Creates a dirty local comment linked to both ids of the log and inserts it with a
		// notify; nothing is sent to the server here.
		Comment comment = Comment.Companion.newInstance(activityLog.getRemoteId(), activityLog.getLocalId(), content);
		comment.setDirty(1);
		insertCommentIntoLocalDb(comment);
		return activityLog;
	}

	private Track getTrackByActivityLog(ActivityLog activityLog) {
		// Local object id first, then remote object id; first row or null.
		if (activityLog.getLocalObjectId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Track.INSTANCE.getCONTENT_URI(), null,
					"_id = ?  ",
					new String[] { String.valueOf(activityLog.getLocalObjectId()) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Track track = Track.fromCursor(cursor);
				cursor.close();
				return track;
			}
		}

		if (activityLog.getObjectId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Track.INSTANCE.getCONTENT_URI(), null,
					"remote_id = ? ",
					new String[] { String.valueOf(activityLog.getObjectId()) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Track track = Track.fromCursor(cursor);
				cursor.close();
				return track;
			}
		}
		return null;
	}
	
	@Override
	public ActivityLogLike getActivityLogLikeByActivityLog(ActivityLog activityLog) {
		// First like matched by local id and type, then by remote id; likes whose action is
		// deleted are included, which performLogLike relies on.
		if (activityLog.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
					"localObjectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLogLike like = ActivityLogLike.from(cursor);
				cursor.close();
				return like;
			}
		} 

		if (activityLog.getRemoteId() != 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
					"objectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLogLike like = ActivityLogLike.from(cursor);
				cursor.close();
				return like;
			}
		}
		return null;
	}
	
	@Override
	public ArrayList<ActivityLogLike> getActivityLogLikesByActivityLog(ActivityLog activityLog) {
		ArrayList<ActivityLogLike> likes = new ArrayList<ActivityLogLike>();
		// With a local id it returns that match, even when empty, and never falls back to the
		// remote id; with neither id it returns null, not an empty list.
		if (activityLog.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
					"localObjectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					likes.add(ActivityLogLike.from(cursor));
				}
			}
			cursor.close();
			return likes;
		} 

		if (activityLog.getRemoteId() == 0) {
			return null;
		}

		Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
				"objectId = ? and objectTypeId = ? ",
				new String[] { String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
		if (cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				likes.add(ActivityLogLike.from(cursor));
			}
		}
		cursor.close();
		return likes;
	}

	@Override
	public ImageModel getActivityPhotoByActivityLog(ActivityLog activityLog) {
		// Photo by its local id first, then by its remote id; null when neither is set or found.
		if(activityLog.getPhotoLocalObjectId() > 0){
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null,
					"_id = ? ",
					new String[] { String.valueOf(activityLog.getPhotoLocalObjectId()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ImageModel image = ImageModel.fromCursor(cursor);
				cursor.close();
				return image;
			}
		}
		
		if (activityLog.getPhotoObjectId() != 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null,
					"remote_id = ? ",
					new String[] { String.valueOf(activityLog.getPhotoObjectId()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ImageModel image = ImageModel.fromCursor(cursor);
				cursor.close();
				return image;
			}
		}
		return null;
	}

    public ActivityLog getLogEntryByLocalId(long id) {
        // Ids of 0 or less are not queried; deleted entries are excluded.
        if (id > 0) {
            Cursor cursor = getApplication().getContentResolver().query(
                    BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(),
                    null,
                    "action != 'deleted' and _id = ? ",
                    new String[]{String.valueOf(id)},
                    null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ActivityLog log = ActivityLog.from(cursor);
                cursor.close();
                return log;
            }
        }

        return null;
    }

    public Comment getCommentByComment(Comment comment) {
        // Null input gives null; local id is tried first, then remote id.
        if (comment == null) return null;
        Comment localComment = getCommentByLocalId(comment.getLocalId());
        if (localComment != null) {
            return localComment;
        }

        return getCommentByRemoteId(comment.getRemoteId());
    }

    public Comment getCommentByRemoteId(long remoteId) {
        // Ids of 0 or less are not queried; deleted comments are excluded.
        if (remoteId > 0) {
            Cursor cursor = getApplication().getContentResolver().query(
                    BaseMapContract.Comment.INSTANCE.getCONTENT_URI(),
                    null,
                    "(action is  null or action != 'deleted') and remote_id = ? ",
                    new String[]{String.valueOf(remoteId)},
                    null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Comment comment = Comment.Companion.from(cursor);
                cursor.close();
                return comment;
            }
        }

        return null;
    }

    public Comment getCommentByLocalId(long localId) {
        if (localId > 0) {
            Cursor cursor = getApplication().getContentResolver().query(
                    BaseMapContract.Comment.INSTANCE.getCONTENT_URI(),
                    null,
                    "(action is  null or action != 'deleted') and _id = ? ",
                    new String[]{String.valueOf(localId)},
                    null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Comment comment = Comment.Companion.from(cursor);
                cursor.close();
                return comment;
            }
        }

        return null;
    }


    public Track getTrackByRemoteId(long remoteId) {
        // Ids of 0 or less are not queried; first match or null.
        if (remoteId > 0) {
            Cursor cursor = getApplication().getContentResolver().query(
                    BaseMapContract.Track.INSTANCE.getCONTENT_URI(), null, "remote_id = ? ", new String[]{String.valueOf(remoteId)},
                    null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Track localTrack = Track.fromCursor(cursor);
                cursor.close();
                return localTrack;
            }
        }

        return null;
    }

    public List<ActivityLog> getSyncedLogs() {
        return databaseController.getSyncedLogs();
    }

    public List<ActivityLog> getLocalUnsyncedLogs() {
        return databaseController.getLocalUnsyncedPhotosLogs();
    }


    public List<ActivityLog> getLogEntries() {
        // Returns null, not an empty list, when the table is empty; the cursor is handed to the
        // controller's converter.
        List<ActivityLog> logs = null;
        Cursor cursor = getApplication().getContentResolver().query(
                BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(),
                null,
                null,
                null,
                null
        );

        if (cursor != null && cursor.getCount() != 0) {
            logs = BaseMapDatabaseController.cursorToActivityLogList(cursor);
        }

        return logs;
    }

    public List<GearDropMarkerModel> getGearDropMarkersFromApi() {
        // Blocking call; on error it logs and returns the empty list it started with.
        List<GearDropMarkerModel> list = new ArrayList<>();

        try {
            list = basemapAPI.getGearDropMarkers();
        } catch (IOException e) {
            LogUtil.e(e.getLocalizedMessage());
        } catch (BasemapError basemapError) {
            LogUtil.e(basemapError.getMessage());
        }

        return list;
    }

    public Observable<List<INotification>> getAllNotifications() {
        return databaseController.getNotifications();
    }

    public void addNotification(INotification notification) {
        databaseController.addNotification(notification);
    }

    public void saveMarkerTypesAreSyncedAndStored(boolean stored) {
        mSessionManager.saveMarkerTypesAreSyncedAndStored(stored);
    }

    public boolean areMarkerTypesSyncedAndStored() {
        return mSessionManager.areMarkerTypesAreSyncedAndStored();
    }

    public GearDrop getGearDrop() throws BasemapError, IOException {
        return basemapAPI.getGearDrop();
    }

    public GearDropModel getGearDropModel() throws BasemapError, IOException {
        return basemapAPI.getGearDropModel();
    }

    public Observable<GearDropModel> getGearDropModelObservable() {
        return basemapAPI.getGearDropModelObservable();
    }

    public Observable<GearDropModel> getCachedGearDrop() {
        // Emits the first stored drop, or fails when none is stored; no completion is signalled
        // after the emission.
        return Observable.create(subscriber -> {
            List<GearDropModel> allCachedGearDrops = databaseController.getAllGearDrops();
            if (allCachedGearDrops == null || allCachedGearDrops.isEmpty()) {
                subscriber.onError(new Throwable("No cached GearDrop"));
            } else {
                subscriber.onNext(allCachedGearDrops.get(0));
            }
        });
    }

    public Observable<ResponseBody> unlockGearDropContestMarker(int gearDropId, int gearDropContestMarkerId) {
        return basemapAPI.unlockGearDropContestMarker(gearDropId, gearDropContestMarkerId);
    }

    public Observable<ResponseBody> unlockGearDropHint(int gearDropId, int gearDropContestMarkerId) {
        return basemapAPI.unlockGearDropHint(gearDropId, gearDropContestMarkerId);
    }

    public Observable<ResponseBody> refer(String referralCode, int userId) {
        return basemapAPI.refer(referralCode, userId);
    }

    public Observable<ResponseBody> permanentlyUnlockContestMarkerType(String type, int gearDropId) {
        return basemapAPI.permanentlyUnlockContestMarkerType(type, gearDropId);
    }

    public Observable<State> getStateByLatLng(double lat, double lng) {
        return basemapAPI.getStateByLatLng(lat, lng);
    }

    public Observable<List<HuntTypes>> getAllHuntTypes() {
        return basemapAPI.getAllHuntTypes();
    }

    public Observable<List<SpeciesType>> getAllSpeciesTypes(int stateId) {
        return basemapAPI.getAllSpeciesTypes(stateId);
    }

    public Observable<List<Trap>> getAllTrapTypes(int stateId) {
        return basemapAPI.getAllTrapTypes(stateId);
    }

    /*
     * Saves an activity log
     */
    public Observable<ActivityLog> saveHarvestActivityLog(ActivityLog.ActivityLogPostBody body) {
        return basemapAPI.createActivityLog(body);
    }

    public Observable<List<SpeciesType>> getAllSpecies() {
        return basemapAPI.getAllSpecies();
    }

    public Observable<List<Trap>> getAllTraps() {
        return basemapAPI.getAllTraps();
    }

    public Observable<JournalNotificationResult> getJournalNotifications(String startdate, String enddate) {
        return basemapAPI.getJournalNotifications(startdate, enddate);
    }

    public Observable<ResponseBody> deleteAllJournalNotifications() {
        return basemapAPI.deleteAllJournalNotifications();
    }

    public Vendor getVendorById(int vendorId) {
        return vendorCacheManager.getVendorById(vendorId);
    }

    public void cacheVendorsForNode(Integer nodeId, LayersFragment.IVendorLoaderListener listener) {
        // A null node fails at once and a valid cache reports loaded without a request. Otherwise
        // the listener gets onStartLoading and vendors are fetched off the main thread; an empty
        // result saves only the cache date, and either result ends in onVendorsLoaded.
        if (nodeId == null) {
            listener.onError();
            return;
        }

        if (vendorCacheManager.isCacheValid(nodeId)) {
            listener.onVendorsLoaded();
            return;
        }

        listener.onStartLoading();

        basemapAPI.getVendorsForLayerNode(nodeId, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vendors -> {
                    if (!vendors.isEmpty()) {
                        vendorCacheManager.saveVendors(vendors, nodeId);
                    } else {
                        vendorCacheManager.saveLastCacheDate(nodeId);
                    }
                    listener.onVendorsLoaded();
                }, error -> {
                    LogUtil.e(error.getMessage());
                    listener.onError();
                });
    }

    public Observable<List<GearDropModel>> getPastDrops(int rowsPerPage, int page) {
        return basemapAPI.getPastDrops(rowsPerPage, page);
    }

    public Observable<List<GearDropRank>> getGearDropRank(int gearDropId, int rankType) {
        return basemapAPI.getGearDropRank(gearDropId, rankType);
    }

    public void onSyncComplete() {
        // Sent locally under ACTION_SYNC_COMPLETE for receivers in this app.
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent(ACTION_SYNC_COMPLETE));
    }

    public void saveSavedContentState(SavedContentState savedContentState) {
        mSessionManager.saveSavedContentState(savedContentState);
    }

    public SavedContentState getSavedContentState() {
        return mSessionManager.getSavedContentState();
    }

    public boolean shownCompassCalibrationDialog() {
        return mSessionManager.shownCompassCalibrationDialog();
    }

    public void saveShownCompassCalibrationDialog(boolean show) {
        mSessionManager.saveShownCompassCalibrationDialog(show);
    }

    public boolean showCompassCalibration() {
        return mSessionManager.showCompassCalibration();
    }

    public void saveShowCompassCalibration(boolean show) {
        mSessionManager.saveShowCompassCalibration(show);
    }

    public boolean canCreateAnonymousAccount() {
        return mSessionManager.canCreateAnonymousAccount();
    }

    public void saveLoggedIn() {
        mSessionManager.saveCreatedAnonymousAccount();
    }

    public String getAmpId() {
        return mSessionManager.getAmpId();
    }

    public void saveSearchStateName(String stateName) {
        // A null name is ignored, keeping the previous saved name.
        if (stateName == null) return;
        mSessionManager.saveSearchStateName(stateName);
    }

    public State getSearchState() {
        // Matches the saved name against the stored states; getStatesList must not return null
        // here.
        String stateSearchName = mSessionManager.getSearchStateName();
        if (stateSearchName == null) return null;
        for (State state : getStatesList()) {
            if (stateSearchName.equals(state.getName()))
                return state;
        }
        return null;
    }

    public Observable<Object> getGearDropRankPercentage(int gearDropId) {
        return basemapAPI.getGearDropRankPercentage(gearDropId);
    }

    public Observable<GearDropStreak> getGearDropStreak() {
        return basemapAPI.getGearDropStreak();
    }

    public boolean canShowTrialDialog(boolean inAccountSettings, long waitPeriodMs) {
        return mSessionManager.canShowTrialDialog(inAccountSettings, waitPeriodMs);
    }

    public void saveFreeTrialDialogSeen(boolean addDelay, long waitPeriodMs) {
        mSessionManager.saveFreeTrialDialogSeen(addDelay, waitPeriodMs);
    }

    public HashMap<String, String> getSubscriptionStatus() {
        // Maps every plan name to "active" when an unexpired stored subscription has its id, else
        // "inactive"; with no stored plans all are inactive. E.g. plans A (id 1) and B (id 2) with
        // an unexpired subscription to 2 give A inactive and B active.
        HashMap<String, String> subscriptions = new HashMap<>();

        List<SubscriptionPlan> plans = getSubscriptionPlanTypes().getPlans();
        List<UserSubscriptionPlan> localPlans = getLocalUserSubscriptionPlans().subscriptions();


        if (localPlans == null) {
            for (SubscriptionPlan plan : plans) {
                subscriptions.put(plan.getName(), "inactive");
            }
            return subscriptions;
        }


        for (SubscriptionPlan item : plans) {
            boolean isActive = false;
            for (UserSubscriptionPlan subscription : localPlans) {
                if (item.getId() == subscription.getSubscriptionPlanId() && !subscription.isExpired()) {
                    isActive = true;
                    subscriptions.put(item.getName(), "active");
                }
            }
            if (!isActive) subscriptions.put(item.getName(), "inactive");
        }
        return subscriptions;
    }

    public void setCacheAnimationSeen(boolean seen) {
        mSessionManager.setCacheAnimationSeen(seen);
    }

    public boolean wasCacheAnimationSeen() {
        return mSessionManager.wasCacheAnimationSeen();
    }

    @Nullable
    public OfflineCacheSettingsResult getOfflineCacheConfiguration() {
        return mSessionManager.getOfflineCacheConfiguration();
    }

    public OfflineCacheSettingsResult syncOfflineCacheConfiguration() {
        // Fetches and parses only when the session says a sync is due, returning null otherwise;
        // the result is not saved here.
        if (mSessionManager.shouldSyncOfflineCacheConfiguration()) {
            String json = basemapAPI.getOfflineCacheSettings();
            return JSONUtils.GSON.fromJson(json, OfflineCacheSettingsResult.class);
        }
        return null;
    }

    public void saveOfflineCacheSettings(OfflineCacheSettingsResult configuration) {
        // Stores the configuration together with the current time in milliseconds.
        OfflineCacheConfigurationCache cache = new OfflineCacheConfigurationCache(
                configuration,
                DateTime.now().getMillis());
        mSessionManager.saveOfflineCacheConfiguration(cache);
    }

    public LayerSwitchConfig getLayerSwitchConfiguration() {
        // Offline: builds up to three buttons from basemap layers in the available caches, slot 0
        // satellite, slot 1 hybrid (name contains "hybrid") and slot 2 vector topo; a layer id is
        // used once, but a later layer may fill the same slot again.
        if (isOffline()) {
            LayerSwitchItem[] layerItems = new LayerSwitchItem[3];
            ArrayList<String> loadedIds = new ArrayList<>();
            ArrayList<CachedBasemap> cachedBasemaps = getAllAvailableCachedMaps();
            if (cachedBasemaps != null && !cachedBasemaps.isEmpty()) {
                for (CachedBasemap basemap : cachedBasemaps) {
                    if (basemap.getLayers() != null) {
                        for (Layer layer : basemap.getLayers()) {
                            if (layer.isBasemap() && !loadedIds.contains(layer.getId())) {
                                if (layer.isMapBoxVector()) {
                                    layerItems[2] = new LayerSwitchItem(
                                            Integer.parseInt(layer.getId()),
                                            "Topo",
                                            "#ffffff");
                                } else if (layer.getName().toLowerCase().contains("hybrid")) {
                                    layerItems[1] = new LayerSwitchItem(
                                            Integer.parseInt(layer.getId()),
                                            "Hyb",
                                            "#ffa200");
                                } else {
                                    layerItems[0] = new LayerSwitchItem(
                                            Integer.parseInt(layer.getId()),
                                            "Sat",
                                            "#589500");
                                }
                                loadedIds.add(layer.getId());
                            }
                        }
                    }
                }
                ArrayList<LayerSwitchItem> items = new ArrayList<>();
                // Keeps the Sat, Hyb, Topo order and skips empty slots, e.g. only a topo and a
                // satellite layer give [Sat, Topo].
                for (int i = 0; i < 3; i++) {
                    if (layerItems[i] != null) items.add(layerItems[i]);
                }
                return new LayerSwitchConfig(items);
            } else {
                return new LayerSwitchConfig(new ArrayList<LayerSwitchItem>());
            }
        } else {
            // Online: fixed satellite and hybrid ids with the current topo option.
            LayerSwitchItem sat = new LayerSwitchItem(
                    81,
                    "Sat",
                    "#589500");

            LayerSwitchItem hyb = new LayerSwitchItem(
                    891,
                    "Hyb",
                    "#ffa200");

            LayerSwitchItem topo = new LayerSwitchItem(
                    getCurrentTopoOptionId(),
                    "Topo",
                    "#ffffff");

            ArrayList<LayerSwitchItem> items = new ArrayList<>();
            items.add(sat);
            items.add(hyb);
            items.add(topo);

            return new LayerSwitchConfig(items);
        }
    }

    // type: 0 markers, 1 images, 2 map boundaries, 3 measurements, 4 tracks, 5 cached basemaps
    public <T extends ServerObject> List<T> searchForItems(String query, int type) {
        // Doubling single quotes is the SQL escape for a quote inside a string literal.
        query = query.replace("'", "''");
        switch (type) {
            case 3:
                return (List<T>) (List) databaseController.searchForMeasurements(query);
            case 4:
                return (List<T>) (List) databaseController.searchForTracks(query);
            case 1:
                return (List<T>) (List) databaseController.searchForImages(query);
            case 5:
                return (List<T>) (List) databaseController.searchForCachedBasemaps(query);
            case 2:
                return (List<T>) (List) databaseController.searchForMapBoundaries(query);
            case 0:
                // Markers follow the same null rule as getAllMarkers; an unknown type code returns
                // null.
                if (!areMarkerTypesLoaded()) return null;

                List<MarkerModel> results = databaseController.searchForMarkers(query);
                createMarkerTypes(results);
                return (List<T>) (List) results;
        }
        return null;
    }

    public boolean getMapBoundariesLabelsVisibility(boolean isLocal) {
        return mSessionManager.getMapBoundariesLabelsVisibility(isLocal);
    }

    public void setMapBoundariesLabelsVisibility(boolean isLocal, boolean areVisible) {
        mSessionManager.setMapBoundariesLabelsVisibility(isLocal, areVisible);
    }

    public boolean isVectorCacheEnabled() {
        return mSessionManager.isVectorCacheEnabled();
    }

    public void setPrefsVectorCacheEnabled(boolean enabled) {
        mSessionManager.setPrefsVectorCacheEnabled(enabled);
    }

    public void setLastSuccessSync(long milliseconds) {
        mSessionManager.setLastSuccessSync(milliseconds);
    }

    public long getLastSuccessSync() {
        return mSessionManager.getLastSuccessSync();
    }

    public String getGlobalRescuePhone() {
        return mSessionManager.getGlobalRescuePhone();
    }

    public String getGlobalRescueEmail() {
        return mSessionManager.getGlobalRescueEmail();
    }

    public boolean shouldShowSetAzimuthTutorial() {
        return mSessionManager.shouldShowSetAzimuthTutorial();
    }

    public void setSetAzimuthTutorialSeen(boolean hasSeen) {
        mSessionManager.setSetAzimuthTutorialSeen(hasSeen);
    }

    /**
     * Loads the layer tree off the main thread after a token refresh, then on the main thread
     * hands the root to the coordinator and broadcasts loaded or failed. Arguments by index: 0 the
     * data model, 1 the API.
     */
    public static class LayersCacheTask extends AsyncTask<Object, Void, LayerNode> {
        private BasemapDataModel mDataModel;

        @Override
        protected LayerNode doInBackground(Object... data) {
            mDataModel = (BasemapDataModel) data[0];
            BasemapAPI networkApi = (BasemapAPI) data[1];

            try {
                // A refresh failure is printed and the request goes ahead with the current token.
                AccessTokenManager.Companion.getInstance().refresh(false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            LayerNode rootNode = null;
            try {
                // Requests node 1 with the argument 99; any error leaves the root null.
                rootNode = networkApi.getLayerNodes(1, 99);
            } catch (IOException | BasemapError e) {
                e.printStackTrace();
            }

            return rootNode;
        }

        @Override
        protected void onPostExecute(LayerNode rootNode) {
            // mDataModel is set only in doInBackground, so a task that never reached it returns
            // quietly.
            if(mDataModel == null) return;
            if (rootNode == null) {
                LocalBroadcastManager.getInstance(mDataModel.mApplication).sendBroadcast(new Intent(ACTION_LAYERS_FAILED));
            } else {
                try {
                    // A failure while caching the tree is reported as failed, the same as a
                    // missing root.
                    mDataModel.loadLayersToCache(rootNode);
                    LocalBroadcastManager.getInstance(mDataModel.mApplication).sendBroadcast(new Intent(ACTION_LAYERS_LOADED));
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalBroadcastManager.getInstance(mDataModel.mApplication).sendBroadcast(new Intent(ACTION_LAYERS_FAILED));
                }
            }
        }
    }
}
