package com.mobile.basemap

import android.content.Intent
import android.net.Uri

/**
 * Reads the link an intent carries (the share links SocialSharingManager builds, app deep links
 * and the gear drop link) and reports it to a [Listener]:
 * - `…/marker?latitude=&longitude=&t=&n=&c=` a shared marker, or with `photoUrl=` a shared photo;
 * - `…/journal?u=&d=` a journal (optionally `latitude`/`longitude`);
 * - `…/geardrop` the gear drop;
 * - `…/huntwind` the hunt wind screen;
 * - `…/link/{key}` or `?key=` any other deep link, resolved by its key.
 * Intents without a link are left alone.
 */
object BasemapIntentProcessor {

    interface Listener {
        fun onMarkerShareEvent(lat: Double, lng: Double, typeId: Long, name: String?, notes: String?)
        fun onPhotoMarkerShareEvent(lat: Double, lng: Double, photoUrl: String, name: String, notes: String)
        fun onGearDropEvent()
        fun onJournalEvent(lat: Double, lng: Double, displayDateTicks: String, userId: Long)
        fun onBaseMapDeepLinkEvent(key: String)
        fun onBaseMapHuntWindDeepLinkEvent()
    }

    /**
     * Returns true when the intent carried a link that was handed to the listener.
     */
    fun process(intent: Intent?, listener: Listener): Boolean {
        val uri = intent?.data ?: return false
        return process(uri, listener)
    }

    fun process(uri: Uri, listener: Listener): Boolean {
        val segments = uri.pathSegments ?: emptyList()
        val first = segments.firstOrNull()?.lowercase()
        val lat = uri.getQueryParameter("latitude")?.toDoubleOrNull() ?: 0.0
        val lng = uri.getQueryParameter("longitude")?.toDoubleOrNull() ?: 0.0
        when (first) {
            "marker" -> {
                val photoUrl = uri.getQueryParameter("photoUrl")
                val name = uri.getQueryParameter("n")
                val notes = uri.getQueryParameter("c")
                if (photoUrl != null) {
                    listener.onPhotoMarkerShareEvent(lat, lng, photoUrl, name ?: "", notes ?: "")
                } else {
                    val typeId = uri.getQueryParameter("t")?.toLongOrNull() ?: 1L
                    listener.onMarkerShareEvent(lat, lng, typeId, name, notes)
                }
                return true
            }
            "journal" -> {
                val userId = uri.getQueryParameter("u")?.toLongOrNull() ?: return false
                val displayDateTicks = uri.getQueryParameter("d") ?: return false
                listener.onJournalEvent(lat, lng, displayDateTicks, userId)
                return true
            }
            "geardrop" -> {
                listener.onGearDropEvent()
                return true
            }
            "huntwind" -> {
                listener.onBaseMapHuntWindDeepLinkEvent()
                return true
            }
        }
        val key = uri.getQueryParameter("key")
            ?: if (first == "link" && segments.size > 1) segments[1] else null
        if (key.isNullOrEmpty()) return false
        listener.onBaseMapDeepLinkEvent(key)
        return true
    }
}
