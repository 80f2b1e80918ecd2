/*
 * Runs the app's location service: it receives fixes from BaseMapLocationManager, smooths their
 * altitude, feeds them to TrackingController while a route is recorded, and broadcasts each result
 * locally to in-app listeners. Commands arrive as intents through onStartCommand, either sent by
 * the helper methods on a bound instance or by the system, and every command ends by re-checking
 * which provider mode the location manager needs. A shared one-second Timer advances the current
 * Track's elapsed time and refreshes its notification. Separately, location sharing uploads a fix
 * at most once a minute while anyone follows the user, and a receiver keeps that notification in
 * step. When the last client unbinds during tracking or sharing, the service promotes itself to
 * the foreground.
 */
package com.mobile.basemap.backgroundprocess

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.location.Location
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mobile.basemap.BaseMap
import com.mobile.basemap.BuildConfig
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.JSONUtils
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.BaseMapLocationManager
import com.mobile.basemap.common.CommonConstants
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.TrackingBundle
import com.mobile.basemap.firebase.BaseMapLocation
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

/**
 * Service that handles location changes/updates during active track and base map lifecycle
 * */
class  BaseMapLocationService : Service(), BaseMapLocationManager.IBaseMapLocationListener {

    /**
     * Set by onConfigurationChanged and cleared on bind or rebind, so an unbind caused only by a
     * configuration change does not promote the service to the foreground.
     */
    private var mChangingConfiguration: Boolean = false
    private var mNotificationManager: NotificationManager? = null

    /**
     * Looper of the HandlerThread started in onCreate; onDestroy clears its pending messages.
     */
    private var mServiceHandler: Handler? = null
    private val mBinder = LocalBinder()

    @Inject
    internal lateinit var mDataModel: BasemapDataModel
    @Inject
    internal lateinit var mBaseMapAPI: BasemapAPI

    //Local vars
    private var realTimeLocationSendTime: Long = 0
    /**
     * Guards ensureStartWeatherIsNeeded so only one start-weather request is in flight; both the
     * success and error callbacks clear it.
     */
    private var callingWeatherInProgress: Boolean = false

    /**
     * Set by startLocationSharing and cleared by LocationDataChangedReceiver; it decides, together
     * with the tracking flag, whether onUnbind goes foreground or stops updates.
     */
    private var isLocationSharing: Boolean = false

    //state and managers
    private var mTrack: Track? = null
    private var mBaseMapLocationManager: BaseMapLocationManager? = null

