/*
 * Forwards map events from the map controller to the hosting activity. Every callback first
 * resolves the weakly held activity and does nothing once it has been collected. It then passes
 * the event on to activity methods, to fragments or to background work. Location callbacks refresh
 * the location controls and the compass declination. Taps open track or cache detail fragments, or
 * put feature query tasks on the download service's shared queue and start them by id. Realtime
 * messages update gear drop locks on the UI thread. They update offline cache state in an IO
 * coroutine after a two second timer, comparing the local record with both the message and a fresh
 * server copy before saving.
 */
package com.mobile.basemap.listeners

import android.content.ContentUris
import android.hardware.GeomagneticField
import android.location.Location
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.MainActivity
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.firebase.GearDropUnlockFirebaseMessage
import com.mobile.basemap.firebase.OfflineCacheFireBaseMessage
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.LocationViewingFragment
import com.mobile.basemap.fragments.OfflineCacheDetailFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.tasks.BasemapShapeFileQueryTask
import com.mobile.basemap.libs.tasks.BasemapVectorTilesQueryTask
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.TrackWrapper
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.utils.BaseMapLogUtil
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/***
 * This file is the listener instance that MapController uses to communicate with the MainActivity
 * @param activity is the activity that holds MapFragment that uses this listener
 * @property activityRef is a weak reference to the pass in activity. It is weak reference to prevent any possibility of memory leaks
 * @property onLocationChanged is called when the user changes location on the map
 * @property onAltitudeChanged is called periodically as the altitude changes while viewing the map
 * @property onMapClick is called when the user clicks on a location within the map that isn't an explicit overlay
 * @property onTrackClickListener is called when the user clicks on a track on the map
 * @property onCacheClickListener is called when the user clicks on an offline cache while in online mode
 * @property onOfflineLayerClick queues a shape file query for the tapped location
 * @property onOfflineLayerClick queues a vector tiles query for the tapped location
 * @property onRealtimeLocationMarkerInfoWindowClick is called when the user taps on the info window for a realtime follower
 * @property gearDropUnlocked is called when the server notifies that a gear drop needs to be unlocked on the map
 * @property getHeading returns the compass heading, or null if no bearing provider is available
 * @property offlineCacheStatusChanged is called when the status of an offline cache changes
 * @property showingCreateFragment is a convenience method that will return true if a fragment where a map tap should be ignored is showing over the map
 * @property cacheLayerThumbnails downloads the thumbnail images of the given layers
 */
class MapControllerListener(activity: MainActivity): MapController.Listener, IFragmentListener {

    /**
     * Held weakly so the listener never keeps the activity alive. Every method reads it once into
     * a local and returns early when it is gone, giving false or null where a value is expected.
     */
    private val activityRef: WeakReference<MainActivity> = WeakReference(activity)

    //region Location Updates
    override fun onLocationChanged(currentLocation: Location?, altitude: Double) {
        val activity = activityRef.get() ?: return
        currentLocation ?: return
        activity.updateLocationControls(currentLocation, altitude)
        // The weather icon only follows the location while no weather sidebar info is loaded.
        if (activity.weatherCacheManager.getWeatherSidebarInfo() == null) activity.updateWeatherIconOnMap(currentLocation)

        // Update the magnetic declination in our BearingProvider.
        activity.mBearingProvider?.declination = GeomagneticField(
            currentLocation.latitude.toFloat(),
            currentLocation.longitude.toFloat(),
            currentLocation.altitude.toFloat(),
            System.currentTimeMillis()
        ).declination.toDouble()
    }

    override fun onAltitudeChanged(altitude: Double) {
        val activity = activityRef.get() ?: return
        // Only the altitude is known here, so null is passed in place of a location.
        activity.updateLocationControls(null, altitude)
    }
    //endregion

    //region Click Listeners
    override fun onMapClick(latLng: LatLng) {
        val activity = activityRef.get() ?: return
        activity.onMapClick(latLng)
    }

