package com.mobile.basemap.datamodel;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.mobile.basemap.BaseMapContentProvider;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlan;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanController;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanDuration;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanFeature;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Data layer behind IBasemapDataModel. Preferences go through mSessionManager, tables through
 * databaseController, and user rows through the content resolver. Weapons, hunt types, species and
 * plan features are cached in memory after their first load.
 */
public class BasemapDataModel implements IBasemapDataModel {

    @Inject
    public BasemapAPI basemapAPI;

    private LayerManager mLayerCoordinator;

    @Inject SessionManager mSessionManager;
    private CachedBasemap cacheComplete;

    HashMap<String, Weapon> mHmWeapons = new HashMap<>();
    HashMap<String, HuntType> mHmHuntTypes = new HashMap<>();
    List<Species> mSpecies;

    private List<Weapon> mWeapons;
    private List<HuntType> mHuntTypes;

    private SubscriptionPlanController mSubscriptionPlanController;

    /**
     * The pattern has no zone field, so parsed text is read in the JVM default time zone.
     */
    DateFormat UTC_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private BaseMapDatabaseController databaseController;

    /****** Users ******/

    HashMap<Long, BaseMapUser> hmBaseMapUserFollowersById = new HashMap<>();

    /**
     * Plan id to that plan's features, filled only by setSubscriptionPlanFeatures.
     */
    HashMap<Integer, ArrayList<SubscriptionPlanFeature>> hmSubsciptionPlanFeatures = new HashMap<>();

    HashMap<String, Species> mHmSpecies = new HashMap<>();

    HashMap<Long, BaseMapUser> baseMapUserByIdHashMap = new HashMap<>();

    /**
     * Order matters here. The shouldInitSync flag is written after clearAllPreferences, so that
     * clearing preferences cannot erase the value just saved.
     */
    @Override
    public void clearAllUserData(boolean shouldSync) {
        // The layer manager may be unset, so clearing it is skipped then.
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

    /**
     * Keeps preferences but empties every table. Invalidating the sync date alongside keeps a
     * later sync from starting from a date that the emptied tables no longer reflect.
     */
    @Override
    public void clearAllDatabaseData() {
        if(mLayerCoordinator != null){
            mLayerCoordinator.clear();
        }
        mSessionManager.invalidateSyncDate();
        databaseController.deleteAllData();
    }

    /**
     * Like clearAllDatabaseData, but only user objects are removed.
     */
    @Override
    public void refreshUserObjects() {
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
        // Groups are deleted before types.
        databaseController.deleteMarkerGroups();
        databaseController.deleteMarkerTypes();
    }

    /**
     * Groups features by plan id, keeping their arrival order. Nothing is cleared first, so
     * passing the same features twice duplicates them in each plan's list.
     */
    @Override
    public void setSubscriptionPlanFeatures(List<SubscriptionPlanFeature> features) {


        for (SubscriptionPlanFeature subscriptionPlanFeature : features) {

            ArrayList<SubscriptionPlanFeature> arrayList = hmSubsciptionPlanFeatures.get(subscriptionPlanFeature.getSubscriptionPlanId());

            if(arrayList != null){

                arrayList.add(subscriptionPlanFeature);

            }
            else {

                hmSubsciptionPlanFeatures.put(subscriptionPlanFeature.getSubscriptionPlanId(), new ArrayList<SubscriptionPlanFeature>(){{
                    add(subscriptionPlanFeature);
                }});

            }

        }

    }

    /**
     * Features are fetched only while the map is empty. Network and API errors are printed and
     * swallowed, and the attach step below still runs. Any plan with no features then gets null.
     */
    @Override
    public void loadSubscriptionPlanFeatures() {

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

        if(getSubscriptionPlanTypes() != null){

            for (SubscriptionPlan subscriptionPlan: getSubscriptionPlanTypes().getPlans()) {

                subscriptionPlan.setFeatures(getSubscriptionPlanFeature(subscriptionPlan.getId()));

            }

        }

    }

    /**
     * Returns null for a plan id with no loaded features.
     */
    @Override
    public ArrayList<SubscriptionPlanFeature> getSubscriptionPlanFeature(int subscriptionId) {

        return hmSubsciptionPlanFeatures.get(subscriptionId);

    }

    /**
     * Reads the stored plans and also hands them to the controller. getLocalUserSubscriptionPlans
     * only reads them.
     */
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
        return getSubscriptionPlanTypes().getPlan(duration);
    }

    /**
     * Counts every offline cache row in the database against the plan limit. The long count is
     * narrowed to int before the check.
     */
    @Override
    public boolean canCreateCache() {

        int cacheCount = (int) databaseController.getOfflineCacheCount();

        return mSubscriptionPlanController.canCreateCache(cacheCount);

    }

    /**
     * Unlike canCreateCache, this counts only caches that are not synchronizable or are already
     * downloaded, so synchronizable caches still pending download take no slot. With one
     * downloaded cache, one non-synchronizable cache and one pending synchronizable cache, the
     * count is 2, not 3.
     */
    @Override
    public boolean canCreateNewCache() {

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

        return mSubscriptionPlanController.canCreateNewObjects(getObjectCount());

    }

    /****** Weapons ******/

