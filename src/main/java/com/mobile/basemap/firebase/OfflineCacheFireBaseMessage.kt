/*
 * Builds a high-priority notification message about an offline cache from a Firebase data payload,
 * carrying its status, file name, id and server progress, with no title, subject, image or user.
 */
package com.mobile.basemap.firebase

import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.mobile.basemap.datamodel.BaseMapUser

class OfflineCacheFireBaseMessage : FirebaseMessage, INotification {

    var cacheStatus: Int? = null
    var filename: String? = null
    var cacheId: Int? = null
    var serverPercentComplete: Int = 0

    constructor() : super()

    /**
     * A missing or non-numeric CacheStatus or Id leaves that field null; for example, "abc" parses
     * to null.
     */
    constructor(remoteMessage: RemoteMessage) : super(remoteMessage) {
        cacheStatus = remoteMessage.data.get("CacheStatus")?.toIntOrNull()
        filename = remoteMessage.data.get("Filename")
        cacheId = remoteMessage.data.get("Id")?.toIntOrNull()
        // An absent or unparsable PercentComplete falls back to 0 rather than null.
        serverPercentComplete = remoteMessage.data.get("PercentComplete")?.toIntOrNull() ?: 0
    }

    override fun getPriority(): Int = NotificationCompat.PRIORITY_HIGH
    override fun getChannelId(): Long = 0
    override fun getTitle(): String? = null
    override fun getSubjectMessage(): String? = null
    /**
     * Body text comes straight from the inherited message.
     */
    override fun getContentText(): String = this.message
    override fun getImgUrl(): String? = null

    override fun getUser(): BaseMapUser? {
        return null
    }
    /**
     * The user is ignored, and getUser always returns null.
     */
    override fun setUser(baseMapUser: BaseMapUser?) {
    }

    companion object {
        fun from(remoteMessage: RemoteMessage): OfflineCacheFireBaseMessage {
            return OfflineCacheFireBaseMessage(remoteMessage)
        }
    }

}
