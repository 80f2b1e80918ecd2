/*
 * Parcelable contest marker of a gear drop whose exposed fields Gson can map; it carries an
 * optional link, a lock type and a nested marker, and derives a video ID from the link.
 */
package com.mobile.basemap.datamodel

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.getYoutubeVideoID

import kotlinx.parcelize.Parcelize

/**
 * GearDropContestMarkerModel: Class representing a marker in GearDrop
 */
@Parcelize
class GearDropContestMarkerModel(
    @Expose val gearDropId: Int,
    @Expose val name: String,
    @Expose val url: String?,
    @Expose val gearDropLockTypeId: Int,
    @Expose val gearDropMarker: GearDropMarkerModel?,
    @Expose var locked: Boolean?,
    @Expose val id: Int,
    @Expose val text: String?
) : Parcelable {
    val youtubeVideoID: String?
        get() = if (url == null) null else url.getYoutubeVideoID()

    companion object {
        // Builds an unlocked streak-type placeholder with id -1 and no link, text or nested
        // marker, so its youtubeVideoID is null.
        fun createBonusMarker(gearDropId: Int) =
            GearDropContestMarkerModel(
                gearDropId,
                "Bonus",
                null,
                GearDropLockTypeId.STREAK.id,
                null,
                false,
                -1,
                null
            )
    }
}
