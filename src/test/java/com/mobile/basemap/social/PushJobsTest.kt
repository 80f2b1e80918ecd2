package com.mobile.basemap.social

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.mobile.basemap.BasemapFirebaseMessagingService
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.activities.SubscriptionActivity
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.fragments.FollowersFragment
import com.mobile.basemap.fragments.LocationManagementFragment
import com.mobile.basemap.map.GoogleMapWrapper
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.social.SocialApp.app
import com.mobile.basemap.social.SocialApp.shown
import com.mobile.basemap.social.SocialApp.texts
import com.mobile.basemap.tasks.BasemapTokenUpdateTask
import com.mobile.basemap.ui.LocationSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

/**
 * Pushes reach BasemapFirebaseMessagingService the way Firebase hands them over (the
 * FCM broadcast's processor starts the service the manifest declares for MESSAGING_EVENT) and
 * each message type reaches the screen or the map the code names.
 */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    companion object {
        private val ids = AtomicInteger()

        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** A user logged in on the first screen (the service only acts for a logged-in user). */
    private fun loggedIn(): Long {
        val login = SocialApp.launch()
        val profile = Session.newUser(login.basemapAPI)
        login.onSuccessfulLogin(profile)
        SocialApp.token = profile.accessToken.token
        return profile.id.toLong()
    }

    /** As the user under test, straight to the stand-in. */
    private fun asMe(method: String, path: String) = Peer.http(method, path, SocialApp.token)

    /** An FCM data message, delivered as Firebase's broadcast processor delivers it. */
    private fun deliver(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        intent.putExtra("from", "1234567890")
        intent.putExtra("google.message_id", "0:${System.nanoTime()}%${ids.incrementAndGet()}")
        data.forEach { (k, v) -> intent.putExtra(k, v) }
        handOver(intent)
    }

    /** Hands [intent] to the messaging service as Firebase does (its broadcast processor, or a token refresh). */
    private fun handOver(intent: Intent) {
        val started = FcmBroadcastProcessor(app).startMessagingService(app, intent)
        Wait.until("the messaging service started") { started.isComplete }
        assertEquals(-1, started.result)
        var event = shadowOf(app).nextStartedService
        while (event != null && event.action != "com.google.firebase.MESSAGING_EVENT") event = shadowOf(app).nextStartedService
        assertEquals(BasemapFirebaseMessagingService::class.java.name, event!!.component!!.className)
        val service = Robolectric.buildService(BasemapFirebaseMessagingService::class.java, event).create().get()
        service.onStartCommand(event, 0, 1)
    }

    /** The notification posted under [id] (the sender's id for these messages). */
    private fun posted(id: Long, what: String): Notification {
        var found: Notification? = null
        Wait.until(what) {
            found = notifications.getNotification(id.toInt())
            found != null
        }
        return found!!
    }

    private fun tapIntent(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent

    @Test
    fun journalPushesOpenTheMapScreenWithTheirPostAndSender() {
        val me = loggedIn()
        val peer = Peer.register("Nora", "Follower")
        peer.follow(me)
        val keys = mapOf(
            "9" to Triple(BasemapFirebaseMessagingService.EXTRA_COMMENT_ACTIVITY_LOG_ID,
                BasemapFirebaseMessagingService.EXTRA_COMMENT_ACTIVITY_LOG_CURSOR, BasemapFirebaseMessagingService.EXTRA_COMMENT_ACTIVITY_LOG_USER),
            "10" to Triple(BasemapFirebaseMessagingService.EXTRA_LIKE_ACTIVITY_LOG_ID,
                BasemapFirebaseMessagingService.EXTRA_LIKE_ACTIVITY_LOG_CURSOR, BasemapFirebaseMessagingService.EXTRA_LIKE_ACTIVITY_LOG_USER),
            "12" to Triple(BasemapFirebaseMessagingService.EXTRA_POST_ACTIVITY_LOG_ID,
                BasemapFirebaseMessagingService.EXTRA_POST_ACTIVITY_LOG_CURSOR, BasemapFirebaseMessagingService.EXTRA_POST_ACTIVITY_LOG_USER))
        for ((type, extras) in keys) {
            deliver("MessageTypeId" to type, "FromUserId" to peer.id.toString(), "Message" to "type $type",
                "ActivityLogId" to "77$type", "ActivityLogCursor" to "cursor$type")
            val n = posted(peer.id, "the notification of type $type")
            assertEquals("type $type", n.extras.getString(Notification.EXTRA_TITLE))
            val tap = tapIntent(n)
            assertEquals(MainActivity::class.java.name, tap.component!!.className)
            assertEquals(("77$type").toLong(), tap.getLongExtra(extras.first, 0))
            assertEquals("cursor$type", tap.getStringExtra(extras.second))
            assertEquals(peer.id, (tap.getSerializableExtra(extras.third) as BaseMapUser).remoteId)
            (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        }

        deliver("MessageTypeId" to "11", "FromUserId" to peer.id.toString(), "Message" to "Nora Follower is following you")
        val tap = tapIntent(posted(peer.id, "the new-follower notification"))
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals(peer.id.toInt(), tap.getIntExtra(BasemapFirebaseMessagingService.EXTRA_NEW_FOLLOWER_NOTIFICATION_ID, 0))
        assertEquals(peer.id, (tap.getSerializableExtra(BasemapFirebaseMessagingService.EXTRA_NEW_FOLLOWER_NOTIFICATION_USER) as BaseMapUser).remoteId)
    }

    /** Likes from two followers handled in turn by one running service: each names its own sender. */
    @Test
    fun likesFromTwoFollowersInTurnEachCarryTheirOwnSender() {
        val me = loggedIn()
        val service = Robolectric.buildService(BasemapFirebaseMessagingService::class.java).create().get()
        for (peer in listOf(Peer.register("Ann", "First"), Peer.register("Ben", "Second"))) {
            peer.follow(me)
            val like = com.google.firebase.messaging.RemoteMessage(android.os.Bundle().apply {
                listOf("from" to "1234567890", "MessageTypeId" to "10", "FromUserId" to peer.id.toString(), "Message" to "like",
                    "ActivityLogId" to "7", "ActivityLogCursor" to "c").forEach { (k, v) -> putString(k, v) }
            })
            Thread { service.onMessageReceived(like) }.start()
            val tap = tapIntent(posted(peer.id, "the like of ${peer.id}"))
            assertEquals(peer.id, (tap.getSerializableExtra(BasemapFirebaseMessagingService.EXTRA_LIKE_ACTIVITY_LOG_USER) as BaseMapUser).remoteId)
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun friendRequestPushOpensTheAppAtTheFriendListOnlyForRequestsAndAcceptances() {
        val me = loggedIn()
        val peer = Peer.register("Rex", "Friend")
        peer.follow(me)

        deliver("MessageTypeId" to "1", "FromUserId" to peer.id.toString(), "StatusId" to "3")
        deliver("MessageTypeId" to "1", "FromUserId" to peer.id.toString(), "StatusId" to "1")
        val n = posted(peer.id, "the friend-request notification")
        assertEquals(1, notifications.allNotifications.size)
        assertEquals("Rex Friend", n.extras.getString(Notification.EXTRA_TITLE))
        val tap = tapIntent(n)
        assertEquals(LoginActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra(BasemapFirebaseMessagingService.EXTRA_MAIN_ACTIVITY_TO_FRIEND_LIST, false))

        // Tapped, the launcher screen hands on to the map screen, which shows the friends list on its Followers tab, the sender on the screen.
        while (shadowOf(app).nextStartedActivity != null) Unit
        SocialApp.launch(tap)
        var next: Intent? = null
        Wait.until("the tap handed to the map screen") {
            SocialApp.idleFor(500)
            next = shadowOf(app).nextStartedActivity
            next != null
        }
        val main = SocialApp.showMain(next!!)
        val tabs = shown<TabbedFriendsFragment>(main).requireView().findViewById<TabLayout>(R.id.tab_layout)
        val followers = shown<FollowersFragment>(main).requireView()
        Wait.until("the sender on the screen") { SocialApp.idleFor(50); onScreen(followers, "Rex Friend") }
        assertEquals(main.getString(R.string.followers), tabs.getTabAt(tabs.selectedTabPosition)!!.text)
    }

    /** Whether a text view under [view] shows [text] within the window. */
    private fun onScreen(view: View, text: String): Boolean {
        val r = Rect()
        if (view is TextView && view.text.toString() == text) return view.getGlobalVisibleRect(r) && r.bottom <= view.rootView.height && r.right <= view.rootView.width
        return view is ViewGroup && view.isShown && (0 until view.childCount).any { onScreen(view.getChildAt(it), text) }
    }

    @Test
    fun inviteToUpgradePushOffersTheSubscriptionScreen() {
        val me = loggedIn()
        val peer = Peer.register("Ivy", "Pro")
        peer.follow(me)

        deliver("MessageTypeId" to "7", "FromUserId" to peer.id.toString(), "Message" to "Ivy Pro invites you to upgrade")
        val n = posted(peer.id, "the invite-to-upgrade notification")
        val shown = n.contentView.apply(app, FrameLayout(app))
        assertEquals("Ivy Pro invites you to upgrade", shown.findViewById<TextView>(R.id.tvMessage).text.toString())
        shown.findViewById<View>(R.id.buttonUpgradeNow).performClick()
        SocialApp.idle()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun locationSharingPushOpensTheLocationSharingTab() {
        val me = loggedIn()
        val peer = Peer.register("Lou", "Sharer")
        peer.follow(me)

        deliver("MessageTypeId" to "3", "FromUserId" to peer.id.toString(), "Lat" to "44.1", "Lng" to "-110.2")
        val n = posted(peer.id, "the location-sharing notification")
        val tap = tapIntent(n)
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals(BaseMapLocationService.ACTION_OPEN_LOCATION_SHARING, tap.action)
        assertEquals(2, tap.getIntExtra(TabbedFriendsFragment.EXTRA_TAB_INDEX, 0))
        val shown = n.contentView.apply(app, FrameLayout(app))
        assertEquals("Lou Sharer", shown.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun pushesAreDroppedWhenNoOneIsLoggedIn() {
        SocialApp.launch()
        val peer = Peer.register()
        deliver("MessageTypeId" to "11", "FromUserId" to peer.id.toString(), "Message" to "hello")
        Thread.sleep(1000)
        SocialApp.idle()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun tappedFollowerAndJournalPushesOpenTheFollowerAndThePost() {
        val me = loggedIn()
        val peer = Peer.register("Tad", "Tapper")
        peer.follow(me)
        deliver("MessageTypeId" to "11", "FromUserId" to peer.id.toString(), "Message" to "Tad Tapper is following you")
        val friend = shown<FriendProfileFragment>(SocialApp.showMain(tapIntent(posted(peer.id, "the follower notification"))))
        Wait.until("the follower's name") { texts(friend.view).contains("Tad Tapper") }
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        val post = peer.postMarker("Tapped post")
        deliver("MessageTypeId" to "9", "FromUserId" to peer.id.toString(), "Message" to "A comment",
            "ActivityLogId" to post.toString(), "ActivityLogCursor" to (post + 1).toString())
        shown<ActivityLogContainerFragment>(SocialApp.showMain(tapIntent(posted(peer.id, "the comment notification"))))
    }

    @Test
    fun aNewFcmTokenIsSentToTheServerForThisDevice() {
        loggedIn()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-fcm-1")
        var device: UserDevice? = null
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                device = DownLoadService.BasemapTaskQueue.getResponse(intent.getStringExtra("extra_task_id")!!) as UserDevice?
            }
        }, IntentFilter(BasemapTokenUpdateTask.ACTION_UPDATE_FCM_TOKEN))
        // Firebase hands a new registration token to the messaging service as a NEW_TOKEN intent.
        handOver(Intent("com.google.firebase.messaging.NEW_TOKEN").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("token", "fcm-token-2"))
        Wait.until("the token on the server") {
            SocialApp.runDownloads()
            device != null
        }
        assertEquals("fcm-token-2", device!!.token)
        assertEquals("phone-fcm-1", device!!.deviceId)
    }

    /** Where the phone is, as its GPS tells the app's location service (which Android binds the map screen to). */
    private fun gpsFix(lat: Double, lng: Double): BaseMapLocationService {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val service = Robolectric.buildService(BaseMapLocationService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BaseMapLocationService::class.java),
            service.onBind(Intent(app, BaseMapLocationService::class.java)))
        fix(lat, lng)
        return service
    }

    private fun fix(lat: Double, lng: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        SocialApp.idle()
    }

    private fun pins(main: MainActivity): Map<*, *> =
        GoogleMapWrapper::class.java.getDeclaredField("hmUserMarkers").apply { isAccessible = true }.get(main.mapWrapper) as Map<*, *>

    @Test
    fun shareMyLocationFromItsNotificationThenAFriendsPinComesAndGoes() {
        val me = loggedIn()
        asMe("POST", "api/v1.0/Trial/Add")
        val peer = Peer.register("Lou", "Sharer")
        peer.call("POST", "api/v1.0/Trial/Add")
        peer.follow(me)
        asMe("POST", "api/v3.0/UserFollowing/Follow?followUserId=${peer.id}")
        val location = gpsFix(45.1, -111.1)

        deliver("MessageTypeId" to "3", "FromUserId" to peer.id.toString(), "Lat" to "44.1", "Lng" to "-110.2")
        val main = SocialApp.showMain(tapIntent(posted(peer.id, "the location-sharing notification")))
        val sharing = shown<LocationManagementFragment>(main)
        val global = sharing.requireView().findViewById<LocationSwitch>(R.id.switchLocationGlobal).findViewById<View>(R.id.switchLocation)
        Wait.until("the sharing switch") { global.isEnabled }
        global.performClick()
        SocialApp.runDownloads()
        Wait.until("my location shared on the server") { asMe("GET", "api/v1.0/user/get").asJsonObject["sharingLocation"]?.asBoolean == true }
        assertEquals(45.1, asMe("GET", "api/v1.0/user/get").asJsonObject["latitude"].asDouble, 1e-6)

        SocialApp.rowWith({ sharing.view?.findViewById(R.id.rvFriends) }, "Lou Sharer")
            .findViewById<LocationSwitch>(R.id.switchShareLocation).findViewById<View>(R.id.switchLocation).performClick()
        SocialApp.runDownloads()
        Wait.until("sharing with the friend on the server") { peer.user(me)["sharingLocationWithMe"].asBoolean }
        SocialApp.idle()
        assertEquals(BaseMapLocationService.LOCATION_SHARING_CHANNEL, notifications.getNotification(BaseMapLocationService.LOCATION_SHARING_CHANNEL_ID)?.channelId)
        // The map screen left (its binding ends), the service shares on in the foreground and sends the next fix (a minute on).
        location.onUnbind(Intent(app, BaseMapLocationService::class.java))
        assertEquals(BaseMapLocationService.LOCATION_SHARING_CHANNEL_ID, shadowOf(location).lastForegroundNotificationId)
        SocialApp.idleFor(61_000)
        fix(45.3, -111.3)
        Wait.until("the new fix on the server") { asMe("GET", "api/v1.0/user/get").asJsonObject["latitude"].asDouble == 45.3 }
        location.onRebind(Intent(app, BaseMapLocationService::class.java))

        deliver("MessageTypeId" to "2", "FromUserId" to peer.id.toString(), "Lat" to "44.2", "Lng" to "-110.3")
        Wait.until("the friend's pin on the map") { pins(main).containsKey(peer.id) }
        deliver("MessageTypeId" to "4", "FromUserId" to peer.id.toString(), "Message" to "Lou Sharer stopped sharing")
        Wait.until("the friend's pin gone") { !pins(main).containsKey(peer.id) }
        // Sharing again by a push without a position: the pin is back where the friend was last seen, not at 0, 0.
        deliver("MessageTypeId" to "3", "FromUserId" to peer.id.toString())
        Wait.until("the friend's pin back") { pins(main).containsKey(peer.id) }
        assertEquals(44.2, (pins(main)[peer.id] as com.google.android.gms.maps.model.Marker).position.latitude, 1e-6)

        // Switched off, sharing ends and its notification goes.
        global.performClick()
        SocialApp.runDownloads()
        Wait.until("sharing ended") { notifications.getNotification(BaseMapLocationService.LOCATION_SHARING_CHANNEL_ID) == null }
        Wait.until("sharing ended on the server") { asMe("GET", "api/v1.0/user/get").asJsonObject["sharingLocation"]?.asBoolean == false }
    }
}
