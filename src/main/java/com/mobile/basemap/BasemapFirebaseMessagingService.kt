/*
 * Receives Firebase Cloud Messaging pushes and token updates, and turns typed data messages into
 * data-model updates, map changes and system notifications. onCreate must run first: it injects
 * the API, data model and session manager from the application's NetComponent, caches the
 * NotificationManager and saves the current token. onMessageReceived ignores messages unless the
 * data model reports a logged-in user who should auto-login, then switches on the numeric
 * MessageTypeId, parses a message-specific object, resolves the sending user locally (refreshing
 * the follower list on a miss) and hands off to a notification builder or MapController. Messages
 * without a type id go to Countly outside IGAAP builds. Sender images and map thumbnails are
 * fetched with Glide's blocking get before each notification is built.
 */
package com.mobile.basemap

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.api.components.NetComponent
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.firebase.CommentFireBaseMessage
import com.mobile.basemap.firebase.FireBaseController
import com.mobile.basemap.firebase.FriendRequestFirebaseMessage
import com.mobile.basemap.firebase.GearDropUnlockFirebaseMessage
import com.mobile.basemap.firebase.IFireBaseMessage
import com.mobile.basemap.firebase.INotification
import com.mobile.basemap.firebase.InviteToUpgradeFireBaseMessage
import com.mobile.basemap.firebase.LikeFireBaseMessage
import com.mobile.basemap.firebase.LocationEndFirebaseMessage
import com.mobile.basemap.firebase.LocationFirebaseMessage
import com.mobile.basemap.firebase.LocationStartFirebaseMessage
import com.mobile.basemap.firebase.NewFollowerFireBaseMessage
import com.mobile.basemap.firebase.OfflineCacheFireBaseMessage
import com.mobile.basemap.firebase.PostInFeedFireBaseMessage
import com.mobile.basemap.firebase.notifications.InviteToUpgradeNotificationBuilder
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.tasks.BasemapTokenUpdateTask
import com.mobile.basemap.tasks.FcmPostBody
import com.mobile.basemap.utils.LogUtil

import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.ExecutionException

import javax.inject.Inject

import ly.count.android.sdk.messaging.CountlyPush

/**
 * FirebaseMessagingService calls onMessageReceived off the main thread, which is what lets the
 * Glide submit().get() calls below block while images download; Glide rejects such blocking calls
 * on the main thread.
 */
class BasemapFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * The three injected fields are filled only by netComponent.inject in onCreate; until then, or
     * when injection never happens, reading them throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var basemapAPI: BasemapAPI
    @Inject
    lateinit var basemapDataModel: BasemapDataModel
    @Inject
    lateinit var mSessionManager: SessionManager

    /**
     * Holds the last user delivered by the observer in getUserFollowingUser; that method returns
     * this field rather than a local value, so the field is shared by every follow-type message
     * this service instance handles.
     */
    internal var mBaseMapUser: BaseMapUser? = null
    /**
     * Assigned in onCreate and used by createNotification; the other builders look up their own
     * local NotificationManager instead.
     */
    private lateinit var notificationManager: NotificationManager

    override fun onCreate() {
        super.onCreate()
        // The safe cast yields null when the application object is not BaseMap, in which case
        // inject is skipped and the lateinit fields stay unset.
        val netComponent: NetComponent? = (applicationContext as? BaseMap)?.netComponent
        netComponent?.inject(this)

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Fetching the token completes asynchronously, so the listener may run after onCreate
        // returns; a failed task is only logged and nothing is stored.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result
                // Countly gets the token only when BaseMap.isIgaapBuild is false; the same check
                // guards onNewToken and the Countly fallback for untyped messages.
                if (!BaseMap.isIgaapBuild) {
                    CountlyPush.onTokenRefresh(token)
                }

                // The token is saved whether or not Countly was told, so SessionManager always
                // holds the latest value from either onCreate or onNewToken.
                mSessionManager.saveFireBaseToken(token)
            })
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The !! makes a message with no sender throw here, before the login check or any
        // dispatch.
        LogUtil.d("Firebase From user: " + remoteMessage.from!!)

        // Both checks must pass; a logged-in user who should not auto-login still has every
        // message dropped, typed or not.
        if (basemapDataModel.isLoggedIn && basemapDataModel.shouldAttemptAutoLogin()) {
            proccessFireBaseNotificaiton(remoteMessage)
        } else {
            LogUtil.d("skipping firebase message not logged in")
        }
    }

    /**
     * Repeats the steps of the onCreate token listener so a rotated token reaches Countly and
     * SessionManager the same way as the first one, then sends it to the server.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogUtil.d("MyFirebaseMsgService: Refreshed firebase token")
        if (!BaseMap.isIgaapBuild) {
            CountlyPush.onTokenRefresh(token)
        }

        mSessionManager.saveFireBaseToken(token)
        // The server gets the token through DownLoadService, which runs the queued task by its id
        // (the device id).
        val task = BasemapTokenUpdateTask(basemapAPI, FcmPostBody(basemapDataModel.getDeviceId(applicationContext), token))
        DownLoadService.BasemapTaskQueue.add(task)
        DownLoadService.updateFCMIntent(applicationContext, task.id)
    }

    /**
     * Dispatches a received FCM data message by its MessageTypeId.
     */
    private fun proccessFireBaseNotificaiton(remoteMessage: RemoteMessage) {
        LogUtil.d("REMOTE: $remoteMessage")
        // Only the data map is dispatched; a notification payload is just logged further down and
        // never shown by this code.
        if (remoteMessage.data.isNotEmpty()) {

            val messageType = remoteMessage.data["MessageTypeId"]
            if (messageType != null) {

                // toInt throws NumberFormatException for a non-numeric id; numeric ids without a
                // branch, such as 5, 6, 8 or anything above 14, are silently ignored.
                when (messageType.toInt()) {
                    1 -> {
                        val messageBody = FriendRequestFirebaseMessage.from(remoteMessage)
                        sendNotification(messageBody)
                    }
                    // Type 2 copies latitude, longitude, date and time from the message onto the
                    // stored user, persists it, and pushes the update to the map, but only while
                    // real-time location is on.
                    2 -> if (basemapDataModel.isRealTimeLocationOn) {
                        val firebaseMessage = LocationFirebaseMessage.from(remoteMessage)

                        val user = getUser(firebaseMessage.fromUserId)
                        LogUtil.d("firebase message from user: " + firebaseMessage.fromUserId + " " + user)
                        if (user != null) {
                            user.latitude = firebaseMessage.lat.toDouble()
                            user.longitude = firebaseMessage.lng.toDouble()
                            user.locationUpdateDate = firebaseMessage.date
                            user.locationUpdateTime = firebaseMessage.time

                            // The message carries the resolved user so MapController receives the
                            // location together with whose pin it belongs to.
                            firebaseMessage.user = user

                            basemapDataModel.updateUser(user)
                            MapController.updateRealTimeLocation(firebaseMessage as IFireBaseMessage)
                        } else {
                            LogUtil.e("BaseMap user not found locally: userId " + firebaseMessage.fromUserId)
                        }
                    } else {
                        LogUtil.d("real time location not turned on, not updating realtime location")
                    }
                    3 -> {
                        val locationStartFirebaseMessage =
                            LocationStartFirebaseMessage.from(remoteMessage)
                        // Type 3 needs the sender locally; when found, followers are refreshed and
                        // a location-start notification is built. An unknown sender produces
                        // nothing.
                        val friend = getUser(locationStartFirebaseMessage.fromUserId)
                        if (friend != null) {
                            basemapDataModel.refreshFollowers()
                            locationStartFirebaseMessage.user = friend
                            setupLocationStartNotification(locationStartFirebaseMessage)
                        }
                    }
                    4 -> {
                        val locationEndFirebaseMessage =
                            LocationEndFirebaseMessage.from(remoteMessage)
                        // Type 4 shows a plain notification from the message's own title, text and
                        // image, then removes the sender's profile pin from the map.
                        val locationEndFriend = getUser(locationEndFirebaseMessage.fromUserId)
                        if (locationEndFriend != null) {
                            basemapDataModel.refreshFollowers()

                            locationEndFirebaseMessage.user = locationEndFriend

                            sendGenericLocation(locationEndFirebaseMessage)

                            MapController.removeProfilePinForUser(locationEndFriend)
                        }
                    }
                    7 -> {
                        // Type 7 parses channelId to Int twice: once for the builder and once as
                        // the id createNotification cancels and re-posts, so a newer invite
                        // replaces the previous one.
                        val inviteToUpgradeFireBaseMessage =
                            InviteToUpgradeFireBaseMessage.from(remoteMessage)
                        val baseMapUser = getUser(inviteToUpgradeFireBaseMessage.fromUserId)
                        if (baseMapUser != null) {
                            inviteToUpgradeFireBaseMessage.user = baseMapUser

                            createNotification(
                                InviteToUpgradeNotificationBuilder(
                                    this,
                                    getString(R.string.default_notification_channel_id),
                                    inviteToUpgradeFireBaseMessage.contentText,
                                    inviteToUpgradeFireBaseMessage.channelId.toInt()
                                ), inviteToUpgradeFireBaseMessage.channelId.toInt()
                            )
                        }
                    }
                    9 -> {
                        // Types 9, 10 and 12 share one shape: resolve the sender through
                        // getUserFollowingUser, show the notification, then store the message in
                        // the data model; nothing happens when no user comes back.
                        val commentFireBaseMessage = CommentFireBaseMessage.from(remoteMessage)
                        val commentUser = getUserFollowingUser(commentFireBaseMessage.fromUserId.toLong())
                        if (commentUser != null) {
                            commentFireBaseMessage.user = commentUser
                            setupNewCommentNotification(commentUser, commentFireBaseMessage)
                            basemapDataModel.addNotification(commentFireBaseMessage)
                        }
                    }
                    10 -> {
                        val likeFireBaseMessage = LikeFireBaseMessage.from(remoteMessage)
                        val likeUser = getUserFollowingUser(likeFireBaseMessage.fromUserId.toLong())
                        if (likeUser != null) {
                            likeFireBaseMessage.user = likeUser
                            setupNewLikeNotification(likeUser, likeFireBaseMessage)
                            basemapDataModel.addNotification(likeFireBaseMessage)
                        }
                    }
                    11 -> {
                        val newFollowerFireBaseMessage =
                            NewFollowerFireBaseMessage.from(remoteMessage)
                        // fromUserId is an Int for this message type, so it is widened to Long for
                        // the lookup and kept as an Int for the intent extra.
                        val newFollower = getUserFollowingUser(newFollowerFireBaseMessage.fromUserId.toLong())
                        if (newFollower != null) {
                            basemapDataModel.refreshFollowers()

                            newFollowerFireBaseMessage.user = newFollower
                            val friendId = newFollowerFireBaseMessage.fromUserId

                            setupNewFollowerNotification(
                                newFollower,
                                friendId,
                                newFollowerFireBaseMessage
                            )
                            basemapDataModel.addNotification(newFollowerFireBaseMessage)
                        }
                    }
                    12 -> {
                        val postInFeedNotification = PostInFeedFireBaseMessage.from(remoteMessage)
                        val postInFeedUser = getUserFollowingUser(postInFeedNotification.fromUserId.toLong())
                        if (postInFeedUser != null) {
                            postInFeedNotification.user = postInFeedUser
                            setupNewPostInFeedNotification(
                                postInFeedUser,
                                postInFeedNotification
                            )
                            basemapDataModel.addNotification(postInFeedNotification)
                        }
                    }
                    13 -> {
                        // Type 13 acts only when the logged-in profile's id equals toUserId;
                        // unlocks addressed to anyone else, or arriving with no profile loaded,
                        // are ignored.
                        val gearDropUnlockFirebaseMessage = GearDropUnlockFirebaseMessage.from(remoteMessage)

                        val user = basemapDataModel.profile
                        if (user != null && user.id == gearDropUnlockFirebaseMessage.toUserId) {
                            MapController.gearDropUnlocked(gearDropUnlockFirebaseMessage)
                        }
                    }
                    14 -> {
                        // Type 14 needs no sender lookup and shows no notification; the cache
                        // status goes straight to MapController.
                        val offlineCacheFireBaseMessage =
                            OfflineCacheFireBaseMessage.from(remoteMessage)
                        MapController.cacheStatusChanged(offlineCacheFireBaseMessage)
                    }
                }
            } else {
                // A data message without MessageTypeId is treated as a possible Countly push.
                if (!BaseMap.isIgaapBuild) {
                    processFirebaseCountlyNotification(remoteMessage)
                }
            }

            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        val notification = remoteMessage.notification
        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.body)
        }
    }

    private fun processFirebaseCountlyNotification(remoteMessage: RemoteMessage) {
        // decodeMessage may return null when the data is not a Countly message; the null is still
        // passed to displayNotification below, which reports that case by returning null.
        val msg: CountlyPush.Message? = CountlyPush.decodeMessage(remoteMessage.data)
        // check if message was sent from Countly Server
        if (msg != null && msg.has("typ")) {
            // record that message was received by user
            msg.recordAction(applicationContext)
        } else {
            // Messages that did not carry the "typ" key fall back to letting the SDK display a
            // notification opening MainActivity; FLAG_ACTIVITY_NEW_TASK is needed because the
            // activity is launched from a service context.
            val resultIntent = Intent(
                applicationContext,
                MainActivity::class.java
            )
            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The nullable Boolean has three outcomes, each only logged: null for a non-Countly
            // message, true when shown, false when the SDK could not show it.
            val result: Boolean? = CountlyPush.displayNotification(
                applicationContext,
                msg,
                R.drawable.basemap_logo_new,
                resultIntent
            )
            if (result == null) {
                Log.i(
                    TAG,
                    "Message wasn't sent from Countly server, so it cannot be handled by Countly SDK"
                )
            } else if (result) {
                Log.i(TAG, "Message was handled by Countly SDK")
            } else {
                Log.i(
                    TAG,
                    "Message wasn't handled by Countly SDK because API level is too low for Notification support or because currentActivity is null (not enough lifecycle method calls)"
                )
            }
        }
    }

    /**
     * Builds the new-follower notification: loads the follower's image as the large icon, wraps
     * MainActivity with the follower id and user as extras, and posts under the message's
     * channelId parsed to Int.
     */
    private fun setupNewFollowerNotification(
        baseMapUser: BaseMapUser,
        friendId: Int,
        newFollowerFireBaseMessage: NewFollowerFireBaseMessage
    ) {
        var bitmap: Bitmap? = null
        try {
            // The blocking load center-crops at original size; an InterruptedException or
            // ExecutionException leaves bitmap null and the notification is posted without a large
            // icon.
            bitmap = Glide.with(applicationContext)
                .asBitmap().load(newFollowerFireBaseMessage.userProfileImgUrl).apply(
                    RequestOptions().centerCrop()
                ).submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        val activityIntent =
            Intent(
                applicationContext,
                MainActivity::class.java
            )

        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of its task and delivers
        // the extras through onNewIntent instead of stacking a new instance.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activityIntent.putExtra(EXTRA_NEW_FOLLOWER_NOTIFICATION_ID, friendId)
        // The cast to Serializable selects the putExtra overload that stores the whole user object
        // in the intent.
        activityIntent.putExtra(EXTRA_NEW_FOLLOWER_NOTIFICATION_USER, baseMapUser as Serializable)
        val contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), activityIntent, FLAG_UPDATE_CURRENT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.basemap_logo_new)
            .setLargeIcon(bitmap)
            .setContentTitle(newFollowerFireBaseMessage.contentText)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(defaultSoundUri)
            .setContentIntent(contentIntent)

        // Looked up locally rather than through the field cached in onCreate.
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.basemap_notification_channel)
            val channel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
            // Both branches post identically; they differ only in the channel creation before it.
            // A later notification with the same parsed channelId replaces this one.
            notificationManager.notify(
                newFollowerFireBaseMessage.channelId.toInt(),
                notificationBuilder.build()
            )
        } else {
            notificationManager.notify(
                newFollowerFireBaseMessage.channelId.toInt(),
                notificationBuilder.build()
            )
        }
    }

    /**
     * Same shape as the new-follower builder, but the extras are the activity log id, its cursor
     * and the posting user, letting MainActivity locate the post.
     */
    private fun setupNewPostInFeedNotification(
        baseMapUser: BaseMapUser,
        postInFeedFireBaseMessage: PostInFeedFireBaseMessage
    ) {
        var bitmap: Bitmap? = null
        try {
            bitmap = Glide.with(applicationContext)
                .asBitmap().load(postInFeedFireBaseMessage.userProfileImgUrl).apply(
                    RequestOptions().centerCrop()
                ).submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        val activityIntent = Intent(applicationContext, MainActivity::class.java)

        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        // Id and cursor travel together; MainActivity receives both under the post-specific keys,
        // separate from the comment and like keys.
        activityIntent.putExtra(EXTRA_POST_ACTIVITY_LOG_ID, postInFeedFireBaseMessage.activityLogId)
        activityIntent.putExtra(
            EXTRA_POST_ACTIVITY_LOG_CURSOR,
            postInFeedFireBaseMessage.activityLogCursor
        )
        activityIntent.putExtra(EXTRA_POST_ACTIVITY_LOG_USER, baseMapUser as Serializable)
        val contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), activityIntent, FLAG_UPDATE_CURRENT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.basemap_logo_new)
            .setLargeIcon(bitmap)
            .setContentTitle(postInFeedFireBaseMessage.contentText)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(defaultSoundUri)
            .setContentIntent(contentIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.basemap_notification_channel)
            val channel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(
                postInFeedFireBaseMessage.channelId.toInt(),
                notificationBuilder.build()
            )
        } else {
            notificationManager.notify(
                postInFeedFireBaseMessage.channelId.toInt(),
                notificationBuilder.build()
            )
        }
    }

    /**
     * Same shape as the post-in-feed builder, with comment-specific extra keys so MainActivity can
     * tell a comment tap apart from a post or like tap.
     */
    private fun setupNewCommentNotification(baseMapUser: BaseMapUser, commentFireBaseMessage: CommentFireBaseMessage) {
        var bitmap: Bitmap? = null
        try {
            bitmap = Glide.with(applicationContext)
                .asBitmap().load(commentFireBaseMessage.userProfileImgUrl).apply(
                    RequestOptions().centerCrop()
                ).submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        val activityIntent =
            Intent(applicationContext, MainActivity::class.java)

        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        activityIntent.putExtra(EXTRA_COMMENT_ACTIVITY_LOG_ID, commentFireBaseMessage.activityLogId)
        activityIntent.putExtra(
            EXTRA_COMMENT_ACTIVITY_LOG_CURSOR,
            commentFireBaseMessage.activityLogCursor
        )
        activityIntent.putExtra(EXTRA_COMMENT_ACTIVITY_LOG_USER, baseMapUser as Serializable)
        val contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), activityIntent, FLAG_UPDATE_CURRENT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.basemap_logo_new)
            .setLargeIcon(bitmap)
            .setContentTitle(commentFireBaseMessage.contentText)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(defaultSoundUri)
            .setContentIntent(contentIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name here is a literal rather than
            // R.string.basemap_notification_channel; since all builders share one channel id,
            // whichever ran last decides the name shown in system settings.
            val channelName = "BaseMap notification channel"
            val channel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(
                commentFireBaseMessage.channelId.toInt(),
                notificationBuilder.build()
            )
        } else {
            notificationManager.notify(
                commentFireBaseMessage.channelId.toInt(),
                notificationBuilder.build()
            )
        }
    }

    /**
     * Same shape as the comment builder, with the like-specific extra keys; the notification id is
     * the message's channelId parsed to Int.
     */
    private fun setupNewLikeNotification(baseMapUser: BaseMapUser, likeFireBaseMessage: LikeFireBaseMessage) {
        var bitmap: Bitmap? = null
        try {
            bitmap = Glide.with(applicationContext)
                .asBitmap().load(likeFireBaseMessage.userProfileImgUrl).apply(
                    RequestOptions().centerCrop()
                ).submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        val activityIntent = Intent(applicationContext, MainActivity::class.java)

        activityIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        activityIntent.putExtra(EXTRA_LIKE_ACTIVITY_LOG_ID, likeFireBaseMessage.activityLogId)
        activityIntent.putExtra(EXTRA_LIKE_ACTIVITY_LOG_CURSOR, likeFireBaseMessage.activityLogCursor)
        activityIntent.putExtra(EXTRA_LIKE_ACTIVITY_LOG_USER, baseMapUser as Serializable)
        val contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), activityIntent, FLAG_UPDATE_CURRENT)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.basemap_logo_new)
            .setLargeIcon(bitmap)
            .setContentTitle(likeFireBaseMessage.contentText)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(defaultSoundUri)
            .setContentIntent(contentIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.basemap_notification_channel)
            val channel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(likeFireBaseMessage.channelId.toInt(), notificationBuilder.build())
        } else {
            notificationManager.notify(likeFireBaseMessage.channelId.toInt(), notificationBuilder.build())
        }
    }

    /**
     * Builds the location-start notification with custom RemoteViews around a 500 by 600 static
     * map thumbnail centred on the shared coordinates; the layout and tap target depend on whether
     * real-time location is on.
     */
    private fun setupLocationStartNotification(locationStartFirebaseMessage: LocationStartFirebaseMessage) {
        val imgUrl = Layer.getStaticGoogleMapThumbnailUrl(
            LatLng(
                locationStartFirebaseMessage.latitude,
                locationStartFirebaseMessage.longitude
            ),
            500,
            600,
            "YOUR_GOOGLE_MAPS_STATIC_API_KEY"
        )

        var bitmap: Bitmap? = null
        try {
            // A failed thumbnail download leaves bitmap null, and the image view keeps whatever
            // its layout defines.
            bitmap =
                    Glide.with(applicationContext).asBitmap().load(imgUrl).apply(RequestOptions().centerCrop())
                            .submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()

        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {

            e.printStackTrace()
        }

        // PRIORITY_MAX is set without a content title because the custom views supply the visible
        // name and message.
        val builder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.basemap_logo_new)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // With real-time location off, the compact not-sharing layout is used; with it on, the map
        // is updated at once and one layout serves the collapsed, heads-up and expanded views.
        if (!basemapDataModel.isRealTimeLocationOn) {
            val intent =
                    Intent(this, MainActivity::class.java)
            intent.action = BaseMapLocationService.ACTION_OPEN_LOCATION_SHARING
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(
                TabbedFriendsFragment.EXTRA_TAB_INDEX,
                2
            )
            intent.putExtra(
                EXTRA_FIRE_BASE_USER_LOCATION,
                locationStartFirebaseMessage as Parcelable
            )
            // A random request code gives each location notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT cannot overwrite the extras of one that is still showing.
            builder.setContentIntent(PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, FLAG_UPDATE_CURRENT))

            val contentRemoteViews = RemoteViews(
                packageName,
                R.layout.notification_start_location_share_small_not_shareing
            )
            if (bitmap != null) {
                // The bitmap is copied before it goes into RemoteViews; see setBitmap.
                setBitmap(contentRemoteViews, R.id.img, bitmap)
            }
            builder.setCustomContentView(contentRemoteViews)

            contentRemoteViews.setCharSequence(
                R.id.tvName,
                "setText",
                locationStartFirebaseMessage.user.fullName
            )
            // TextView.setText accepts a string resource id, so the id itself is passed through
            // setInt and resolved by the view.
            contentRemoteViews.setInt(
                R.id.tvLocationMessage,
                "setText",
                R.string.view_location_message_not_sharing
            )

            val viewLocationIntent =
                    Intent(this, MainActivity::class.java)
            viewLocationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            viewLocationIntent.putExtra(
                EXTRA_FIRE_BASE_USER_LOCATION,
                locationStartFirebaseMessage as Parcelable
            )
            viewLocationIntent.putExtra(
                EXTRA_FIRE_BASE_START_LOCATION_SHARING,
                true
            )
            PendingIntent.getActivity(
                this,
                UUID.randomUUID().hashCode(),
                viewLocationIntent,
                FLAG_UPDATE_CURRENT
            )

        } else {
            // The map gets the new location before the notification is built, so the pin is
            // already current when the user taps through.
            MapController.updateRealTimeLocation(locationStartFirebaseMessage as INotification)

            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(
                    EXTRA_FIRE_BASE_USER_LOCATION,
                    locationStartFirebaseMessage as Parcelable
            )
            builder.setContentIntent(PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, FLAG_UPDATE_CURRENT))

            val contentRemoteViews =
                    RemoteViews(packageName, R.layout.notification_start_location_share)
            if (bitmap != null) {
                setBitmap(contentRemoteViews, R.id.img, bitmap)
            }
            contentRemoteViews.setCharSequence(
                    R.id.tvName,
                    "setText",
                    locationStartFirebaseMessage.user.fullName)
            contentRemoteViews.setInt(R.id.tvMessage, "setText", R.string.view_location_message)
            builder.setCustomContentView(contentRemoteViews)
            builder.setCustomHeadsUpContentView(contentRemoteViews)
            builder.setCustomBigContentView(contentRemoteViews)

        }

        // Both branches end here; the message's channelId, parsed to Int, is the id that
        // createNotification cancels and re-posts.
        createNotification(builder, locationStartFirebaseMessage.channelId.toInt())
    }

    /**
     * Posts a prepared builder on the shared default channel using the NotificationManager cached
     * in onCreate, so it requires onCreate to have run.
     */
    private fun createNotification(notificationBuilder: NotificationCompat.Builder, channelId: Int) {

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getString(R.string.default_notification_channel_id),
                getString(R.string.basemap_notification_channel),
                NotificationManager.IMPORTANCE_HIGH
            )

            notificationManager.createNotificationChannel(channel)
        }

        // Cancelling before notify removes any notification with the same id, so the new one fully
        // replaces it rather than updating it in place.
        notificationManager.cancel(channelId)
        notificationManager.notify(channelId, notificationBuilder.build())
    }

    /**
     * Shows a plain notification built only from INotification fields: title, text, priority and
     * an image loaded from imgUrl as the large icon.
     */
    private fun sendGenericLocation(firebasemessage: INotification) {
        val imgUrl = firebasemessage.imgUrl

        var bitmap: Bitmap? = null
        try {
            bitmap =
                    Glide.with(applicationContext).asBitmap().load(imgUrl).apply(RequestOptions().centerCrop())
                            .submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()

        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {

            e.printStackTrace()
        }

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // The intent has no extras, so tapping only brings MainActivity forward; the random
        // request code keeps this PendingIntent separate from the others.
        val contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, FLAG_UPDATE_CURRENT)

        val channelId = getString(R.string.default_notification_channel_id)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.basemap_logo_new)
            .setContentTitle(firebasemessage.title)
            .setLargeIcon(bitmap)
            .setContentText(firebasemessage.contentText)
            .setAutoCancel(true)
            .setPriority(firebasemessage.priority)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(contentIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getString(R.string.default_notification_channel_id),
                getString(R.string.basemap_notification_channel),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // Same cancel-then-notify order as createNotification, keyed by the message's channelId
        // parsed to Int.
        notificationManager.cancel(firebasemessage.channelId.toInt())
        notificationManager.notify(firebasemessage.channelId.toInt(), notificationBuilder.build())
    }

    /**
     * Looks the user up locally; on a miss it refreshes followers once and looks again, returning
     * null if still absent. For example, id 42 missing locally leads to allFollowers being
     * upserted and a second lookup for 42.
     */
    private fun getUser(fromUserId: Int): BaseMapUser? {
        var user = basemapDataModel.getUser(fromUserId)
        if (user == null) {
            attemptToDownloadAndUpdateFriends()
            user = basemapDataModel.getUser(fromUserId)
        }
        return user
    }

    /**
     * Runs the data model's lookup on the io scheduler and blocks until it finishes; errors are
     * only logged. When it finds nobody, the followers are downloaded again and the lookup runs
     * once more. The result is kept in mBaseMapUser and returned.
     */
    private fun getUserFollowingUser(fromUserId: Long): BaseMapUser? {
        val lookUp = {
            basemapDataModel.getUserFollowingUser(fromUserId)
                .subscribeOn(Schedulers.io())
                .blockingSubscribe({ mBaseMapUser = it }, { LogUtil.e(it.message) })
        }
        mBaseMapUser = null
        lookUp()
        if (mBaseMapUser == null) {
            attemptToDownloadAndUpdateFriends()
            lookUp()
        }
        return mBaseMapUser
    }

    /**
     * Pulls the full follower list and upserts it into local storage so subsequent lookups can
     * find new senders. IOException and BasemapError are printed and swallowed, and a null list is
     * skipped.
     */
    private fun attemptToDownloadAndUpdateFriends() {
        try {
            val sourceFollowing = basemapDataModel.allFollowers
            if (sourceFollowing != null) {
                basemapDataModel.upsertUsers(sourceFollowing)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: BasemapError) {
            e.printStackTrace()
        }
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: FriendRequestFirebaseMessage) {
        // Friend-request messages need the sender locally; when getUser still finds nobody after
        // its refresh, nothing is shown.
        val friend = getUser(messageBody.fromUserId)
        if (friend != null) {
            showFriendRequestNotification(friend, messageBody.statusId)
        }
    }

    /**
     * Shows friend-request notifications for status 1 and 2 only; any other status, such as 0 or
     * 3, shows nothing and skips FireBaseController.notify too.
     */
    private fun showFriendRequestNotification(baseMapUserFriend: BaseMapUser, statusId: Int) {

        // Status 1 gives title = friend's name, text "Wants to Connect"; status 2 gives title "You
        // are now connected with " and text = friend's name.
        if (statusId == 1 || statusId == 2) {
            var bitmap: Bitmap? = null
            try {
                bitmap = Glide.with(applicationContext)
                    .asBitmap().load(baseMapUserFriend.profileUrl).apply(RequestOptions().centerCrop())
                    .submit(SIZE_ORIGINAL, SIZE_ORIGINAL).get()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }

            // The tap opens LoginActivity with a flag asking to continue to the friend list;
            // FLAG_ONE_SHOT lets the PendingIntent be used only once.
            val intent = Intent(this, LoginActivity::class.java)

            intent.putExtra(EXTRA_MAIN_ACTIVITY_TO_FRIEND_LIST, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

            val channelId = getString(R.string.default_notification_channel_id)
            val defaultSoundUri: Uri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.basemap_logo_new)
                .setLargeIcon(bitmap)
                .setContentTitle(
                    when (statusId) {
                        1 -> baseMapUserFriend.fullName
                        2 -> "You are now connected with "
                        else -> ""
                    }
                )
                .setContentText(
                    when (statusId) {
                        1 -> "Wants to Connect"
                        2 -> baseMapUserFriend.fullName
                        else -> ""
                    }
                )
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // The id is recorded on every version, so the friends list can cancel it when opened.
            mSessionManager.addFriendListNotificationId(baseMapUserFriend.remoteId.toString())
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = getString(R.string.basemap_notification_channel)
                val channel =
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
                // The friend's remoteId, converted to Int, is the notification id, so each friend
                // has at most one request notification and a later one from the same friend
                // replaces it.
                notificationManager.notify(
                    baseMapUserFriend.remoteId.toInt(),
                    notificationBuilder.build()
                )
            } else {
                notificationManager.notify(
                    baseMapUserFriend.remoteId.toInt(),
                    notificationBuilder.build()
                )
            }

            // Runs after the notification is posted, and only for status 1 or 2.
            FireBaseController.notify(applicationContext, statusId)
        }
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap of the same size, so the RemoteViews get their
     * own pixels in that config, independent of the bitmap Glide returned.
     */
    private fun setBitmap(views: RemoteViews, resId: Int, bitmap: Bitmap) {
        val bitmapCopy = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val mutableBitmapCopy = Canvas(bitmapCopy)
        mutableBitmapCopy.drawBitmap(bitmap, Matrix(), null)
        views.setImageViewBitmap(resId, bitmapCopy)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(BasemapFirebaseMessagingService::class.java.simpleName + " destroyed")
    }

    /**
     * Intent extra keys and the log tag; the public keys are the names under which MainActivity
     * and the other targets read what these notifications attach.
     */
    companion object {

        private const val ACTION_LOCATION_SHARING_END = "action_location_sharing_end"
        const val EXTRA_BASEMAP_USER_ID = "basemap_user_ID"
        private const val EXTRA_BASEMAP_USER = "extra_basemap_user"
        const val EXTRA_FIRE_BASE_START_LOCATION_SHARING = "extra_fire_base_start_location_sharing"
        const val EXTRA_MAIN_ACTIVITY_TO_FRIEND_LIST = "extra_main_activity_to_friend_list"
        /**
         * Carries the whole LocationStartFirebaseMessage as a Parcelable, set in both branches of
         * the location-start notification.
         */
        const val EXTRA_FIRE_BASE_USER_LOCATION = "firebase_user_location"

        /**
         * The new-follower id travels as an Int, and the user as a Serializable BaseMapUser.
         */
        const val EXTRA_NEW_FOLLOWER_NOTIFICATION_ID = "extra_new_follower_id"
        const val EXTRA_NEW_FOLLOWER_NOTIFICATION_USER = "extra_new_follower_user"

        /**
         * Post, comment and like each get their own id, cursor and user keys, so the receiver can
         * tell which notification was tapped by which keys are present.
         */
        const val EXTRA_POST_ACTIVITY_LOG_ID = "extra_post_activity_log_id"
        const val EXTRA_POST_ACTIVITY_LOG_CURSOR = "extra_post_activity_log_cursor"
        const val EXTRA_POST_ACTIVITY_LOG_USER = "extra_post_activity_log_user"

        const val EXTRA_COMMENT_ACTIVITY_LOG_ID = "extra_comment_activity_log_id"
        const val EXTRA_COMMENT_ACTIVITY_LOG_CURSOR = "extra_comment_activity_log_cursor"
        const val EXTRA_COMMENT_ACTIVITY_LOG_USER = "extra_comment_activity_log_user"

        const val EXTRA_LIKE_ACTIVITY_LOG_ID = "extra_like_activity_log_id"
        const val EXTRA_LIKE_ACTIVITY_LOG_CURSOR = "extra_like_activity_log_cursor"
        const val EXTRA_LIKE_ACTIVITY_LOG_USER = "extra_like_activity_log_user"

        /**
         * Used by the android.util.Log calls; LogUtil calls do not take a tag.
         */
        const val TAG = "MyFirebaseMsgService"
    }
}
