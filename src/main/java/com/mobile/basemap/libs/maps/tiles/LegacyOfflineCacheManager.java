package com.mobile.basemap.libs.maps.tiles;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.maps.model.VisibleRegion;
import com.mobile.basemap.db.MBTileHelper;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.interfaces.ICameraUpdateListener;
import com.mobile.basemap.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads an offline cache tile by tile (the path for layers that are not served by Mapbox):
 * every tile of the cached visible region, for each layer and each zoom of the download range,
 * runs on a thread pool as a {@link MapTile}. Raster tiles are written below the layer's cache
 * directory as z/y/x.jpg, where TileProviders reads them; vector tiles go into the layer's
 * .mbtiles database. Progress, completion, the storage limit and failures go to the
 * {@link Listener}. The same singleton forwards the map's camera moves to one
 * {@link ICameraUpdateListener}, the offline screen that last asked for the instance.
 */
public class LegacyOfflineCacheManager {
    private static final String TAG = "LegacyOfflineCacheMgr";
    /**
     * Below 100 MB of free cache storage the download stops.
     */
    private static final long MIN_STORAGE_BYTES = 104857600L;
    /**
     * Average tile size used for zooms missing from a layer's size table.
     */
    private static final int DEFAULT_TILE_BYTES = 24744;

    private static LegacyOfflineCacheManager instance;

    private ICameraUpdateListener cameraUpdateListener;
    private ThreadPoolExecutor executor;
    private Listener listener;
    private CachedBasemap currentCache;
    private Context applicationContext;
    private boolean isVectorCache;
    private boolean cancelled;
    private int totalTiles;
    private int downloadedTiles;
    private final HashMap<String, MBTileHelper> mbTileHelpers = new HashMap<>();
    private final ImageDownListener tileListener = this::onPhotoDownload;

    public static synchronized LegacyOfflineCacheManager getInstance() {
        if (instance == null) {
            instance = new LegacyOfflineCacheManager();
        }
        return instance;
    }

    public static LegacyOfflineCacheManager getInstance(ICameraUpdateListener cameraUpdateListener) {
        LegacyOfflineCacheManager manager = getInstance();
        manager.cameraUpdateListener = cameraUpdateListener;
        return manager;
    }

    public void onCameraMove(float zoom) {
        if (cameraUpdateListener != null) cameraUpdateListener.onCameraUpdate(zoom);
    }

    public void onCameraIdle(BasemapCameraPosition position, VisibleRegion visibleRegion) {
        if (cameraUpdateListener != null) cameraUpdateListener.onCameraIdle(position, visibleRegion);
    }

    /**
     * Inclusive tile rectangles summed over zoomMin..zoomMax.
     */
    public static int estimateTileCountOfArea(VisibleRegion region, int zoomMin, int zoomMax) {
        int count = 0;
        for (int zoom = zoomMin; zoom <= zoomMax; zoom++) {
            Point topRight = getTileNumber(region.nearRight.latitude, region.nearRight.longitude, zoom);
            Point bottomLeft = getTileNumber(region.farLeft.latitude, region.farLeft.longitude, zoom);
            count += (Math.abs(topRight.x - bottomLeft.x) + 1) * (Math.abs(topRight.y - bottomLeft.y) + 1);
        }
        return count;
    }

    /**
     * Returns (estimated bytes, tile count); tileMap maps a zoom to its average tile size in bytes.
     */
    public static Pair<Long, Long> estimateTileCacheSize(VisibleRegion region, int zoomMin, int zoomMax, HashMap<Integer, Integer> tileMap) {
        long bytes = 0;
        long tiles = 0;
        for (int zoom = zoomMin; zoom <= zoomMax; zoom++) {
            Point topRight = getTileNumber(region.nearRight.latitude, region.nearRight.longitude, zoom);
            Point bottomLeft = getTileNumber(region.farLeft.latitude, region.farLeft.longitude, zoom);
            long tilesInZoom = (long) (Math.abs(topRight.x - bottomLeft.x) + 1) * (Math.abs(topRight.y - bottomLeft.y) + 1);
            Integer size = tileMap == null ? null : tileMap.get(zoom);
            bytes += tilesInZoom * (size == null ? DEFAULT_TILE_BYTES : size);
            tiles += tilesInZoom;
        }
        return Pair.create(bytes, tiles);
    }

