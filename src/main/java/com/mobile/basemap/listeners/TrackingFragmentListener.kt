/*
 * Handles the tracking screen's callbacks by driving MainActivity and the static MapController and
 * TrackingController. Every handler first reads the activity through a weak reference and does
 * nothing if it is gone. Setup hides the usual map controls and teardown restores them; the zoom
 * offset and main-fab flags set by one are cleared by the other. Stopping runs a fixed chain: stop
 * and save the track, draw it, zoom to it, take a snapshot after 200 ms, store the screenshot
 * name, fetch end and then start weather, and finally call onSavedTrackCompleted. Pause and resume
 * adjust the saved track and the location service.
 */
package com.mobile.basemap.listeners

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.TrackingFragment
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.libs.maps.SnapShotListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.TrackWrapper
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class TrackingFragmentListener (activity: MainActivity) : TrackingFragment.Listener, IFragmentListener {
    /**
     * Held weakly so this listener does not keep the activity alive; every callback begins with
     * get() ?: return, so calls that arrive after the activity is gone have no effect.
     */
    private val activityRef = WeakReference(activity)

    override fun setUpTrackingFragment(track: Track) {
        val activity: MainActivity = activityRef.get() ?: return

        //hide all but final resting point and select current location button
        activity.showMainMapViewUiControls(View.GONE, listOf(R.id.ivCurrentLocation))
        //hide details text on map during tracking
        activity.findViewById<RelativeLayout>(R.id.lytMapDetailsText).gone()
        //inform baseMapSearchView that we are tracking
        activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).setOnTrackingScreen(true)

        // While a route is being tracked, the map boundary, zoom and search bar are left
        // unchanged; only the flag and bottom sheet steps below run.
        if(!TrackingController.isTrackingRoute){//Only if not tracking route
            activity.unsetActiveMapBoundary()
            MapController.zoomToTrack(track)
            activity.showSearchBarView(false, true)
        }

        // Set on every setup and reset to false in tearDownTrackingFragment, so the two calls must
        // stay paired or later zooms keep the offset.
        MapController.setZoomToTrackScreenOffset(true)
        activity.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        //set track name on bottom sheet title
        activity.findViewById<TextView>(R.id.tvLayerFeatureTitle).text = track.getName()
        //tap on offline mode switch to leave the tracking screen
        activity.findViewById<ImageView>(R.id.ivOfflineMode).setOnClickListener{ it ->
            activity.fragmentManager?.popBackStack()
        }
    }

    /**
     * Ends tracking and either discards a track that has fewer than two points or saves it,
     * snapshots it and adds weather before showing its details.
     */
    override fun onStopTrackingClick() {
        val activity: MainActivity = activityRef.get() ?: return

        //hide pause resume buttons during saving...
        val lytFabTracking =  activity.findViewById<LinearLayout>(R.id.lytFabTracking)
        // Hidden before the track is stopped and not shown again in this method, so pause and
        // resume cannot be tapped while saving.
        lytFabTracking.gone()

        //kill track and set stopped state
        val finalTrack = TrackingController.stopTracking()
        activity.invalidateTrackingUI()

        // Marked before the branch, so both the discarded and the saved track carry dirty = 1.
        finalTrack.setDirty(1)
        activity.mDataModel.saveCurrentTrackId(activity.trackStopped)

        // One point cannot form a line, so the track goes to onDiscardSaveMap and the tracking
        // screen closes; this branch does not stop the background service or take a snapshot.
        if(finalTrack.locations.size < 2){
            BaseMapToast.makeText(activity.applicationContext, activity.getString(R.string.no_points_error),
                Toast.LENGTH_SHORT)
            activity.onDiscardSaveMap(finalTrack)
            MapController.stopTracking()
            activity.fragmentManager?.popBackStack()
        }else{
            activity.bottomNavigationController.returnFromCompassMode()
            MapController.removeContent()
            //use the track points to compute the center location
            val builder = LatLngBounds.Builder()
            // Each location is stored as [longitude, latitude], so loc[1] becomes the latitude;
            // for example [-122.4, 37.8] becomes LatLng(37.8, -122.4). The size check above
            // guarantees at least two points, which build() needs.
            for (loc in finalTrack.locations) {
                builder.include(LatLng(loc[1], loc[0]))
            }
            val bounds = builder.build()
            // Stored latitude first, the reverse of the locations order. The centre is the middle
            // of the bounding box, not the mean of the points: fixes at latitudes 10, 11 and 20
            // give 15.
            finalTrack.centerLocation = doubleArrayOf(bounds.center.latitude, bounds.center.longitude)
            // First save carries the centre; the screenshot name and weather are written by later
            // updates to the same track object.
            activity.mDataModel.updateTrack(finalTrack, false)
            //stop service
            activity.stopTrackingBackgroundService()
            //show map label ui
            activity.showHideGotoUI()
            //kill track controller from storing more info
            MapController.stopTracking()
            //add the final total track to map as a polyline
            val wrapper = TrackWrapper(finalTrack)
            // removeContent cleared the map above, so this polyline is the only track drawn when
            // the snapshot is taken.
            wrapper.addToMap(MapController.map)
            //zoom to the saved track and take a snapshot of it
            MapController.lockOnMyLocation(false)
            // When the activity state is saved or the activity is not live, the track keeps its
            // centre but gets no screenshot or weather, onSavedTrackCompleted is not called, and
            // the service stopped above is not restarted here.
            if (!activity.mSavedState && activity.isActivityLive) {
                MapController.zoomTo(finalTrack, object : GoogleMap.CancelableCallback { //ZOOM to saved track
                    override fun onFinish() {
                        // Shown only once the zoom has finished; it is hidden in
                        // onSnapShotComplete, onSavedTrackCompleted or onCancel.
                        activity.showBusyProgress("Stopping track...")
                        // The Handler uses the looper of the thread running onFinish, so the
                        // snapshot starts 200 ms after the zoom animation ends.
                        val handler = Handler()
                        handler.postDelayed({
                            MapController.screenShot(object : SnapShotListener {  //SNAPSHOT
                                override fun onSnapShotComplete(screenShotPath: Pair<String, String>?) {
                                    //Show added track on Saved Map View
                                    if(activity.savedContentController.shouldShowSavedContent()){
                                        // Cleared first: with the new track drawn, addAllTracks would add no other track.
                                        MapController.removeContent()
                                        activity.loadMapData()
                                    }
                                    activity.hideBusyProgress()

                                    //restart service
                                    activity.startTrackingService()

                                    //get search map screen shot file path
                                    val screenShotFilePath = screenShotPath?.let {
                                        it.first
                                    }
                                    finalTrack.setScreenShotName(screenShotFilePath)
                                    activity.mDataModel.updateTrack(finalTrack, false)
                                    //get weather information for this location and time and save it to track
                                    if (NetworkUtil.getInstance().isNetworkAvailable(activity.applicationContext)) {
                                        // The last location is the end point, read as latitude [1]
                                        // and longitude [0]; endTime is multiplied by 1000 before
                                        // millisecondsToUTC, so 90 becomes 90000 ms.
                                        if (finalTrack.locations != null && !finalTrack.locations.isEmpty()) {
                                            activity.showBusyProgress("loading weather information")
                                            activity.mDataModel.getWeatherAllForLocation(
                                                finalTrack.locations[finalTrack.locations.size - 1][1],
                                                finalTrack.locations[finalTrack.locations.size - 1][0],
                                                TimeUtil.millisecondsToUTC(finalTrack.endTime * 1000)
                                            )
                                                .subscribeOn(Schedulers.io())
                                                .timeout(10, TimeUnit.SECONDS)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object :
                                                    Observer<WeatherFullInfo> {
                                                    // The Disposable is not kept, so this request cannot
                                                    // be cancelled from here.
                                                    override fun onSubscribe(d: Disposable) {}
                                                    override fun onNext(weatherFullInfo: WeatherFullInfo) {
                                                        finalTrack.endWeatherObservation = weatherFullInfo
                                                        activity.updateTrack(finalTrack, false)
                                                        //also get weather for the start of the track if it is missing
                                                        if (finalTrack.startWeatherObservation == null) {
                                                            activity.mDataModel.getWeatherAllForLocation(
                                                                finalTrack.locations[0][1],
                                                                finalTrack.locations[0][0],
                                                                TimeUtil.millisecondsToUTC(finalTrack.startTime * 1000)
                                                            )
                                                                .subscribeOn(Schedulers.io())
                                                                .timeout(10, TimeUnit.SECONDS)
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(object :
                                                                    Observer<WeatherFullInfo> {
                                                                    override fun onSubscribe(d: Disposable) {}
                                                                    override fun onNext(weatherFullInfo: WeatherFullInfo) {
                                                                        finalTrack.startWeatherObservation = weatherFullInfo
                                                                        activity.mDataModel.updateTrack(finalTrack, false)
                                                                        // Completion happens after the start weather is
                                                                        // stored, so the details screen shows both
                                                                        // observations.
                                                                        onSavedTrackCompleted(finalTrack)
                                                                    }

                                                                    override fun onError(e: Throwable) {
                                                                        // Uses a fixed message when the error has none; the
                                                                        // failure is only logged and the save still
                                                                        // completes without start weather.
                                                                        LogUtil.e("${e.message ?: "Unknown error during loading weather for track(start)"}")
                                                                        onSavedTrackCompleted(finalTrack)
                                                                    }

                                                                    override fun onComplete() {}
                                                                })
                                                        } else {
                                                            onSavedTrackCompleted(finalTrack)
                                                        }
                                                    }

                                                    override fun onError(e: Throwable) {
                                                        // A failed end-weather request skips the
                                                        // start-weather request entirely.
                                                        LogUtil.e("${e.message ?: "Unknown error during loading weather for track(end)"}")
                                                        onSavedTrackCompleted(finalTrack)
                                                    }

                                                    override fun onComplete() {}
                                                })
                                        } else {
                                            onSavedTrackCompleted(finalTrack)
                                        }
                                    } else {
                                        onSavedTrackCompleted(finalTrack)
                                    }
                                }

                                // A toast is shown, the service restarted and the save completed;
                                // the screenshot name and weather steps are reached through
                                // onSnapShotComplete alone.
                                override fun onSnapShotError() {
                                    BaseMapToast.makeText(
                                        activity.applicationContext,
                                        activity.getString(R.string.map_is_not_initialised),
                                        Toast.LENGTH_SHORT
                                    )
                                    //restart service
                                    activity.startTrackingService()
                                    onSavedTrackCompleted(finalTrack)
                                }
                            })
                        }, 200)
                    }

                    // A cancelled zoom skips the snapshot and weather; the progress is hidden and
                    // the service restarted so the stop does not leave it off.
                    override fun onCancel() {
                        activity.hideBusyProgress()
                        //restart service
                        activity.startTrackingService()
                    }
                })
            }
        }
    }

    /**
     * Pauses the controller and, if it returns a track, recomputes its centre, saves it and
     * switches the service to its paused state; a null track leaves everything as it was.
     */
    override fun onPauseTrackingClick() {
        val activity: MainActivity = activityRef.get() ?: return

        val track = TrackingController.pauseTracking()
        if (track != null) {
            //stop time
            track.setDirty(1)
            //set bounds on the track as well
            val mCurrentPolyline = MapController.getCurrentPolyline()
            // Bounds come from the on-screen polyline, whose points are already LatLng; an empty
            // or missing polyline keeps the previous centreLocation, and build() would throw with
            // no points.
            if (mCurrentPolyline != null && mCurrentPolyline.points.size > 0) {
                val builder = LatLngBounds.Builder()
                for (loc in mCurrentPolyline.points) {
                    builder.include(loc)
                }
                val bounds = builder.build()
                track.centerLocation = doubleArrayOf(bounds.center.latitude, bounds.center.longitude)
            }
            activity.mDataModel.updateTrack(track, false)
            //suspend the logging in the service
            activity.mLocationService?.pauseTracking()
            //reset service for pause state
            activity.startTrackingService()
        }
    }

    override fun onResumeTrackingClick() {
        val activity: MainActivity = activityRef.get() ?: return
        // Acts only when the session is paused, and clears that flag after resuming, so a second
        // tap does nothing.
        if (activity.sessionManager.isTrackingOnPause) {

            activity.resumeTracking()
            activity.sessionManager.updateTrackingOnPause(false)
        }
    }

    /**
     * Reverses setUpTrackingFragment: the search view leaves tracking mode, all map controls and
     * the layer switch are shown again.
     */
    override fun tearDownTrackingFragment(fragment: TrackingFragment, continueToAddLog: Boolean) {
        val activity: MainActivity = activityRef.get() ?: return

        activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).setOnTrackingScreen(false)
        activity.showMainMapViewUiControls(View.VISIBLE, null)
        activity.findViewById<TextView>(R.id.tvLayerSwitch).show()

        // The search bar is skipped when the screen will return to gear drop.
        if(!activity.mReturnToGearDrop){
            activity.showSearchBarView(true, true)
        }

        // Continuing to add a log clears mReturnToGearDrop instead of returning, so that return is
        // not made later.
        if (!continueToAddLog) {
            activity.returnToGearDropIfNecessary()
        } else {
            activity.mReturnToGearDrop = false
        }
        // In offline mode the click listener set during setup, which popped the back stack, is
        // replaced with one that goes online; in online mode the setup listener stays.
        if(!activity.isOnlineMapMode){
            val ivOfflineMode = activity.findViewById<ImageView>(R.id.ivOfflineMode)
            //tap on offline mode switch to go online
            ivOfflineMode.setOnClickListener {
                activity.goOnline(activity.mDataModel.hasPro())
                activity.onTearDownOfflineModeBottomDrawerFragment()
            }
        }
        //reset zoom FOV offset
        MapController.setZoomToTrackScreenOffset(false)
        // Clears the elevation marker that the tracking screen may have placed on the map.
        MapController.removeElevationProfileMarker()
        //re-show main fab after more info
        activity.canShowMainFab = true
    }

    /**
     * No-op; the setup work is done in setUpTrackingFragment.
     */
    override fun onSetupTrackingFragment() {

    }

    override fun onCenterOnMyLocationClick() {
        val activity: MainActivity = activityRef.get() ?: return

        // The location cached by BaseMapLocationService is used directly when present; otherwise
        // the map's current location is tried.
        if(BaseMapLocationService.lastKnownLocation == null){
            getMyLocationAndCenter(true)
        }else{
            activity.centerOnMyLocation(BaseMapLocationService.lastKnownLocation!!, true)
        }
    }

    override fun onHideClick() {
        val activity: MainActivity = activityRef.get() ?: return

        //kill this fragment
        activity.fragmentManager?.popBackStack()
    }

    override fun getMyLocationAndCenter(flag: Boolean) {
        val activity = activityRef.get() ?: return

        // Falls back to the default area only when both fine and coarse location are denied;
        // either one granted lets the map's location be used.
        if (ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            //set the coordinates and boundaries of the default area briefly
            activity.centerToDefault()
            return
        }
        val myLocation = MapController.getCurrentLocation()
        // With permission but no known position yet, the default area is shown as well.
        if (myLocation != null) {
            activity.centerOnMyLocation(myLocation)
        } else {
            //set the coordinates and boundaries of the default area briefly
            activity.centerToDefault()
        }
    }

    override fun onLogTrackJournal(mTrack: Track, mLogExists: Boolean) {
        val activity = activityRef.get() ?: return

        // Both branches open the same details screen for the track and differ only in the flags
        // passed.
        if (mLogExists) {
            activity.showTrackDetailsFragment(mTrack, true, false, false, false)
        } else {
            activity.showTrackDetailsFragment(mTrack, true, true, true, false)
        }
    }

    override fun onMoreInfoClick() {
        val activity = activityRef.get() ?: return

        //animate away main fab
        activity.canShowMainFab = false
    }

    /**
     * Last step of the stop chain, reached from every weather outcome, so it runs once per
     * successful snapshot.
     */
    fun onSavedTrackCompleted(track: Track) {
        val activity = activityRef.get() ?: return

        //kill dialog
        activity.hideBusyProgress()
        // Pops the tracking fragment before opening the details of the saved track, so the details
        // screen replaces the tracking screen.
        activity.fragmentManager?.popBackStack()
        activity.setTrackDetailsFragment(track, true, false, false)
    }
}
