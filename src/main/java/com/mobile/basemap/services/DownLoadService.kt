/*
 * Runs basemap network jobs and cache-file downloads on the IntentService worker thread, one
 * queued intent at a time, choosing the job by the intent action. The companion's starter
 * functions build these intents with the foreground flag set to false. Several of them retry with
 * the flag set to true through startForegroundService when a plain start throws
 * IllegalStateException. Results go to the injected data model, to content-resolver change
 * notifications, or to local broadcasts that callers listen for. BasemapTaskQueue passes tasks and
 * their responses between callers and the worker by id, and offlineCacheRequest holds the current
 * download call so it can be cancelled from outside.
 */
package com.mobile.basemap.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.LayerFilter
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.libs.maps.tiles.CacheableLayer
import com.mobile.basemap.libs.tasks.BasemapTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.HashMap
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Call

class DownLoadService : IntentService("DownLoadService") {

    /**
     * Nullable because the system lookup uses a safe cast; when it is null, startForeground skips
     * creating the notification channel.
     */
    private var mNotificationManager: NotificationManager? = null

    /**
     * Both injected fields are filled by the inject call in onCreate; reading either one earlier
     * throws UninitializedPropertyAccessException.
     */
    @Inject internal lateinit var mBasemapApi: BasemapAPI
    @Inject internal lateinit var mDataModel: BasemapDataModel

