/*
 * Runs tile work on ten pool threads and puts finished tiles on the GoogleMap from the main
 * thread. Work goes in through queueTileForDownload. onDownloadComplete posts the
 * SingleTileProvider to a main-looper Handler, which adds its bitmap as a GroundOverlay in place
 * of the previous one. Each new manager also starts a LegacyOfflineCacheManager monitor thread on
 * its pool.
 */
package com.mobile.basemap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager;
import com.mobile.basemap.map.SingleTileProvider;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MapTileManager {

    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final int KEEP_ALIVE_TIME = 1;
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private final GoogleMap mMap;
    private final Handler mHandler;
    private final ThreadPoolExecutor mTileThreadPool;
    private BlockingQueue<Runnable> mDecodeWorkQueue;

    public MapTileManager(GoogleMap map) {

        mMap = map;
        // The Handler runs on the main looper because GoogleMap objects must be touched on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Gets the tile provider from the incoming Message object.
                SingleTileProvider tileProvider = (SingleTileProvider) inputMessage.obj;
                if (tileProvider.getBitmap() == null) {
                    return;
                }
                if (!tileProvider.isRemoved()) {
                    GroundOverlay gOverlay = addGroundOverlay(tileProvider);
                    // The old overlay is removed only once a new one exists, so a failed add keeps
                    // the previous tile visible.
                    if (gOverlay != null) {
                        tileProvider.removeGroundOverlay();
                        tileProvider.setGroundOverlay(gOverlay);
                    }
                }
            }
        };
        mDecodeWorkQueue = new LinkedBlockingQueue<>();
        // Core and maximum are both 10 with an unbounded queue, so extra tasks wait instead of
        // spawning threads, and the one-second keep-alive never trims a core thread.
        mTileThreadPool = new ThreadPoolExecutor(10, 10, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);

        Thread t = new Thread(new LegacyOfflineCacheManager.MyMonitorThread(mTileThreadPool, 2000));
        t.start();

    }

    private GroundOverlay addGroundOverlay(SingleTileProvider tileProvider) {
        if (tileProvider.getBitmap() == null) {
            return null;
        }
        // Stacks the overlay by the layer's draw order and stretches the bitmap over the
        // provider's visible-region bounds.
        GroundOverlayOptions gOverlayOptions = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(tileProvider.getBitmap())).zIndex(tileProvider.getLayer().getDrawOrder()).positionFromBounds(tileProvider.getVisibleRegion().latLngBounds);
        Log.d("SingleTileProvider", "adding single tile ground overlay");
        if (mMap != null) {
            try {
                // Any exception from the map is printed and turned into a null result.
                return mMap.addGroundOverlay(gOverlayOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds a Runnable to the tile thread pool for execution
     **/
    public void queueTileForDownload(Runnable addTile) {
        mTileThreadPool.execute(addTile);
    }

    public void onDownloadComplete(SingleTileProvider tileProvider) {
        // May be called from a worker thread; the provider travels as the message obj, with what
        // set to 0.
        mHandler.obtainMessage(0, tileProvider).sendToTarget();
    }
}
