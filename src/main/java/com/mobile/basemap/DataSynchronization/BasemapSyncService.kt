/*
 * Runs a basemap data sync on the IntentService worker thread and then stops the service. onCreate
 * fetches the NotificationManager. startForeground uses it to create the channel, and onDestroy
 * uses it to clear notifications. onHandleIntent can first move the service to the foreground,
 * then creates or reuses one BasemapSyncAdapter and calls initSync. The adapter and its lock live
 * in the companion object, so every instance of the service shares them.
 */
package com.mobile.basemap.DataSynchronization

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat

class BasemapSyncService : IntentService("BasemapSyncService") {

    /**
     * Nullable because the safe cast can yield null; every use goes through ?., so without a
     * manager the channel is never created and nothing is cancelled.
     */
    private var notificationManager: NotificationManager? = null

    override fun onCreate() {
        super.onCreate()
        // Get Notification Manager
        notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "BasemapSyncService destroyed")
        // Any exception from cancelAll is caught and ignored, so destruction always completes.
        try {
            notificationManager?.cancelAll()
        } catch (e: Exception) {
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent and a missing extra both give false, so the service then runs without a
        // foreground notification.
        val isForeground: Boolean = intent?.getBooleanExtra("arg_foreground_key", false) ?: false
        if (isForeground) {
            startForeground()
        }
        Log.i(TAG, "BasemapSyncService created")

        // Blocking calls inside of synchronized block execute sequentially
        synchronized(syncAdapterLock) {
            // The adapter is built only on the first intent handled in the process, and later
            // intents reuse it; holding the shared lock means construction and initSync never
            // overlap across service instances.
            if (syncAdapter == null) {
                syncAdapter = BasemapSyncAdapter(applicationContext, true)
            }
            syncAdapter?.initSync()
            // No stopSelf here: IntentService stops itself once the last queued intent is handled.
        }
    }

    private fun startForeground() {
        // Below API 26 (O) nothing is posted and startForeground is never called, so the service
        // stays in the background there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    "SyncService",
                    "Synchronization service",
                    NotificationManager.IMPORTANCE_NONE
            )
            // The channel uses IMPORTANCE_NONE and has no sound, so the ongoing notification makes
            // no noise.
            channel.setSound(null, null)
            notificationManager?.createNotificationChannel(channel)

            val notificationBuilder = NotificationCompat.Builder(this, "SyncService")
            notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync)
            notificationBuilder.setOngoing(true)
            notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
            notificationBuilder.priority = NotificationCompat.PRIORITY_DEFAULT
            val notification = notificationBuilder.build()
            // 1 is the notification id; startForeground needs a nonzero id.
            startForeground(1, notification)
        }
    }

    companion object {
        private val TAG = "SyncService"
        /**
         * Held in the companion, so it outlives each service instance and keeps its state between
         * syncs.
         */
        private var syncAdapter: BasemapSyncAdapter? = null
        private val syncAdapterLock = Object()
    }
}
