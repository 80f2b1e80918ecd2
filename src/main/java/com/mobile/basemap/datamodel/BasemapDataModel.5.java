package com.mobile.basemap.datamodel;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.common.GearDropCacheManager;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanController;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanDuration;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanTypes;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.utils.FacebookEventsUtil;
import com.mobile.basemap.utils.LogUtil;
import io.reactivex.Observable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.inject.Inject;

import kotlin.UninitializedPropertyAccessException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The central data entity of the BaseMap application. This class provides access to all other data
 * within the application. It interfaces directly to the database and any other modules (i.e. The
 * {@link BasemapAPI}.
 */

@SuppressWarnings("PMD.ExcessiveImports")
public class BasemapDataModel implements IBasemapDataModel {

    Map<Integer, BasemapActivity> mCachedBasemapActivitiesById = new HashMap<>();
    HashMap<Integer, State> mHmStatesById = new HashMap<>();
    @Inject
    public BasemapAPI basemapAPI;
    @Inject
    GearDropCacheManager gearDropCacheManager;
    private SubscriptionPlanController mSubscriptionPlanController;
    private UserProfile profile;
    private LayerManager mLayerCoordinator;
    private List<ActivityLog> mLocalActivityLogs;
    @Inject
    SessionManager mSessionManager;

    @Nullable
    private ImageModel mUserProfileImage;
    HashMap<Long, BaseMapUser> hmBaseMapUserFollowersById = new HashMap<>();
    HashMap<String, Species> mHmSpecies = new HashMap<>();
    private BaseMapDatabaseController databaseController;

    /**
     * Local plans absent from the incoming set are deleted first. With no current plans, nothing
     * is deleted. Each incoming plan is then written with its dirty flag set to 0.
     */
    public void insertUserSubscripitonPlans(UserSubscriptions userSubscriptions) {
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
        return basemapAPI.searchPage(query, limit);
    }

    public void persistGoTo(long id, int idType) {
        mSessionManager.saveGoToMarkerId(id, idType);
    }

    public long getGoToMarkerId() {
        return mSessionManager.getGoToMarkerId();
    }

    public int getGoToMarkerIdType() {
        return mSessionManager.getGoToMarkerIdType();
    }

    public boolean isRealTimeLocationOn() {
        // Setting 4 counts as on only when its value is exactly "1". A missing setting or any
        // other value reads as off.
        String useRou = getSettingValueById(4L);
        return useRou != null && useRou.equals("1");
    }

    /**
     * This writes "1" or "0" to setting 4, the same setting isRealTimeLocationOn reads.
     */
    public void setAllLocationOn(boolean onOff) {
        if (onOff) {
            UserSetting rouSettings = new UserSetting();
            rouSettings.setSettingId(4L);
            rouSettings.setValue("1");
            updateSetting(rouSettings, true);
        } else {
            UserSetting rouSettings = new UserSetting();
            rouSettings.setSettingId(4L);
            rouSettings.setValue("0");
            updateSetting(rouSettings, true);
        }
    }

    @NonNull
    public ArrayList<BaseMapUser> getCachedFollowers() {
        // Only followers that follow both ways are returned. A new list is built on each call and
        // is empty when the cache is empty.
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
        // Only the first purchase and its first SKU are used. An empty purchase list, or an empty
        // SKU list, throws.
        SubscriptionPlanDuration info = getSubscriptionPlan(purchases.get(0).getSkus().get(0));
        UserSubscriptionPlan googlePlan = UserSubscriptionPlan.from(info, purchases.get(0).getPurchaseTime());

        UserProfile profile = getProfile();
        // A profile is required here. There is no null check, unlike googleSubscriptionToBasemap.
        googlePlan.setUserId(profile.getId());
        googlePlan.setOrderId(purchases.get(0).getOrderId());
        // Order matters. The new plan is stored first, then all stored plans are re-read onto the
        // profile, and only then is a sync started.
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
            // Only the first SKU of each purchase is used. Purchases with an unknown plan, or made
            // while no profile is available, are dropped, so the result can be shorter than the
            // input or empty.
            SubscriptionPlanDuration subscriptionPlan = getSubscriptionPlan(purchase.getSkus().get(0));
            if (subscriptionPlan == null) {
                continue;
            }
            UserSubscriptionPlan googlePlan = UserSubscriptionPlan.from(subscriptionPlan, purchase.getPurchaseTime());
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
        // A current track id of -1 means no track is being recorded.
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
        // Unlike getLayerById, this has no null check on the layer coordinator. The species is
        // re-attached on every call and becomes null when its id is not in mHmSpecies.
        Layer queriedLayer = mLayerCoordinator.getLayerById(layerId);
        if (queriedLayer != null) {
            queriedLayer.setSpecies(mHmSpecies.get(queriedLayer.getSpeciesId()));
        }
        return queriedLayer;
    }

    public Layer getLayerById(String layerId) {
        // This returns null while no layer coordinator has been set.
        if (mLayerCoordinator != null) {
            return mLayerCoordinator.getLayerById(layerId);
        }
        return null;
    }

    public void addLayerByToCache(Layer layer) {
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
        // Integer layer ids are passed on as decimal strings, for example 42 becomes "42".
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
        // Setting 1 is replaced with a set holding the single value "23".
        UserSetting sessionSettings = UserSetting.from(new HashSet<>(Arrays.asList("23")));
        sessionSettings.setSettingId(1L);
        updateSetting(sessionSettings, true);
    }

    public void setDefaultLayers() {
        // The plan default is applied first. The hunt research step then swaps layers within
        // whatever is active after that default.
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
        // The two equal entries collapse in the HashSet, so setting 1 ends up holding just "24".
        UserSetting sessionSettings = UserSetting.from(new HashSet<>(Arrays.asList("24","24")));
        sessionSettings.setSettingId(1L);
        updateSetting(sessionSettings, true);
        FacebookEventsUtil.INSTANCE.logEvent(getApplication(), "SelectedNationwideGovernmentLand");
        FacebookEventsUtil.INSTANCE.logEvent(getApplication(), "SelectedPrivateParcels");
    }

    public void setDefaultLayersHuntResearch() {
        if (mLayerCoordinator != null) {
            ArrayList<Layer> activeLayers = mLayerCoordinator.getActiveLayers();
            for (Layer layer : activeLayers) {
                // Only layers with subscription flag 1 under an Eastmans node are affected. Each
                // is removed, then replaced by its paid alternative when one exists, or left
                // removed otherwise.
                if (layer.getSubscriptionPlanIdFlag() == 1 && mLayerCoordinator.layerNodeBelongsToEastmans(layer.getLayerNodeId())) {
                    removeFromActiveLayers(layer);
                    Layer eastmansLayer = mLayerCoordinator.getEastmansLayerPaidAlternative(layer.getLayerNodeId());
                    if (eastmansLayer != null) {
                        addtoActiveLayers(eastmansLayer, true);
                    }
                }
            }
        }
    }

    public boolean layerNodeBelongsToEastmans(@Nullable final Integer layerNodeId) {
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
        if (mLayerCoordinator != null) {
            Integer nodeId = mLayerCoordinator.getStateNodeIdForServices(rootLayerId);
            if (nodeId != null) {
                LayerNode node = mLayerCoordinator.getLayerNode(nodeId);
                if (node != null) {
                    return node.getName();
                }
            }
        }
        // This is the fallback when the coordinator, node id or node is missing, for example
        // "Unknown state for node 12". Formatting uses the default locale.
        return String.format("Unknown state for node %d", rootLayerId);
    }

    @Nullable
    public ArrayList<Layer> downLoadActiveLayers() throws BasemapError, IOException {
        ArrayList<Layer> downloadedLayers = null;
        if (mLayerCoordinator != null) {
            downloadedLayers = mLayerCoordinator.downLoadActiveLayers();
        }
        return downloadedLayers;
    }

    public void removeFromActiveLayers(int layerId) {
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
        return insertServerObject(activityLog);
    }
    public Uri insertLogLikeIntoLocalDb(@NonNull ActivityLogLike activityLog) {
        Uri insertedLog =  insertServerObject(activityLog);
        // Observers registered on the like's URI are notified so they reload after the insert.
        getApplication().getContentResolver().notifyChange(activityLog.getUri(), null);
        return insertedLog;
    }
    public int updateLogLikeIntoLocalDb(@NonNull ActivityLogLike activityLog) {
        int updatedLog =  updateServerObject(activityLog);
        getApplication().getContentResolver().notifyChange(activityLog.getUri(), null);
        return updatedLog;
    }
    public void deleteLogLikeIntoLocalDb(@NonNull final ActivityLogLike activityLog) {
        // Rows are deleted by the like's local id, not its server id.
        delete(BaseMapContract.LogEntryLike.INSTANCE.getDeleteUri(String.valueOf(activityLog.getLocalId())));
    }
    public Uri insertCommentIntoLocalDb(@NonNull Comment comment) {
        Uri insertedComment = insertServerObject(comment);
        getApplication().getContentResolver().notifyChange(comment.getUri(), null);
        return insertedComment;
    }
    public int updateCommentIntoLocalDb(@NonNull Comment comments) {
        int updatedComment = updateServerObject(comments);
        getApplication().getContentResolver().notifyChange(comments.getUri(), null);
        return updatedComment;
    }

    public Observable<List<ActivityLog>> getMyActivityLogs() {
        // Each emitted list replaces the cached logs. A pending last-added log is cleared on the
        // first emission that sees it, so it is merged at most once.
        return databaseController.getLocalActivityLogsNew().doOnNext(
                newActivityLogs -> {
                    mLocalActivityLogs = newActivityLogs;
                    if (getLastAddedActivityLog() != null) {
                        ActivityLog lastAddedActivity = getLastAddedActivityLog();
                        setLastAddedActivityLog(null);
                        boolean isInList = false;
                        // Logs are matched by local id only, so an emitted copy with the same
                        // local id counts as already present.
                        for (ActivityLog log : mLocalActivityLogs) {
                            if (log.getLocalId() == lastAddedActivity.getLocalId()) {
                                isInList = true;
                                break;
                            }
                        }
                        if (!isInList) {
                            // The missing log is appended to a copy and the copy is re-sorted.
                            // Every log therefore needs a non-null display date.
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
        // This returns null for an activity that has not been cached.
        return mCachedBasemapActivitiesById.get(activityId);
    }
    //endregion

    public HashMap<Integer, State> getStatesMap() {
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
        if(context != null){
            return getStandardDeviceId(context);
        }
        // Without a context an empty string is returned instead of a device id.
        return "";
    }

    private String getStandardDeviceId(Context context){
        // Settings.Secure.getString may return null, and that null is passed through unchanged.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id;
    }
    //region Purchase Methods

    public void removeSubscriptionPlan(UserSubscriptionPlan actPlan) {
        // A null plan is ignored. Otherwise the row is deleted by its local id.
        if (actPlan != null) {
            delete(BaseMapContract.UserSubscription.INSTANCE.getDeleteUri(String.valueOf(actPlan.getLocalId())));
        }
    }
    //endregion

    public void deleteMapboxOfflineMap(final Context context, final String regionName) {
        // The list request is asynchronous, so packDatabase below runs right after the request is
        // made and not after the matching regions are deleted.
        OfflineManager offlineManager = OfflineManager.getInstance(context);
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {

            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                for (OfflineRegion offlineRegion : offlineRegions) {
                    try {
                        // Region metadata is read as JSON with a "region_name" key. Metadata that
                        // is not such JSON throws here, and that region is skipped with a stack
                        // trace while the loop continues.
                        JSONObject jsonObject = new JSONObject(new String(offlineRegion.getMetadata()));
                        String regionNameDetail = jsonObject.getString("region_name");
                        // A region matches when its stored name equals regionName, or regionName
                        // followed by one of the suffixes 7005 to 7011. For "Elk" that is "Elk",
                        // "Elk7005" through "Elk7011"; other suffixes are left untouched.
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
        // The database is packed with no callback, so its result is not observed.
        offlineManager.packDatabase(null);
    }

    //region Gear Drop Methods
    public GearDropMarkerModel getGearDropMarkerById(long gearDropMarkerId) {
        return databaseController.getGearDropMarkersById(gearDropMarkerId);
    }
    public Observable<GearDropModel> getGearDropModelCache() {
        // At most one item is emitted and onComplete is never called. Subscribers must not wait
        // for completion.
        return Observable.create(emitter -> {
            GearDropModel model = gearDropCacheManager.getGearDropCache();
            if (model != null) {
                emitter.onNext(model);
            } else {
                // When no gear drop is cached, subscribers get an error instead of an empty
                // stream.
                emitter.onError(new UninitializedPropertyAccessException("GearDropModel not saved"));
            }
        });
    }

    public String getNewMarkerName() {
        // Names are numbered by the current count plus one. With 4 markers that are not hunt
        // stands, the next name is "Marker - 5".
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
        // The count is added as a long. With 9 images stored, the next name is "Photo - 10".
        return "Photo - " +  (databaseController.getImageCount() + 1L);
    }

    public String getNewShapeName() {
        return "Shape - " + (databaseController.getMeasurementCount() + 1L);
    }
    //endregion


    @Override
    public TermsOfUse getTermsOfUse() throws IOException, BasemapError {
        return basemapAPI.getTermsOfUse();
    }
}