    /**
     * Altitude samples keyed by fix time, in insertion order; getAveragedAltitude reads them.
     */
    private val altitudeBuffer = object : LinkedHashMap<Long, Double>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, Double>?): Boolean {
            // Caps the map at eight entries: inserting a ninth key drops the oldest. A repeated
            // timestamp only overwrites its value and keeps its place.
            return size > 8
        }
    }

    /**
     * One minute in milliseconds.
     */
    private var MINUTE: Long = (60 * 1000).toLong()

    /**
     * Update interval default 1 min.
     */
    private var INTERVAL = MINUTE

    override fun onCreate() {
        // Injection happens only when the application object is a BaseMap; otherwise the lateinit
        // fields stay unset and the first access throws.
        val app = applicationContext as? BaseMap
        app?.netComponent?.inject(this)
        // The tracks this service records are kept through TrackingController's data model.
        app?.let { TrackingController.init(it) }
        CommonConstants.isLocationServiceRunning = true
        mBaseMapLocationManager = BaseMapLocationManager(applicationContext)
                .setListener(this)
        // The provider mode follows the tracking flag at creation time; switchLocationProvider
        // changes it later if the flag changes.
        mBaseMapLocationManager?.initializeProvider(TrackingController.isTrackingRoute)
        // Seeds the companion lastKnownLocation, so readers have a value before the first live fix
        // arrives.
        mBaseMapLocationManager?.getLastKnownLocation { location -> lastKnownLocation = location }

        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        mServiceHandler = Handler(handlerThread.looper)

        val filter = IntentFilter()
        // Registered with the system rather than LocalBroadcastManager, so
        // ACTION_LOCATION_SHARE_CHANGE must be sent with sendBroadcast to reach it; onDestroy
        // unregisters it.
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        filter.addAction(ACTION_LOCATION_SHARE_CHANGE)
        locationDataChangedReceiver = LocationDataChangedReceiver()
        registerReceiver(locationDataChangedReceiver, filter)

        Log.d(TAG, "Location service created")

        // Notification channels exist from API 26. Tracking uses low importance with no sound,
        // because its notification is re-posted every second. Sharing uses default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel for the notification
            val trackingChannel = NotificationChannel(BASEMAP_TRACKING_CHANNEL,
                    "BaseMap Tracking", NotificationManager.IMPORTANCE_LOW)
            trackingChannel.setSound(null, null)
            // Set the Notification Channel for the Notification Manager.
            mNotificationManager?.createNotificationChannel(trackingChannel)

            val sharingChannel = NotificationChannel(LOCATION_SHARING_CHANNEL,
                    "Location Sharing", NotificationManager.IMPORTANCE_DEFAULT)
            // Set the Notification Channel for the Notification Manager.
            mNotificationManager?.createNotificationChannel(sharingChannel)
        }
    }

    /**
     * Dispatches on the intent action. Actions not matched here, including
     * ACTION_START_LOCATION_UPDATE and a null action, only lead to switchLocationProvider. A null
     * intent does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            Log.d(TAG, "Service started")
            when (intent.action) {
                BaseMapLocationService.ACTION_RESUME_TRACKING -> {
                    LogUtil.d("Location service resume tracking")
                    resumeTrackingProcess(true)
                    getTrackingNotification()?.let { mNotificationManager?.notify(BASEMAP_TRACKING_NOTIFICATION_ID, it) }
                }
                BaseMapLocationService.ACTION_PAUSE_TRACKING -> {
                    LogUtil.d("Location service pause tracking")
                    // Pausing stops the ticking Timer and removes the tracking notification;
                    // stopSelf only takes effect once no client is still bound.
                    cancelTimer()

                    mNotificationManager?.cancel(BASEMAP_TRACKING_NOTIFICATION_ID)
                    stopForeground(true)
                    this@BaseMapLocationService.stopSelf()
                }
                BaseMapLocationService.ACTION_STOP_TRACKING -> {
                    //Android 26 or above foreground service workaround
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // stopTracking can fall back to startForegroundService, and a service
                        // started that way must call startForeground promptly, so it does so here
                        // before stopping. Any placeholder notification works, since it is removed
                        // right after.
                        startForeground(BASEMAP_TRACKING_NOTIFICATION_ID, getLocationSharingNotification(0))
                    }

                    LogUtil.d("Location service stop tracking")
                    cancelTimer()

                    mNotificationManager?.cancel(BASEMAP_TRACKING_NOTIFICATION_ID)

                    stopForeground(true)
                    this@BaseMapLocationService.stopSelf()
                }
                ACTION_START_TRACKING -> {
                    // Clears any stale in-flight flag so the new track can request its own start
                    // weather.
                    callingWeatherInProgress = false
                    LogUtil.d("Location service start tracking")
                    mTrack = TrackingController.startTracking()
                    MapController.startNewTrack(mTrack)
                    // startTimer does nothing if the shared Timer already exists, so a repeated
                    // start does not double the tick rate.
                    startTimer()
                    val trackingNotification = getTrackingNotification()
                    if (trackingNotification != null && applicationContext != null) {
                        // The notification is posted only when the activity service can be
                        // obtained as an ActivityManager.
                        if (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) is ActivityManager) {
                            mNotificationManager?.notify(BASEMAP_TRACKING_NOTIFICATION_ID, trackingNotification)
                        }
                    }
                }
            }
            switchLocationProvider()
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return Service.START_NOT_STICKY
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mChangingConfiguration = true
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.i(TAG, "in onBind()")
        // A bound client means the app is visible, so the foreground notification is dropped;
        // onUnbind restores it if needed.
        stopForeground(true)
        mChangingConfiguration = false
        switchLocationProvider()
        return mBinder
    }

    override fun onRebind(intent: Intent) {
        Log.d(TAG, "in onRebind()")
        stopForeground(true)
        mChangingConfiguration = false
        switchLocationProvider()
        super.onRebind(intent)
    }

    /**
     * Promotes the service to the foreground only when something needs to keep running (tracking
     * or sharing) and the unbind is not due to a configuration change. If neither runs, location
     * updates stop so the idle service holds no GPS.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "Last client unbound from service")

        // Called when the last client unbinds from this service. If this method is
        // called due to a configuration change, we do nothing. Otherwise, we make
        // this service a foreground service.
        if (!mChangingConfiguration && (TrackingController.isTrackingRoute || isLocationSharing)) {
            Log.d(TAG, "Starting foreground service")
            if (TrackingController.isTrackingRoute) {
                val trackingNotification = getTrackingNotification()
                if (trackingNotification != null) {
                    // If the service is already in the foreground, re-posting under the same ID is
                    // enough. Otherwise it calls startForeground, but only on API 26 or later.
                    if (serviceIsRunningInForeground(applicationContext)) {
                        mNotificationManager?.notify(BASEMAP_TRACKING_NOTIFICATION_ID, trackingNotification)
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForeground(BASEMAP_TRACKING_NOTIFICATION_ID, trackingNotification)
                        }
                    }
                }
            }
            if (isLocationSharing) {

                if (serviceIsRunningInForeground(applicationContext)) {
                    // The sharing notification uses ID 100, separate from tracking's ID 1, so both
                    // can show at once.
                    mNotificationManager?.notify(LOCATION_SHARING_CHANNEL_ID, getLocationSharingNotification(mDataModel!!.getUsersTracking().size))
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForeground(LOCATION_SHARING_CHANNEL_ID, getLocationSharingNotification(mDataModel!!.getUsersTracking().size))
                    }
                }
            }
        }
        if (!TrackingController.isTrackingRoute && !isLocationSharing) {
            mBaseMapLocationManager?.stopLocationUpdates()
        }
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true // Ensures onRebind() is called when a client re-binds.
    }

    override fun onDestroy() {
        Log.d(TAG, "Location service destroyed")
        // Teardown undoes onCreate: it drops queued handler work, stops location updates, cancels
        // both notifications and unregisters the share-change receiver.
        mServiceHandler?.removeCallbacksAndMessages(null)
        mServiceHandler?.looper?.quit()
        mBaseMapLocationManager?.stopLocationUpdates()
        mNotificationManager?.cancel(BASEMAP_TRACKING_NOTIFICATION_ID)
        mNotificationManager?.cancel(LOCATION_SHARING_CHANNEL_ID)
        unregisterReceiver(locationDataChangedReceiver)
    }

    /**
     * Stops the current tracking session.
     */
    fun stopTrackingLocation() {
        stopTracking()
    }

    //resumes the given track, retrying once after a delay if the service couldn't be started
    fun resumeTrack(track: Track, repeat: Boolean = true) {
        // An existing track takes precedence; the argument is used only when none is held.
        if (mTrack == null) {
            mTrack = track
        }
        try {
            startService(Intent(applicationContext, BaseMapLocationService::class.java).setAction(ACTION_RESUME_TRACKING))
        } catch (e: Exception) {
            LogUtil.d("Exception while resuming tracking!")
            // Retries once after 4000 ms on the main thread, and only if the app is not
            // backgrounded. The retry passes repeat = false, so there are at most two attempts.
            if (repeat) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!BaseMap.isBackgrounded) {
                        resumeTrack(track, false)
                    }
                }, 4000)
            }
        }

    }

    fun startTracking() {
        startService(Intent(applicationContext, BaseMapLocationService::class.java).setAction(ACTION_START_TRACKING))
    }

    fun stopTracking() {
        // startService throws IllegalStateException when the app may not start services in the
        // background. The fallback uses startForegroundService on API 26 or later, which the stop
        // branch of onStartCommand answers with startForeground.
        try {
            startService(Intent(applicationContext, BaseMapLocationService::class.java).setAction(ACTION_STOP_TRACKING))
        } catch (ex: IllegalStateException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(applicationContext, BaseMapLocationService::class.java).setAction(ACTION_STOP_TRACKING))
            } else {
                startService(Intent(applicationContext, BaseMapLocationService::class.java).setAction(ACTION_STOP_TRACKING))
            }
        }
    }

    fun pauseTracking() {
        startService(Intent(applicationContext, BaseMapLocationService::class.java).setAction(ACTION_PAUSE_TRACKING))
    }

    fun startLocationSharing() {
        // This action has no branch in onStartCommand, so the intent only starts the service and
        // triggers switchLocationProvider. The sharing flag and the notification are set here
        // directly.
        startService(Intent(applicationContext, BaseMapLocationService::class.java).setAction(ACTION_START_LOCATION_UPDATE))
        isLocationSharing = true
        mNotificationManager?.notify(LOCATION_SHARING_CHANNEL_ID, getLocationSharingNotification(mDataModel!!.getUsersTracking().size))
    }

    fun startCurrentLocationUpdates() {
        mBaseMapLocationManager?.initializeProvider(TrackingController.isTrackingRoute)
        // An intent without an action reaches onStartCommand only to run switchLocationProvider
        // after the provider is re-initialised here.
        startService(Intent(applicationContext, BaseMapLocationService::class.java))
    }

    override fun onLocationChanged(loc: Location?, alt: Double?) {
        // In testing mode, live fixes are dropped entirely, so nothing is broadcast, tracked,
        // shared or logged.
        if (!MapController.isTesting) {
            dispatchLocation(loc, getAveragedAltitude(alt, loc?.time))
        }
    }

    // Broadcast the location to local listeners
    private fun dispatchLocation(loc: Location?, alt: Double?) {
        // Every fix, even a null one, replaces the companion cache before broadcasting.
        lastKnownLocation = loc
        val intent = Intent(ACTION_START_LOCATION_UPDATE)
        intent.putExtra(ARG_ALTITUDE, alt)
        intent.putExtra(ARG_LOCATION, loc)
        // The payload depends on the tracking state. During active tracking, TrackingController
        // supplies the bundle and decides whether the point is drawn. While paused, the current
        // bundle is resent unchanged. When not tracking, a fresh bundle is built from the fix and
        // the current time.
        if (TrackingController.isTrackingRoute && !TrackingController.isTrackingRouteOnPause) {
            loc?.let {
                // A null smoothed altitude falls back to the fix's own altitude.
                TrackingController.updateLocation(it, alt ?: it.altitude) { trackingBundle, add ->
                    intent.putExtra(ARG_TRACK_LOCATION, trackingBundle)
                    ensureStartWeatherIsNeeded()
                    // Marks the Location itself with whether it should be drawn, creating its
                    // extras Bundle when the fix has none.
                    if (it.extras != null) {
                        it.extras!!.putBoolean(EXTRA_SHOULD_ADD_TO_MAP, add)
                    } else {
                        val bundle = Bundle()
                        bundle.putBoolean(EXTRA_SHOULD_ADD_TO_MAP, add)
                        it.extras = bundle
                    }
                }
            }


        } else if (TrackingController.isTrackingRoute && TrackingController.isTrackingRouteOnPause) {
            intent.putExtra(ARG_TRACK_LOCATION, TrackingController.getCurrentTrackingBundle())
        } else {
            intent.putExtra(ARG_TRACK_LOCATION, TrackingBundle(loc, System.currentTimeMillis()))
        }
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        // Sharing and staging logging run only for non-null fixes, after listeners have been
        // notified.
        loc?.let {
            sendRealTimeLocation(it)
            log(it)
        }
    }

    /**
     * Requests start weather at most once per track: only when the track has points, has no
     * observation yet and no request is running. The track's startTime is scaled by 1000 before
     * millisecondsToUTC, and a non-null result is saved back with updateTrack.
     */
    internal fun ensureStartWeatherIsNeeded() {
        if (mTrack != null && !callingWeatherInProgress) {
            if (mTrack!!.startWeatherObservation == null) {
                if (mTrack!!.locations != null && !mTrack!!.locations.isEmpty()) {
                    callingWeatherInProgress = true
                    mDataModel.getWeatherAllForLocation(
                             mTrack!!.locations[0]!![1],
                            mTrack!!.locations[0]!![0],
                            TimeUtil.millisecondsToUTC((mTrack!!.startTime * 1000)))
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                                weatherInfo ->
                                if (weatherInfo != null) {
                                    mTrack!!.startWeatherObservation = weatherInfo
                                    mDataModel.updateTrack(mTrack, false)
                                }
                                callingWeatherInProgress = false
                            }, { throwable ->
                                LogUtil.e(throwable.message ?: "Unknown error during loading weather for track (start)")
                                callingWeatherInProgress = false
                            })
                }
            }
        }
    }

    private fun log(location: Location) {
        // Posts the raw fix as JSON only in flavors whose name contains "staging" and only while a
        // route is tracked.
        if (BuildConfig.FLAVOR.contains("staging") && TrackingController.isTrackingRoute) {
            mBaseMapAPI
                    .log(JSONUtils.GSON.toJson(location))
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                    {}, { throwable -> LogUtil.e(throwable.message) }
            )
        }
    }

    private fun sendRealTimeLocation(loc: Location) {
        // Throttles uploads to one per INTERVAL (60000 ms). Because the stamp starts at 0, the
        // first qualifying fix is sent at once. Example: a send at 10:00:00 blocks fixes until
        // just after 10:01:00. The stamp only moves on a real send, so while nobody follows the
        // user every fix re-checks.
        if (System.currentTimeMillis() > realTimeLocationSendTime + INTERVAL) {
            val usersTrackingMe = mDataModel.getUsersTracking()
            if (!usersTrackingMe.isEmpty() && mDataModel.isRealTimeLocationOn) {

                LogUtil.d("sending realtime location: " + TimeUtil.millisecondsToUTC(System.currentTimeMillis()))
                // The upload runs on an AsyncTask background thread; the send time is stamped
                // without waiting for the result.
                LocationUploadTask().execute(loc)
                realTimeLocationSendTime = System.currentTimeMillis()
            } else {
                LogUtil.d("not sharing location with anyone or location isn't on")
            }
        }
    }

    override fun onNmeaReceived(alt: Double) {
        MapController.setNmeaAltitude(alt)
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The [Context].
     */
    @Suppress("DEPRECATION")
    private fun serviceIsRunningInForeground(context: Context): Boolean {
        // Looks for a running entry with this class's name that is flagged foreground;
        // getRunningServices is deprecated and the loop returns false when no entry matches.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (javaClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    inner class LocalBinder : Binder() {
        /**
         * Hands bound clients the live service instance, so they call methods such as
         * startTracking directly.
         */
        fun getService(): BaseMapLocationService {
            return this@BaseMapLocationService
        }
    }


    /**
     * Runs on the Timer's own thread once per second. It refreshes the tracking notification, adds
     * 1000 to the track's time to match the period, and broadcasts the formatted elapsed time
     * under ACTION_TIME_UPDATE.
     */
    inner class TrackingTimerTask : TimerTask() {
        override fun run() {
            val trackingNotification = getTrackingNotification()
            if (trackingNotification != null) {
                mNotificationManager?.notify(BASEMAP_TRACKING_NOTIFICATION_ID, trackingNotification)
            }
            val intent = Intent(ACTION_TIME_UPDATE)
            mTrack?.addTime(1000)
            intent.putExtra(ARG_ELAPSED_TIME_FORMATTED, mTrack?.getElapsedTimeText())
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }

    /**
     * Does nothing without a current track. loadMapTrack is passed through to
     * MapController.resumeTrack, and the Timer restarts only if it is not already running.
     */
    private fun resumeTrackingProcess(loadMapTrack: Boolean = false) {
        if (mTrack != null) {
            TrackingController.resumeTracking(mTrack!!)
            MapController.resumeTrack(mTrack!!, loadMapTrack)
            startTimer()
        }
    }

    private fun startTimer() {
        // The timer lives in the companion object and is shared by all instances. The null check
        // keeps a single 1000 ms fixed-rate schedule with no initial delay.
        if (timer == null) {
            timer = Timer()
            timer?.scheduleAtFixedRate(TrackingTimerTask(), 0, 1000)
        }
    }

    private fun cancelTimer() {
        // Nulling the reference after cancel lets startTimer create a fresh Timer, since a
        // cancelled Timer cannot be scheduled again.
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    /**
     * Returns null when no track exists, and callers skip posting. The tap intent reorders an
     * existing MainActivity to the front instead of stacking a new one. setOnlyAlertOnce keeps the
     * once-per-second re-posts silent.
     */
    private fun getTrackingNotification(): Notification? {
        if (mTrack != null) {
            val builder = NotificationCompat.Builder(applicationContext, BASEMAP_TRACKING_CHANNEL)
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, 0)
            builder.setContentIntent(pendingIntent)
            builder.setSmallIcon(R.mipmap.ic_launcher)
            val layout = RemoteViews(packageName, R.layout.basemap_tracking_notification)
            layout.setImageViewResource(R.id.image, R.mipmap.ic_launcher)
            layout.setTextViewText(R.id.tvElapsedTime, mTrack!!.getElapsedTimeText())
            layout.setTextViewText(R.id.tvTotalDistance, mTrack!!.getTotalDistanceText())
            layout.setTextViewText(R.id.tvUOM, UomManager.getInstance().getDistanceUnitText())
            builder.setCustomContentView(layout)
            builder.setOnlyAlertOnce(true)

            return builder.build()
        }
        return null
    }


    /**
     * Uploads one fix per execute call, using only params[0]. IOException and BasemapError are
     * printed and swallowed; any other exception escapes doInBackground.
     */
    inner class LocationUploadTask : AsyncTask<Location, Void, Void>() {
        override fun doInBackground(vararg params: Location): Void? {
            val loc = params[0]
            try {
                mBaseMapAPI.locationShare(BaseMapLocation.from(loc))

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: BasemapError) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * Know when Live Basemap sharing has been disabled
     */
    private var locationDataChangedReceiver: LocationDataChangedReceiver? = null

    /**
     * Re-reads the follower count on each share-change broadcast. With followers and real-time
     * location on, it refreshes the count. Otherwise it ends sharing, removes the notification,
     * leaves the foreground and, if a route is tracked, calls resumeTrackingProcess(false) so
     * tracking carries on.
     */
    inner class LocationDataChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // On each broadcast, the number of people following the user and the
            // isRealTimeLocationOn setting decide whether sharing continues.
            val numberPeopleTrackingMe = mDataModel!!.getUsersTracking().size
            if (numberPeopleTrackingMe > 0 && mDataModel.isRealTimeLocationOn) {
                mNotificationManager?.notify(LOCATION_SHARING_CHANNEL_ID, getLocationSharingNotification(numberPeopleTrackingMe))
            } else {
                isLocationSharing = false
                mNotificationManager?.cancel(LOCATION_SHARING_CHANNEL_ID)
                stopForeground(true)
                if (TrackingController.isTrackingRoute) {
                    resumeTrackingProcess(false)
                }
            }
        }
    }

    /**
     * Builds an ongoing notification that opens MainActivity with ACTION_OPEN_LOCATION_SHARING.
     * The label is "person" only for exactly 1; 0 shows "0 people" and 3 shows "3 people".
     */
    private fun getLocationSharingNotification(numberPeopleTrackingMe: Int): Notification {
        val builder = NotificationCompat.Builder(applicationContext, LOCATION_SHARING_CHANNEL)
        val resultIntent = Intent(applicationContext, MainActivity::class.java)
        resultIntent.action = ACTION_OPEN_LOCATION_SHARING
        val resultPendingIntent = PendingIntent.getActivity(applicationContext, 0, resultIntent, 0)
        builder.setContentIntent(resultPendingIntent)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setOngoing(true)

        val layout = RemoteViews(packageName, R.layout.real_time_tracking_notification)
        layout.setImageViewResource(R.id.image, R.mipmap.ic_launcher)
        layout.setTextViewText(R.id.tvPersonCount, numberPeopleTrackingMe.toString())
        layout.setTextViewText(R.id.tvPersonDisplay, if (numberPeopleTrackingMe == 1) "person" else "people")
        builder.setCustomContentView(layout)
        builder.setOnlyAlertOnce(true)
        return builder.build()
    }

    /**
     * Location provider can be updated based on tracking session
     */
    private fun switchLocationProvider() {
        // Restarts updates only when the provider mode disagrees with the tracking flag. Tracking
        // with the track provider on, or idle with it off, returns early; either mismatch stops
        // updates and re-initialises for the current flag.
        if (mBaseMapLocationManager != null) {
            if (TrackingController.isTrackingRoute && mBaseMapLocationManager!!.isTrackProviderEnabled()) {
                return
            }
            if (!TrackingController.isTrackingRoute && !mBaseMapLocationManager!!.isTrackProviderEnabled()) {
                return
            }
            mBaseMapLocationManager!!.stopLocationUpdates()
            mBaseMapLocationManager!!.initializeProvider(TrackingController.isTrackingRoute)
        }
    }

    /**
     * Smooths altitude over a 30-second window of the stored samples. Example: samples of 100, 102
     * and 104 at 10 s, 20 s and 35 s, then 110 at 40 s. The 10 s sample falls outside the window
     * (40000 − 10000 > 30000), leaving (102 + 104 + 110) / 3 ≈ 105.3. A null altitude or time
     * returns the altitude unchanged and stores nothing.
     */
    private fun getAveragedAltitude(alt: Double?, timestamp: Long?): Double? {
        if (alt != null && timestamp != null) {
            altitudeBuffer[timestamp] = alt
            val altitudes = altitudeBuffer.filterKeys { key -> timestamp - key <= 30 * 1000 }.values.toList()
            return altitudes.average()
        } else {
            return alt
        }
    }

    companion object {
        const val ACTION_START_LOCATION_UPDATE = "action_location_update"
        /**
         * Both constants hold the same string, so a filter on either receives the same location
         * broadcasts.
         */
        const val ACTION_LOCATION_UPDATE = "action_location_update"
        private const val ACTION_START_TRACKING = "action_start_tracking"
        private const val ACTION_STOP_TRACKING = "action_stop_tracking"
        private const val ACTION_PAUSE_TRACKING = "action_pause_tracking"
        private const val ACTION_RESUME_TRACKING = "action_resume_tracking"

        const val ARG_LOCATION = "arg_location"
        const val ARG_TRACK_LOCATION = "arg_track_location"
        const val ARG_ALTITUDE = "arg_altitude"
        const val ARG_ELAPSED_TIME_FORMATTED = "arg_elapsed_time_formatted"

        const val ACTION_TIME_UPDATE = "action_time_update"
        const val ACTION_LOCATION_SHARE_CHANGE = "action_location_share_changed"
        const val ACTION_OPEN_LOCATION_SHARING = "action_open_location_sharing"
        const val EXTRA_SHOULD_ADD_TO_MAP = "extra_should_add_to_map"

        private val TAG = BaseMapLocationService::class.java.simpleName
        private const val BASEMAP_TRACKING_NOTIFICATION_ID = 1
        /**
         * Used as the notification ID for sharing, distinct from BASEMAP_TRACKING_NOTIFICATION_ID.
         */
        const val LOCATION_SHARING_CHANNEL_ID = 100
        private const val BASEMAP_TRACKING_CHANNEL = "basemap_tracking_channel"
        const val LOCATION_SHARING_CHANNEL = "basemap_location_sharing_channel"

        private var timer: Timer? = null

        /**
         * Exposed to Java as a static field and shared by every instance, so it outlives the
         * service that last wrote it.
         */
        @JvmField
        var lastKnownLocation: Location? = null


        @JvmStatic
        fun setTrackRecordingInProgress(inProgress: Boolean) {
            // Forwards the flag to BaseMapLocationManager's shared state; this service keeps no
            // copy of it.
            BaseMapLocationManager.isTrackRecordingInProgress = inProgress
        }
    }

}
