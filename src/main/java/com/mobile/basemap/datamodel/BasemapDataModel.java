package com.mobile.basemap.datamodel;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.mobile.basemap.BaseMap;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.FeatureInfoFormattingRule;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.token.AccessTokenManager;
import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.VendorCacheManager;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanController;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanFeature;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanTypes;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.libs.api.LayerFeatureResponse;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.maps.tiles.CacheableLayer;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.commons.lang3.exception.ExceptionUtils;

import retrofit2.HttpException;

/**
 * Data model that writes local records through the content resolver, flags them dirty for sync,
 * and notifies observers and local broadcast receivers.
 */
public class BasemapDataModel implements IBasemapDataModel {

    public static final String ACTION_LAYERS_LOADED = "action_layers_loaded";
    public static final String ACTION_SYNC_COMPLETE = "action_sync_complete";
    public static final String ACTION_LAYERS_FAILED = "action_layers_failed";
    public static final String ACTION_GEAR_DROP_MARKER_FAILED = "action_gear_drop_marker_failed";
    public static final String ACTION_GEAR_DROP_MARKER_ADDED = "action_gear_drop_marker_added";
    public static final String EXTRA_CLOSER_FLAG = "extra_closer_flag";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_MARKER_ID = "extra_marker_id";
    public static final int DEFAULT_TOPO_LAYER_ID = 18;
    /**
     * Core and max pool sizes are both 10, so this keep-alive never shrinks the pool unless core
     * timeout is enabled.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static AsyncTask<Object, Void, ArrayList<LayerFeatureResponse>> mLayerClickTask;
    private static AsyncTask<Object, Void, LayerNode> mLayersCacheTask;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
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
    HashMap<Integer, State> mHmStatesById = new HashMap<>();
    List<Species> mSpecies;
    private List<HuntType> mHuntTypes;
    HashMap<String, Weapon> mHmWeapons = new HashMap<>();
    HashMap<String, HuntType> mHmHuntTypes = new HashMap<>();
    /**
     * SimpleDateFormat is not thread-safe; use it from one thread at a time.
     */
    DateFormat UTC_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    HashMap<Long, BaseMapUser> hmBaseMapUserFollowersById = new HashMap<>();
    HashMap<Integer, ArrayList<SubscriptionPlanFeature>> hmSubsciptionPlanFeatures =
            new HashMap<>();
    private ArrayList<CachedBasemap> cachedMaps;
    private CachedBasemap cacheComplete;
    private UserProfile profile;
    private ImageModel mUserProfileImage;
    private ZipFile maps;
    private HashMap<Integer, List<CacheableLayer>> layerHashMap =
            new HashMap<>();
    private LayerManager mLayerCoordinator;
    private List<State> stateList;
    private Object statesList;
    private List<ActivityLog> mLocalActivityLogs;
    private ActivityLog mLastAddedActivityLog;
    private List<MarkerGroup> markerGroups;
    private List<MarkerType> markerTypes = null;
    private List<Weapon> mWeapons;
    private BaseMapDatabaseController databaseController;
    private boolean markersLoadingInProgress = false;
    private boolean areMarkergroupsRefreshed;
    /**
     * Unbounded queue: once 10 threads are busy, further tasks wait here instead of being
     * rejected.
     */
    private BlockingQueue<Runnable> mDecodeWorkQueue;
    private ThreadPoolExecutor mThreadPool;
    Map<Integer, BasemapActivity> mCachedBasemapActivitiesById = new HashMap<>();
    private SubscriptionPlanController mSubscriptionPlanController;
    HashMap<String, Species> mHmSpecies = new HashMap<>();
    HashMap<Long, BaseMapUser> baseMapUserByIdHashMap = new HashMap<>();
    HashMap<String, FeatureInfoFormattingRule> featureInfoFormattingRuleHashMap;
    Layer returnParentLayer;

    //endregion

