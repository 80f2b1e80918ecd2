// Stand-in for the Mapbox Maps SDK's OfflineRegion (the native Mapbox SDK can't load here): records
// its definition and metadata. While active, it "downloads" the tiles its definition covers (there
// is no Mapbox server here, so nothing is fetched or stored): on the main thread it reports progress
// to its observer in steps of a tenth until complete; while Mapbox is set disconnected it reports a
// REASON_CONNECTION error and retries a second later if the manager repeats downloads on error,
// else stops. A region needing more tiles than the manager's limit reports the limit instead.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.Mapbox;

public final class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OfflineManager manager;
    private final long id;
    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private final long requiredTiles;
    private long completedTiles;
    private int state = STATE_INACTIVE;
    private OfflineRegionObserver observer;
    private boolean deleted;
    private Runnable pendingStep;

    OfflineRegion(OfflineManager manager, long id, OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
        this.requiredTiles = definition.tileCount();
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    public void setDownloadState(int state) {
        if (deleted || this.state == state) {
            return;
        }
        this.state = state;
        if (state == STATE_ACTIVE) {
            if (requiredTiles > manager.getTileCountLimit()) {
                long limit = manager.getTileCountLimit();
                mainHandler.post(() -> {
                    if (observer != null) {
                        observer.mapboxTileCountLimitExceeded(limit);
                    }
                });
                return;
            }
            schedule(0);
        } else if (pendingStep != null) {
            mainHandler.removeCallbacks(pendingStep);
            pendingStep = null;
        }
    }

    private void schedule(long delayMs) {
        pendingStep = this::step;
        mainHandler.postDelayed(pendingStep, delayMs);
    }

    private void step() {
        pendingStep = null;
        if (deleted || state != STATE_ACTIVE) {
            return;
        }
        if (!Mapbox.isConnected()) {
            if (observer != null) {
                observer.onError(new OfflineRegionError("REASON_CONNECTION", "no network connection"));
            }
            if (manager.isRepeatDownloadOnError()) {
                schedule(1000);
            } else {
                state = STATE_INACTIVE;
            }
            return;
        }
        completedTiles = Math.min(requiredTiles, completedTiles + Math.max(1, (requiredTiles + 9) / 10));
        if (observer != null) {
            observer.onStatusChanged(new OfflineRegionStatus(state, completedTiles, requiredTiles, true));
        }
        if (completedTiles < requiredTiles) {
            schedule(0);
        }
    }

    public void delete(OfflineRegionDeleteCallback callback) {
        if (deleted) {
            mainHandler.post(() -> callback.onError("This region has been deleted"));
            return;
        }
        deleted = true;
        state = STATE_INACTIVE;
        if (pendingStep != null) {
            mainHandler.removeCallbacks(pendingStep);
            pendingStep = null;
        }
        manager.forget(this);
        mainHandler.post(callback::onDelete);
    }
}
