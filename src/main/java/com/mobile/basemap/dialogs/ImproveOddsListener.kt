/*
 * Callbacks a host supplies for the gear drop dialogs: sharing, adding a photo, unlocking a
 * contest marker, watching a video and storing contest identifiers, plus the current user id.
 */
package com.mobile.basemap.dialogs

import com.mobile.basemap.datamodel.GearDropContestMarkerModel

interface ImproveOddsListener {
    fun shareToFacebook(contestMarker: GearDropContestMarkerModel, dialog: GearDropImproveOddsFacebookDialog)
    fun addPhoto()
    fun unlockMarker(contestMarker: GearDropContestMarkerModel)
    val userId: String?
    fun watchVideo(videoId: String, contestMarker: GearDropContestMarkerModel)
    fun storeGearDropPostAPhotoContestMarkerIdAndGearDropId(contestMarker: GearDropContestMarkerModel)
}