    public BasemapDataModel(Application application) {
        ((BaseMap) application).getNetComponent().inject(this);
        databaseController = new BaseMapDatabaseController(application);
        mSubscriptionPlanController = new SubscriptionPlanController(application.getApplicationContext(),
                new SubscriptionPlanController.ISubscriptionsListener() {
                    @Override
                    public void onActiveSubscriptionsReturned(List<Purchase> activeSubscriptions) {
                        // Only purchases whose plan id the stored subscriptions do not already
                        // flag are inserted, marked dirty 1 so they are synced later.
                        ArrayList<UserSubscriptionPlan> userSubscriptionPlans = googleSubscriptionToBasemap(activeSubscriptions);
                        UserSubscriptions userSubscritpions = getUserSubscriptionPlans();
                        boolean added = false;
                        for (UserSubscriptionPlan subscriptionPlan : userSubscriptionPlans) {
                            if (!userSubscritpions.isSubscribedForFlag(subscriptionPlan.getSubscriptionPlanId())) {
                                subscriptionPlan.setDirty(1);
                                insertUserSubscripitonPlan(subscriptionPlan);
                                LogUtil.d("Billing. inserting subscription for user");
                                added = true;
                            }
                        }
                        // The status broadcast goes out only when at least one plan was inserted,
                        // so repeated billing callbacks with the same purchases stay silent.
                        if (added) {
                            LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent("action_subscription_status_changed"));
                        }
                    }

                    @Override
                    @Nullable
                    public SubscriptionPlanTypes loadSubscriptionTypesFromServer() {
                        // Returns null on an IO or API error, so callers must handle a missing
                        // plan list.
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
        // A null profile is logged with a stack trace and ignored, leaving the session and
        // subscriptions unchanged.
        if (profile == null) {
            LogUtil.w("tried to set empty user profile!!!" + ExceptionUtils.getStackTrace(new Exception()));
            return;
        }
        // The session and stored subscriptions are updated before the token manager, so a
        // CloneNotSupportedException there only skips the token update.
        this.profile = profile;
        mSessionManager.userProfile(profile);
        UserSubscriptions userSubscriptions = new UserSubscriptions(this.profile.getUserSubscription());
        saveSubscriptions(userSubscriptions);
        try {
            AccessTokenManager.Companion.getInstance().setUserprofile(profile, mApplication.getApplicationContext());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void saveSubscriptions(UserSubscriptions userSubscriptions) {
        UserSubscriptions existingSubscriptions = getUserSubscriptionPlans();
        if (existingSubscriptions != null) {
            for (UserSubscriptionPlan plan : existingSubscriptions.subscriptions()) {
                // Plans missing from the incoming set are deleted only when their dirty flag is
                // not 1, so purchases inserted locally from billing and not yet synced survive a
                // profile refresh.
                if (userSubscriptions.getUserSubscriptionPlanById(plan.getSubscriptionPlanId()) == null && plan.isDirty() != 1) {
                    removeSubscriptionPlan(plan);
                }
            }
        }
        // Every incoming plan is written back with dirty 0, because it came from the profile and
        // needs no upload.
        for (UserSubscriptionPlan plan : userSubscriptions.subscriptions()) {
            plan.setDirty(0);
            insertUserSubscripitonPlan(plan);
        }
    }

    public UserProfile getProfile() {
        // Falls back to the session copy when none is held, and fills a missing or empty device
        // id; still null when the session has no profile.
        if (profile == null) {
            profile = mSessionManager.getUserProfile();
        }
        if (profile != null && mApplication != null && (profile.getDeviceId() == null
                || profile.getDeviceId().isEmpty())) {
            profile.setDeviceId(getDeviceId(mApplication.getApplicationContext()));
        }
        return profile;
    }

    public boolean isCurrentUser(String ownerGuid) {
        // A null owner counts as the current user; otherwise a stored profile is required.
        return ownerGuid == null || ownerGuid.equals(getProfile().getId());
    }

    public UserProfile refreshProfile(UserProfile userProfile) {
        // A state id that does not parse as an integer throws NumberFormatException.
        String stateIdStr = userProfile.getStateId();
        if (stateIdStr != null) {
            String stateName = getStateName(Integer.valueOf(stateIdStr));
            userProfile.setStateName(stateName);
        }
        UserProfile existingProfile = getProfile();
        // Access token and social logins missing from the incoming profile are taken over from the
        // stored one, which must exist.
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

        setProfile(userProfile);
        return getProfile();
    }

    public UserProfile refreshProfileUseOriginalPassword(UserProfile userProfile) {
        // Keeps the stored password on the incoming profile before refreshing.
        userProfile.setPassword(getProfile().getPassword());
        return refreshProfile(userProfile);
    }

    public String getStateName(int stateId) {
        // Reads the session's state list; returns null when the list is missing or no id matches.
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
        subscriptionPlan.setCreateDate(TimeUtil.currentTimeUtc());
        subscriptionPlan.setUpdateDate(TimeUtil.currentTimeUtc());
        Uri uri = getApplication().getContentResolver().insert(BaseMapContract.UserSubscription.INSTANCE.getCONTENT_URI_INSERTED(),
                subscriptionPlan.getContentValues("inserted"));
        if (uri != null) {
            getApplication().getContentResolver().notifyChange(uri, null);
            //get localId
            String localId = uri.getPathSegments().get(3);
            if (!localId.equals("-1"))
                subscriptionPlan.setLocalId(Long.valueOf(localId));
        }
        // Reloads plans after every insert so later lookups see the new row.
        loadUserSubscriptionPlans();
    }

    public UserSubscriptions getUserSubscriptionPlans() {
        return databaseController.getUserSubscriptionPlans();
    }

    public void setStateList(List<State> states) {
        this.stateList = states;
        mSessionManager.persistStates(states);
    }

    public List<State> getStatesList() {
        return mSessionManager.getStatesList();
    }

    public long addCachedMap(CachedBasemap offlineCache) {
        offlineCache.setAction("inserted");
        offlineCache.setDirty(1);
        if (isVectorCacheEnabled())
            offlineCache.setVectorCache(true);
        // The in-memory list, if already loaded, gets the new map at the front, newest first.
        if (cachedMaps != null)
            cachedMaps.add(0, offlineCache);
        long insertId = databaseController.addCachedMap(offlineCache);
        offlineCache.setLocalId(insertId);

        // Notifies with the insert URI built from the remote id, not the local insert id.
        mApplication.getApplicationContext().getContentResolver()
                .notifyChange(BaseMapContract.CachedMap.INSTANCE.getInsertUri(offlineCache.getId()), null);
        return insertId;
    }

    public void updateCachedMaps(CachedBasemap[] cachedMaps) {
        for (CachedBasemap map : cachedMaps) {
            map.setUpdatedFrom("updateCachedMaps");
            updateCachedMap(map);
        }
    }

    public void updateCachedMap(CachedBasemap offlineCache) {

        // Locking on the database controller keeps the write and its notification together across
        // concurrent callers of this method.
        synchronized (databaseController) {
            offlineCache.setDirty(1);
            offlineCache.setAction("updated");
            databaseController.updateOfflineCache(offlineCache);
            mApplication.getApplicationContext().getContentResolver()
                    .notifyChange(BaseMapContract.CachedMap.INSTANCE.getUpdateUri(offlineCache.getId()), null);
        }
    }

    public void updateMap(MapBoundary mapBoundary) {
        mapBoundary.setDirty(1);
        // The row is selected by local id, and observers are notified on the update URI with that
        // id appended.
        getApplication().getContentResolver().update(BaseMapContract.MapBoundary.INSTANCE.getCONTENT_URI_UPDATE(), mapBoundary.getContentValues("updated"), "_id =?",
                new String[]{String.valueOf(mapBoundary.getLocalId())});
        Uri notifiyUri = ContentUris.withAppendedId(BaseMapContract.MapBoundary.INSTANCE.getCONTENT_URI_UPDATE(), mapBoundary.getLocalId());
        getApplication().getContentResolver().notifyChange(notifiyUri, null);
    }

    public void addMeasurement(Measurement measurement) {
        measurement.setCreateDate(TimeUtil.currentTimeUtc());
        measurement.setUpdateDate(TimeUtil.currentTimeUtc());
        Uri uri = getApplication().getContentResolver().insert(BaseMapContract.Measurement.INSTANCE.getCONTENT_URI(),
                measurement.getContentValues("inserted"));
        getApplication().getContentResolver().notifyChange(uri, null);
        // The local id is the third path segment of the URI the insert returns.
        measurement.setLocalId(Long.valueOf(uri.getPathSegments().get(2)));
    }

    public void addMap(MapBoundary mapBoundary) {
        mapBoundary.setCreateDate(TimeUtil.currentTimeUtc());
        mapBoundary.setUpdateDate(TimeUtil.currentTimeUtc());
        // An unnamed boundary gets a numbered name: with 4 stored boundaries it becomes "Location
        // - 5".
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
        // Ids of zero or below have no row, so nothing is notified and null is returned.
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(basicUri, id);
            getApplication().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        return null;
    }

    public void addMarker(MarkerModel model, boolean notifyChange) {
        // A null or empty name is replaced by a generated marker name before insert.
        if (model.getName() == null || model.getName().equals("")) {
            model.setName(getNewMarkerName());
        }
        try {
            // Works on a clone, so clearing the marker type below for the insert does not touch
            // the caller's model.
            MarkerModel insertModel = (MarkerModel) model.clone();
            insertModel.setDirty(1);
            Uri uri;
            if (insertModel.getMarkerType() != null) {
                // A marker type not yet listed in the first marker group is appended to it and the
                // group row is updated, matched by remote id.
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
                insertModel.setMarkerTypeId(insertModel.getMarkerType().getRemoteId());
            }
            // The row stores only the marker type id, so the embedded type object is dropped
            // first.
            insertModel.setMarkerType(null);
            uri = BaseMapContract.Marker.INSTANCE.getCONTENT_URI();
            uri = getApplication().getContentResolver().insert(uri, insertModel.getContentValues("inserted"));
            if (uri != null) {
                // Only the caller's model gets the new local id from the third path segment; the
                // clone is discarded.
                model.setLocalId(Long.parseLong(uri.getPathSegments().get(2)));
                if (notifyChange)
                    getApplication().getContentResolver().notifyChange(uri, null);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    public void addGearDropMarker(final GearDropMarkerModel model, boolean shouldNotify) {
        // Stored with dirty 0 because the marker is posted to the server directly below instead of
        // by a later sync.
        model.setDirty(0);
        Uri uri;
        uri = BaseMapContract.GearDropMarker.INSTANCE.getCONTENT_URI();
        uri = getApplication().getContentResolver().insert(uri, model.getContentValues("inserted"));
        model.setLocalId(Long.valueOf(uri.getPathSegments().get(2)));
        if (shouldNotify)
            getApplication().getContentResolver().notifyChange(uri, null);

        // Runs the request on the IO scheduler and delivers both broadcasts on the main thread.
        model.post(basemapAPI).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    LogUtil.d("Added GearDropMarker: " + model.getId());
                    LocalBroadcastManager.getInstance(getApplication())
                            .sendBroadcast(new Intent(ACTION_GEAR_DROP_MARKER_ADDED)
                                    .putExtra(EXTRA_CLOSER_FLAG, response.getCloserFlag()));
                }, error -> {
                    String stackTrace;
                    // Uses the HTTP error body as the message when there is one, else a fixed
                    // text; the failure broadcast carries the local id so the stored row can be
                    // found.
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
            MarkerModel updateModel = (MarkerModel) model.clone();
            updateModel.setDirty(1);
            updateModel.setAction("updated");
            updateModel.setMarkerType(null);
            updateModel.setMarkerTypeId(model.getMarkerTypeId());
            updateModel.setUpdated(TimeUtil.currentTimeUtc());
            Uri uri;
            // Markers with an image go to the image update URI so the image is written too.
            if (updateModel.getImage() != null) {
                uri = BaseMapContract.Marker.INSTANCE.getIMAGE_CONTENT_URI_UPDATE();
            } else
                uri = BaseMapContract.Marker.INSTANCE.getCONTENT_URI_UPDATE();
            // Observers are notified only when at least one row was updated.
            if (getApplication().getContentResolver().update(uri, updateModel.getContentValues("updated"),
                    null, new String[]{String.valueOf(updateModel.getLocalId())}) > 0) {
                getUriAndNotify(updateModel.getLocalId(), uri);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void updateMeasurement(Measurement measurement) {
        measurement.setUpdated(TimeUtil.currentTimeUtc());

        Uri uri = BaseMapContract.Measurement.INSTANCE.getCONTENT_URI_UPDATE();
        if (getApplication().getContentResolver().update(uri, measurement.getContentValues("updated"),
                null, new String[]{String.valueOf(measurement.getLocalId())}) > 0) {
            getUriAndNotify(measurement.getLocalId(), uri);
        }
    }

    private boolean areMarkerTypesLoaded() {

        // Marker types are cached after the first database read; an empty result starts a full
        // marker load and reports false.
        if (markerTypes == null) {
            markerTypes = databaseController.getMarkerTypes();
            if (markerTypes == null || markerTypes.isEmpty()) {
                loadAllMarkers();
                return false;
            }
        }
        return true;
    }
}