    override fun onCreate() {
        super.onCreate()
        (applicationContext as BaseMap).netComponent.inject(this)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    /**
     * Runs on the single worker thread, so the blocking API and file calls below are done here;
     * queued intents are handled in order, each branch finishing before the next starts.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent == null)
            return

        // The flag is true only on the starters' fallback path through startForegroundService,
        // which requires a startForeground call after the service starts.
        if(intent.getBooleanExtra(EXTRA_FOREGROUND_KEY, false)){
            startForeground()
        }
        when(intent.action){
            ACTION_GET_LAYERS -> {
                // A missing filter ends handling at once, and no change notification is sent.
                val filter: LayerFilter = intent.getParcelableExtra(EXTRA_LAYER_FILTER) ?: return
                try {
                    val layers: List<CacheableLayer> = mBasemapApi.getLayers(filter)
                    mDataModel.addLayers(filter.stateId, layers)
                    Log.d(TAG, "Get layers")

                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: BasemapError) {
                    e.printStackTrace()
                }

                // Sent even when the request failed, so observers of the layers URI re-query
                // either way.
                applicationContext.contentResolver.notifyChange(BaseMapContract.Layers.CONTENT_URI, null)
            }
            ACTION_GET_STATES -> {
                try {
                    // A null list leaves the stored states untouched and sends no notification;
                    // only IOException is caught in this branch.
                    val states: List<State>? = mBasemapApi.getStatesOld()
                    if(states != null) {
                        mDataModel.setStateList(states)
                        applicationContext.contentResolver.notifyChange(BaseMapContract.States.CONTENT_URI, null)
                        Log.d(TAG, "Get states")
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            ACTION_REFRESH_ACCESS_TOKEN -> {
                try {
                    Log.d(TAG, "Get token")
                    val token = AccessTokenManager.getInstance().refresh(true)
                    // The token is saved only when refresh returns without throwing IOException.
                    mDataModel.saveAccessToken(token)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            ACTION_GET_FEATURE_INFO_FORMATTING -> {
                try {
                    val formattingRules = mBasemapApi.getFeatureInfoFormattingRules()
                    mDataModel.setFormattingRules(formattingRules)
                    Log.d(TAG, "Get feature format")
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: BasemapError) {
                    e.printStackTrace()
                }
            }
            // Resumable download: downloadedBytes is how much of the local file already exists and
            // filesize is the full size, both 0 for a fresh start.
            ACTION_DOWNLOAD_CACHE_FILE -> {
                val fileName: String? = intent.getStringExtra(EXTRA_FILE_NAME)
                val localFileName: String = intent.getStringExtra(EXTRA_LOCAL_FILE_NAME) ?: return
                val cacheId = intent.getLongExtra(EXTRA_CACHE_ID, 0)
                val downloadedBytes = intent.getLongExtra(EXTRA_DOWNLOADED_BYTES, 0L)
                val filesize = intent.getLongExtra(EXTRA_FILESIZE, 0L)

                try {
                    // An already complete file, for example downloadedBytes = filesize = 5000000,
                    // needs no request, and the completion broadcast goes out at once with the
                    // absolute local path; the zero check keeps a fresh start (0 == 0) from
                    // counting as complete.
                    if(downloadedBytes != 0L && downloadedBytes == filesize){
                        offlineCacheRequest = null
                        val broadCastIntent = Intent(ACTION_DOWNLOAD_CACHE_FILE)
                        broadCastIntent.putExtra(EXTRA_FILE_NAME, File(getExternalFilesDir(null), localFileName).path)
                        broadCastIntent.putExtra(EXTRA_CACHE_ID, cacheId)
                        broadCastIntent.putExtra(EXTRA_FILESIZE, filesize)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)

                        return
                    }
                    Log.d(TAG, "Starting download cache file $fileName")
                    BaseMap.isDownloadingCache = true
                    // A new empty reference is handed to the API, which can store its Call in it;
                    // the catch below and cancelDownloadCache cancel through this reference.
                    offlineCacheRequest = AtomicReference()
                    val downloadRequest = mBasemapApi.downloadCacheZipFile(fileName, offlineCacheRequest, downloadedBytes, filesize)
                    if(downloadRequest != null) {
                        // A null result, meaning the write failed, sends no completion broadcast
                        // and is handled as the IOException below.
                        val result: Pair<String, Long>? = writeResponseBodyToDisk(downloadRequest, cacheId, localFileName, downloadedBytes, filesize)
                        if(result != null) {
                            offlineCacheRequest = null
                            val broadCastIntent = Intent(ACTION_DOWNLOAD_CACHE_FILE)
                            broadCastIntent.putExtra(EXTRA_FILE_NAME, result.first)
                            broadCastIntent.putExtra(EXTRA_CACHE_ID, cacheId)
                            broadCastIntent.putExtra(EXTRA_FILESIZE, result.second)
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)
                        } else {
                            BaseMap.isDownloadingCache = false
                            offlineCacheRequest?.get()?.cancel()
                            offlineCacheRequest = null
                        }
                    }
                }catch (e: IOException){
                    BaseMap.isDownloadingCache = false
                    // An IOException from the request cancels any call stored in the reference and
                    // then drops the reference.
                    offlineCacheRequest?.get()?.cancel()
                    offlineCacheRequest = null
                    e.printStackTrace()
                }catch (e: BasemapError){
                    // An error status from the server, e.g. 404 for a zip that is gone.
                    BaseMap.isDownloadingCache = false
                    offlineCacheRequest = null
                    e.printStackTrace()
                }
            }
            // The caller must add the task with BasemapTaskQueue.add before starting this action;
            // get removes it, so an unknown or repeated id returns early with no broadcast.
            ACTION_BASEMAP_TASK -> {
                Log.d(TAG, "Get basemap task")
                val extras = intent.extras
                if (extras != null) {
                    val id = extras.getString(EXTRA_TASK_ID)
                    if (id != null){
                        val task = BasemapTaskQueue.get(id) ?: return
                        val response = task.execute(intent)
                        val taskId = task.getId()
                        // The response is stored before the broadcast, so a receiver can fetch it
                        // with getResponse as soon as the broadcast arrives; the broadcast's id
                        // extra uses the literal key, not EXTRA_TASK_ID.
                        BasemapTaskQueue.addResponse(taskId, response)

                        val broadCastIntent = Intent(task.getAction())
                        broadCastIntent.putExtra("extra_task_id", taskId)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)
                    }
                }
            }
        }

    }

    /**
     * Below Android O nothing is done and the service stays in the background; on O and above a
     * silent channel with IMPORTANCE_NONE, whose id reuses TAG, carries an ongoing notification
     * with id 1.
     */
    private fun startForeground(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(TAG, "Download service", NotificationManager.IMPORTANCE_NONE)
            notificationChannel.setSound(null, null)
            mNotificationManager?.createNotificationChannel(notificationChannel)
            val builder = NotificationCompat.Builder(this, TAG)
            builder.setOngoing(true)
            builder.setCategory(Notification.CATEGORY_SERVICE)
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
            startForeground(1, builder.build())

        }
    }


