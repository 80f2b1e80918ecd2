package com.mobile.basemap.datamodel;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.FeatureInfoFormattingRule;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.ActivityLogResponse;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.libs.api.FeaturesNearbyRequest;
import com.mobile.basemap.libs.api.LayerFeatureResponse;
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import okhttp3.ResponseBody;

/**
 * Implements IBasemapDataModel on top of the injected BasemapAPI, SessionManager and Application,
 * plus a database controller and layer coordinator. Persistent choices go through SessionManager,
 * and row changes are announced through the ContentResolver.
 */
public class BasemapDataModel implements IBasemapDataModel {

    @Inject
    public BasemapAPI basemapAPI;
    /**
     * Static, so it is shared by every instance: a new nearby-features lookup cancels whichever
     * one is still running.
     */
    private static AsyncTask<Object, Void, ArrayList<LayerFeatureResponse>> mLayerClickTask;
    /**
     * Static, so at most one layer cache load runs across all instances (see getLayersCache).
     */
    private static AsyncTask<Object, Void, LayerNode> mLayersCacheTask;
    HashMap<String, FeatureInfoFormattingRule> featureInfoFormattingRuleHashMap;
    @Inject
    SessionManager mSessionManager;
    @Inject
    Application mApplication;
    /**
     * Filled by getAndSaveRemoteActivities; a later activity with the same id replaces the earlier
     * one.
     */
    Map<Integer, BasemapActivity> mCachedBasemapActivitiesById = new HashMap<>();
    private ThreadPoolExecutor mThreadPool;

    private List<MarkerGroup> markerGroups;
    private BaseMapDatabaseController databaseController;
    private LayerManager mLayerCoordinator;

    /**
     * Looks up features near a map click off the main thread and hands the result to the listener
     * on the main thread.
     */
    public static class LayerClickTask extends AsyncTask<Object, Void, ArrayList<LayerFeatureResponse>> {
        private BasemapAPI.LayerFeaturesNearbyListener listener;

        @Override
        protected ArrayList<LayerFeatureResponse> doInBackground(Object... params) {
            FeaturesNearbyRequest request = (FeaturesNearbyRequest) params[0];
            ArrayList<Layer> layers = (ArrayList<Layer>) params[1];
            BasemapAPI basemapAPI = (BasemapAPI) params[2];
            // The listener is stored here so that onPostExecute, which only receives the result,
            // can reach it.
            listener = (BasemapAPI.LayerFeaturesNearbyListener) params[3];
            int zoom = (int) params[4];
            return basemapAPI.getLayerFeaturesNearby(request, layers, zoom);
        }

        @Override
        protected void onPostExecute(ArrayList<LayerFeatureResponse> layerFeatureResponse) {
            // AsyncTask skips onPostExecute for a task cancelled with cancel(true), so a
            // superseded lookup never reaches its listener.
            super.onPostExecute(layerFeatureResponse);
            listener.onLayerClickFeatureResponse(layerFeatureResponse);
        }
    }

    @Override
    public Observable<ActivityLogResponse> getActivityLog(String id, boolean isUrl) {
        return basemapAPI.getActivityLogs(id, isUrl);
    }

    @Override
    public Observable<ActivityLogResponse> getActivityLog(String id, String nextLink, boolean isUrl) {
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
        // Cached after the first non-empty load; an empty result is fetched again on every call.
        if (markerGroups == null || markerGroups.isEmpty()) {
            markerGroups = databaseController.getGroupedMarkerTypes();
        }
        return markerGroups;
    }

    @Override
    public long addImage(ImageModel image) {
        image.setCreateDate(TimeUtil.currentTimeUtc());
        image.setUpdateDate(TimeUtil.currentTimeUtc());
        long id = databaseController.addImage(image);
        image.setDirty(1);
        image.setAction("inserted");
        mApplication.getApplicationContext().getContentResolver().notifyChange(BaseMapContract.ImageModel.INSTANCE.getInsertUri(image.getId()), null);
        return id;
    }

    @Override
    public void remove(ImageModel image) {
        Uri uri = BaseMapContract.ImageModel.INSTANCE.getDeleteUri(String.valueOf(image.getLocalId()));
        delete(uri);
    }

    @Override
    public void updateImage(ImageModel imageModel) {
        databaseController.updateImage(imageModel);
        mApplication.getApplicationContext().getContentResolver().notifyChange(BaseMapContract.ImageModel.INSTANCE.getUpdateUri(imageModel.getId()), null);
    }

    @Override
    public void deleteImage(ImageModel imageModel) {
        // Soft delete: the row stays and is marked deleted and dirty so sync can pick it up.
        // remove() deletes the row through the provider instead.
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
        // Throws IndexOutOfBoundsException when there are no photos.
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
        Cursor cursor = getSettingsCursor(id);
        if (cursor.getCount() > 0) {
            UserSetting setting = BaseMapDatabaseController.cursorToUserSetting(cursor);
            if (setting != null && setting.getValue() != null) {
                return setting.getValue();
            }
        }
        return null;
    }


