/*
 * Keeps an in-memory catalog of map layer nodes and layers, filled from the remote BasemapAPI and
 * from node trees stored by BasemapDataModel, and tracks which layers the user has active or
 * marked favorite. getLayerNodes is the main entry. When a full load is due, it walks the tree
 * from node 1 to depth 99 into the caches and saves it. Otherwise it fetches one node and may
 * replace the node cache with the stored tree. The tree walks register each node and layer by id,
 * attach overlay layers, and flag layers active, favorite and subscribed from the id sets read in
 * init. The add, remove and update methods write those sets back as user settings, and basemap
 * option layers can also be loaded asynchronously with RxJava, reporting to an
 * IBaseMapTypeOptionLoader on the main thread.
 */
package com.mobile.basemap.datamodel;

import android.util.Log;

import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.fragments.LayersFragment;
import com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LayerManager {
    public static final String TAG = "LayerManager";
    /**
     * Single shared instance returned by getInstance; it is replaced whenever a different data
     * model is passed in.
     */
    private static LayerManager INSTANCE;
    /**
     * Node cache keyed by node id. getLayerNodes and getLayerNode can swap this whole map for the
     * one stored by the data model, so a reference taken earlier may no longer be the current map.
     */
    private HashMap<Integer, LayerNode> hmLayerNodesById = new HashMap<>();
    /**
     * Layer cache keyed by layer id string. It holds layers from the tree walks plus overlays
     * fetched on demand, and the Rx observers in downLoadLayer also put into it from the Android
     * main thread.
     */
    private ConcurrentHashMap<String, Layer> hmLayersById = new ConcurrentHashMap<>();
    /**
     * Layers whose layer node id equals LayerNode.BASEMAP_OPTIONS; loadBaseMapOptions matches
     * active ids against its keys.
     */
    private HashMap<String, Layer> hmBasemapOptions = new HashMap<>();
    /**
     * Id sets taken from the data model's settings. The add and remove methods change them in
     * place and then persist a UserSetting built from the whole set.
     */
    private Set<String> mFavoriteLayerIDs;
    private Set<String> mActiveLayerIds;
    private BasemapAPI mBaseMapApi;
    private BasemapDataModel mDataModel;
    /**
     * Set while the full tree load in getLayerNodes runs; other callers of getLayerNodes poll it
     * once per second until it clears.
     */
    private volatile boolean isInProgress = false;
    /**
     * Id of the active basemap option, found by loadBaseMapOptions or set directly with
     * setCurrentBasemapType.
     */
    private String mCurrentBasemapTypeId;
    /**
     * Most recent parent layer delivered by downLoadLayer's outer observer; reset to null at the
     * start of each download.
     */
    private Layer lastReturnedParentLayer;

    private LayerManager() {

    }

    /**
     * Reads both id sets at once through init, so the data model's settings must be readable when
     * the manager is created.
     */
    private LayerManager(BasemapDataModel dataModel, BasemapAPI basemapAPI) {
        mDataModel = dataModel;
        mBaseMapApi = basemapAPI;
        init();
    }

    /**
     * Double-checked lazy creation. Later calls with the same data model return the existing
     * instance; another data model (a new application object) gets a new manager.
     */
    public static LayerManager getInstance(BasemapDataModel dataModel,
                                           BasemapAPI basemapAPI) {
        if (INSTANCE == null || INSTANCE.mDataModel != dataModel) {
            synchronized (LayerManager.class) {
                if (INSTANCE == null || INSTANCE.mDataModel != dataModel) {
                    INSTANCE = new LayerManager(dataModel, basemapAPI);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reloads both id sets from the stored settings; loadActiveLayers and loadBaseMapOptions call
     * it again so they work on the latest stored sets.
     */
    private void init() {
        // setting 1 holds the active layer ids, setting 2 the favorite layer ids
        mActiveLayerIds = mDataModel.getSettingById(UserSetting.SETTINGS_ACTIVE_LAYER_ID);
        mFavoriteLayerIDs = mDataModel.getSettingById(UserSetting.FAVORITE_LAYER_ID);
    }

    /**
     * Method to load layer nodes with the provided layer node to the memory
     */
    public void loadLayerNodes(LayerNode layerNode, UserSubscriptions userSubscriptions) {
        // Depth-first walk with an explicit stack. Each popped node's children are pushed and
        // registered, so the start node itself is not put in the node map here; callers put it
        // first.
        LinkedList<LayerNode> nodes = new LinkedList<>();
        nodes.push(layerNode);
        // A null start node ends the loop before the first pop.
        while (layerNode != null && !nodes.isEmpty()) {
            layerNode = nodes.pop();
            if (layerNode.getLayerNodes() != null) {
                for (LayerNode l : layerNode.getLayerNodes()) {
                    nodes.push(l);
                    hmLayerNodesById.put(l.getId(), l);
                    if (l.getLayers() != null) {
                        for (Layer layer : l.getLayers()) {
                            // Each layer's type is set to the id of the node that lists it.
                            layer.setType(l.getId());
                            hmLayersById.put(layer.getId(), layer);
                            // getLayerNodeId must hold a numeric string; otherwise parseInt throws
                            // NumberFormatException and the walk stops there.
                            if (Integer.parseInt(layer.getLayerNodeId()) == LayerNode.BASEMAP_OPTIONS) {
                                hmBasemapOptions.put(layer.getId(), layer);
                            }
                            // Overlay lookup order: the cache, then a synchronous getLayer request
                            // whose errors are only printed, then the cache once more.
                            if (layer.getOverlayLayerId() != null) {
                                Layer overlay = hmLayersById.get(String.valueOf(layer.getOverlayLayerId()));
                                if (overlay == null) {
                                    try {
                                        overlay = mBaseMapApi.getLayer(String.valueOf(layer.getOverlayLayerId()));
                                    } catch (BasemapError basemapError) {
                                        basemapError.printStackTrace();
                                    } catch (IOException ioException) {
                                        ioException.printStackTrace();
                                    }
                                }
                                if (overlay == null) {
                                    overlay = hmLayersById.get(String.valueOf(layer.getOverlayLayerId()));
                                }
                                // The overlay is attached to its parent and also cached under its
                                // own id, so later lookups find it without a request.
                                if (overlay != null) {
                                    layer.addOverlayLayer(overlay);
                                    hmLayersById.put(overlay.getId(), overlay);
                                }
                            }

                            // Also fetches and caches the vector labels overlay, but does not
                            // attach it to the layer.
                            ensureVectorOverlay(layer);

                            if (layer != null) {
                                // Flags are only switched on here, never reset to false, so a
                                // layer object that was active before keeps that flag after its id
                                // leaves the set.
                                if (mActiveLayerIds.contains(layer.getId())) {
                                    layer.setActive(true);
                                }
                                if (mFavoriteLayerIDs.contains(layer.getId())) {
                                    layer.setFavorite(true);
                                }
                                // Subscription is decided from the user's plan flags passed in by
                                // the caller.
                                if (layer.checkSubscriptions(userSubscriptions.getFlags())) {
                                    layer.setIsSubscribed(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes sure the layer named by getVectorStyleLabelsOverlayId is in hmLayersById, requesting
     * it from the API when missing. A null layer or a null id returns at once, and a failed
     * request is printed and leaves the cache unchanged.
     */
    private void ensureVectorOverlay(Layer parentLayer) {
        if (parentLayer == null) {
            return;
        }
        if (parentLayer.getVectorStyleLabelsOverlayId() == null) return;
        Layer vectorTilesOverLay = hmLayersById.get(String.valueOf(parentLayer.
                getVectorStyleLabelsOverlayId()));
        if (vectorTilesOverLay == null) {
            try {
                vectorTilesOverLay = mBaseMapApi.getLayer(String.valueOf(parentLayer.
                        getVectorStyleLabelsOverlayId()));
            } catch (BasemapError basemapError) {
                basemapError.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        if (vectorTilesOverLay != null) {
            hmLayersById.put(vectorTilesOverLay.getId(), vectorTilesOverLay);
        }
    }

    /**
     * Same walk as loadLayerNodes but without network calls. Layers with an overlay id are queued
     * and linked in a second pass after the whole tree is cached, so an overlay listed later in
     * the tree is still found. Overlays absent from the tree stay unattached, and vector labels
     * overlays are not handled here.
     */
    public void loadAllLayerNodes(LayerNode layerNode, UserSubscriptions userSubscriptions) {
        LinkedList<LayerNode> nodes = new LinkedList<>();
        LinkedList<Layer> layerWithOverlays = new LinkedList<>();
        nodes.push(layerNode);
        while (layerNode != null && !nodes.isEmpty()) {
            layerNode = nodes.pop();
            if (layerNode.getLayerNodes() != null) {
                for (LayerNode l : layerNode.getLayerNodes()) {
                    nodes.push(l);
                    hmLayerNodesById.put(l.getId(), l);
                    if (l.getLayers() != null) {
                        for (Layer layer : l.getLayers()) {
                            layer.setType(l.getId());
                            hmLayersById.put(layer.getId(), layer);
                            if (Integer.parseInt(layer.getLayerNodeId()) == LayerNode.BASEMAP_OPTIONS) {
                                hmBasemapOptions.put(layer.getId(), layer);
                            }
                            if (layer.getOverlayLayerId() != null) {
                                layerWithOverlays.add(layer);
                            }
                            if (mActiveLayerIds.contains(layer.getId())) {
                                layer.setActive(true);
                            }
                            if (mFavoriteLayerIDs.contains(layer.getId())) {
                                layer.setFavorite(true);
                            }
                            if (layer.checkSubscriptions(userSubscriptions.getFlags())) {
                                layer.setIsSubscribed(true);
                            }
                        }
                    }
                }
            }
        }

        // Second pass; by now every layer of the tree is in hmLayersById.
        while (!layerWithOverlays.isEmpty()) {

            Layer layer = layerWithOverlays.pop();
            Layer overlay = hmLayersById.get(String.valueOf(layer.getOverlayLayerId()));
            if (overlay != null) {
                layer.addOverlayLayer(overlay);
                hmLayersById.put(overlay.getId(), overlay);
            }
        }
    }

    public Layer getLayerById(String id) {
        return hmLayersById.get(id);
    }

    public void addLayerToCache(Layer layer) {
        if (layer == null) {
            return;
        }
        hmLayersById.put(layer.getId(), layer);
    }

    /**
     * Counts stored active ids, including ids whose layers are uncached, disabled or basemap
     * options, so it can be larger than getActiveLayers().size().
     */
    public int getLayerCount() {
        return mActiveLayerIds.size();
    }


    /**
     * Built from the cache only. Ids with no cached layer, basemap option layers and disabled
     * layers are skipped, and the order follows the set's iteration order.
     */
    public ArrayList<Layer> getActiveLayers() {
        ArrayList<Layer> activeLayers = new ArrayList<>();
        for (String layerId : mActiveLayerIds) {
            Layer layer = getLayerById(layerId);
            if (layer != null && !isBasemapOptionType(layer)) {
                if (layer.isEnabled()) {
                    activeLayers.add(layer);
                }
            }
        }

        return activeLayers;
    }

    public boolean isFavoriteLayer(Layer layer) {
        return mFavoriteLayerIDs.contains(layer.getId());
    }

    /**
     * Returns the live set, so changes made through it skip the settings write done by the add and
     * remove methods.
     */
    public Set<String> getFavoriteLayerIds() {
        return mFavoriteLayerIDs;
    }

    /**
     * Uses the current user's plan flags; favorites missing from the cache are requested from the
     * API.
     */
    public ArrayList<Layer> getFavoriteLayers() throws BasemapError, IOException {
        return loadFavoriteLayers(mDataModel.getUserSubscriptionPlans().getFlags());
    }

    public ArrayList<Layer> downLoadActiveLayers() throws BasemapError, IOException {
        return loadActiveLayers(mDataModel.getUserSubscriptionPlans().getFlags());
    }

    /**
     * Re-reads the settings first, then resolves each active id from the cache or the API. It
     * iterates over a snapshot of the id set.
     */
    private ArrayList<Layer> loadActiveLayers(int subscriptionFlag) throws BasemapError, IOException {
        ArrayList<Layer> activeLayers = new ArrayList<>();
        init();

        for (String activeLayerId : new ArrayList<>(mActiveLayerIds)) {
            Layer layer = getLayerById(activeLayerId);
            if (layer == null) {
                // A failed lookup skips that id instead of ending the load; the id stays in the
                // stored set.
                try {
                    layer = mBaseMapApi.getLayer(activeLayerId);
                } catch (Exception e) {
                    // layer no longer exists
                    continue;
                } catch (BasemapError basemapError) {
                    continue;
                }
                if (layer != null) {
                    hmLayersById.put(layer.getId(), layer);
                    // Errors from this overlay request are not caught and propagate to the caller.
                    // The overlay is cached but not attached to the layer here.
                    if (layer.getOverlayLayerId() != null) {
                        Layer overlay = mBaseMapApi.getLayer(layer.getOverlayLayerId().toString());
                        if (overlay != null) {
                            hmLayersById.put(overlay.getId(), overlay);
                        }
                    }
                }
            }
            if (layer == null) {
                continue;
            }
            ensureVectorOverlay(layer);

            // Subscription is recomputed on every call, so here it can also turn false, unlike in
            // the tree walks.
            boolean allowed = layer.checkSubscriptions(subscriptionFlag);
            layer.setIsSubscribed(allowed);

            // Only enabled layers are marked active and returned; disabled ids stay in the stored
            // set.
            if (layer.isEnabled()) {
                layer.setActive(true);
                activeLayers.add(layer);
                // When the layer names a vendor the data model has not cached, vendors for the
                // layer's node are requested; the listener's callbacks are all empty.
                if (layer.getVendorId() != null && mDataModel.getVendorById(layer.getVendorId()) == null) {
                    mDataModel.cacheVendorsForNode(Integer.parseInt(layer.getLayerNodeId()), new LayersFragment.IVendorLoaderListener() {
                        @Override
                        public void onStartLoading() {

                        }

                        @Override
                        public void onVendorsLoaded() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        }
        return activeLayers;
    }

    /**
     * Like loadActiveLayers, but it does not re-read settings, fetch overlays, add vector overlays
     * or check the enabled flag. Every resolved favorite is returned with its favorite flag set.
     */
    private ArrayList<Layer> loadFavoriteLayers(int subscriptionFlag) throws BasemapError, IOException {
        ArrayList<Layer> favoriteLayers = new ArrayList<>();

        for (String activeLayerId : getFavoriteLayerIds()) {
            Layer layer = getLayerById(activeLayerId);
            if (layer == null) {
                try {
                    layer = mBaseMapApi.getLayer(activeLayerId);
                } catch (Exception e) {
                    // layer no longer exists
                    continue;
                } catch (BasemapError basemapError) {
                    continue;
                }
                if (layer != null) {
                    hmLayersById.put(layer.getId(), layer);
                }
            }

            if (layer == null) {
                continue;
            }
            layer.setIsSubscribed(layer.checkSubscriptions(subscriptionFlag));
            layer.setFavorite(true);
            favoriteLayers.add(layer);
        }
        return favoriteLayers;
    }


    /**
     * Membership is decided by the layer's own isBasemap flag, not by hmBasemapOptions.
     */
    public boolean isBasemapOptionType(Layer layer) {
        return layer.isBasemap();
    }

    /**
     * Get Layer nodes
     */
    public LayerNode getLayerNodes(int nodeId, int levelToFetch, UserSubscriptions userSubscriptions) {
        boolean useDatabaseFallback = true;
        boolean loadAll;
        // The check and set of isInProgress happen under one lock, so only one caller starts the
        // full load; the rest fall through to the wait loop below.
        synchronized (this) {
            loadAll = mDataModel.shouldLoadAllLayersToCache() && !isInProgress;
            if (loadAll) {
                isInProgress = true;
            }
        }
        if (loadAll) {
            // On failure this only records that a full load is still needed, so the next call
            // retries it.
            loadAllLayerNodesToCache(userSubscriptions);
            isInProgress = false;
        }

        // Callers that did not start the load sleep in one-second steps until it ends; the loading
        // caller finds the flag already cleared.
        while (isInProgress) {
            try {
                Log.d(TAG, "getLayerNodes in progress: ");
                Thread.sleep(1000 * 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A cached node is used only if it has both layers and child nodes. A node with layers but
        // no children is therefore requested again on every call.
        LayerNode fnode = hmLayerNodesById.get(nodeId);
        // True once a full load has been saved as done, because shouldLoadAllLayersToCache is then
        // false.
        boolean isLayerNodeMissingFromCache = !mDataModel.shouldLoadAllLayersToCache();
        if (fnode == null || fnode.getLayers() == null || fnode.getLayers().size() == 0
                || fnode.getLayerNodes() == null || fnode.getLayerNodes().size() == 0) {

            try {
                fnode = mBaseMapApi.getLayerNodes(nodeId, levelToFetch);
                if (fnode != null) {

                    hmLayerNodesById.put(fnode.getId(), fnode);
                    loadLayerNodes(fnode, userSubscriptions);

                    // Deep fetches are stored one node at a time only when no full load is pending
                    // or running.
                    if (levelToFetch > 2 && !mDataModel.shouldLoadAllLayersToCache() && !isInProgress) {
                        mDataModel.updateLayerNode(fnode);
                    }

                }
                // Reached only if the request did not throw. Together with the check below, the
                // stored-tree fallback runs whenever shouldLoadAllLayersToCache is false, whether
                // or not the request succeeded, and never runs when it is true.
                useDatabaseFallback = isLayerNodeMissingFromCache;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BasemapError basemapError) {
                basemapError.printStackTrace();
            }

            // after a failed request, or when the cache is already populated, use the stored nodes
            if (useDatabaseFallback && !mDataModel.shouldLoadAllLayersToCache()) {
                HashMap<Integer, LayerNode> storedLayerNodes = mDataModel.getLayerNodes();
                if (storedLayerNodes != null && !storedLayerNodes.isEmpty()) {
                    // Replaces the whole node cache with the stored map, dropping nodes fetched in
                    // this session that it lacks; hmLayersById is not cleared.
                    hmLayerNodesById = storedLayerNodes;
                    LayerNode storedNode = hmLayerNodesById.get(nodeId);
                    if (storedNode != null) {

                        hmLayerNodesById.put(storedNode.getId(), storedNode);
                        // Walks the stored subtree so its layers are cached and flagged, possibly
                        // with overlay requests.
                        loadLayerNodes(storedNode, userSubscriptions);
                        fnode = storedNode;

                    }
                }
            }

        }

        // May be null when the cache, the API and the stored tree all lack the node.
        return fnode;
    }

    /**
     * Loads all layer nodes into the cache and stores whether a full reload is still needed
     *
     * @param userSubscriptions
     */
    private void loadAllLayerNodesToCache(UserSubscriptions userSubscriptions) {
        try {
            // Root node 1, depth 99. Any failure, including a runtime exception from a walk, saves
            // the flag that a full load is still needed.
            loadAllLayerNodesToCache(1, 99, userSubscriptions);
            // The tree is saved only after every walk has succeeded.
            mDataModel.saveLayerNodes(hmLayerNodesById);
            mDataModel.saveShouldLoadAllLayersToCache(false);
        } catch (Exception ex) {
            mDataModel.saveShouldLoadAllLayersToCache(true);
        }
    }

    /**
     * Fetches the tree once and rebuilds the caches from it. It then walks each child again with
     * loadLayerNodeToCache, whose loadLayerNodes pass attaches overlays and vector overlays
     * through the API. IO and API errors are printed and turned into a plain Exception.
     */
    public void loadAllLayerNodesToCache(int nodeId, int levelToLoad, UserSubscriptions userSubscriptions) throws Exception {

        try {
            LayerNode EndUserParent = mBaseMapApi.getLayerNodes(nodeId, levelToLoad);

            if (EndUserParent != null) {
                loadAllLayerNodesToCache(EndUserParent, userSubscriptions);

                for (LayerNode node : EndUserParent.getLayerNodes()) {
                    loadLayerNodeToCache(node, userSubscriptions);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
            throw new Exception();
        }

    }

    /**
     * Clears both caches before the walk, so a reload replaces rather than merges;
     * hmBasemapOptions and the id sets are not cleared.
     */
    public void loadAllLayerNodesToCache(LayerNode fnode, UserSubscriptions userSubscriptions) throws Exception {
        hmLayerNodesById.clear();
        hmLayersById.clear();//making sure layers has no junk from pervious load

        hmLayerNodesById.put(fnode.getId(), fnode);
        loadAllLayerNodes(fnode, userSubscriptions);
    }

    /**
     * Each call walks the node's full subtree and then recurses into every child. A node k levels
     * below the start is therefore walked k+1 times, and its overlay lookups repeat, though later
     * ones hit the cache.
     */
    public void loadLayerNodeToCache(LayerNode node, UserSubscriptions userSubscriptions) throws Exception {
        if (node != null) {
            hmLayerNodesById.put(node.getId(), node);
            loadLayerNodes(node, userSubscriptions);

            if (node.getLayerNodes() == null) {
                return;
            }
            for (LayerNode subNde : node.getLayerNodes()) {
                loadLayerNodeToCache(subNde, userSubscriptions);
            }
        }
    }


    public void removeLayerFromFavorites(Layer layer) {
        layer.setFavorite(false);
        removeFromFavoriteLayers(layer.getId());
    }

    public void removeFromFavoriteLayers(String layerId) {
        mFavoriteLayerIDs.remove(layerId);
        UserSetting userSetting = UserSetting.from(mFavoriteLayerIDs);
        userSetting.setSettingId(UserSetting.FAVORITE_LAYER_ID);
        mDataModel.updateSetting(userSetting, false);
    }

    public void addToFavoriteLayers(Layer layer) {
        layer.setFavorite(true);
        addToFavoriteLayers(layer.getId());
    }

    /**
     * The set ignores a duplicate id, but the setting is still written.
     */
    public void addToFavoriteLayers(String layerId) {
        mFavoriteLayerIDs.add(layerId);
        UserSetting userSetting = UserSetting.from(mFavoriteLayerIDs);
        userSetting.setSettingId(UserSetting.FAVORITE_LAYER_ID);
        mDataModel.updateSetting(userSetting, false);
    }

    /**
     * The boolean is passed to updateSetting as is; the overloads without it always pass false.
     */
    public void addToActiveLayers(Layer layer, boolean updateListener) {
        layer.setActive(true);
        addToActiveLayers(layer.getId(), updateListener);
    }

    public void addToActiveLayers(Layer layer) {
        layer.setActive(true);
        addToActiveLayers(layer.getId());
    }

    public void addToActiveLayers(String layerId) {
        mActiveLayerIds.add(layerId);
        UserSetting userSetting = UserSetting.from(mActiveLayerIds);
        userSetting.setSettingId(UserSetting.SETTINGS_ACTIVE_LAYER_ID);
        mDataModel.updateSetting(userSetting, false);
    }

    public void addToActiveLayers(String layerId, boolean updateListener) {
        mActiveLayerIds.add(layerId);
        UserSetting userSetting = UserSetting.from(mActiveLayerIds);
        userSetting.setSettingId(UserSetting.SETTINGS_ACTIVE_LAYER_ID);
        mDataModel.updateSetting(userSetting, updateListener);
    }

    /**
     * Persists the current active set as it stands.
     */
    private void updateLayerSetting(boolean updateView) {
        UserSetting userSetting = UserSetting.from(mActiveLayerIds);
        userSetting.setSettingId(UserSetting.SETTINGS_ACTIVE_LAYER_ID);
        mDataModel.updateSetting(userSetting, updateView);
    }

    public void removeFromActiveLayers(Layer layer) {
        layer.setActive(false);
        removeFromActiveLayers(layer.getId());
    }

    public void removeFromActiveLayers(String layerId) {
        mActiveLayerIds.remove(layerId);
        UserSetting userSetting = UserSetting.from(mActiveLayerIds);
        userSetting.setSettingId(UserSetting.SETTINGS_ACTIVE_LAYER_ID);
        mDataModel.updateSetting(userSetting, false);
    }

    /**
     * Clears the layer cache and the favorite set in memory only. Nothing is persisted, and the
     * node and basemap option maps are kept.
     */
    public void clear() {
        hmLayersById.clear();
        mFavoriteLayerIDs.clear();
    }

    /**
     * When the node cache is empty, it adopts the data model's stored map, if there is one, before
     * the lookup, so nodes saved by an earlier full load are found without a request.
     */
    public LayerNode getLayerNode(int id) {
        if (hmLayerNodesById.isEmpty()) {
            HashMap<Integer, LayerNode> stored = mDataModel.getLayerNodes();
            if (stored != null) {
                hmLayerNodesById = stored;
            }
        }
        return hmLayerNodesById.get(id);
    }

    /**
     * Replaces the active set's contents with layerIds and persists it without updating the view.
     */
    public void updateActiveLayers(ArrayList<Layer> layers, final Set<String> layerIds) {
        mActiveLayerIds.clear();
        mActiveLayerIds.addAll(layerIds);

        updateLayerSetting(false);
    }

    /**
     * Answers at once from the cache when the layer is there and either already has overlays or
     * needs none. Otherwise it downloads asynchronously and the listener is called later on the
     * main thread. ensureVectorOverlay then runs on the cached layer and returns at once if there
     * was none.
     */
    public void getLayer(String baseMapOptionId, final IBaseMapTypeOptionLoader listener) {

        Layer basemapOptionLayer = getLayerById(baseMapOptionId);

        if (basemapOptionLayer != null && (basemapOptionLayer.getOverlayLayers() != null || basemapOptionLayer.getOverlayLayerId() == null)) {
            listener.OnBasemapOptionTypeLoaded(basemapOptionLayer);
        } else {
            downLoadLayer(baseMapOptionId, listener);
        }

        this.ensureVectorOverlay(basemapOptionLayer);
    }

    /**
     * Download layer and its overlay layer from the server
     * @param baseMapOptionId
     * @param listener
     */

    private void downLoadLayer(final String baseMapOptionId, final IBaseMapTypeOptionLoader listener) {
        lastReturnedParentLayer = null;
        // The request runs on the io scheduler, and the observer callbacks run on the Android main
        // thread.
        mBaseMapApi.getLayerNew(baseMapOptionId)
              .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Layer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Layer layer) {
                        if (layer == null) return;
                        lastReturnedParentLayer = layer;
                        final Layer parentLayer = layer;
                        // Cached before its overlay is requested, so later getLayerById calls see
                        // the parent right away.
                        hmLayersById.put(layer.getId(), layer);

                        //check if the overlay is available

                        if (lastReturnedParentLayer.getOverlayLayerId() == null) {
                            listener.OnBasemapOptionTypeLoaded(lastReturnedParentLayer);
                        } else {
                            mBaseMapApi.getLayerNew(String.valueOf(lastReturnedParentLayer.getOverlayLayerId()))
                                   .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Layer>() {

                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Layer layer) {
                                            if (layer == null) return;
                                            if (parentLayer != null) {
                                                parentLayer.addOverlayLayer(layer);
                                                hmLayersById.put(layer.getId(), layer);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            // By the RxJava contract onComplete does not follow
                                            // onError. So on overlay failure the listener is
                                            // called only when the overlay id is positive, using
                                            // the cached overlay or a placeholder layer, enabled
                                            // with cached zoom 15, that is made under that id.
                                            if (parentLayer != null) {
                                                if (e != null) {
                                                    LogUtil.e("Overlay layer with id " + parentLayer.getOverlayLayerId() + " is not loaded from server properly:" +
                                                            e.getMessage());
                                                }

                                                if (parentLayer.getOverlayLayerId() != null && parentLayer.getOverlayLayerId() > 0) {
                                                    //check if we have the layer in the cache.
                                                    Layer vectorOverlayLayer = hmLayersById.get(String.valueOf(parentLayer.getOverlayLayerId()));
                                                    if(vectorOverlayLayer == null) {
                                                        vectorOverlayLayer = new Layer();
                                                        vectorOverlayLayer.setId(String.valueOf(parentLayer.getOverlayLayerId()));
                                                        vectorOverlayLayer.setEnabled(true);
                                                        vectorOverlayLayer.setCachedZoomLevel(15);
                                                        hmLayersById.put(vectorOverlayLayer.getId(), vectorOverlayLayer);
                                                    }
                                                    parentLayer.addOverlayLayer(vectorOverlayLayer);
                                                    listener.OnBasemapOptionTypeLoaded(parentLayer);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onComplete() {
                                            // Fires after the overlay, if one arrived, was
                                            // attached; it also fires when the request completes
                                            // without an item.
                                            listener.OnBasemapOptionTypeLoaded(parentLayer);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed parent request only logs; the listener is not called.
                        if (e != null) {
                            LogUtil.e("layer with id " + baseMapOptionId + " is not loaded from server properly:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public String getCurrentBasemapTypeId() {
        return mCurrentBasemapTypeId;
    }

    /**
     * Re-reads the settings and picks an active id that is a known basemap option. If several
     * match, the last in set iteration order wins; if none match, the current id is left
     * unchanged. hmBasemapOptions must already be filled by a tree walk.
     */
    public void loadBaseMapOptions() {
        init();
        if (mActiveLayerIds != null) {
            for (String layerId : mActiveLayerIds) {
                if (hmBasemapOptions.containsKey(layerId)) {
                    mCurrentBasemapTypeId = layerId;
                }
            }
        }
    }

    public void setCurrentBasemapType(int id) {
        mCurrentBasemapTypeId = String.valueOf(id);
    }


    /**
     * Checks with the cached layer nodes whether a node lies below node 519.
     *
     * @param nodeId Integer, The node id. If null, this will return false.
     * @return boolean
     */
    public boolean layerNodeBelongsToEastmans(Integer nodeId) {
        if (nodeId == null) {
            return false;
        }

        // Climbs parent ids through the node cache. Node 1 ends with false, node 519 with true,
        // and a node missing from the cache also gives false. Example: node 600 whose parent is
        // 519 returns true after one step.
        if (nodeId == 1) { // No parents if the node is the root
            return false;
        } else if (nodeId == 519) {
            return true;
        } else {
            LayerNode node = hmLayerNodesById.get(nodeId);
            if (node != null) {
                return layerNodeBelongsToEastmans(node.getParentLayerNodeId());
            }

        }
        return false;
    }
    
    /**
     * Returns the first layer of the given node whose subscription plan flag is positive. It
     * returns null when the id is null, the node is unknown or no layer qualifies; getLayerNode
     * may first load the stored nodes.
     */
    Layer getEastmansLayerPaidAlternative(Integer eastmans) {
        if (eastmans == null) return null;
        LayerNode eastmansLayerNode = getLayerNode(eastmans);
        if (eastmansLayerNode != null) {
            for (Layer layer : eastmansLayerNode.getLayers()) {
                if (layer.getSubscriptionPlanIdFlag() > 0) {
                    return layer;
                }
            }
        }
        return null;
    }


    /**
     * Climbs parents until it finds a node whose parent id is 183 and returns that node's id. It
     * returns null when the id is null or the chain leaves the cache. Example: node 200 with
     * parent 190, whose parent is 183, returns 190.
     */
    Integer getStateNodeIdForServices(Integer nodeId) {
        if (nodeId == null) {
            return null;
        } else {
            LayerNode node = hmLayerNodesById.get(nodeId);
            if (node == null) {
                return null;
            }
            if (node.getParentLayerNodeId() == 183) {
                return node.getId();
            } else {
                LayerNode parent = hmLayerNodesById.get(node.getParentLayerNodeId());
                if (parent != null) {
                    return getStateNodeIdForServices(parent.getId());
                }
            }
        }
        return  null;
    }
}
