/*
 * Turns callbacks from the marker detail and location viewing fragments into actions on the
 * hosting MainActivity. It reaches the activity through a weak reference, and every handler
 * returns without effect once that activity is gone. Editing a marker shows the crosshairs and
 * coordinate views, and saving or cancelling hides them again. A save persists through the
 * activity's data model, refreshes the map through MapController, and sends the local broadcast
 * "action_marker_details_changed" so listeners can reload. Each fragment has a setup and teardown
 * pair that hide and restore the activity's chrome.
 */
package com.mobile.basemap.fragments.listeners

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.extensions.isAppInstalled
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.LocationViewingFragment
import com.mobile.basemap.fragments.MarkerDetailFragment
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.kml.Kml
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.map.BaseMapClusterItem
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.TimeUtil

import java.io.File
import java.lang.ref.WeakReference

class MarkerDetailFragmentListener constructor(activity: MainActivity) : MarkerDetailFragment.IListener,
        LocationViewingFragment.Listener, IFragmentListener {
    /**
     * Held weakly so this listener does not keep the activity reachable; get() returns null after
     * collection, which is why every method checks it first.
     */
    private val activityRef: WeakReference<MainActivity> = WeakReference(activity)

    override fun getMarker(marker: MarkerModel?): MarkerModel? {
        val activity = activityRef.get() ?: return null
        var model: MarkerModel? = null
        if (marker != null) {
            // Appends localId to the marker's base URI to form an item URI, then reloads the
            // stored model. A null marker or a missing activity yields null.
            val uri = ContentUris.withAppendedId(marker.uri, marker.localId)
            model = activity.mDataModel.getMarkerModel(uri)
        }
        return model
    }

    override fun onGoogleEarthButtonClick(marker: MarkerWrapper?) {
        val activity = activityRef.get() ?: return
        val packageManager = activity.packageManager
        // When Google Earth is missing, the else branch opens its Play Store listing instead.
        if (packageManager.isAppInstalled("com.google.earth")) {
            val context: Context = activity
            val file = File(FileUtil.getKmlDir(context), "tour.kml")
            // The marker type supplies the icon URL written into the KML, so without a type only
            // an error toast is shown.
            if (marker?.marker?.markerType != null) {
                Kml.from(LatLng(marker.latitude, marker.longitude))
                        .title(marker.name)
                        .url(marker.marker?.markerType?.iconUrl)
                        .into(file)
                        .write()

                // The file is made readable by all, then exposed through FileProvider;
                // getUriForFile throws IllegalArgumentException if this authority or directory is
                // not configured as a provider path.
                file.setReadable(true, false)

                val uriForFile = FileProvider.getUriForFile(
                        context,
                        activity.applicationContext.packageName + ".fileprovider",
                        file
                )

                val intent = Intent(Intent.ACTION_VIEW)
                // These flags pass the URI permission on to the receiving app, which could not
                // open the content URI otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.setDataAndType(uriForFile, "application/vnd.google-earth.kml+xml")
                intent.putExtra("com.google.earth.EXTRA.tour_feature_id", "tour")
                activity.startActivity(intent)
            } else {
                BaseMapToast.makeText(activity.applicationContext, activity.resources.getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG)
            }
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.earth")))
        }
    }

    override fun tearDownMarkerDetailsFragment(willBeDestroyed: Boolean) {
        val activity = activityRef.get() ?: return
        // Restores the elevation that setupMarkerDetailsFragment sets to 0, lifting the tabs back
        // above the map. The weather launcher returns only outside gear drop mode.
        activity.findViewById<View>(R.id.bottomNavTabLayout).elevation = 13f
        if (!activity.isGearDropMode) {
            activity.showWeatherCenterLauncherIcon()
        }
    }

    override fun onSaveMapObjectClick(marker: MarkerModel?) {
        val activity = activityRef.get() ?: return
        activity.mDataModel.updateMarker(marker ?: return)
        // The map redraw uses the activity's active wrapper, not the marker argument, so the two
        // are expected to refer to the same marker.
        MapController.updateMarkerOnMap(activity.activeMarkerWrapper?.marker)
        activity.hideViewWithYAnimation(activity.findViewById(R.id.locationLatLong), 200, 0f)
        activity.findViewById<View>(R.id.lytCrosshairs).gone()
        activity.findViewById<View>(R.id.imgButtonActiveMarkerType).gone()
        val intent = Intent("action_marker_details_changed")
        LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(intent)
        // isGoToActive is set by onEditMarkerClick when editing interrupted a go-to; after the
        // save the go-to restarts toward the saved marker and the flag is cleared.
        if (activity.isGoToActive) {
            activity.goToMarker(marker as IBasemapObject)
            activity.isGoToActive = false
        }
    }

    override fun onEditMarkerClick(mMarker: MarkerWrapper?) {
        val activity = activityRef.get() ?: return
        // Looked up by the tag "MarkerDetailFragment"; if none is found, editing mode is not set
        // but the edit views still appear.
        val markerDetailFragment = activity.supportFragmentManager.findFragmentByTag("MarkerDetailFragment") as MarkerDetailFragment?

        markerDetailFragment?.setEditing(true)
        activity.showViewWithYAnimation(activity.findViewById(R.id.locationLatLong))
        activity.findViewById<View>(R.id.lytCrosshairs).show()
        activity.findViewById<View>(R.id.imgButtonActiveMarkerType).show()
        activity.findViewById<View>(R.id.btnEditCoordinates).show()
        // A running go-to is ended before editing and remembered, so onSaveMapObjectClick can
        // resume it.
        if (MapController.goToInProgress()) {
            activity.onGoToDoneClick()
            activity.isGoToActive = true
        }
    }

    override fun onZoomToLocation(latitude: Double, longitude: Double) {
        val activity = activityRef.get() ?: return
        activity.onZoomToLocation(latitude, longitude)
    }

    override fun onCheckWindPressed(marker: MarkerModel, activityLog: ActivityLog?) {
        val activity = activityRef.get() ?: return
        // Pops the detail fragment and resets the bottom navigation to the map before the check
        // wind fragment opens.
        activity.supportFragmentManager.popBackStack()
        activity.bottomNavigationController.resetToMap()
        activity.fragmentController.setCheckWindFragment(marker, activityLog)
    }

    override fun onSetIdealWindPressed(marker: MarkerModel?) {
        val activity = activityRef.get() ?: return
        activity.onSetIdealWindPressed(marker)
    }

    override fun setupMarkerDetailsFragment() {
        val activity = activityRef.get() ?: return
        // Setup is skipped until the activity reports itself loaded.
        if (!activity.mIsActivityLoaded)
            return

        activity.findViewById<View>(R.id.bottomNavTabLayout).elevation = 0f
        // The !! throws if the active wrapper holds no marker model.
        activity.activeMarkerWrapper?.let { activity.loadMarkerTypeIcon(it.marker!!.markerType) }
        activity.hideWeatherCenterLauncherIcon()
    }

    /**
     * Cancelling hides the editing views and resumes a go-to that editing interrupted; it does not
     * reload or revert the marker model.
     */
    override fun onCancelSaveMapObjectClick() {
        val activity = activityRef.get() ?: return
        activity.hideViewWithYAnimation(activity.findViewById(R.id.locationLatLong), 200, 0f)
        activity.findViewById<View>(R.id.lytCrosshairs).gone()
        activity.findViewById<View>(R.id.imgButtonActiveMarkerType).gone()
        if (activity.isGoToActive) {
            activity.isGoToActive = false
            activity.activeMarkerWrapper?.marker?.let { activity.goToMarker(it) }
        }
    }

    override fun tearDownObjectDetailFragment() {
        val activity = activityRef.get() ?: return
        activity.tearDownObjectDetailFragment()
    }

    override fun onGoToMarker(mMarker: MarkerWrapper) {
        val activity = activityRef.get() ?: return
        // The details close first, as the saved list closes, so the go-to's line and panel show.
        activity.supportFragmentManager.popBackStack()
        activity.goToMarker(mMarker.marker)
    }

    override fun onDeleteMarker(mMarker: MarkerWrapper?) {
        val activity = activityRef.get() ?: return
        // The wrapper is cast to BaseMapClusterItem for the activity, then the detail fragment is
        // popped from the back stack.
        activity.onDeleteMarker(mMarker as BaseMapClusterItem)
        activity.supportFragmentManager.popBackStack()
    }

    override fun onMarkerTypeChanged(markerType: MarkerType?) {
        val activity = activityRef.get() ?: return
        activity.onMarkerTypeChanged(markerType ?: return)
    }

    override fun onMarkerSave(markerModel: MarkerModel?) {
        val activity = activityRef.get() ?: return
        markerModel ?: return
        // Stamps the update time in UTC before persisting. Unlike onSaveMapObjectClick, it pushes
        // the server object and leaves the editing views and go-to state unchanged.
        markerModel.setUpdateDate(TimeUtil.currentTimeUtc())
        activity.mDataModel.updateMarker(markerModel)
        MapController.updateServerObject(activity.activeMarkerWrapper?.marker)
        val intent = Intent("action_marker_details_changed")
        LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(intent)
    }

    override fun onRedirectToSubscriptions() {
        val activity = activityRef.get() ?: return
        activity.onRedirectToSubscriptions()
    }

    /**
     * Reverses setupLocationViewingFragment. The current log item stays only when the check wind
     * screen follows, since that flow still uses it.
     */
    override fun tearDownLocationViewingFragment(goToCheckWind: Boolean) {
        val activity = activityRef.get() ?: return
        activity.findViewById<View>(R.id.bottomNavTabLayoutFragmentContainer).show()
        activity.findViewById<View>(R.id.baseMapSearchView).show()
        activity.findViewById<View>(R.id.ivOfflineMode).gone()
        activity.findViewById<View>(R.id.tvLayerSwitch).show()
        activity.findViewById<View>(R.id.bottomNavTabLayout).show()
        activity.hideViewWithYAnimation(activity.findViewById(R.id.toolBarFeatureData), 200, 0f)

        if (!goToCheckWind) {
            MapController.removeCurrentLogItem()
        }
    }

    override fun setupLocationViewingFragment() {
        val activity = activityRef.get() ?: return

        if (!activity.mIsActivityLoaded)
            return

        activity.findViewById<View>(R.id.bottomNavTabLayoutFragmentContainer).gone()
        activity.findViewById<View>(R.id.bottomNavTabLayout).gone()
        // INVISIBLE rather than gone keeps the search view's space in the layout.
        activity.findViewById<View>(R.id.baseMapSearchView).visibility = View.INVISIBLE
        activity.findViewById<View>(R.id.ivOfflineMode).show()
        activity.findViewById<View>(R.id.tvLayerSwitch).gone()

        // While location viewing is active, a close icon replaces the up arrow.
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
    }

    override fun onBasemapUserProfileClick(baseMapUser: BaseMapUser, openedFromJournal: Boolean) {
        val activity = activityRef.get() ?: return
        // With no signed-in profile, or when baseMapUser is null, the click does nothing.
        val id = activity.mUserProfile?.id ?: return
        if (baseMapUser != null) {
            // The profile id is widened to Long to compare with remoteId; the user's own profile
            // opens full screen, and any other user opens through the activity with a null third
            // argument.
            if (baseMapUser.remoteId != id.toLong())
                activity.onBasemapUserProfileClick(baseMapUser, openedFromJournal, null)
            else activity.launchProfileFullScreen()
        }
    }
}