    /**
     * Writes a file from ResponseBody to Disk.
     *
     * @param body the ResponseBody of the downloaded file
     * @return The file path and file size if the file was written successfully otherwise null.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody, cacheId: Long, fileName: String, downloadedBytes: Long, zipFileSize: Long): Pair<String, Long>? {
        // Declared outside the try so that the finally block can close whichever streams were
        // opened.
        var outputStream: OutputStream? = null
        var inputStream: InputStream? = null
        val localFile = File(getExternalFilesDir(null), fileName)
        try {
            val buffer = ByteArray(4096)

            // The content length can be -1 when the server does not report it; whenever the caller
            // passed a non-zero zipFileSize, it replaces this value after the first chunk.
            var fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0

            inputStream = body.byteStream()
            // Opened in append mode, so a resumed download adds to the bytes already on disk
            // instead of overwriting them.
            outputStream = FileOutputStream(localFile, true)

            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }

                outputStream.write(buffer, 0, read)
                // Counts only the bytes read in this call, not the resumed offset.
                fileSizeDownloaded += read.toLong()

                Log.d(TAG, "file download: $fileSizeDownloaded of $fileSize")
                if(zipFileSize != 0L)
                    fileSize = zipFileSize

                if(fileSizeDownloaded > 0) {
                    val broadCastIntent = Intent(ACTION_DOWNLOAD_PROGRESS)
                    broadCastIntent.putExtra(EXTRA_CACHE_ID, cacheId)
                    // Progress is a fraction of the whole file: with 2000000 bytes already on
                    // disk, 1000000 read now and fileSize 4000000, the value is 3000000 / 4000000
                    // = 0.75; one broadcast goes out per read of up to 4096 bytes.
                    broadCastIntent.putExtra(EXTRA_PROGRESS, (fileSizeDownloaded+downloadedBytes).toDouble() / fileSize)
                    broadCastIntent.putExtra(EXTRA_FILESIZE, fileSize)
                    // Carries the bytes on disk, the resumed offset included: a later resume
                    // asks for the rest from there.
                    broadCastIntent.putExtra(EXTRA_DOWNLOADED_BYTES, fileSizeDownloaded + downloadedBytes)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)
                }
            }

            outputStream.flush()

            // The returned size is the caller's zipFileSize when that was non-zero, and otherwise
            // the body's content length.
            return Pair(localFile.path, fileSize)
        } catch (e: IOException) {
            // Any read or write failure returns null; the partial file is not deleted, so it can
            // serve as the offset for a later resume.
            e.printStackTrace()
            return null
        } finally {
            // A failure while closing the streams yields null
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (e: IOException) {
                return null
            }
        }

    }


    /**
     * In-memory maps shared across the process and keyed by task id; both get and getResponse
     * remove their entry, so each task runs at most once and each response can be read once.
     */
    object BasemapTaskQueue {
        private var queue = HashMap<String, BasemapTask>()
        private var responses = HashMap<String, Any?>()

        /**
         * Adding a task whose id is already queued replaces the earlier task.
         */
        @Synchronized
        fun add(basemapTask: BasemapTask) {
            val id = basemapTask.getId()
            queue[id] = basemapTask
        }

        @Synchronized
        fun get(taskId: String): BasemapTask? {
            return queue.remove(taskId)
        }

        /**
         * A stored response stays in the map until getResponse takes it out.
         */
        @Synchronized
        fun addResponse(id: String, response: Any?) {
            responses[id] = response
        }

        @Synchronized
        fun getResponse(id: String): Any? {
            return responses.remove(id)
        }
    }

