package com.mobile.basemap.datamodel;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.JSONUtils;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.api.responses.HuntTypes;
import com.mobile.basemap.api.responses.SpeciesType;
import com.mobile.basemap.api.responses.Trap;
import com.mobile.basemap.api.token.AccessTokenManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.common.VendorCacheManager;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlan;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.firebase.INotification;
import com.mobile.basemap.fragments.LayersFragment;
import com.mobile.basemap.libs.api.FeaturesNearbyRequest;
import com.mobile.basemap.libs.api.LayerFeatureResponse;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.utils.LogUtil;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.annotation.Nullable;
import javax.inject.Inject;

import okhttp3.ResponseBody;
import org.joda.time.DateTime;

/**
 * The data model's accessors and helpers for logs, comments, tracks, gear
 * drops, vendors, session preferences, layer switching, searching and the
 * background tasks.
 */
public class BasemapDataModel implements IBasemapDataModel {
    private BaseMapDatabaseController databaseController;

    public ActivityLog getLogEntryByLocalId(long id) {
        // Ids of zero or below return null without querying. Rows marked deleted are never
        // returned.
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
        // The local id is tried first. The remote id is used only when no local row matches, for
        // example a comment not yet stored with that local id.
        if (comment == null) return null;
        Comment c = getCommentByLocalId(comment.getLocalId());
        if (c != null) {
            return c;
        }

        return getCommentByRemoteId(comment.getRemoteId());
    }