    private Cursor getSettingsCursor(long settingId) {
        ContentResolver resolver = getApplication().getContentResolver();
        Uri userSettings = BaseMapContract.UserSetting.INSTANCE.getCONTENT_URI();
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

        boolean gearDrop = MapController.INSTANCE.getMode() == MapController.Mode.GEARDROP;
        List<Layer> layers = new ArrayList<>();
        layers.addAll(mLayerCoordinator.getActiveLayers());
        Layer promotionLayer = MapController.INSTANCE.getPromotionLayer();
        if (promotionLayer != null) {
            layers.add(promotionLayer);
        }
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
        // that layer is not zoom-filtered. If the model fails to load, the error is swallowed and
        // the listener is never called.
        if (gearDrop) {
            int finalZoomLevel = zoomLevel;
            getGearDropModelObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(gearDropModel -> {
                        Layer layer = getLayerById(String.valueOf(gearDropModel.getLayerId()));
                        if (layer != null) {
                            clickableLayers.add(layer);
                        }
                        getFeaturesNearBy(listener, request, clickableLayers, finalZoomLevel);
                    }, throwable -> {
                    });
        } else {
            getFeaturesNearBy(listener, request, clickableLayers, zoomLevel);
        }

    }

    private void getFeaturesNearBy(BasemapAPI.LayerFeaturesNearbyListener listener, FeaturesNearbyRequest request, List<Layer> layers, int zoomLevel) {
        // With no clickable layers nothing is requested and the listener is not called.
        if (!layers.isEmpty()) {
            if (mLayerClickTask == null) {
                mLayerClickTask = new LayerClickTask();
            } else {
                if (mLayerClickTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mLayerClickTask.cancel(true);
                }
            }
            // A fresh task is created every time because an AsyncTask can only be executed once.
            mLayerClickTask = new LayerClickTask();
            mLayerClickTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request, layers, basemapAPI, listener, zoomLevel);
        }
    }

    public void getLayersCache() {
        // A previous task that is pending or running makes this call a no-op. A new one starts
        // only after it has finished.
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
        // Returns null if the query yields no cursor or no rows; only the first row is read. The
        // same applies to the getters below.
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
            // Unlike the other getters, this also registers the marker's type.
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
        // The order matters. The old type is removed while the coordinator still reports it, then
        // the new type is stored and added.
        removeFromActiveLayers(getCurrentBasemapTypeId());
        mSessionManager.saveCurrentBaseMapOptionTypeID(basemapTypeId);
        mLayerCoordinator.setCurrentBasemapType(basemapTypeId);
        addtoActiveLayers(basemapTypeId);
    }

    @Override
    public void setCurrentBaseMapId(String layerId) {
        mLayerCoordinator.setCurrentBasemapType(Integer.parseInt(layerId));
    }

    @Override
    public int getCurrentBasemapTypeId() {
        // The coordinator's value wins over the saved session value. A non-numeric id throws
        // NumberFormatException.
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
        if (id == null) return 18;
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
        Track newTrack = databaseController.insertTrack(track);
        // The new track's local id becomes the current one, and any paused state is cleared.
        mSessionManager.saveCurrentTrackId(newTrack.getLocalId());
        mSessionManager.updateTrackingOnPause(false);
        return newTrack;
    }

    @Override
    public void updateTrack(Track track, boolean updateUri) {
        databaseController.updateTrack(track);
        if (updateUri) {
            Uri uri = BaseMapContract.Track.INSTANCE.getUpdateUri(track.getId());
            getApplication().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public void stopTrack(Track track) {
        int resultId = databaseController.updateTrack(track);
        if (resultId < 0) {
            LogUtil.e("failed to update track on stop: " + track.getId());
        }
    }

    @Override
    public void pauseTrack(Track track) {
        // A failed update is only logged; the track is still recorded as the current, paused one.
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
        // Segments are read only when the track has no locations yet or force is set. Their
        // locations are appended in the order the controller returns them.
        if (track.getLocations().size() == 0 || force) {
            ArrayList<Segment> segments = databaseController.getSegments(track.getLocalId());
            if (segments != null && segments.size() > 1) {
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
        // The last path segment is passed as the selection argument, with no selection clause.
        // Observers are notified only when at least one row was deleted.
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
        // Dirty tracks get their locations loaded before being added after the other dirty
        // objects, so each track is sent with its points.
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
        HashMap<Integer, LayerNode> nodes = getLayerNodes();
        // Without saved nodes nothing is written. Otherwise the node with the same id is replaced
        // and the whole map is saved again.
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
        // The map is built once per instance from the saved rules, keyed by field name; a later
        // rule with the same field name wins. Rules saved afterwards through setFormattingRules do
        // not change this cached map.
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
        clearAllUserData(true);
    }
}
