// Stand-in for the Mapbox Maps SDK's OfflineManager (the native Mapbox SDK can't load here): keeps
// the offline regions created in this process (in memory; nothing is downloaded, see OfflineRegion)
// and answers its callbacks on the main thread. The tile limit starts at 6000 as in the SDK.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class OfflineManager {
    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public interface FileSourceCallback {
        void onSuccess();

        void onError(String message);
    }

    private static OfflineManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;
    private long tileCountLimit = 6000;
    private boolean repeatDownloadOnError;

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void listOfflineRegions(ListOfflineRegionsCallback callback) {
        OfflineRegion[] list;
        synchronized (regions) {
            list = regions.toArray(new OfflineRegion[0]);
        }
        mainHandler.post(() -> callback.onList(list));
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata,
                                    CreateOfflineRegionCallback callback) {
        if (definition.getBounds() == null || definition.getMinZoom() > definition.getMaxZoom()) {
            mainHandler.post(() -> callback.onError("invalid offline region definition"));
            return;
        }
        OfflineRegion region;
        synchronized (regions) {
            region = new OfflineRegion(this, nextId++, definition, metadata);
            regions.add(region);
        }
        mainHandler.post(() -> callback.onCreate(region));
    }

    void forget(OfflineRegion region) {
        synchronized (regions) {
            regions.remove(region);
        }
    }

    public void setOfflineMapboxTileCountLimit(long limit) {
        tileCountLimit = limit;
    }

    long getTileCountLimit() {
        return tileCountLimit;
    }

    public void setRepeatDownloadOnError(boolean repeat) {
        repeatDownloadOnError = repeat;
    }

    public boolean isRepeatDownloadOnError() {
        return repeatDownloadOnError;
    }

    /** Nothing is stored, so there is nothing to compact; reports success. */
    public void packDatabase(FileSourceCallback callback) {
        if (callback != null) {
            mainHandler.post(callback::onSuccess);
        }
    }
}