    public Comment getCommentByRemoteId(long remoteId) {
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
        List<ActivityLog> logs = null;
        // Returns null, not an empty list, when the cursor is null or has no rows.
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
        List<GearDropMarkerModel> list = new ArrayList<>();

        // Both kinds of failure are only logged and return the empty list, so callers cannot tell
        // a failed request from a drop with no markers.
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
        // Emits only the first cached gear drop. A null or empty cache is reported through onError
        // instead.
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
        if (nodeId == null) {
            // A null node reports an error without a network call.
            listener.onError();
            return;
        }

        if (vendorCacheManager.isCacheValid(nodeId)) {
            // A valid cache completes at once, and onStartLoading is not called in that case.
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
                        // An empty response saves no vendors but still stamps the cache date for
                        // the node.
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
        // A local broadcast, so only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(new Intent("action_sync_complete"));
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
        // A null name is ignored, so the previously saved name is kept.
        if (stateName == null) return;
        mSessionManager.saveSearchStateName(stateName);
    }

    public State getSearchState() {
        String stateSearchName = mSessionManager.getSearchStateName();
        // Returns null when no state name is saved or when no state's name is exactly equal to it
        // (case-sensitive).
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
        HashMap<String, String> subscriptions = new HashMap<>();

        // Every plan gets exactly one entry. It is "active" if at least one of the user's plans
        // has that plan's id and has not expired. For example, plans 1 and 2 with user plans {1
        // expired, 1 current} give 1 active and 2 inactive.
        List<SubscriptionPlan> plans = getSubscriptionPlanTypes().getPlans();
        List<UserSubscriptionPlan> localPlans = getLocalUserSubscriptionPlans().subscriptions();


        // With no local user plans, every plan is reported inactive.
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
        // Returns null when no sync is due. The result is not stored here, so callers pass it to
        // saveOfflineCacheSettings.
        if (mSessionManager.shouldSyncOfflineCacheConfiguration()) {
            String json = basemapAPI.getOfflineCacheSettings();
            return JSONUtils.GSON.fromJson(json, OfflineCacheSettingsResult.class);
        }
        return null;
    }

    public void saveOfflineCacheSettings(OfflineCacheSettingsResult configuration) {
        // Stores the settings with the current time in milliseconds, paired with the
        // configuration.
        OfflineCacheConfigurationCache cache = new OfflineCacheConfigurationCache(
                configuration,
                DateTime.now().getMillis());
        mSessionManager.saveOfflineCacheConfiguration(cache);
    }

    public LayerSwitchConfig getLayerSwitchConfiguration() {
        if (isOffline()) {
            // Slots are fixed as 0 Sat, 1 Hyb, 2 Topo, so the output order never depends on the
            // order the cached maps list their layers. If two distinct basemap layers fall into
            // the same slot, the later one replaces the earlier.
            LayerSwitchItem[] layerItems = new LayerSwitchItem[3];
            // Skips a layer id already seen in an earlier cached map, so a basemap shared by
            // several cached areas is counted once.
            ArrayList<String> loadedIds = new ArrayList<>();
            ArrayList<CachedBasemap> cachedBasemaps = getAllAvailableCachedMaps();
            if (cachedBasemaps != null && !cachedBasemaps.isEmpty()) {
                for (CachedBasemap basemap : cachedBasemaps) {
                    if (basemap.getLayers() != null) {
                        for (Layer layer : basemap.getLayers()) {
                            if (layer.isBasemap() && !loadedIds.contains(layer.getId())) {
                                // Layer ids must be numeric strings, because parseInt throws on
                                // anything else. A non-vector layer whose name contains "hybrid"
                                // in any case goes to the Hyb slot, and every other one goes to
                                // Sat.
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
                // Drops empty slots but keeps the Sat, Hyb, Topo order. For example, with only a
                // hybrid and a vector layer cached, the result is [Hyb, Topo].
                for (int i = 0; i < 3; i++) {
                    if (layerItems[i] != null) items.add(layerItems[i]);
                }
                return new LayerSwitchConfig(items);
            } else {
                // Offline with nothing cached gives an empty switch list, not null.
                return new LayerSwitchConfig(new ArrayList<LayerSwitchItem>());
            }
        } else {
            // Online, all three entries are always present. Sat and Hyb use fixed layer ids, and
            // Topo follows the current topo option.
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
                // Returns null rather than an empty list when marker types are not loaded, so
                // callers can tell "not ready" from "no matches". Found markers get their types
                // attached before they are returned.
                if (!areMarkerTypesLoaded()) return null;

                List<MarkerModel> results = databaseController.searchForMarkers(query);
                createMarkerTypes(results);
                return (List<T>) (List) results;
        }
        // A type outside 0 to 5 also yields null.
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

    /**
     * Doubles each single quote, as SQL string literals require, so a query holding an apostrophe
     * still fits inside a quoted SQL string. A null query throws here before any search runs.
     */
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
     * Fetches the layer tree in the background and then caches it on the main thread. The
     * arguments are the data model at index 0 and the API at index 1.
     */
    public static class LayersCacheTask extends AsyncTask<Object, Void, LayerNode> {
        private BasemapDataModel mDataModel;

        @Override
        protected LayerNode doInBackground(Object... data) {
            mDataModel = (BasemapDataModel) data[0];
            BasemapAPI networkApi = (BasemapAPI) data[1];

            // A refresh failure is only logged, and the layer request still goes ahead.
            try {
                AccessTokenManager.Companion.getInstance().refresh(false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Stays null when the request fails, which onPostExecute reports as
            // action_layers_failed.
            LayerNode rootNode = null;
            try {
                rootNode = networkApi.getLayerNodes(1, 99);
            } catch (IOException | BasemapError e) {
                e.printStackTrace();
            }

            return rootNode;
        }

        @Override
        protected void onPostExecute(LayerNode rootNode) {
            // No data model means no application to broadcast through, so nothing is sent.
            if(mDataModel == null) return;
            if (rootNode == null) {
                LocalBroadcastManager.getInstance(mDataModel.mApplication).sendBroadcast(new Intent("action_layers_failed"));
            } else {
                try {
                    // Any exception while caching is turned into action_layers_failed, so
                    // listeners always get exactly one of the two broadcasts.
                    mDataModel.loadLayersToCache(rootNode);
                    LocalBroadcastManager.getInstance(mDataModel.mApplication).sendBroadcast(new Intent("action_layers_loaded"));
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalBroadcastManager.getInstance(mDataModel.mApplication).sendBroadcast(new Intent("action_layers_failed"));
                }
            }
        }
    }

    /**
     * Arguments by index: 0 request, 1 layer list, 2 API, 3 listener, 4 an Integer passed through
     * to the nearby-features request.
     */
    public static class LayerClickTask extends AsyncTask<Object, Void, ArrayList<LayerFeatureResponse>> {
        private BasemapAPI.LayerFeaturesNearbyListener listener;

        @Override
        protected ArrayList<LayerFeatureResponse> doInBackground(Object... data) {
            FeaturesNearbyRequest request = (FeaturesNearbyRequest) data[0];
            ArrayList layers = (ArrayList) data[1];
            BasemapAPI networkApi = (BasemapAPI) data[2];
            // The listener is kept in a field because onPostExecute, which runs on the main
            // thread, needs it.
            listener = (BasemapAPI.LayerFeaturesNearbyListener) data[3];

            return networkApi.getLayerFeaturesNearby(request, layers,(Integer) data[4]);
        }

        @Override
        protected void onPostExecute(ArrayList<LayerFeatureResponse> layerFeatureResponseList) {
            super.onPostExecute(layerFeatureResponseList);

            // The result is handed over as returned by the API call, with no null check.
            listener.onLayerClickFeatureResponse(layerFeatureResponseList);
        }
    }

    @Inject
    public BasemapAPI basemapAPI;
    @Inject
    public VendorCacheManager vendorCacheManager;
    @Inject
    Application mApplication;
    @Inject
    SessionManager mSessionManager;
}