    /**
     * Web Mercator tile numbering with 2^zoom tiles per axis, clamped to 0..2^zoom-1.
     */
    private static Point getTileNumber(double lat, double lon, int zoom) {
        int n = 1 << zoom;
        int x = (int) Math.floor((lon + 180) / 360 * n);
        int y = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * n);
        x = Math.max(0, Math.min(n - 1, x));
        y = Math.max(0, Math.min(n - 1, y));
        return new Point(x, y);
    }

    /**
     * Starts the download on a background thread: first the listener's shape-file runnable, then
     * every tile. A second call while one runs cancels the first.
     */
    public void download(final CachedBasemap cachedBasemap, Context context, boolean isVectorCacheEnabled, final Listener listener) {
        cancel();
        this.cancelled = false;
        this.currentCache = cachedBasemap;
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.isVectorCache = isVectorCacheEnabled;
        this.listener = listener;
        cachedBasemap.setVectorCache(isVectorCacheEnabled);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Runnable shapeFiles = listener.getShapeFileRunnable(cachedBasemap);
                    if (shapeFiles != null) shapeFiles.run();
                    queueTiles();
                } catch (Exception e) {
                    LogUtil.e(TAG + ": cache download failed " + e.getMessage());
                    cancel();
                    listener.onCacheFailed();
                }
            }
        }, TAG).start();
    }

    private void queueTiles() {
        CachedBasemap cache = currentCache;
        List<MapTile> tiles = new ArrayList<>();
        VisibleRegion region = cache.getVisibleRegion();
        ArrayList<Layer> layers = cache.getLayers() == null ? new ArrayList<Layer>() : cache.getLayers();
        for (Layer layer : layers) {
            if (layer.isMapBox()) continue;
            for (int zoom = cache.getMinZoomForDownload(); zoom <= cache.getMaxZoomForDownload(); zoom++) {
                Point topRight = getTileNumber(region.nearRight.latitude, region.nearRight.longitude, zoom);
                Point bottomLeft = getTileNumber(region.farLeft.latitude, region.farLeft.longitude, zoom);
                for (int x = Math.min(bottomLeft.x, topRight.x); x <= Math.max(bottomLeft.x, topRight.x); x++) {
                    for (int y = Math.min(bottomLeft.y, topRight.y); y <= Math.max(bottomLeft.y, topRight.y); y++) {
                        MapTile tile = new MapTile(zoom, x, y, tileListener);
                        tile.setLayer(layer);
                        tile.setYDir(new File(layer.getCacheDirPath(applicationContext, cache.getRemoteId()), zoom + File.separator + y));
                        tiles.add(tile);
                    }
                }
            }
        }
        synchronized (this) {
            totalTiles = tiles.size();
            downloadedTiles = 0;
            if (cancelled) return;
            if (tiles.isEmpty()) {
                finish();
                return;
            }
            executor = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            listener.onTileDownloadProgress(totalTiles, 0);
            for (MapTile tile : tiles) {
                Layer layer = tile.getLayer();
                if (isVectorCache) {
                    tile.setUrl(layer.getUrlForVectorTile(tile));
                    executor.execute(tile.getVectorRunnable(layer.getExtent(), layer.getMaxZoomLevel()));
                } else {
                    tile.getYDir().mkdirs();
                    tile.setUrl(layer.getUrlForTile(tile));
                    executor.execute(tile.getRunnable(layer.getExtent(), layer.getMaxZoomLevel()));
                }
            }
        }
    }

    /**
     * Called on a pool thread when a tile's work ends; vector data, when there is any, is stored
     * in the layer's .mbtiles database.
     */
    public synchronized void onPhotoDownload(MapTile mapTile) {
        if (cancelled || mapTile.getLayer() == null) return;
        try {
            if (mapTile.getVectorData() != null) storeVectorTile(mapTile);
        } catch (Exception e) {
            LogUtil.e(TAG + ": storing vector tile failed " + e.getMessage());
            cancel();
            listener.onCacheFailed();
            return;
        }
        downloadedTiles++;
        listener.onTileDownloadProgress(totalTiles, downloadedTiles);
        if (downloadedTiles % 50 == 0 && FileUtil.INSTANCE.getAvailableMapsCacheStorage(applicationContext) < MIN_STORAGE_BYTES) {
            cancel();
            listener.onStorageLimitReached();
            return;
        }
        if (downloadedTiles >= totalTiles) {
            finish();
        }
    }

    private void storeVectorTile(MapTile mapTile) {
        Layer layer = mapTile.getLayer();
        MBTileHelper helper = mbTileHelpers.get(layer.getId());
        if (helper == null) {
            String path = FileUtil.INSTANCE.getMapsCacheDir(applicationContext).getPath() + "/" + layer.getId() + ".mbtiles";
            boolean exists = FileUtil.INSTANCE.localFileExists(path)
                    || FileUtil.INSTANCE.copyAssets("templates", "mbtile_template.mbtiles", layer.getId() + ".mbtiles", applicationContext);
            if (!exists) throw new IllegalStateException("MBTiles database is missing for layer " + layer.getId());
            helper = new MBTileHelper(applicationContext, path, layer.getId());
            mbTileHelpers.put(layer.getId(), helper);
        }
        String tileId = mapTile.getTileId();
        int zoom = mapTile.getZoomLevel();
        // A transaction belongs to the thread that began it, and tiles arrive on any pool thread.
        helper.beginTransaction();
        helper.insertImageRecord(mapTile.getVectorData(), tileId);
        // MBTiles rows count from the south (TMS), slippy-map rows from the north.
        helper.insertMapRecord(zoom, mapTile.getTileX(), (1 << zoom) - 1 - mapTile.getTileY(), tileId);
        helper.insertCacheRecord(tileId, String.valueOf(currentCache.getRemoteId()));
        helper.endTransaction(true);
    }

    private void finish() {
        closeHelpers(true);
        if (executor != null) executor.shutdown();
        executor = null;
        listener.onDownloadComplete();
    }

    private void closeHelpers(boolean success) {
        if (currentCache.getLayers() == null) return;
        for (Layer layer : currentCache.getLayers()) {
            MBTileHelper helper = mbTileHelpers.remove(layer.getId());
            if (helper != null) {
                helper.close(currentCache.getCenter(), currentCache.getVisibleRegion(), layer.getVectorLayerId());
            }
        }
    }

    /**
     * Stops the running download, if any; tiles already written stay on disk.
     */
    public synchronized void cancel() {
        cancelled = true;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (currentCache != null && !mbTileHelpers.isEmpty()) closeHelpers(false);
    }

    /**
     * Told by each {@link MapTile} when its download ends, whether or not anything was fetched.
     */
    public interface ImageDownListener {
        void onPhotoDownload(MapTile mapTile);
    }

    /**
     * Callbacks to the download's owner, the same as {@link OfflineCacheManager.Listener}.
     */
    public interface Listener {
        void onTileDownloadProgress(int tileEstimate, int tileDownloadCount);

        void onDownloadComplete();

        void onMapBoxRegionFailed();

        void onStorageLimitReached();

        void onCacheFailed();

        Runnable getShapeFileRunnable(CachedBasemap cachedBasemap);
    }

    /**
     * Edges in degrees: north and south are latitudes, east and west are longitudes.
     */
    public static class BoundingBox {
        public double north;
        public double east;
        public double south;
        public double west;
    }

    /**
     * Logs the state of a thread pool every delayMillis until the pool terminates.
     */
    public static class MyMonitorThread implements Runnable {
        private final ThreadPoolExecutor executor;
        private final int delayMillis;

        public MyMonitorThread(ThreadPoolExecutor executor, int delayMillis) {
            this.executor = executor;
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            while (!executor.isTerminated()) {
                Log.v(TAG, String.format("[monitor] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
                        executor.getPoolSize(), executor.getCorePoolSize(), executor.getActiveCount(),
                        executor.getCompletedTaskCount(), executor.getTaskCount(), executor.isShutdown(),
                        executor.isTerminated()));
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