    override fun onTrackClickListener(trackWrapper: TrackWrapper) {
        val activity = activityRef.get() ?: return
        // Finds the track details fragment by tag. A visible one takes the tap only when it shows
        // the same track; a tap on a different track is ignored rather than switching tracks.
        val trackDetailsFragment = activity.fragmentManager?.findFragmentByTag("LocationViewingFragment") as LocationViewingFragment?
        if (trackDetailsFragment != null && trackDetailsFragment.isVisible) {
            // only responds if it is same
            if (trackDetailsFragment.isItSameTrack(trackWrapper)) {
                trackDetailsFragment.openViewDetails()
            }
        } else {
            // With no visible details fragment, a null wrapper falls back to the track currently
            // held by TrackingController. The drawn track is the object as drawn (its remote id
            // still 0 after a sync), so its stored row, with its points, is opened.
            val stored = trackWrapper?.track?.let { activity.mDataModel.getTrack(ContentUris.withAppendedId(BaseMapContract.Track.CONTENT_URI, it.localId)) }
            stored?.let { activity.mDataModel.loadTrack(it) }
            activity.setTrackingFragment(stored ?: trackWrapper?.track ?: TrackingController.track)
        }
    }

    override fun onCacheClickListener(cachedBasemap: CachedBasemap) {
        val activity = activityRef.get() ?: return
        val cacheDetailsFragment = activity.fragmentManager?.findFragmentByTag("OfflineCacheDetailFragment") as OfflineCacheDetailFragment?
        if (cacheDetailsFragment != null && cacheDetailsFragment.isVisible) {
            // A visible cache details fragment is popped off the back stack first, so the new one
            // takes its place instead of stacking on top of it.
            activity.fragmentManager?.popBackStack()
        }
        activity.showOfflineCacheDetailFragment(cachedBasemap, false)
    }

    override fun onOfflineLayerClick(latLng: LatLng?, offlineAreas: Array<CachedBasemap>?, shapeFiles: ArrayList<Array<Any>>?) {
        val activity = activityRef.get() ?: return
        latLng ?: return

        // The tapped point is stored on the activity before the query starts.
        activity.mLatLng = latLng
        // The current time in milliseconds, as a string, is the id that links the queued task to
        // the executeBaseMapTask call below.
        val taskId = System.currentTimeMillis().toString()
        // The task is queued first; the service is then started with the same id, so it can find
        // the task.
        DownLoadService.BasemapTaskQueue.add(
            BasemapShapeFileQueryTask(
                taskId,
                latLng,
                offlineAreas,
                shapeFiles
            )
        )
        DownLoadService.executeBaseMapTask(activity.applicationContext, taskId)
        // Shows the progress indicator while the service runs the query.
        activity.showProgress(show = true)
    }

    override fun onOfflineLayerClick(
        latLng: LatLng?,
        zoom: Double,
        cachedBasemaps: Array<CachedBasemap>?,
        vectorOverlays: Array<Layer>?,
        style: String?,
        shapeFiles: java.util.ArrayList<Array<Any>>?
    ) {
        val activity = activityRef.get() ?: return
        if (latLng == null || style == null) return

        // Don't allow the user to tap while another query is occurring.
        if (activity.featureQueryInProgress) { return }

        activity.mLatLng = latLng
        val taskId = System.currentTimeMillis().toString()

        // Set the in progress flag then send off our task.
        activity.featureQueryInProgress = true
        // The arrays are copied into lists for the task. Unlike the shape file query, this task
        // also receives the activity itself.
        DownLoadService.BasemapTaskQueue.add(
            BasemapVectorTilesQueryTask(
                activity,
                taskId,
                latLng,
                zoom,
                cachedBasemaps?.toList() ?: emptyList(),
                vectorOverlays?.toList() ?: emptyList(),
                style,
                shapeFiles ?: ArrayList()
            )
        )

        DownLoadService.executeBaseMapTask(activity.applicationContext, taskId)
        activity.showProgress(show = true)
        activity.featureQueryInProgress = true
    }

