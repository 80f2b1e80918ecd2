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
 */
package com.mobile.basemap

import android.content.Intent
import android.net.Uri

class BasemapIntentProcessor(private val listener: Listener) {

    interface Listener {
        fun onMarkerShareEvent(lat: Double, lng: Double, typeId: Long, name: String?, notes: String?)
        fun onPhotoMarkerShareEvent(lat: Double, lng: Double, photoUrl: String, name: String, notes: String)
        fun onGearDropEvent()
        fun onJournalEvent(lat: Double, lng: Double, displayDateTicks: String, userId: Long)
        fun onBaseMapDeepLinkEvent(key: String)
        fun onBaseMapHuntWindDeepLinkEvent()
    }

    /**
     * Returns true when the intent carried a link this app handles and the listener was called.
     */
    fun processIntent(intent: Intent?): Boolean {
        if (intent == null || intent.action != Intent.ACTION_VIEW) return false
        val uri = intent.data ?: return false
        return processUri(uri)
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
    }
}
