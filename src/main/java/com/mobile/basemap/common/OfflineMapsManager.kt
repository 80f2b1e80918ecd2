/*
 * Tracks offline basemap caches that are queued or downloading, keyed by local id, and keeps each
 * one's download flags, progress and status in step with the data model, the download services and
 * the on-screen progress. Callers queue a cache with addCacheToQueue, and enqueueCache or
 * showCompleteDialog later start the next eligible one. The download services report back through
 * the progress, start, error, cancel and completion methods. All of these share one HashMap, which
 * is also the lock for almost every method. A 30-second timer, started by onResume and stopped by
 * onStop or by an empty map, polls the server for the cache that is downloading.
 */
package com.mobile.basemap.common

import android.app.Application
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.dialogs.BaseMapGenericDialog
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.services.MapCacheService
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.utils.VectorStyleHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ConcurrentModificationException
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class OfflineMapsManager(private val mApplication: Application)  {

    /**
     * Caches this manager still owns, keyed by localId. An entry is removed on completion, cancel,
     * delete or server delete, so this map holds only unfinished work. The map also serves as the
     * monitor for every synchronized block here.
     */
    private val mHmOfflineCaches : HashMap<Long,CachedBasemap> = HashMap()
    /**
     * Local ids waiting to be started, in FIFO order. An id leaves the queue when enqueueCache
     * polls it, whether or not that cache is then started.
     */
    private val mCacheQueue : Queue<Long> = LinkedList()

    /**
     * A live view of the map's values rather than a snapshot, so later additions and removals show
     * through it.
     */
    val caches : MutableCollection<CachedBasemap>
        get() = mHmOfflineCaches.values

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    @Inject
    internal lateinit var baseMapAPI: BasemapAPI

    private val disposables = CompositeDisposable()

    /**
     * Emits every 30 seconds, forever, and delivers each tick on the main thread. It does nothing
     * until onResume subscribes to it.
     */
    private val observableCachePeriodic = Observable.timer(30, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .repeat()
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Injection happens only when the application is a BaseMap. Otherwise mDataModel and
     * baseMapAPI stay unset, and reading them throws UninitializedPropertyAccessException.
     */
    init{
        (mApplication as? BaseMap)?.netComponent?.inject(this)
    }

    /**
     * Returns false, with no changes, when this localId is already queued. If the map already
     * holds an entry for the id, that entry is kept, but the passed object is still flagged as
     * queued and persisted.
     */
    fun addCacheToQueue(cachedBasemap: CachedBasemap) : Boolean{

        if(mCacheQueue.contains(cachedBasemap.localId) ){
            return false
        }

        mCacheQueue.add(cachedBasemap.localId)

        addNewOfflineCache(cachedBasemap.localId, cachedBasemap)
        cachedBasemap.updatedFrom = "addCacheToQueue"
        cachedBasemap.isQueued = true
        mDataModel.updateCachedMap(cachedBasemap)

        return true
    }

    /**
     * Adding the first cache also starts the refresh timer. The nested synchronized in onResume is
     * allowed because JVM monitors are reentrant.
     */
    fun addNewOfflineCache(localId : Long, cache : CachedBasemap){
        synchronized(mHmOfflineCaches) {
            if (mHmOfflineCaches.containsKey(localId))
                return


            mHmOfflineCaches[localId] = cache

            if (disposables.size() == 0) {
                onResume()
            }
        }
    }

    /**
     * Replaces the stored entry with the server copy. First it copies across the download flags
     * and progress that only this device tracks, so a server refresh cannot reset them. Without
     * writeBack it does nothing when no entry exists, and it does not persist the result. A sync
     * saving its copy passes writeBack: the flags then come from the saved row once the entry is
     * gone (a download completed), and the write runs under this lock, which the download-state
     * writes hold too, so a download that completes during a sync is not written over.
     */
    @JvmOverloads
    fun updateCacheWithServerValues(localId: Long, updatedCache: CachedBasemap, writeBack: (() -> Int)? = null): Int {
        synchronized(mHmOfflineCaches) {
            val tracked = mHmOfflineCaches.containsKey(localId)
            if (tracked || writeBack != null) {
                val localCache = if (tracked) mHmOfflineCaches[localId] else mDataModel.getCachedMapById(localId)
                localCache?.let { cachedBasemap ->
                    updatedCache.isDownloaded = cachedBasemap.isDownloaded
                    updatedCache.downloadProgress = cachedBasemap.downloadProgress
                    updatedCache.mapBoxProgress = cachedBasemap.mapBoxProgress
                    updatedCache.isDownloadEnabled = cachedBasemap.isDownloadEnabled
                    updatedCache.isDownloading = cachedBasemap.isDownloading
                    updatedCache.isDownloadingMapbox = cachedBasemap.isDownloadingMapbox
                    updatedCache.isMapBoxComplete = cachedBasemap.isMapBoxComplete
                    updatedCache.isMapboxFailed = cachedBasemap.isMapboxFailed
                    updatedCache.isQueued = cachedBasemap.isQueued
                    updatedCache.isPaused = cachedBasemap.isPaused
                    updatedCache.downloadedBytes = cachedBasemap.downloadedBytes
                    updatedCache.zipFileSize = cachedBasemap.zipFileSize
                    if (tracked) mHmOfflineCaches[localId] = updatedCache
                }
            }
            return writeBack?.invoke() ?: 0
        }
    }

    /**
     * Returns false when the localId is unknown. Otherwise it writes the new remote id to the
     * stored entry and persists it.
     */
    fun updateRemoteId(localId : Long , remoteId: Long) : Boolean {
        synchronized(mHmOfflineCaches) {
            val cache = mHmOfflineCaches[localId] ?: return false

            cache.remoteId = remoteId
            cache.updatedFrom = "updateRemoteId"
            mDataModel.updateCachedMap(cache)
        }

        return true
    }

    /**
     * Returns without a change when there is no entry or either status is null. With statusOnly,
     * only the filename and status are copied onto the stored object. Otherwise the incoming
     * object replaces the stored one, and in both cases the result is persisted.
     */
    fun updateCacheWithLocalValues(localId: Long, updatedCache: CachedBasemap, forceUpdate : Boolean = false, statusOnly : Boolean = false){
        synchronized(mHmOfflineCaches) {
            val cachedBasemap = mHmOfflineCaches[localId]

            if (cachedBasemap?.cacheStatus == null || updatedCache.cacheStatus == null)
                return

            // Carries a known remote id over to an incoming copy that lacks one, but only when the
            // status moves forward or the update is forced. Example: stored status 2 with remoteId
            // 17, incoming status 3 with remoteId 0, so the incoming copy gets 17.
            if((updatedCache.cacheStatus!! > cachedBasemap.cacheStatus!! || forceUpdate) &&
                    cachedBasemap.remoteId > 0 && updatedCache.remoteId == 0L)
                updatedCache.remoteId = cachedBasemap.remoteId

            if(statusOnly) {
                cachedBasemap.filename = updatedCache.filename
                cachedBasemap.cacheStatus = updatedCache.cacheStatus

                mHmOfflineCaches[localId] = cachedBasemap

                mDataModel.updateCachedMap(cachedBasemap)
            }else{
                mHmOfflineCaches[localId] = updatedCache

                mDataModel.updateCachedMap(updatedCache)
            }
        }
    }

    /**
     * Records the zip download's byte counts and fraction in memory only, with no persistence. It
     * returns the updated cache, or null when the id is unknown.
     */
    fun updateCacheProgress(localId: Long, progress: Double, fileSize: Long, downloadedBytes : Long) : CachedBasemap?{
        if (!mHmOfflineCaches.containsKey(localId))
            return null

        synchronized(mHmOfflineCaches) {
            val cache = mHmOfflineCaches[localId] ?: return null

            cache.zipFileSize = fileSize
            cache.downloadedBytes = downloadedBytes
            cache.downloadProgress = progress

            mHmOfflineCaches[localId] = cache

            return cache
        }
    }

    fun onServerDelete(localId: Long){
        synchronized(mHmOfflineCaches) {
            mHmOfflineCaches.remove(localId)
        }
    }

    fun getCacheByLocalId(localId: Long): CachedBasemap? {
        synchronized(mHmOfflineCaches) {
            return mHmOfflineCaches[localId]
        }
    }

    fun getCacheByRemoteId(remoteId: Long): CachedBasemap? {
        synchronized(mHmOfflineCaches) {
            return mHmOfflineCaches.values.firstOrNull { it.remoteId == remoteId }
        }
    }

    /**
     * Completion takes the cache out of the manager and persists it as downloaded and unpaused.
     * The global downloading flag is cleared even when no entry was found.
     */
    fun onCompleteOfflineCache(cachedMap : CachedBasemap){
        synchronized(mHmOfflineCaches) {
            val cache = mHmOfflineCaches.remove(cachedMap.localId)

            cache?.let{
                it.isPaused = false
                it.isDownloaded = true
                it.isDownloading = false
                it.updatedFrom = "onCompleteOfflineCache"

                mDataModel.updateCachedMap(it)
            }

            BaseMap.isDownloadingCache = false
        }
    }

    /**
     * Unlike onDeleteCache, this persists the reset flags itself.
     */
    fun onCancelDownload(localId: Long){
        synchronized(mHmOfflineCaches) {
            val cachedBasemap = mHmOfflineCaches.remove(localId)
            cachedBasemap?.let {
                it.isDownloaded = false
                it.isDownloading = false
                it.isDownloadingMapbox = false
                it.isDownloadEnabled = false
                it.localFilePath = null
                it.isQueued = false
                it.updatedFrom = "onCancelDownload"
                mDataModel.updateCachedMap(it)
            }
        }
    }

    /**
     * Resets the flags the same way as onCancelDownload but does not persist them. It returns the
     * removed object, or null, for the caller to handle.
     */
    fun onDeleteCache(localId: Long) : CachedBasemap?{
        synchronized(mHmOfflineCaches) {
            val cachedMap = mHmOfflineCaches.remove(localId)

            cachedMap?.let {
                it.isDownloaded = false
                it.isDownloading = false
                it.isDownloadingMapbox = false
                it.isDownloadEnabled = false
                it.localFilePath = null
                it.isQueued = false
                it.updatedFrom = "onDeleteCache"
            }

            return cachedMap
        }
    }

    fun onDownloadStarted(localId: Long) {
        synchronized(mHmOfflineCaches) {
            val cache = mHmOfflineCaches[localId]
            cache?.let {
                it.isPaused = false
                // The updatedFrom check writes to the data model only on the first of repeated
                // start calls for the same cache.
                if(it.updatedFrom != "onDownloadStarted") {
                    it.updatedFrom = "onDownloadStarted"
                    mDataModel.updateCachedMap(it)
                }
            }
        }
    }

    /**
     * Status 5 is set together with flags that stop the download and mark the entry for clearing
     * local data only. The entry stays in the map.
     */
    fun onCacheError(localId: Long){
        synchronized(mHmOfflineCaches) {
            val cache = mHmOfflineCaches[localId]
            cache?.apply {
                cacheStatus = CachedBasemap.CACHE_STATUS_ERROR
                updatedFrom = "onCacheError"
                isDownloadEnabled = false
                isDownloadingMapbox = false
                isDownloading = false
                isNeedsToBeCleared = true
                isLocalDeleteOnly = true
                isQueued = false

                mDataModel.updateCachedMap(this)
            }
        }
    }

    /**
     * Applies the progress to the first cache the map yields with isDownloadingMapbox set. Any
     * others with that flag are left unchanged.
     */
    fun onUpdateMapboxProgress(progress: Double, mainActivity: MainActivity){

        synchronized(mHmOfflineCaches) {

            val cache = mHmOfflineCaches.values.firstOrNull { it.isDownloadingMapbox }
            cache?.run{
                mapBoxProgress = progress

                val updatedCache = updateProgress(this, mainActivity)

                mHmOfflineCaches[updatedCache.localId] = updatedCache
            }
        }
    }

    /**
     * Each of three stages, server preparation, Mapbox tiles and the zip file, counts for about a
     * third. Example: server 50%, Mapbox 0.6 and zip 0.3 give 0.1667 + 0.2 + (0.1003 - 0.01) =
     * 0.457, stored as 45.7.
     */
    fun updateProgress(cache: CachedBasemap, activity: MainActivity): CachedBasemap{

        var totalProgress: Double = 0.0
        val percentWeight = 0.3333333333333333

        val serverProgress = (cache.serverPercentComplete / 100.0) * percentWeight

        val mapboxProgress = cache.mapBoxProgress * percentWeight

        // The zip weight exceeds a third by 0.001. After the 0.01 deduction a finished run sums to
        // about 0.99, and the completion check below lifts that to exactly 1.0.
        var zipProgress = cache.downloadProgress * 0.3343333333333333

        if(zipProgress > 0.01)
            zipProgress -= 0.01

        totalProgress = serverProgress + mapboxProgress + zipProgress

        if (cache.serverPercentComplete == 100 && cache.isMapBoxComplete && cache.downloadProgress >= 1.0)
            totalProgress = 1.0

        if(BaseMap.isDevelopmentBuild())
            LogUtil.d("Downloading progress, total: $totalProgress, (server: $serverProgress, mapbox: $mapboxProgress, zipFile: $zipProgress)" )

        // A paused cache still gets totalProgress updated, but the fragment is not told.
        if(!cache.isPaused) {
            activity.runOnUiThread {
                val globalDataFragment =
                    activity.supportFragmentManager.findFragmentByTag("GlobalDataFragment") as? GlobalDataFragment
                globalDataFragment?.updateCacheProgress(cache.localId, totalProgress, cache.zipFileSize ?: 0L)
            }
        }
        cache.totalProgress = (totalProgress * 100)

        return cache
    }

    /**
     * Takes only the head of the queue. That cache starts only if it is enabled, not finished, not
     * already running, not in error, and no other cache download is flagged as running. An
     * ineligible id is dropped.
     */
    fun enqueueCache(mainActivity: MainActivity) {

        val cacheId = mCacheQueue.poll()
        cacheId?.let {

            synchronized(mHmOfflineCaches) {

                val cache = mHmOfflineCaches[it]

                cache?.let {
                    if(it.isDownloadEnabled && !it.isDownloaded && !it.isDownloading && !it.isOnError && !BaseMap.isDownloadingCache && !it.isDownloadingMapbox)
                        mainActivity.savedContentController.onOfflineCacheDownload(it)
                }
            }
        }

        // Clears the global flag only when nothing is queued and nothing is tracked.
        if(mCacheQueue.isEmpty() && mHmOfflineCaches.isEmpty())
            BaseMap.isDownloadingCache = false

    }

    /**
     * The dialog is shown at most once at a time, since the field is nulled on dismiss, and not
     * while the activity is finishing or has saved state. Boundary redraw, flag reset and list
     * refresh still run on the UI thread.
     */
    fun showCompleteDialog(mainActivity: MainActivity, cachedBasemap: CachedBasemap){
        mainActivity.runOnUiThread {
            if(!mainActivity.isFinishing && !mainActivity.mSavedState) {
                if (mainActivity.mOfflineCacheCompleteDialog == null) {
                    mainActivity.mOfflineCacheCompleteDialog =
                            BaseMapGenericDialog(mainActivity, R.layout.cache_complete_info_dialog)
                    mainActivity.mOfflineCacheCompleteDialog?.setCancelable(true)
                    mainActivity.mOfflineCacheCompleteDialog?.setOnDismissListener {
                        mainActivity.mOfflineCacheCompleteDialog = null
                    }
                    mainActivity.mOfflineCacheCompleteDialog?.show()
                }
            }

            MapController.removeOfflineCacheBoundary(cachedBasemap)
            MapController.addOfflineMapBoundaries(arrayListOf(cachedBasemap), false)

            BaseMap.isDownloadingCache = false

            val globalDataFragment =
                    mainActivity.fragmentManager?.findFragmentByTag("GlobalDataFragment") as? GlobalDataFragment
            globalDataFragment?.refreshCachedMapsAdapter()
        }
        mainActivity.disposables.clear()
        // With an empty queue, it scans every cached map in the data model that this manager still
        // tracks. The inline lambda's returns leave showCompleteDialog: it stops when one is still
        // downloading Mapbox tiles, or after starting the first eligible one.
        if(mCacheQueue.isEmpty()){
            mainActivity.dataModel.allCachedMaps.firstOrNull { m ->
                val map = mainActivity.offlineMapsManager.getCacheByLocalId(m.localId)

                when{
                    map == null -> false
                    map.isDownloadingMapbox -> return
                    map.isDownloadEnabled && !map.isDownloaded && !map.isDownloading && !map.isOnError && !BaseMap.isDownloadingCache && !map.isDownloadingMapbox -> {
                        mainActivity.savedContentController.onOfflineCacheDownload(map)
                        return
                    }
                    else -> false
                }
            }
        }
        else
            enqueueCache(mainActivity)
    }

    /**
     * Toggles on isPaused. The caller holds the map lock.
     */
    private fun performPauseResume(basemap : CachedBasemap){
        if (basemap.isPaused) {
            // Resuming restarts the Mapbox download and then the zip from downloadedBytes. A zip
            // path made from the current UTC milliseconds is assigned when none exists and the zip
            // is unfinished. The zip restarts only when a server filename is known.
            MapCacheService.resumeMapBoxDownload(basemap, mApplication.applicationContext)

            if (basemap.localFilePath == null && basemap.downloadProgress < 1.0)
                basemap.localFilePath = "offline_cache" + TimeUtil.currentMillisecondsUtc() + ".zip"

            if (basemap.filename != null && basemap.downloadProgress < 1.0) {
                DownLoadService.downloadCacheFile(
                        mApplication.applicationContext, basemap.filename!!, basemap.localId, basemap.localFilePath!!, basemap.downloadedBytes
                        ?: 0, basemap.zipFileSize ?: 0
                )
            }

            // Storing the object re-registers it when onPauseDownload passed one that was absent
            // from the map. onDownloadStarted then persists it.
            basemap.isPaused = false

            mHmOfflineCaches[basemap.localId] = basemap

            onDownloadStarted(basemap.localId)
        } else {
            // Pausing stops whichever transfers are flagged as active and persists the paused
            // state.
            basemap.isPaused = true
            if(basemap.isDownloading)
                DownLoadService.cancelDownloadCache()

            if (basemap.isDownloadingMapbox)
                MapCacheService.pauseMapBoxDownload(mApplication.applicationContext)

            mHmOfflineCaches[basemap.localId] = basemap

            basemap.updatedFrom = "onPauseCache"
            mDataModel.updateCachedMap(basemap)
        }
    }

    /**
     * Uses the stored instance if there is one, so flags already tracked here are toggled.
     * Otherwise it uses the caller's object.
     */
    fun onPauseDownload(cachedBasemap: CachedBasemap) {
        synchronized(mHmOfflineCaches) {
            val cache = mHmOfflineCaches[cachedBasemap.localId]

            if (cache != null) {
                performPauseResume(cache)
            }
            else{
                performPauseResume(cachedBasemap)
            }
        }

    }

    /**
     * Records the server-side percentage (0-100) and recomputes the combined progress.
     */
    fun updateServerProgress(localId: Long, progress: Int, mainActivity: MainActivity){
        if (!mHmOfflineCaches.containsKey(localId))
            return

        synchronized(mHmOfflineCaches) {

            val cache = mHmOfflineCaches[localId]

            cache?.let {
                it.serverPercentComplete = progress

                val updatedCache = updateProgress(it, mainActivity)

                mHmOfflineCaches[localId] = updatedCache
            }
        }
    }

    /**
     * Persists every tracked cache, then stops the refresh timer. onResume can start it again.
     */
    fun onStop() {
        synchronized(mHmOfflineCaches) {
            for (allCache in mHmOfflineCaches.values) {
                allCache.updatedFrom = "onStop"
                mDataModel.updateCachedMap(allCache)
            }

            disposables.clear()
        }
    }

    /**
     * Subscribes only when there is something to track and no timer is running, which keeps a
     * single subscription. It then refreshes once immediately instead of waiting 30 seconds.
     */
    fun onResume() {

        synchronized(mHmOfflineCaches) {
            if (mHmOfflineCaches.isEmpty() || disposables.size() > 0)
                return

            disposables.add(observableCachePeriodic
                    .subscribe({
                        refreshCurrentCache()
                    }, { throwable ->
                        LogUtil.e("Timer CacheRefresh error:" + throwable.message)
                    }))

            refreshCurrentCache()
        }
    }

    /**
     * For each non-basemap layer, fetches the overlay style, the labels overlay style and the
     * layer's own style, each in a separate IO coroutine. Sprites are fetched once afterwards, and
     * only when the layer list is non-null.
     */
    fun downloadVectorLayerStyles(mainActivity: MainActivity, cachedBasemap: CachedBasemap){
        cachedBasemap.layers?.let { layers ->
            layers.forEach {
                if(!it.isBasemap) {
                    if (it.overlayLayerId != null)
                        downloadStyle(it.overlayLayerId.toString(), mainActivity)

                    if (it.vectorStyleLabelsOverlayId != null)
                        downloadStyle(it.vectorStyleLabelsOverlayId.toString(), mainActivity)

                    downloadStyle(it.id, mainActivity)
                }
            }

            downloadSprites(mainActivity)
        }
    }

    /**
     * Returns the first cache flagged as downloading. A ConcurrentModificationException during the
     * scan yields null, as if none were active.
     */
    fun getCurrentDownloadingCache() : CachedBasemap? {
        return try {
            synchronized(mHmOfflineCaches){
                mHmOfflineCaches.values.firstOrNull { it.isDownloading }
            }
        }catch(e : ConcurrentModificationException){
            null
        }
    }

    /**
     * The response is parsed into a JSONObject before storing, so the stored text is that object's
     * re-serialized form.
     */
    private fun downloadStyle(layerId : String, mainActivity: MainActivity){
        GlobalScope.launch(Dispatchers.IO) {
            val map = mainActivity.basemapAPI.getLayerStyle(layerId)

            map?.let { layerStyle ->
                val json = JSONObject(layerStyle)

                FileUtil.storeLayerStyle(mainActivity.applicationContext, layerId, json.toString())
            }
        }
    }

    /**
     * Saves the full set of sprite names, then downloads, one after another in a single coroutine,
     * only the images not already stored.
     */
    private fun downloadSprites(mainActivity: MainActivity) {
        GlobalScope.launch(Dispatchers.IO) {
            val spriteList = mainActivity.basemapAPI.downloadVectorStylesSpritesList()
            spriteList?.let {
                VectorStyleHelper.saveSpritesNameSet(mainActivity, it.toSet())
                it.forEach { spriteName ->
                    if(VectorStyleHelper.spriteImageExists(mainActivity, spriteName).not()){
                        mainActivity.basemapAPI.downloadAndSaveSpriteImage(spriteName)
                    }
                }
            }
        }
    }

    /**
     * Runs on each timer tick. With no tracked caches it stops the timer. Otherwise it checks the
     * server for the downloading cache in an IO coroutine, which takes the lock again only through
     * updateCacheWithLocalValues.
     */
    private fun refreshCurrentCache() {
        synchronized(mHmOfflineCaches) {
            if (mHmOfflineCaches.isNotEmpty()) {
                val currentDownloadingCache = getCurrentDownloadingCache() ?: return

                GlobalScope.launch(Dispatchers.IO) {
                    // Skips a cache that has no remote id yet and is still flagged dirty.
                    if(currentDownloadingCache.remoteId == 0L && currentDownloadingCache.isDirty == 1)
                        return@launch

                    val offlineCache = baseMapAPI.getOfflineCache(currentDownloadingCache.remoteId)

                    offlineCache?.let {
                        //If the current downloading cache has a greater status, hold off until the next cycle
                        if(currentDownloadingCache.cacheStatus != null && it.cacheStatus < currentDownloadingCache.cacheStatus!!)
                            return@launch

                        // Server status is adopted only before the zip download has started.
                        // Status 4 also supplies the filename and marks the server stage as 100%.
                        if (currentDownloadingCache.downloadProgress == 0.0) {
                            currentDownloadingCache.cacheStatus = offlineCache.cacheStatus

                            if (offlineCache.cacheStatus == CachedBasemap.CACHE_STATUS_COMPLETE) {
                                currentDownloadingCache.filename = it.filename
                                currentDownloadingCache.serverPercentComplete = 100
                            }
                            currentDownloadingCache.updatedFrom = "Cache refresh observable"
                            updateCacheWithLocalValues(
                                    currentDownloadingCache.localId,
                                    currentDownloadingCache,
                                    forceUpdate = true,
                                    statusOnly = true
                            )
                        }
                    }
                }
            } else
                disposables.clear()
        }
    }
}
