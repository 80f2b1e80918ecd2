package com.mobile.basemap.datamodel;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanController;
import com.mobile.basemap.datamodel.weather.Celestial;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.datamodel.weather.WeatherObservation;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.maps.tiles.CacheableLayer;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Facade over the database controller, the content resolver, the session manager and basemapAPI.
 * It also keeps in-memory caches: states and activities by id, layers by cache id, marker groups
 * and the profile image.
 */
public class BasemapDataModel implements IBasemapDataModel {

    @Inject
    public BasemapAPI basemapAPI;

    private LayerManager mLayerCoordinator;

    /**
     * Filled by both the local and the remote state streams; a later put for the same id replaces
     * the earlier state.
     */
    HashMap<Integer, State> mHmStatesById = new HashMap<>();

    private ArrayList<CachedBasemap> cachedMaps;

    private HashMap<Integer, List<CacheableLayer>> layerHashMap = new HashMap<>();

    @Inject
    Application mApplication;

    private BaseMapDatabaseController databaseController;
    private SubscriptionPlanController mSubscriptionPlanController;
    @Inject
    SessionManager mSessionManager;

    private List<MarkerType> markerTypes = null;
    private List<MarkerGroup> markerGroups;

    private boolean markersLoadingInProgress;

    private List<ActivityLog> mLocalActivityLogs;

    //Activities cached by id.
    Map<Integer, BasemapActivity> mCachedBasemapActivitiesById = new HashMap<>();

    private ActivityLog mLastAddedActivityLog;

    private ImageModel mUserProfileImage;