    override fun onRealtimeLocationMarkerInfoWindowClick(baseMapUser: BaseMapUser) {
        val activity = activityRef.get() ?: return
        // Only a user found among the activity's followers by remote id opens a profile; an
        // unknown id is ignored.
        val followerUser = activity.mDataModel.getBaseMapUserFollower(baseMapUser.remoteId)
        if (followerUser != null) {
            activity.onBasemapUserProfileClick(followerUser)
        }
    }
    //endregion

    override fun gearDropUnlocked(firebasemessage: GearDropUnlockFirebaseMessage) {
        val activity = activityRef.get() ?: return

        // All marker reads and unlocks run on the UI thread.
        activity.runOnUiThread {
            val currentGearDrop = activity.mDataModel.activeGearDrop
            if (currentGearDrop != null) {
                for (thisContestMarker: GearDropContestMarkerModel in currentGearDrop.contestMarkers) {
                    // A marker is unlocked only when its lock type matches the message's unlock
                    // type and its locked flag is true; a null flag counts as not locked.
                    if (thisContestMarker.gearDropLockTypeId == firebasemessage.gearDropUnlockType) {
                        val isLocked = thisContestMarker.locked
                        if (isLocked != null && isLocked) {
                            activity.unlockMarkerLocally(thisContestMarker.id, currentGearDrop.gearDropId)
                        }
                    }
                }
            }
        }
    }

    override val heading: Double? get() {
        val activity = activityRef.get() ?: return null
        // Null both when the activity is gone and when no bearing provider is set.
        return activity.mBearingProvider?.heading
    }

    override fun offlineCacheStatusChanged(fireBaseMessage: OfflineCacheFireBaseMessage) {
        val activity = activityRef.get() ?: return

        val cacheRemoteId = fireBaseMessage.cacheId?.toLong()
        if (cacheRemoteId != null) {
            // Captured now, before the delay, and compared with the local progress once the timer
            // fires.
            val serverPercentComplete = fireBaseMessage.serverPercentComplete

            // Reconcile the realtime message with the server's data after a short delay.
            Timer().schedule(object : TimerTask() {
                // Each message creates its own Timer. The timer's thread only launches a
                // GlobalScope IO coroutine, so the database and network work below runs off the
                // main thread and is not tied to the listener's lifetime.
                override fun run() {
                    GlobalScope.launch(Dispatchers.IO) {
                        // A cache that is not stored locally ends the update.
                        val cacheToBeUpdated: CachedBasemap =
                            activity.offlineMapsManager.getCacheByRemoteId(cacheRemoteId)
                                ?: return@launch

                        // Skip progress updates that are not ahead of the local progress.
                        if (serverPercentComplete != 100 && serverPercentComplete != 0
                            && serverPercentComplete <= cacheToBeUpdated.serverPercentComplete) {
                            // For example, with local progress at 40, a message of 30 or 40 stops
                            // here and a message of 55 continues. Messages of 0 and 100 always
                            // continue, whatever the local progress.
                            return@launch
                        }

                        val fireStatus = fireBaseMessage.cacheStatus
                        if (fireStatus == CachedBasemap.CACHE_STATUS_ERROR) {
                            // A failure status in the message is recorded through onCacheError
                            // without asking the server.
                            activity.offlineMapsManager.onCacheError(cacheToBeUpdated.localId)
                            return@launch
                        }

                        // Fetches the current cache record from the server; a null result ends the
                        // update.
                        val cacheFromServer = activity.basemapAPI.getOfflineCache(cacheRemoteId)
                            ?: return@launch

                        // Still generating on the server: only update the progress.
                        if (cacheFromServer.cacheStatus == CachedBasemap.CACHE_STATUS_IN_PROGRESS
                            && fireBaseMessage.serverPercentComplete > cacheToBeUpdated.serverPercentComplete
                        ) {
                            // For example, local progress 40, message 55 and server status 3 store
                            // 55 and stop here, leaving the local status unchanged.
                            activity.offlineMapsManager.updateServerProgress(
                                cacheToBeUpdated.localId,
                                fireBaseMessage.serverPercentComplete,
                                activity
                            )
                            return@launch
                        }

                        // Ignore server statuses that are not ahead of the local one.
                        if (cacheToBeUpdated.cacheStatus != null && cacheFromServer.cacheStatus <= cacheToBeUpdated.cacheStatus) {
                            // Statuses only move forward. With a local status of 4, a server
                            // status of 3 or 4 is ignored; a null local status accepts any server
                            // status.
                            return@launch
                        }

                        cacheToBeUpdated.cacheStatus = cacheFromServer.cacheStatus
                        if (cacheFromServer.cacheStatus == CachedBasemap.CACHE_STATUS_COMPLETE) {
                            // Server status 4 also copies the server filename and sets progress to
                            // 100.
                            cacheToBeUpdated.filename = cacheFromServer.filename
                            cacheToBeUpdated.serverPercentComplete = 100
                        }
                        if (cacheFromServer.cacheStatus == CachedBasemap.CACHE_STATUS_ERROR) {
                            BaseMapLogUtil.logEntry("Offline cache remoteId=" + cacheFromServer.remoteId + ", failed on server!", "error")
                        }

                        // updatedFrom tags the source of this change on the saved record.
                        cacheToBeUpdated.updatedFrom = "firebase status"
                        // Saves the merged record under its local id, refreshing both display
                        // metrics and status.
                        activity.offlineMapsManager.updateCacheWithLocalValues(
                            cacheToBeUpdated.localId,
                            cacheToBeUpdated,
                            forceUpdate = true
                        )

                        // When the cache is download enabled, downloading and not paused, the
                        // global downloading flag is cleared before the cache is passed to
                        // onOfflineCacheDownload.
                        if (cacheToBeUpdated.isDownloadEnabled && cacheToBeUpdated.isDownloading
                            && !cacheToBeUpdated.isPaused) {
                            BaseMap.isDownloadingCache = false
                            activity.savedContentController.onOfflineCacheDownload(cacheToBeUpdated)
                        }
                    }
                }
            }, 2000)
        }
    }

