/*
 * Reads the VIEW link of an intent MainActivity receives and hands it to a Listener, one call per
 * link. The links are the ones the app builds itself (SocialSharingManager, AppMessage):
 *  - /marker?latitude=&longitude=&t=&n=&c=            a shared marker
 *  - /marker?photoUrl=&latitude=&longitude=&n=&c=     a shared photo marker
 *  - /journal?u=<userId>&d=<display date ticks>       a journal post (optional latitude/longitude)
 *  - /deeplink?key=<key> or /deeplink/<key>           a server-defined link (DeepLink/Get/{key})
 *  - /huntwind                                        the hunt-wind link
 *  - /geardrop                                        the gear-drop tab
 * on https, http or the internal "content" scheme (AppMessage), any host.
 * A tapped notification's intent goes to the screen it names: the location-sharing screen (its
 * action), the friends list's Followers tab (the friend-request push's flag LoginActivity forwards),
 * a journal post (the comment, like and post pushes, or the ids LoginActivity forwards from a
 * system-tray push) or a new follower's profile.
 */
package com.mobile.basemap

import android.content.Intent
import android.net.Uri
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.BaseMapUser

class BasemapIntentProcessor(private val listener: Listener) {

    interface Listener {
        fun onMarkerShareEvent(lat: Double, lng: Double, typeId: Long, name: String?, notes: String?)
        fun onPhotoMarkerShareEvent(lat: Double, lng: Double, photoUrl: String, name: String, notes: String)
        fun onGearDropEvent()
        fun onJournalEvent(lat: Double, lng: Double, displayDateTicks: String, userId: Long)
        fun onBaseMapDeepLinkEvent(key: String)
        fun onBaseMapHuntWindDeepLinkEvent()
        fun onLocationSharingEvent(friendList: Boolean)
        fun onJournalPushEvent(activityLogId: Long, activityLogCursor: String?)
        fun onNewFollowerEvent(follower: BaseMapUser)
    }

    /**
     * Returns true when the intent carried a link or a notification target this app handles and the
     * listener was called.
     */
    fun processIntent(intent: Intent?): Boolean {
        if (intent == null) return false
        if (intent.action != Intent.ACTION_VIEW) return processPush(intent)
        val uri = intent.data ?: return false
        return processUri(uri)
    }

    private fun processPush(intent: Intent): Boolean {
        val friendList = intent.getBooleanExtra(BasemapFirebaseMessagingService.EXTRA_MAIN_ACTIVITY_TO_FRIEND_LIST, false)
        if (intent.action == BaseMapLocationService.ACTION_OPEN_LOCATION_SHARING || friendList) {
            listener.onLocationSharingEvent(friendList)
            return true
        }
        for ((idKey, cursorKey) in PUSH_LOG_EXTRAS) {
            if (intent.hasExtra(idKey)) {
                listener.onJournalPushEvent(intent.getLongExtra(idKey, 0), intent.getStringExtra(cursorKey))
                return true
            }
        }
        if (intent.hasExtra(EXTRA_FORWARDED_LOG_ID)) {
            listener.onJournalPushEvent(intent.getIntExtra(EXTRA_FORWARDED_LOG_ID, 0).toLong(), intent.getStringExtra(EXTRA_FORWARDED_LOG_CURSOR))
            return true
        }
        val follower = intent.getSerializableExtra(BasemapFirebaseMessagingService.EXTRA_NEW_FOLLOWER_NOTIFICATION_USER) as? BaseMapUser
            ?: return false
        listener.onNewFollowerEvent(follower)
        return true
    }

    fun processUri(uri: Uri): Boolean {
        val segments = uri.pathSegments
        if (segments.isEmpty()) return false
        return when (segments[0].lowercase()) {
            PATH_MARKER -> processMarker(uri)
            PATH_JOURNAL -> processJournal(uri)
            PATH_DEEP_LINK -> {
                val key = uri.getQueryParameter(PARAM_KEY) ?: segments.getOrNull(1)
                if (key.isNullOrEmpty()) false else {
                    listener.onBaseMapDeepLinkEvent(key)
                    true
                }
            }
            PATH_HUNT_WIND -> {
                listener.onBaseMapHuntWindDeepLinkEvent()
                true
            }
            PATH_GEAR_DROP -> {
                listener.onGearDropEvent()
                true
            }
            else -> false
        }
    }

    private fun processMarker(uri: Uri): Boolean {
        val lat = uri.getQueryParameter(PARAM_LATITUDE)?.toDoubleOrNull() ?: return false
        val lng = uri.getQueryParameter(PARAM_LONGITUDE)?.toDoubleOrNull() ?: return false
        val name = uri.getQueryParameter(PARAM_NAME)
        val notes = uri.getQueryParameter(PARAM_NOTES)
        val photoUrl = uri.getQueryParameter(PARAM_PHOTO_URL)
        if (!photoUrl.isNullOrEmpty()) {
            listener.onPhotoMarkerShareEvent(lat, lng, photoUrl, name ?: "", notes ?: "")
        } else {
            // A missing or unreadable type id is 0, which the listener maps to the default type.
            val typeId = uri.getQueryParameter(PARAM_TYPE_ID)?.toLongOrNull() ?: 0L
            listener.onMarkerShareEvent(lat, lng, typeId, name, notes)
        }
        return true
    }

    private fun processJournal(uri: Uri): Boolean {
        val userId = uri.getQueryParameter(PARAM_USER_ID)?.toLongOrNull() ?: return false
        val displayDateTicks = uri.getQueryParameter(PARAM_DISPLAY_DATE) ?: ""
        val lat = uri.getQueryParameter(PARAM_LATITUDE)?.toDoubleOrNull() ?: 0.0
        val lng = uri.getQueryParameter(PARAM_LONGITUDE)?.toDoubleOrNull() ?: 0.0
        listener.onJournalEvent(lat, lng, displayDateTicks, userId)
        return true
    }

    companion object {
        const val PATH_MARKER = "marker"
        const val PATH_JOURNAL = "journal"
        const val PATH_DEEP_LINK = "deeplink"
        const val PATH_HUNT_WIND = "huntwind"
        const val PATH_GEAR_DROP = "geardrop"
        const val PARAM_LATITUDE = "latitude"
        const val PARAM_LONGITUDE = "longitude"
        const val PARAM_TYPE_ID = "t"
        const val PARAM_NAME = "n"
        const val PARAM_NOTES = "c"
        const val PARAM_PHOTO_URL = "photoUrl"
        const val PARAM_USER_ID = "u"
        const val PARAM_DISPLAY_DATE = "d"
        const val PARAM_KEY = "key"
        const val EXTRA_FORWARDED_LOG_ID = "extra_activity_log_id"
        const val EXTRA_FORWARDED_LOG_CURSOR = "extra_activity_log_cursor"
        private val PUSH_LOG_EXTRAS = listOf(
            BasemapFirebaseMessagingService.EXTRA_COMMENT_ACTIVITY_LOG_ID to BasemapFirebaseMessagingService.EXTRA_COMMENT_ACTIVITY_LOG_CURSOR,
            BasemapFirebaseMessagingService.EXTRA_LIKE_ACTIVITY_LOG_ID to BasemapFirebaseMessagingService.EXTRA_LIKE_ACTIVITY_LOG_CURSOR,
            BasemapFirebaseMessagingService.EXTRA_POST_ACTIVITY_LOG_ID to BasemapFirebaseMessagingService.EXTRA_POST_ACTIVITY_LOG_CURSOR
        )
    }
}