    companion object {
        /**
         * The public actions and extras are the contract for receivers of the progress and
         * completion broadcasts.
         */
        const val ACTION_DOWNLOAD_CACHE_FILE    = "action_download_cache_file"
        const val ACTION_DOWNLOAD_PROGRESS      = "action_download_progress"
        const val ACTION_GET_STATES             = "action_states"
        const val ACTION_GET_FEATURE_INFO_FORMATTING = "action_get_feature_info_formatting"

        private const val ACTION_GET_LAYERS     = "action_get_layers"
        private const val ACTION_REFRESH_ACCESS_TOKEN = "action_refresh_access_token"
        private const val ACTION_BASEMAP_TASK   = "com.mobile.basemap.basemapTask"
        private const val ACTION_UPDATE_USER_SUBSCRIPTION = "action_update_subscription_types"

        private const val EXTRA_LAYER_FILTER    = "arg_layer_filter"
        const val EXTRA_PROGRESS                = "arg_progress"
        const val EXTRA_FILE_NAME               = "arg_file_name"
        const val EXTRA_LOCAL_FILE_NAME         = "arg_local_file_name"
        const val EXTRA_CACHE_ID                = "arg_cache_id"
        const val EXTRA_DOWNLOADED_BYTES                = "arg_downloaded_bytes"
        const val EXTRA_FILESIZE                = "arg_filesize"
        const val EXTRA_FOREGROUND_KEY          = "arg_foreground_key"

        private const val EXTRA_TASK_ID         = "arg_task_id"

        /**
         * Read and written both by the worker thread and by cancelDownloadCache; it is null when
         * no download has been started or after one completes or is cancelled.
         */
        @Volatile
        @JvmStatic
        var offlineCacheRequest: AtomicReference<Call<ResponseBody>>? = null

        private const val TAG = "DownLoadService"

        /**
         * An IllegalStateException is swallowed here, so the request is dropped when a service may
         * not be started; unlike the other starters, this one has no foreground retry.
         */
        @Deprecated("")
        @JvmStatic
        fun loadStates(context: Context) {
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = DownLoadService.ACTION_GET_STATES
            intent.putExtra(EXTRA_FOREGROUND_KEY, false)
            try {
                context.startService(intent)
            }
            catch (e: IllegalStateException){

            }
        }

        /**
         * Start service to update Formatting Rule Map
         */
        @JvmStatic
        fun loadFeatureInfoFormattingRules(context: Context) {
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = ACTION_GET_FEATURE_INFO_FORMATTING
            intent.putExtra(EXTRA_FOREGROUND_KEY, false)
            try {
                context.startService(intent)
            }
            catch (e: IllegalStateException){
                // On the retry the flag is true, which makes onHandleIntent promote the service
                // with startForeground.
                intent.putExtra(EXTRA_FOREGROUND_KEY, true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(intent)
                else
                    context.startService(intent)
            }
        }

        /**
         * Start service to update the access token
         */
        @JvmStatic
        fun refreshAccessToken(context: Context) {
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = ACTION_REFRESH_ACCESS_TOKEN
            intent.putExtra(EXTRA_FOREGROUND_KEY, false)
            // There is no catch here, so an IllegalStateException from startService reaches the
            // caller.
            context.startService(intent)
        }

        /**
         * Creates an intent for the service to update the subscription types
         */
        fun updateSubscriptionIntent(context: Context?): Intent {
            // Only builds the intent; starting it is left to the caller.
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = ACTION_UPDATE_USER_SUBSCRIPTION
            intent.putExtra(EXTRA_FOREGROUND_KEY, false)
            return intent
        }

        /**
         * Download a list of layers for a specific state
         *
         * @param layerFilter filter selecting the layers to download
         */
        fun downloadLayerList(context: Context, layerFilter: LayerFilter?) {
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = ACTION_GET_LAYERS
            // A null filter is stored as a null extra, and the worker then returns before making
            // any request.
            intent.putExtra(EXTRA_LAYER_FILTER, layerFilter)
            intent.putExtra(EXTRA_FOREGROUND_KEY, false)
            context.startService(intent)
        }

        /**
         * Execute a queued basemap task in the service
         *
         * @param taskId String representation of the task ID
         */
        @JvmStatic
        fun executeBaseMapTask(context: Context?, taskId: String?) {
            // Sanity checks
            if (context != null) {
                // A null context starts nothing; a null taskId makes the worker skip the task
                // branch, because the id it reads back is null.
                val intent = Intent(context, DownLoadService::class.java)
                intent.action = ACTION_BASEMAP_TASK
                intent.putExtra(EXTRA_TASK_ID, taskId)
                intent.putExtra(EXTRA_FOREGROUND_KEY, false)
                context.startService(intent)
            }
        }

        @JvmStatic
        fun updateFCMIntent(context: Context, deviceId: String?) {

            // Uses the task action with deviceId as the task id, so work runs only if a task with
            // that id was added to BasemapTaskQueue.
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = ACTION_BASEMAP_TASK
            intent.putExtra(EXTRA_TASK_ID, deviceId)
            intent.putExtra(EXTRA_FOREGROUND_KEY, false)
            try {
                context.startService(intent)
            }
            catch (e: IllegalStateException){
                intent.putExtra(EXTRA_FOREGROUND_KEY, true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(intent)
                else
                    context.startService(intent)
            }
        }

        /**
         * Start service to download a layers cache file
         */
        @JvmStatic
        fun downloadCacheFile(context: Context, fileName: String, cacheId: Long, localFileName: String, downloadedBytes: Long = 0L, fileSize: Long = 0L) {
            // Leaving both sizes at their default of 0 starts a fresh download.
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = ACTION_DOWNLOAD_CACHE_FILE
            intent.putExtra(EXTRA_FILE_NAME, fileName)
            intent.putExtra(EXTRA_LOCAL_FILE_NAME, localFileName)
            intent.putExtra(EXTRA_FOREGROUND_KEY, false)
            intent.putExtra(EXTRA_CACHE_ID, cacheId)
            intent.putExtra(EXTRA_DOWNLOADED_BYTES, downloadedBytes)
            intent.putExtra(EXTRA_FILESIZE, fileSize)

            try {
                context.startService(intent)
            }
            catch (e: IllegalStateException){
                intent.putExtra(EXTRA_FOREGROUND_KEY, true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(intent)
                else
                    context.startService(intent)
            }
        }

        @JvmStatic
        fun cancelDownloadCache(){
            // Cancels the stored call, if the API has set one, and clears the reference; a
            // reference that holds no call yet cancels nothing.
            offlineCacheRequest?.get()?.cancel()
            offlineCacheRequest = null
        }
    }
}