    /**
     * True while an add marker or add image fragment is present in the activity's fragment
     * manager, found by tag, whether or not it is visible. False when the activity or its fragment
     * manager is unavailable.
     */
    override fun showingCreateFragment(): Boolean {
        val activity = activityRef.get() ?: return false

        val fragmentManager: FragmentManager = activity.fragmentManager ?: return false
        if (fragmentManager.findFragmentByTag("addMarkerFragment") != null) {
            return true
        } else if (fragmentManager.findFragmentByTag("addImageFragment") != null) {
            return true
        }

        return false
    }

    override fun cacheLayerThumbnails(layerIds: ArrayList<Int>) {
        val activity = activityRef.get() ?: return

        // Layer ids are turned into strings for the data model lookup, and ids with no matching
        // layer are dropped.
        val layerInfoList: MutableList<Layer> = ArrayList()
        for (layerId: Int in layerIds) {
            val thisLayerObject: Layer? = activity.dataModel.getLayerById(layerId.toString())
            if (thisLayerObject != null) {
                layerInfoList.add(thisLayerObject)
            }
        }

        for (layer: Layer? in layerInfoList) {
            val largeImageUrl = layer?.largeImageUrl
            // Prefers the large image URL and falls back to imageUrl when the large one is null or
            // empty.
            val imageUrl = if (largeImageUrl.isNullOrEmpty()) {
                layer?.imageUrl
            } else {
                largeImageUrl
            }

            // downloadOnly with submit fetches each image into Glide's cache in the background
            // without a target view. The application context keeps the requests independent of the
            // activity lifecycle, and the returned futures are not awaited.
            Glide.with(activity.applicationContext)
                .downloadOnly()
                .load(imageUrl)
                .submit()
        }
    }
}