    /**
     * Marker groups are read from the database once and then kept. A null or empty result is not
     * kept, so the next call queries again. Returns true only if at least one group has a
     * non-empty marker type list.
     */
    public boolean areMarkerGroupsLoaded() {
        if(markerGroups == null) {
            markerGroups = databaseController.getGroupedMarkerTypes();

            if(markerGroups == null || markerGroups.isEmpty()) {
                // Reset to null so an empty result is not cached as loaded.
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
        // Returns null, not an empty list, while marker types are not loaded, so callers must tell
        // "not ready" from "no markers".
        if(!areMarkerTypesLoaded()) return null;
        return getMarkers();
    }

    private List<MarkerModel> getMarkers() {
        ArrayList<MarkerModel> markers = databaseController.getAllMarkers();
        createMarkerTypes(markers);
        return markers;
    }

    public List<MarkerModel> getPaginationMarkers(int pagination, String sortColumn, String sortOrder, boolean isAsc,
                                                  String type) {
        if(!areMarkerTypesLoaded()) return null;
        ArrayList<MarkerModel> markers = databaseController.getPaginationMarkers(pagination, sortColumn, sortOrder, isAsc, type);
        createMarkerTypes(markers);
        return markers;
    }

    public ArrayList<MapObjectLocation> getMarkerLocations() {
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
        List<GearDropModel> gearDrops = databaseController.getAllGearDrops();
        if(gearDrops == null || gearDrops.isEmpty()){
            return null;
        }else{
            // Returns the first drop whose start is before now and whose close is after now, both
            // in UTC and strictly, so a drop is not active at its exact start or close instant. A
            // drop without a close date stops the scan and yields null, so the order of the list
            // decides the result.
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

    /**
     * Unlike getActiveGearDrop, drops without a close date are skipped, and markers of every open
     * drop are collected, not just the first.
     */
    public List<GearDropMarkerModel> getActivePaginationGearDropMarkers(int pagination){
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
        GearDropModel gearDropModel = getGearDropById(BaseMapContract.GearDrop.INSTANCE.getUri(remoteId));
        return gearDropModel;
    }

    /**
     * Only the first row of the query is read.
     */
    private GearDropModel getGearDropById(Uri uri){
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
        // Markers with type id 0 therefore resolve to the same type as id 1.
        if(remoteId == 0) remoteId = 1;
        MarkerType markerType = getMarkerType(BaseMapContract.MarkerType.INSTANCE.getUri(remoteId));
        return markerType;
    }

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
            return null;
        }
    }

    /**
     * Runs one content resolver query per marker that has a type id. Markers with a null type id
     * keep whatever type they had.
     */
    private void createMarkerTypes(List<MarkerModel> markers){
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
     * Returns null when no marker types are cached, so onLoadAllMarkers then does nothing.
     */
    private List<MarkerModel> loadAllMarkersWithMarkerTypes() {
        if(markerTypes == null || markerTypes.isEmpty() )
            return null;

        ArrayList<MarkerModel> markers = databaseController.getAllMarkers();
        createMarkerTypes(markers);

        return markers;
    }

    /**
     * The in-progress flag is cleared only here, and only for a non-empty list, together with the
     * change notification on the loaded URI.
     */
    private void onLoadAllMarkers(List<MarkerModel> list) {
        if(list != null && !list.isEmpty()) {
            Uri mapsUri = BaseMapContract.Marker.INSTANCE.getCONTENT_URI_LOADED();
            getApplication().getContentResolver().notifyChange(mapsUri, null);

            markersLoadingInProgress = false;
        }
    }

    /**
     * The flag blocks a second load while one is running. Marker types are fetched from the
     * database only when none are cached; the markers are then read on the calling thread.
     */
    public void loadAllMarkers() {

        if(markersLoadingInProgress) return;
        markersLoadingInProgress = true;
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

    /**
     * Only the usage flag is copied, and only onto stored types with a matching remote id.
     * Incoming types with no stored match are ignored, and nothing is inserted.
     */
    public void updateMarkerTypes(List<MarkerType> markerTypeList) {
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

    /**
     * Non-synchronizable maps are always listed. Synchronizable maps are listed only once they are
     * both complete and downloaded.
     */
    public ArrayList<CachedBasemap> getAllAvailableCachedMaps() {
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

    /**
     * Replaces any list already stored for this cache id.
     */
    public void addLayers(int cacheId, List<CacheableLayer> layers) {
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

    /**
     * The row is not removed. It is flagged with action "deleted" and dirty 1, and updated before
     * observers of the delete URI are notified. Files are removed here only for non-synchronizable
     * maps.
     */
    public void deleteCachedMap(CachedBasemap cachedBasemap) {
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

        if (!cachedBasemap.isSynchronizable()) {
            deleteUniqueMapFolders(cachedBasemap);
            List<CachedBasemap> cachedBasemaps = getAllCachedMaps();
            // When no cached map is left, the whole maps cache directory is removed.
            if(cachedBasemaps==null || cachedBasemaps.isEmpty()) {
                cleanMapFolders();
            }
        }
    }

    /**
     * Runs only when the map has layers and a remote id above 0. A failure on one directory is
     * logged and swallowed, so the remaining layers are still processed.
     */
    private void deleteUniqueMapFolders(CachedBasemap cachedBasemap) {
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

    /**
     * Deletes only the direct entries of the directory, not the directory itself. File.delete
     * fails on non-empty subdirectories. If list() returns null, the resulting exception reaches
     * the caller's catch.
     */
    private void deleteDirectory(File f) {
        if (f.isDirectory())
            for (String dir : f.list())
                new File(f, dir).delete();
    }


    private void cleanMapFolders() {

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

    /**
     * Any stored offline-caches array, even an empty one, counts as offline.
     */
    public boolean isOffline() {
        return mSessionManager.getOfflineCaches() != null;
    }

    public void setOfflineCachedMaps(CachedBasemap[] cachedMaps) {
        mSessionManager.setOfflineCachedMaps(cachedMaps);
    }


    /**
     * Returns null while no layer manager is set.
     */
    public LayerNode getLayerNode(int remoteId) {
        if(mLayerCoordinator!=null) {
            return mLayerCoordinator.getLayerNode(remoteId);
        }
        return null;
    }

    /**
     * Does nothing while no layer manager is set. Otherwise loads the node with the user's
     * subscription plans.
     */
    public void loadLayersToCache(LayerNode layerNode) throws Exception {
        if(mLayerCoordinator!=null) {
            mLayerCoordinator.loadAllLayerNodesToCache(layerNode, getUserSubscriptionPlans());
            return;
        }
    }


    public UserSubscriptions getUserSubscriptions() throws IOException, BasemapError {
        return basemapAPI.getUserSubscriptions();
    }


    public SubscriptionPlanController getmSubscriptionPlanController() {
        return mSubscriptionPlanController;
    }


    /**
     * concat subscribes to the remote source only after the local one completes. Empty lists are
     * filtered out, so the local list wins when it is non-empty, and the remote call runs only
     * when it is empty. If both are empty, firstOrError emits NoSuchElementException. Local
     * activities are cached by id and saved back on the way.
     */
    public Observable<List<BasemapActivity>> getActivities() {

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


    /**
     * With no stored states, only the remote stream is used. Otherwise local states are emitted
     * first and the remote stream is used only if they are empty. An empty result on every path
     * ends in an error from firstOrError.
     */
    public Observable<List<State>> getStates() {
        List<State> states = mSessionManager.getStatesList();
        Observable<List<State>> statesFromRemote = getSaveStates();
        if (states != null) {
            return Observable.concat(
                    Flowable.fromIterable(states)
                            .toList().toObservable()
                            .flatMap(states1 -> Flowable.fromIterable(states1)
                                    .doOnNext(state -> mHmStatesById.put(state.getId(), state)).toList().toObservable()).doOnNext(states1 -> mSessionManager.persistStates(states1)),
                    statesFromRemote
            ).filter(s -> s != null && s.size() > 0).firstOrError().toObservable();
        } else {
            return statesFromRemote
                    .filter(s -> s != null && s.size() > 0).firstOrError().toObservable();
        }
    }


    public List<ActivityLog> getLocalActivityLogs() {
        return mLocalActivityLogs;
    }


    public ActivityLog getLastAddedActivityLog() {
        return mLastAddedActivityLog;
    }


    public void setLastAddedActivityLog(ActivityLog log) {
        this.mLastAddedActivityLog = log;
    }


    /**
     * Lookup order is memory, then the session store, then the network. The url is used only for
     * the network call. A fetched image is kept in memory and persisted before it is emitted.
     */
    public Observable<ImageModel> loadUserProfileImage(String url) {
        if (null != mUserProfileImage) {
            return Observable.just(mUserProfileImage);
        } else {
            ImageModel image = mSessionManager.getUserProfileImage();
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
        return basemapAPI.getImage(url);
    }


    public Observable<WeatherObservation> getWeatherForLocation(double longitude, double latitude, int forecastDays, String unit) {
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


    /**
     * Parameter order here is latitude then longitude, the reverse of getWeatherAllForLocation.
     */
    public WeatherFullInfo getWeatherAllForLocationCall(double latitude, double longitude, String unit) {
        return basemapAPI.getWeatherAllForLocationCall(latitude, longitude, unit);
    }


    public Observable<WeatherObservation> getWeatherSidebar(double latitude, double longitude) {
        return basemapAPI.getWeatherSidebar(latitude, longitude);
    }

    /**
     * Each remote state is cached by id and the whole list is persisted before the list is
     * emitted.
     */
    public Observable<List<State>> getSaveStates() {
        return basemapAPI.getStates().flatMap(states -> Flowable.fromIterable(states)
                .doOnNext(state -> mHmStatesById.put(state.getId(), state)).toList().toObservable()).doOnNext(states -> mSessionManager.persistStates(states));
    }

}