    @Override
    public List<Weapon> getWeapons() throws IOException, BasemapError {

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

        // Lookups return null until getWeapons has loaded the map.
        if(mHmWeapons.size() > 0) {

            return mHmWeapons.get(id);
        }

        return null;
    }

    /****** Hunt Types ******/

    @Override
    public List<HuntType> getHuntTypes() throws IOException, BasemapError {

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

    /**
     * Reloads the stored plans first, so the answer reflects the database rather than whatever the
     * controller last held.
     */
    @Override
    public boolean isUpgradable() {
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

    /**
     * The controller can report null. That is treated as false, because unboxing null directly
     * would throw.
     */
    @Override
    public boolean hasHuntResearch() {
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
        Cursor cursor = getSettingsCursor(setting.getSettingId());
        boolean changed = false;
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            UserSetting retrievedSetting = UserSetting.from(cursor);
            retrievedSetting.setValue(setting.getValue());
            retrievedSetting.setDirty(1);
            try {
                // If parsing fails, the updated time stays as read from the cursor and the row is
                // still written.
                retrievedSetting.setUpdated(UTC_FORMATTER.parse(TimeUtil.millisecondsToUTC(System.currentTimeMillis())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(updateServerObject(retrievedSetting, false) >0){
                changed = true;
            }
        }else{
            if((insertServerObject(setting) != null)){
                changed = true;
            }
        }
        // Observers of the setting's URI are notified only for internal changes that actually
        // wrote or inserted a row.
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

    /**
     * Consumes the cursor from its current position and closes it, so the caller must not use it
     * afterwards.
     */
    private ArrayList<BaseMapUser> usersfromCursorToList(Cursor cursor) {
        ArrayList<BaseMapUser> returnUsers = new ArrayList<>();
        while (cursor.moveToNext()){
            returnUsers.add(BaseMapUser.fromCursor(cursor));
        }
        cursor.close();
        return returnUsers;
    }

    /**
     * Reads the FriendRequest URI, not the User URI used by getAllUsers, but still builds
     * BaseMapUser objects from the rows.
     */
    public ArrayList<BaseMapUser> getallUsers() {

        ContentResolver myCR = getApplication().getContentResolver();
        Cursor cursor = myCR.query(BaseMapContract.FriendRequest.INSTANCE.getCONTENT_URI(), null, null, null,null);

        return usersfromCursorToList(cursor);
    }

    @Override
    public BaseMapUser getBaseMapUserFollower(long id) {

        return hmBaseMapUserFollowersById.get(id);
    }

    /**
     * Keyed by remote id, so a later user with the same id replaces the earlier one.
     */
    @Override
    public void addbasemapUser(BaseMapUser baseMapUser) {
        baseMapUserByIdHashMap.put(baseMapUser.getRemoteId(),baseMapUser);

    }

    /**
     * Upserts by remote id, one user at a time. A user already stored is updated and a new one is
     * inserted on its own.
     */
    @Override
    public void upsertUsers(ArrayList<BaseMapUser> users) {
        LogUtil.d("UpssertUsers:");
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

    /**
     * Unlike upsertUsers, no row is updated here. Every user, stored or not, becomes one entry of
     * a single bulkInsert, after the stored location has been merged in. An empty list sends an
     * empty array and logs the failure message.
     */
    @Override
    public void upsertUsersBulkInsert(ArrayList<BaseMapUser> users) {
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

    /**
     * Null is ignored. A user whose remote id is 0 or below is never looked up and is always
     * inserted as new.
     */
    @Override
    public void updateUser(BaseMapUser user) {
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

    /**
     * A count of 0 only logs a message; callers are not told that the insert failed.
     */
    private void insertBaseMapUsers(ContentValues[] values) {
        int numInserted = getApplication().getContentResolver().bulkInsert(BaseMapContract.User.INSTANCE.getCONTENT_URI(), values);
        if(numInserted > 0) {
            LogUtil.d(numInserted + " connections inserted successfully");
        }
        else {
            LogUtil.d("user insertions failed");
        }
    }

    /**
     * Returns the first row whose remote_id matches, or null. The cursor is closed on both paths.
     */
    @Nullable
    @Override
    public BaseMapUser getUser(int userId) {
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

    /**
     * Never returns null; with no rows the result is an empty list.
     */
    @Override
    public ArrayList<BaseMapUser> getAllUsers() {
        Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.User.INSTANCE.getCONTENT_URI(), null, null, null, null);
        if (cursor.getCount() > 0) {
            return usersFromCursorToList(cursor);
        }
        cursor.close();
        return new ArrayList<>();
    }

    /**
     * Consumes the cursor from its current position and closes it, so the caller must not use it
     * afterwards.
     */
    private ArrayList<BaseMapUser> usersFromCursorToList(Cursor cursor) {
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

    /**
     * true records the user's remote id as tracked, and false removes it.
     */
    @Override
    public void saveUserAsSharingWith(boolean sharingWith, BaseMapUser baseMapUser) {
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

    /**
     * The wipe flag is cleared only after clearAllDatabaseData returns. If the wipe throws, the
     * flag stays set and the wipe runs again on the next call.
     */
    @Override
    public void wipeDataIfRequired() {
        if(mSessionManager.shouldWipeData()) {
            clearAllDatabaseData();
            mSessionManager.setShouldWipeData(false);
        }
    }
}
