/*
 * Turns intent and deep link events into MainActivity actions: sharing markers and photo markers,
 * and opening the gear drop tab, journal, friends and profile screens, and running deep links.
 * Deep links that need the map are kept in activity fields while mGoogleMap is null, and are run
 * at once otherwise.
 */
package com.mobile.basemap

import android.os.Handler
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.common.DeepLinkManager
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.viewPresenter.FriendsPresenter
import com.mobile.basemap.map.MapController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class MainActivityIntentListener(override val activity: MainActivity) : BasemapIntentProcessor.Listener, MainActivityEventListener {

    override fun onMarkerShareEvent(lat: Double, lng: Double, typeId: Long, name: String?, notes: String?) {
        // Unknown type ids fall back to marker type 1.
        val markerType = activity.mDataModel.getMarkerType(typeId) ?: activity.mDataModel.getMarkerType(1)
        // Null or empty name and notes become a generated marker name and an empty string.
        val markerName = if (name != null && name.isNotEmpty()) name else activity.getNewMarkerName()
        val markerNotes = if (notes != null && notes.isNotEmpty()) notes else ""
        val model = MarkerModel(markerName, markerNotes, markerType, lat, lng)

        // The marker is created 500 ms later through a Handler on the calling thread's looper.
        Handler().postDelayed(MarkerShareRunnable(model), 500)
    }

    override fun onPhotoMarkerShareEvent(lat: Double, lng: Double, photoUrl: String, name: String, notes: String) {
        var imageName = name

        if (imageName.isEmpty())
            imageName = activity.getNewImageName()

        // The bitmap is loaded at 1400 x 1400
        Glide.with(activity.applicationContext)
                .asBitmap()
                .load(photoUrl)
                .into(PhotoMarkerTarget(this, imageName, lat, lng, notes, 1400, 1400))
    }

    override fun onGearDropEvent() {
        activity.goToGearDropTab()
    }

    override fun onJournalEvent(lat: Double, lng: Double, displayDateTicks: String, userId: Long) {
        // When BaseMap.isIgaapBuild() is true, journal events are dropped.
        if (BaseMap.isIgaapBuild()) return

        val currentUserId = activity.mDataModel.profile?.id

        // The profile id is a string, so the Long is compared as text; for example, 42 matches
        // "42". With no profile, the else branch follows the user.
        if (currentUserId != null && userId.toString() == currentUserId) {
            // A zero latitude or longitude counts as no location, so the camera stays put and only
            // the journal opens.
            if (lat != 0.0 && lng != 0.0) {
                MapController.centerCameraOnLocationCurrentZoom(LatLng(lat, lng), false)
            }
            activity.setActivityLogFragment(0, 0, displayDateTicks, true)
        } else {
            // For another user, the journal opens only after following succeeds, on the main
            // thread; failures go to JournalFollowErrorConsumer.
            activity.mDataModel.followUnparsed(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(JournalFollowSuccessConsumer(activity, userId, displayDateTicks), JournalFollowErrorConsumer(this))
                    .addTo(activity.disposables)
        }
    }

    override fun onBaseMapDeepLinkEvent(key: String) {
        activity.mSavedState = false
        activity.bottomNavigationController.resetToMap()

        MapController.lockOnMyLocation(false)

        // The deep link runs once this hub's own map is ready; MapController may still hold an
        // older hub's map.
        if (activity.mGoogleMap == null) {
            activity.mDeepLinkKeyToExecute = key
        } else {
            activity.executeDeepLink(key)
        }
    }

    override fun onBaseMapHuntWindDeepLinkEvent() {
        // The free trial is paused and its dialog hidden before the hunt wind link either runs or
        // waits.
        activity.freeTrialController.pause()
        activity.freeTrialController.hideFreeTrialDialog()
        activity.mSavedState = false
        activity.bottomNavigationController.resetToMap()

        if (activity.mGoogleMap == null) {
            activity.mExecuteHuntWindDeepLink = true
        } else {
            DeepLinkManager.executeHuntWindDeepLink(WeakReference(activity))
        }
    }

    /**
     * The location-sharing notification opens the friends hub on its location-sharing page; the
     * friend-request one ([friendList]) opens the friends list on its Followers tab, as the profile's
     * followers count does.
     */
    override fun onLocationSharingEvent(friendList: Boolean) {
        // Example: friendList true opens page 1, and false opens page 0.
        val fragment = TabbedFriendsFragment.newInstance(friendList, if (friendList) 1 else 0)
        // The presenter is not stored; it is built with the data model and the fragment before the
        // fragment is shown.
        FriendsPresenter(activity.mDataModel, fragment)
        activity.showFullScreenFragment(fragment, TabbedFriendsFragment.TAG)
    }

    /** A comment, like or post push opens the journal at that post, as a listed notification does. */
    override fun onJournalPushEvent(activityLogId: Long, activityLogCursor: String?) {
        // toInt keeps only the low 32 bits of the Long log id.
        activity.setActivityLogFragment(0, activityLogId.toInt(), activityLogCursor)
    }

    override fun onNewFollowerEvent(follower: BaseMapUser) {
        activity.onBasemapUserProfileClick(follower)
    }
}
