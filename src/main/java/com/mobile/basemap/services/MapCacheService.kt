/*
 * Runs offline map caching as a started foreground service, driven by intent actions that the
 * companion's static helpers build. A download action hands a CachedBasemap either to
 * OfflineCacheManager.downloadMapBox or to LegacyOfflineCacheManager, and the anonymous listener
 * passed to each turns the manager's callbacks into progress, completion and failure broadcasts.
 * The MapBox path sends through LocalBroadcastManager, while the legacy path uses context-wide
 * sendBroadcast and also updates the ongoing notification. The shared fields isCanceled and
 * lastProgressValue gate progress reporting across callbacks, and completion records the cache in
 * BasemapDataModel before the service stops itself.
 */
package com.mobile.basemap.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.LegacyOfflineCacheManager
import com.mobile.basemap.libs.maps.tiles.OfflineCacheManager
import com.mobile.basemap.utils.LogUtil
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class MapCacheService : Service() {

    /**
     * Filled by netComponent.inject in onCreate, so it is only usable once onCreate has run.
     */
    @Inject
    internal lateinit var mBaseMapAPI: BasemapAPI

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Replaced on every download request; the legacy progress callback mutates this same builder,
     * so each notify shows the latest title and bar.
     */
    private var mBuilder: NotificationCompat.Builder? = null

    /**
     * Assigned in onCreate and used for channel creation, progress updates and cancelAll on every
     * stop path.
     */
    internal var mNotificationManager: NotificationManager? = null
    /**
     * Set true by the stop action and by both completion callbacks, so late progress callbacks
     * return early; each download handler clears it for its new run.
     */
    internal var isCanceled = false
    /**
     * Last reported percentage, used to throttle progress: with 100000 tiles each tile adds 0.001,
     * so a report goes out only about every ten tiles. Only handleCacheDownload resets it to 0.0.
     */
    internal var lastProgressValue = 0.0

    /**
     * Class used for the client Binder.
     */
    inner class LocalBinder : Binder() {
        /**
         * Hands bound clients the outer service instance itself, so they call its methods directly
         * instead of going through intents.
         */
        val service: MapCacheService
            get() =// Return this instance of MapCacheService so clients can call public methods
                this@MapCacheService
    }

    /**
     * Injection must come first, because the download handlers reached from onStartCommand use
     * mDataModel and mBaseMapAPI.
     */
    override fun onCreate() {
        super.onCreate()
        (applicationContext as BaseMap).netComponent.inject(this)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; the builders below pass
        // OFFLINE_CACHE_CHANNEL, which must already be registered there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(OFFLINE_CACHE_CHANNEL,"BaseMap Offline Caching",NotificationManager.IMPORTANCE_LOW)
            // Removes any sound from the channel so frequent progress updates stay silent.
            channel.setSound(null,null)
            mNotificationManager?.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any progress notification still showing when the service is torn down.
        mNotificationManager?.cancelAll()
    }


    /**
     * Returns the LocalBinder; the mBinder property is initialized when the service is
     * constructed, so it is ready before any bind.
     */
    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    // This is the object that receives interactions from clients.
    private val mBinder = LocalBinder()

    /**
     * A null intent or an unrecognized action falls through and does nothing; every branch reads
     * only this intent's action and extras.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        intent?.let { _intent ->
            when(_intent.action) {
                ACTION_MAPBOX_DOWNLOAD -> {
                    // The type check turns a missing extra or a Parcelable of another class into
                    // null, in which case no download starts.
                    val cachedBasemap = if (_intent.getParcelableExtra<Parcelable>(EXTRA_TILE_INFO) is CachedBasemap)
                        _intent.getParcelableExtra<CachedBasemap>(EXTRA_TILE_INFO) else null
                    cachedBasemap?.let {  handleMapBoxCacheDownload(it.apply {
                        // Mutates the unparceled basemap so the zoom limit comes from the caller;
                        // without the extra it defaults to the basemap's own maxZoom.
                        maxZoomForDownload = _intent.getIntExtra(EXTRA_MAX_RASTER_ZOOM, maxZoom)
                    }) }
                }

                ACTION_TILE_DOWNLOAD -> {
                    val cachedBasemap = if (_intent.getParcelableExtra<Parcelable>(EXTRA_TILE_INFO) is CachedBasemap)
                        _intent.getParcelableExtra<CachedBasemap>(EXTRA_TILE_INFO) else null
                    // Legacy tile download path; it takes no zoom extra and uses the basemap as
                    // sent.
                    cachedBasemap?.let {  handleCacheDownload(cachedBasemap) }
                }

                ACTION_STOP_TILE_DOWNLOAD -> {
                    // The flag is set before cancelling so progress callbacks that arrive during
                    // teardown are dropped.
                    isCanceled = true
                    OfflineCacheManager.cancelDownload(applicationContext)
                    LegacyOfflineCacheManager.getInstance().cancel()
                    mNotificationManager?.cancelAll()
                    stopForeground(true)
                    stopSelf()
                    LogUtil.d("MapCacheService: stopping service")
                }

                ACTION_PAUSE_MAPBOX_DOWNLOAD -> {
                    // Unlike stop, pause leaves isCanceled untouched, so a later resume still
                    // promotes the service to the foreground.
                    OfflineCacheManager.pauseDownload(applicationContext)
                    mNotificationManager?.cancelAll()
                    stopForeground(true)
                    stopSelf()
                    LogUtil.d("MapCacheService: stopping service. Download paused")
                }

                ACTION_RESUME_MAPBOX_DOWNLOAD -> {
                    // Resume reuses the MapBox handler but sends no zoom extra, so
                    // maxZoomForDownload is whatever the parcelled basemap already carries.
                    val cachedBasemap = if (_intent.getParcelableExtra<Parcelable>(EXTRA_TILE_INFO) is CachedBasemap)
                        _intent.getParcelableExtra<CachedBasemap>(EXTRA_TILE_INFO) else null
                    cachedBasemap?.let {  handleMapBoxCacheDownload(cachedBasemap) }
                }
            }

        }

        // Returns whatever restart mode the base Service gives; the handling above does not choose
        // one.
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Shows a notification without title or progress, then lets OfflineCacheManager drive the
     * download through the listener; progress reaches the UI only as local broadcasts.
     */
    private fun handleMapBoxCacheDownload(cachedBasemap: CachedBasemap) {
        // A new run is not taken as cancelled, even after an earlier download or stop.
        isCanceled = false
        //Create an Indeterminate Notification Builder
        mBuilder = NotificationCompat.Builder(this,OFFLINE_CACHE_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(applicationContext,R.color.basemapGreen))
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)

        mBuilder?.build()
        if(mBuilder != null && !isCanceled)
            startForeground(OFFLINE_CACHE_NOTIFICATION_ID,mBuilder!!.build())

        OfflineCacheManager.downloadMapBox(cachedBasemap,applicationContext,object: OfflineCacheManager.Listener{
            // The MapBox path has no shape-file work, so it hands the manager no runnable.
            override fun getShapeFileRunnable(cachedBasemap: CachedBasemap): Runnable? {
                return null
            }

            override fun onTileDownloadProgress(tileEstimate: Int, tileDownloadCount: Int) {
                if(isCanceled) return
                // For example 250 of 1000 tiles gives 25.0; the division is on doubles, so a
                // tileEstimate of 0 yields NaN or Infinity rather than an exception.
                val currentProgressValue = (tileDownloadCount.toDouble()/tileEstimate)*100

                // Skips reports that gain less than 0.01 percentage points; the first report
                // always passes because lastProgressValue is still 0.
                if(lastProgressValue > 0 && currentProgressValue - lastProgressValue < 0.01) return

                lastProgressValue = currentProgressValue

                // Pass progress to local listeners
                val intent = Intent(ACTION_BROADCAST_TILE_PROGRESS)
                // Carries the raw counts as [estimate, downloaded] rather than a percentage, so
                // receivers compute their own ratio.
                intent.putExtra(EXTRA_PROGRESS,intArrayOf(tileEstimate,tileDownloadCount))
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

            }

            // Clears the downloading flag, broadcasts locally, persists completion through the
            // data model, then sets isCanceled so late progress is ignored before stopping.
            override fun onDownloadComplete() {
                LogUtil.d("MapCacheService: caching process complete")
                val intent = Intent(ACTION_BROADCAST_TILE_COMPLETE)
                intent.putExtra(EXTRA_CACHED_BASEMAP, cachedBasemap)
                cachedBasemap.isDownloadingMapbox = false
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                mDataModel.setCacheComplete(cachedBasemap)
                isCanceled = true
                mNotificationManager?.cancelAll()
                stopService()
            }

            // Region failures carry the basemap but no message, while onCacheFailed carries a
            // message but no basemap, so receivers must handle both extras being absent.
            override fun onMapBoxRegionFailed() {
                val intent = Intent(ACTION_BROADCAST_TILE_FAILED)
                intent.putExtra(EXTRA_CACHED_BASEMAP, cachedBasemap)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }

            override fun onStorageLimitReached() {
                val intent = Intent(ACTION_BROADCAST_TILE_FAILED)
                intent.putExtra(EXTRA_ERROR_MESSAGE, "Not enough disk space to complete caching")
                intent.putExtra(EXTRA_CACHED_BASEMAP, cachedBasemap)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }

            override fun onCacheFailed() {
                val intent = Intent(ACTION_BROADCAST_TILE_FAILED)
                intent.putExtra(EXTRA_ERROR_MESSAGE, "Error occurred while caching map!")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }
        })

    }

    /**
     * Reads the vector setting and the two format strings once, then starts the legacy manager
     * with a listener that updates both the notification and system broadcasts.
     */
    private fun handleCacheDownload(cachedBasemap: CachedBasemap) {

        val isVectorCacheEnabled = mDataModel.isVectorCacheEnabled()
        val tileDownloadedString = getString(R.string.tiles_downloaded)
        val tileDownloadStringComplete = getString(R.string.tiles_downloaded_complete)
        // Reset so the first progress report of this run passes the throttle, and the run is not
        // taken as cancelled, even after an earlier download or stop.
        lastProgressValue = 0.0
        isCanceled = false

        //Create an Indeterminate Notification Builder
        mBuilder = NotificationCompat.Builder(this,OFFLINE_CACHE_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(ContextCompat.getColor(applicationContext,R.color.basemapGreen))
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)

        mBuilder?.build()
        if(mBuilder != null)
            // Promotion happens before the cancel check, so a service started with
            // startForegroundService still calls startForeground even on the early return below.
            startForeground(OFFLINE_CACHE_NOTIFICATION_ID,mBuilder!!.build())

        if(isCanceled) {
            mNotificationManager?.cancelAll()
            return
        }
        // Current epoch milliseconds become the remoteId, and the shape-file runnable passes the
        // same value to the API for each layer.
        cachedBasemap.remoteId = (Date()).time

        LegacyOfflineCacheManager.getInstance().download(cachedBasemap,applicationContext,isVectorCacheEnabled,
                object : LegacyOfflineCacheManager.Listener {

                    override fun getShapeFileRunnable(cachedBasemap: CachedBasemap): Runnable {
                        // Downloads the layer shape files one after another on whichever thread
                        // the manager runs this runnable.
                        return Runnable {
                            for(layer in cachedBasemap.layers) {
                                // Layers of type 5 get no shape file download
                                if(layer.type != 5) {
                                    LogUtil.d("MapCacheService: downloading shape file: "+ layer.serverLayerName)
                                    mBaseMapAPI.downloadAndSaveLayerShapeFile(layer, cachedBasemap.visibleRegion, cachedBasemap.remoteId)
                                    LogUtil.d("MapCacheService: Completed download of shape file: "+ layer.serverLayerName)
                                }
                            }
                        }

                    }

                    override fun onTileDownloadProgress(totalTiles: Int, currentDownloadTileCount: Int) {
                        if(isCanceled) return
                        // For example 30 of 120 tiles gives 25.0; the bar shows the truncated int,
                        // and Locale.US keeps a dot as the decimal separator in the title.
                        val progress = (currentDownloadTileCount.toDouble()/totalTiles) * 100
                        if(lastProgressValue > 0 && progress - lastProgressValue < 0.01) return
                        lastProgressValue = progress

                        mBuilder?.setContentTitle(String.format(Locale.US, tileDownloadedString, progress))
                        mBuilder?.setProgress(100, progress.toInt(),false)
                        LogUtil.d("downloading offline map progress:" + progress + " (downloadCount/tileProgress):" + currentDownloadTileCount + "/" + totalTiles)

                        // Truncation means 97.9 still counts as 97; from 98 the title switches to
                        // the completion text with the basemap name and the bar is shown full.
                        if (progress.toInt() > 97) {
                            mBuilder?.setContentTitle(String.format(Locale.US, tileDownloadStringComplete, cachedBasemap.name))?.build()
                            mBuilder?.setProgress(100, 100, false)
                        }

                        // An IllegalArgumentException from notify or the broadcast is logged, so
                        // it does not propagate back into the manager's callback.
                        try {
                            if(mBuilder != null)
                                mNotificationManager?.notify(OFFLINE_CACHE_NOTIFICATION_ID, mBuilder!!.build())
                            broadCast(totalTiles, currentDownloadTileCount)
                        }catch (e: IllegalArgumentException) {
                            LogUtil.e(e.message)
                        }

                    }

                    override fun onDownloadComplete() {
                        LogUtil.d("MapCacheService: caching process complete")
                        if(mBuilder != null)
                            mNotificationManager?.notify(1,mBuilder!!.build())

                        // Marks the cache as not synchronizable before it is added to the data
                        // model and flagged complete.
                        cachedBasemap.isSynchronizable = false
                        mDataModel.addCachedMap(cachedBasemap)

                        val intent = Intent(ACTION_BROADCAST_TILE_COMPLETE)
                        // A zeroed progress pair goes with completion, so receivers that read
                        // EXTRA_PROGRESS get a defined value.
                        intent.putExtra(EXTRA_PROGRESS, intArrayOf(0,0))
                        intent.putExtra(EXTRA_CACHED_BASEMAP,cachedBasemap)
                        applicationContext.sendBroadcast(intent)
                        mDataModel.setCacheComplete(cachedBasemap)
                        isCanceled = true
                        stopService()
                    }

                    // Legacy results go out through sendBroadcast on the application context, not
                    // LocalBroadcastManager, so their receivers must be registered on a Context.
                    override fun onMapBoxRegionFailed() {
                        val intent = Intent(ACTION_BROADCAST_TILE_FAILED)
                        applicationContext.sendBroadcast(intent)
                    }

                    override fun onStorageLimitReached() {
                        val intent = Intent(ACTION_BROADCAST_TILE_FAILED)
                        intent.putExtra(EXTRA_ERROR_MESSAGE, "Not enough disk space to complete caching")
                        applicationContext.sendBroadcast(intent)
                    }

                    override fun onCacheFailed() {
                        val intent = Intent(ACTION_BROADCAST_TILE_FAILED)
                        intent.putExtra(EXTRA_ERROR_MESSAGE, "Error occurred while caching map!")
                        applicationContext.sendBroadcast(intent)
                    }
                })
    }


    /**
     * Shared teardown for both completion callbacks: clears notifications, drops foreground state,
     * then stops the service.
     */
    internal fun stopService() {
        mNotificationManager?.cancelAll()
        stopForeground(true)
        stopSelf()
    }

    /**
     * System-wide progress broadcast for the legacy path, with the same [total, downloaded] layout
     * as the MapBox path.
     */
    private fun broadCast(tileEstimate: Int, downLoadCount:Int) {
        val intent = Intent(ACTION_BROADCAST_TILE_PROGRESS)
        intent.putExtra(EXTRA_PROGRESS, intArrayOf(tileEstimate,downLoadCount))
        applicationContext.sendBroadcast(intent)
    }

    /**
     * Action and extra keys shared by the start helpers, onStartCommand and the receivers of the
     * result broadcasts.
     */
    companion object {

        // Action Broadcast values for vector tile cache complete
        const val ACTION_BROADCAST_TILE_COMPLETE = "com.mobile.basemap.libs.services.action.TILE_COMPLETE"

        // Action Broadcast values for vector tile cache progress
        const val ACTION_BROADCAST_TILE_PROGRESS = "com.mobile.basemap.libs.services.action.TILE_PROGRESS"

        // Action Broadcast values for vector tile cache failures
        const val ACTION_BROADCAST_TILE_FAILED = "com.mobile.basemap.libs.services.action.TILE_FAILED"

        //Broadcast extra values
        const val EXTRA_PROGRESS = "com.mobile.basemap.libs.services.extra.TILE_PROGRESS"
        /**
         * Only failure broadcasts set this; receivers of a failed action may also find it absent.
         */
        const val EXTRA_ERROR_MESSAGE = "com.mobile.basemap.libs.services.extra.ERROR_MESSAGE"
        /**
         * The key is used for both completion and failure broadcasts and must match character for
         * character on the receiving side.
         */
        const val EXTRA_CACHED_BASEMAP = "com.mobile.basemap.libs.services.extra.CACED_BASEMAP"

        // Used to download legacy tiles
        private const val ACTION_TILE_DOWNLOAD = "com.mobile.basemap.libs.services.action.TILE_DOWNLOAD"

        // Use to download tiles from MapBox
        private const val ACTION_MAPBOX_DOWNLOAD = "com.mobile.basemap.libs.services.action.MAPBOX_DOWNLOAD"

        // Use to resume paused MapBox downloads
        private const val ACTION_RESUME_MAPBOX_DOWNLOAD = "com.mobile.basemap.libs.services.action.ACTION_RESUME_MAPBOX_DOWNLOAD"

        // Use to pause MapBox download
        private const val ACTION_PAUSE_MAPBOX_DOWNLOAD = "com.mobile.basemap.libs.services.action.PAUSE_MAPBOX_DOWNLOAD"

        private const val ACTION_STOP_TILE_DOWNLOAD = "com.mobile.basemap.libs.services.action.STOP_TILE_DOWNLOAD"

        private const val EXTRA_TILE_INFO = "com.mobile.basemap.libs.services.extra.TILE_INFO"
        private const val EXTRA_MAX_RASTER_ZOOM = "com.mobile.basemap.libs.services.extra.EXTRA_MAX_RASTER_ZOOM"


        /**
         * The same id registers the channel in onCreate and is passed to every builder.
         */
        private const val OFFLINE_CACHE_CHANNEL = "MapCacheService"
        /**
         * startForeground and the legacy progress notify share this id, so each update replaces
         * the foreground notification.
         */
        private const val OFFLINE_CACHE_NOTIFICATION_ID = 1234

        /**
         * On API 26 and above it uses startForegroundService, which obliges the service to call
         * startForeground, as the MapBox handler does. An IllegalStateException, which the
         * platform throws when a background app may not start a service, is only logged and the
         * request is dropped.
         */
        fun startActionMapBoxDownload(context: Context, cachedMapInfo: CachedBasemap, maxRasterCacheZoom: Int) {
            try {
                LogUtil.d("MapCacheService: start action MapBox download")
                val intent = Intent(context, MapCacheService::class.java)
                intent.action = ACTION_MAPBOX_DOWNLOAD
                intent.putExtra(EXTRA_TILE_INFO, cachedMapInfo)
                intent.putExtra(EXTRA_MAX_RASTER_ZOOM, maxRasterCacheZoom)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(context,intent) else context.startService(intent)
            } catch (e: IllegalStateException) { LogUtil.d("MapCacheService: App is backgrounded!") }
        }
        /**
         * Starts this service to download the tiles of the given basemap.
         */
        fun startActionTileDownload(context: Context, cachedMapInfo: CachedBasemap) {
            // Same start path as the MapBox helper, but without a zoom extra.
            try {
                LogUtil.d("MapCacheService: start action tile download")
                val intent = Intent(context, MapCacheService::class.java)
                intent.action = ACTION_TILE_DOWNLOAD
                intent.putExtra(EXTRA_TILE_INFO, cachedMapInfo)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(context,intent) else context.startService(intent)
            } catch (e: IllegalStateException) { LogUtil.d("MapCacheService: App is backgrounded!") }
        }

        /**
         * Sends the stop action through plain startService; if the service is not running it is
         * created only to cancel and stop itself.
         */
        fun stopActionTileDownload(context: Context) {
            val intent = Intent(context,MapCacheService::class.java)
            intent.action = ACTION_STOP_TILE_DOWNLOAD
            context.startService(intent)
        }

        /**
         * Pauses through OfflineCacheManager and stops the service, leaving the download state for
         * resumeMapBoxDownload.
         */
        fun pauseMapBoxDownload(context: Context) {
            val intent = Intent(context, MapCacheService::class.java)
            intent.action = ACTION_PAUSE_MAPBOX_DOWNLOAD
            context.startService(intent)
        }

        /**
         * Restarts a paused MapBox download with the given basemap; the handler ignores the
         * request if the extra is not a CachedBasemap.
         */
        fun resumeMapBoxDownload(cache: CachedBasemap, context: Context) {
            try {
                LogUtil.d("MapCacheService: resume MapBox download")
                val intent = Intent(context, MapCacheService::class.java)
                intent.action = ACTION_RESUME_MAPBOX_DOWNLOAD
                intent.putExtra(EXTRA_TILE_INFO, cache)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(context,intent) else context.startService(intent)
            } catch (e: IllegalStateException) { LogUtil.d("MapCacheService: App is backgrounded!") }
        }

    }

}
