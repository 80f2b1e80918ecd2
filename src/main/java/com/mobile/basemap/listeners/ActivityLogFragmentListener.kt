/*
 * Bridges callbacks from the activity log feed to the main activity, holding the activity only
 * weakly so a listener that outlives it does nothing instead of keeping it alive. Most methods
 * read the activity, return silently if it has been collected, and forward the call unchanged. The
 * two click handlers do the real work: they branch on the log type (1 reads the first photo, 2 the
 * first marker, 3 the first measurement). For the user's own post they hand the item to the
 * saved-content controller and the map tab; for someone else's they zoom the map to it and push a
 * full-screen fragment. Deleting a log is fanned out to whichever of three tagged fragments
 * currently exist.
 */
package com.mobile.basemap.listeners

import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.LocationViewingFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.fragments.TrackWeatherInfoFragment
import com.mobile.basemap.map.BaseMapClusterItem
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.utils.BaseMapToast

import java.lang.ref.WeakReference

/**
 * Implements both the activity log fragment's listener and the generic fragment listener, so one
 * instance can be passed wherever either is expected; it keeps no state besides the weak activity
 * reference.
 */
class ActivityLogFragmentListener(activity: MainActivity) : ActivityLogFragment.IListener,
    IFragmentListener {
    /**
     * Weak so that fragments holding this listener do not pin the activity; every method starts by
     * reading it and stops if it is null.
     */
    private val activityRef = WeakReference(activity)

    override fun popBackStackFragmentInclusive() {
        // Returning early on a cleared reference is the pattern every callback follows; nothing is
        // reported back to the caller.
        val activity = activityRef.get() ?: return
        activity.popBackStackFragmentInclusive()
    }

    /**
     * Shows a log entry on the map. For the user's own post the item is routed through the
     * saved-content controller and the map tab is selected. Otherwise the map zooms to the item
     * and a location viewing fragment slides up over the full-screen container, added to the back
     * stack so that back closes it.
     */
    override fun onViewActivityLogOnMapClick(iServerObject: ActivityLog, myPost: Boolean) {
        val activity = activityRef.get() ?: return
        // The flag passed is the inverse of myPost, so it is true only when viewing another user's
        // post; this runs before any branching, for every log type.
        activity.mDataModel.saveFavoriteFromLocationViewing(myPost.not())

        // Hides the profile floating button while the user's own log is shown;
        // zoomToMyOwnLogOnTheMap turns it back on.
        if (myPost) {
            val profileFragmentContainer =
                activity.fragmentManager?.findFragmentByTag("ProfileFragmentContainer") as? ProfileFragmentContainer
            profileFragmentContainer?.setShowFab(false)
        }

        // A blank measurement passed to zoomToLog in the photo and marker branches, which carry no
        // track of their own.
        val measurement = Measurement()

        // Types other than 1, 2 and 3 fall to the empty else branch, so only the favorite save and
        // the button change above take effect.
        when (iServerObject.logType) {
            1 -> {
                // Only the first photo of the log is used, even when several are attached.
                val image: ImageModel? = iServerObject.photos[0]
                if (myPost) {
                    activity.getSavedContentController().onImageCarouselClick(image!!)
                    activity.resetToMapTab()
                    // The first flag is false here but true in onEditLogImage, which opens the
                    // same details screen for editing.
                    activity.showPhotoDetailsFragment(image, false, false, false, false)
                } else {
                    // When there is no fragment manager nothing is shown, and the map zoom is
                    // skipped as well.
                    val fragmentManager: FragmentManager? = activity.fragmentManager
                    if (fragmentManager != null) {
                        MapController.zoomToLog(image!!, "", measurement)
                        fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
                            .replace(
                                R.id.flFullScreenFragmentContainer,
                                LocationViewingFragment.newInstance(iServerObject, image, false)
                            ).addToBackStack(null)
                            .commit()
                    }
                }
            }
            2 -> {
                val markerModel: MarkerModel = iServerObject.markers[0]
                if (myPost) {
                    // Pops one entry from the current fragment's manager before the marker is
                    // routed to the map and its details.
                    activity.currentFragment?.getFragmentManager()?.popBackStack()
                    activity.getSavedContentController().onCarouselMarkerClick(markerModel)
                    activity.resetToMapTab()
                    activity.showMarkerDetailFragment(markerModel, false, false, false)
                } else {
                    // The marker's type is looked up by id in the data model. When it is not
                    // found, the message text reports that the marker types list is unavailable,
                    // and the block below skips both zoom and navigation.
                    val markerType: MarkerType? =
                        activity.mDataModel.getMarkerType(markerModel.markerTypeId)
                    if (markerType == null) BaseMapToast.makeText(
                        activity,
                        activity.getString(R.string.marker_types_list_is_not_available),
                        Toast.LENGTH_SHORT
                    )
                    if (markerType != null) {
                        // The resolved type is stored on the marker before zooming, because
                        // zoomToLog is given the local image URI read back through the marker's
                        // type.
                        markerModel.markerType = markerType
                        val fragmentManager: FragmentManager? = activity.fragmentManager
                        if (fragmentManager != null) {
                            MapController.zoomToLog(
                                markerModel,
                                markerModel.getMarkerType().getLocalImageUri(activity),
                                measurement
                            )
                            fragmentManager
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
                                .replace(
                                    R.id.flFullScreenFragmentContainer,
                                    LocationViewingFragment.newInstance(
                                        iServerObject, markerModel, false
                                    )
                                ).addToBackStack(null)
                                .commit()
                        }
                    }
                }
            }
            3 -> {
                // For own posts the first measurement is converted with toTrack for the
                // saved-content controller; the other branch passes the measurement itself to
                // zoomToLog and to the viewing fragment.
                val track: Measurement? = iServerObject.measurements[0]
                if (myPost) {
                    activity.resetToMapTab()
                    activity.getSavedContentController().onTrackClick(track?.toTrack())
                } else {
                    val fragmentManager: FragmentManager? = activity.fragmentManager
                    if (fragmentManager != null) {
                        MapController.zoomToLog(track!!, "", track)
                        // Unlike the photo and marker branches, this replacement is tagged, so the
                        // viewing fragment can be found later by that tag.
                        fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
                            .replace(
                                R.id.flFullScreenFragmentContainer,
                                LocationViewingFragment.newInstance(
                                    iServerObject, track, false
                                ), "LocationViewingFragment"
                            ).addToBackStack(null)
                            .commit()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Forwards all three arguments; the nullable cursor is passed through as is.
     */
    override fun onBasemapUserProfileClick(
        baseMapUser: BaseMapUser,
        openedFromJournal: Boolean,
        startingItemRemoteCursor: String?
    ) {
        val activity = activityRef.get() ?: return
        activity.onBasemapUserProfileClick(
            baseMapUser, openedFromJournal, startingItemRemoteCursor
        )
    }

    override fun onDeleteMarker(clusterItem: BaseMapClusterItem) {
        val activity = activityRef.get() ?: return
        activity.onDeleteMarker(clusterItem)
    }

    override fun delete(uri: Uri) {
        val activity = activityRef.get() ?: return
        activity.delete(uri)
    }

    /**
     * Removes the log from every list that may show it. Each of the three fragments is looked up
     * by its tag and skipped when absent, so any combination of them can be open. For example,
     * with only the profile container attached, just its deleteActivityLog runs.
     */
    override fun deleteActivityLog(activityLogId: Long, activityLogLocalId: Long) {
        val activity = activityRef.get() ?: return
        val activityLogContainerFragment =
            activity.fragmentManager?.findFragmentByTag("ActivityLogContainerFragment") as ActivityLogContainerFragment?
        activityLogContainerFragment?.deleteActivityLog(
            activityLogId, activityLogLocalId
        )
        val profileFragmentContainer =
            activity.fragmentManager?.findFragmentByTag("ProfileFragmentContainer") as ProfileFragmentContainer?
        profileFragmentContainer?.deleteActivityLog(
            activityLogId, activityLogLocalId
        )
        val friendProfileFragmentContainer =
            activity.fragmentManager?.findFragmentByTag("FriendProfileFragment") as FriendProfileFragment?
        friendProfileFragmentContainer?.deleteActivityLog(
            activityLogId, activityLogLocalId
        )
    }

    override fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        val activity = activityRef.get() ?: return
        activity.deleteComment(activityLogId, activityLogLocalId, comment)
    }

    /**
     * Wraps the model in a MarkerWrapper for the fragment controller's detail screen; the flags
     * follow the pattern of the other edit callbacks, first and last true, middle two false.
     */
    override fun onEditLogMarker(markerModel: MarkerModel?) {
        val activity = activityRef.get() ?: return
        val baseMapObject = MarkerWrapper(markerModel ?: return)
        activity.resetToMapTab()
        activity.fragmentController.showMarkerDetailFragment(
            baseMapObject,
            true,
            false,
            false,
            true
        )
    }

    override fun onEditLogImage(imageModel: ImageModel?) {
        val activity = activityRef.get() ?: return
        // Same flag pattern as onEditLogMarker and onEditLogTrack; like them the journal, and my profile over it, close first, as they are drawn above the details.
        imageModel ?: return
        activity.resetToMapTab()
        activity.showPhotoDetailsFragment(imageModel, true, false, false, true)
    }

    override fun onEditLogHarvest(imageModel: ImageModel?) {
        val activity = activityRef.get() ?: return
        activity.onEditLogHarvest(imageModel ?: return)
    }

    override fun onEditLogTrack(track: Track?) {
        val activity = activityRef.get() ?: return
        track ?: return
        activity.resetToMapTab()
        activity.showTrackDetailsFragment(track, true, false, false, true)
    }

    /**
     * Forwarded unchanged to the activity.
     */
    override fun onLaunchInstabug() {
        val activity = activityRef.get() ?: return
        activity.onLaunchInstabug()
    }

    /**
     * Both rating callbacks forward with no arguments.
     */
    override fun doNotShowRatingAgain() {
        val activity = activityRef.get() ?: return
        activity.doNotShowRatingAgain()
    }

    override fun launchRating() {
        val activity = activityRef.get() ?: return
        activity.launchRating()
    }

    /**
     * Opens details for a feed item. For the user's own post it prefers the locally stored copy:
     * the log is matched in the data model and, if the mapped object has the expected type, it
     * replaces the one built from the server object, so the map selects the local item. Other
     * users' posts open the location viewing fragment with its last flag true, whereas
     * onViewActivityLogOnMapClick passes false.
     */
    override fun onMoreInfoClickFromFeed(iServerObject: ActivityLog, myPost: Boolean) {
        val activity = activityRef.get() ?: return
        var baseMapObject: IBasemapObject? = null
        when (iServerObject.logType) {
            1 -> {
                val image: ImageModel? = iServerObject.photos[0]
                // Starts as the server photo and is replaced below only if a local ImageModel is
                // found.
                baseMapObject = image
                val measurement = Measurement()
                if (myPost) {
                    val logEntry: ActivityLog? =
                        activity.mDataModel.getLogEntryByLog(iServerObject)
                    if (logEntry != null) {
                        val clusterItem: IBasemapObject? =
                            activity.mDataModel.getBaseMapObjectByActivityLog(logEntry)
                        // An object of any other type is ignored and the server photo is kept.
                        if (clusterItem is ImageModel) {
                            baseMapObject = clusterItem
                        }
                    }
                    // Both own-post branches pop the current fragment's back stack, then select
                    // the item on the map and switch to the map tab.
                    activity.currentFragment?.getFragmentManager()?.popBackStack()
                    activity.onMarkerClick(baseMapObject as BaseMapClusterItem)
                    activity.resetToMapTab()
                } else {
                    val fragmentManager: FragmentManager? = activity.fragmentManager
                    if (fragmentManager != null) {
                        MapController.zoomToLog(baseMapObject!!, "", measurement)
                        fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_up, R.anim.slide_out)
                            .replace(
                                R.id.flFullScreenFragmentContainer,
                                LocationViewingFragment.newInstance(iServerObject, image, true)
                            ).addToBackStack(null)
                            .commit()
                    }
                }
            }
            2 -> {
                val marker: MarkerModel = iServerObject.markers[0]
                val measurement = Measurement()
                // The server marker is wrapped so it can stand in as a map object when no local
                // wrapper is found.
                baseMapObject = MarkerWrapper(marker)
                if (myPost) {
                    val logEntry: ActivityLog? =
                        activity.mDataModel.getLogEntryByLog(iServerObject)
                    if (logEntry != null) {
                        val markerWrapper: IBasemapObject? =
                            activity.mDataModel.getBaseMapObjectByActivityLog(logEntry)
                        if (markerWrapper is MarkerWrapper) {
                            baseMapObject = markerWrapper
                        }
                    }
                    activity.currentFragment?.fragmentManager?.popBackStack()
                    activity.onMarkerClick(baseMapObject as BaseMapClusterItem)
                    activity.resetToMapTab()
                } else {
                    val markerType: MarkerType? =
                        activity.mDataModel.getMarkerType(marker.getMarkerTypeId())
                    if (markerType == null) BaseMapToast.makeText(
                        activity,
                        activity.getString(R.string.marker_types_list_is_not_available),
                        Toast.LENGTH_SHORT
                    )
                    if (markerType != null) {
                        marker.setMarkerType(markerType)
                        val fragmentManager: FragmentManager? = activity.fragmentManager
                        if (fragmentManager != null) {
                            MapController.zoomToLog(
                                marker,
                                marker.getMarkerType().getLocalImageUri(activity),
                                measurement
                            )
                            // No custom animations are set here, unlike the matching branch in
                            // onViewActivityLogOnMapClick.
                            fragmentManager
                                .beginTransaction()
                                .replace(
                                    R.id.flFullScreenFragmentContainer,
                                    LocationViewingFragment.newInstance(iServerObject, marker, true)
                                ).addToBackStack(null)
                                .commit()
                        }
                    }
                }
            }
            3 -> {
                // A missing or empty measurement list yields a null track, and the block at the
                // end then shows nothing.
                var track = if (iServerObject.measurements != null && iServerObject.measurements.isNotEmpty()) {
                    iServerObject.measurements[0].toTrack()
                } else null
                baseMapObject = track
                if (myPost) {
                    val logEntry: ActivityLog? =
                        activity.mDataModel.getLogEntryByLog(iServerObject)
                    if (logEntry != null) {
                        val measurementIObject: IBasemapObject? =
                            activity.mDataModel.getBaseMapObjectByActivityLog(logEntry)
                        // A local Track is loaded through the data model with the true flag before
                        // being shown, replacing the track converted from the server measurement.
                        if (measurementIObject is Track) {
                            track = measurementIObject
                            activity.mDataModel.loadTrack(track, true)
                            baseMapObject = track
                        }
                    }
                }
                // Tracks take the same path for own and other users' posts: a weather info
                // fragment, told whether the post is the user's, slides in from the right and is
                // added to the back stack under its tag so back slides it out again.
                if (baseMapObject != null) {
                    val fragmentManager: FragmentManager? = activity.fragmentManager
                    if (fragmentManager != null) {
                        val trackWeatherInfoFragment: Fragment =
                            TrackWeatherInfoFragment.newInstance(
                                baseMapObject as Track?,
                                myPost
                            )
                        fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right
                            )
                            .replace(
                                R.id.flFullScreenFragmentContainer,
                                trackWeatherInfoFragment,
                                "TrackWeatherInfoFragment"
                            ).addToBackStack("TrackWeatherInfoFragment")
                            .commit()
                    }
                }
            }
        }
    }

    /**
     * Turns the profile button back on after onViewActivityLogOnMapClick hid it, pops the top back
     * stack entry, and only then calls onDoneClick.
     */
    override fun zoomToMyOwnLogOnTheMap() {
        val activity = activityRef.get() ?: return
        (activity.fragmentManager?.findFragmentByTag("ProfileFragmentContainer") as? ProfileFragmentContainer)
            ?.setShowFab(true)
        activity.fragmentManager?.popBackStack()
        activity.onDoneClick()
    }

    override fun launchJournalSetupActivity() {
        val activity = activityRef.get() ?: return
        activity.launchJournalSetupActivity()
    }

    override fun onSaveAndShareFragmentSetup() {
        val activity = activityRef.get() ?: return
        activity.onSaveAndShareFragmentSetup()
    }

    /**
     * Passes the nullable log id and the profile flag through unchanged.
     */
    override fun onTearDownSaveAndShareFragment(activityLogId: Long?, fromProfile: Boolean) {
        val activity = activityRef.get() ?: return
        activity.onTearDownSaveAndShareFragment(activityLogId, fromProfile)
    }
}
