/*
 * Wraps a GoogleMap for the app's map controller and tracks every marker, measurement, track and
 * image it has drawn in hash maps keyed by local id. The addAll methods first ask the matching
 * are...OnMap check and return early when it answers true. Otherwise they feed each model from
 * basemapDataModel through addServerObject and call cluster once at the end. The removeAll methods
 * walk an array copy of a map's values, because the single-object remove calls change those maps.
 * Compass mode locks map gestures and swaps the current-location bitmap, and companion helpers
 * handle info window closing and cluster clicks through MapController.
 */
package com.mobile.basemap.map

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.IServerObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.fragments.BaseBottomSheetFragment
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.SettingsUtils
import okhttp3.ResponseBody
import java.lang.ref.WeakReference

/**
 * One instance serves as the map, camera, polyline, cluster-item, animation and delete-dialog
 * callback, so a single object receives every map event.
 */
class GoogleMapWrapper : IMapWrapper, GoogleMap.OnMapLoadedCallback,
    GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraMoveListener, GoogleMap.OnPolylineClickListener,
    GoogleMap.OnCameraIdleListener,
    ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>, GoogleMap.OnCameraMoveStartedListener, GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {
//region
    companion object {

        /**
         * Acts only when the marker's tag is a BaseMapUser: it forwards that user to the listener,
         * which does nothing if no listener is set, and then hides the info window.
         */
        private fun onRealtimeMarkerInfoWindowClick(wrapper: GoogleMapWrapper, marker: Marker) {
            if (marker.tag is BaseMapUser) {
                wrapper.mListener?.onRealtimeLocationMarkerInfoWindowClick(
                    marker.tag as BaseMapUser
                )
                marker.hideInfoWindow()
            }
        }

        /**
         * Closing an info window clears the current marker and the active cluster item, and puts
         * back the shape adapter. It notifies the bottom navigation only when the activity is a
         * MainActivity.
         */
        private fun onInfoWindowClose(wrapper: GoogleMapWrapper, map: GoogleMap, marker: Marker) {
            wrapper.mCurrentInfoMarker = null
            val activity = wrapper.activity
            val bottomNavigationController =
                if (activity is MainActivity) activity.bottomNavigationController else null
            bottomNavigationController?.onInfoWindowClose()

            map.setInfoWindowAdapter(wrapper.shapeInfoAdapter)
            MapController.setActiveInfoWindowClusterItem(null)
            // Reset the info window state unless an image is being displayed
            if (!MapController.isDisplayingImage) {
                // The reset that re-enables clicks runs 300 ms later. It is skipped while an image
                // is displayed, so the image's info window state is kept.
                Handler().postDelayed({ resetInfoWindowState() }, 300)
            }

            // For a measurement tag, the extra marker that its shape used to anchor the info
            // window is removed.
            if (marker.tag != null && marker.tag is Measurement) {
                val measurement = marker.tag as Measurement?
                if (measurement != null && measurement.shape != null) {
                    measurement.shape!!.removeInfoWindowMarker()
                }
            }
            // Only MarkerWrapper tags are cleared here; BaseMapUser and Measurement tags stay on
            // the marker.
            if (marker.tag is MarkerWrapper) { // reset the marker's tag
                marker.tag = null
            }
        }

        /**
         * Returning true marks the click as consumed, so the camera move to the cluster position
         * replaces any default cluster handling.
         */
        private fun onClusterClick(cluster: Cluster<*>): Boolean {
            // Zoom into cluster when clicked
            MapController.centerCameraOnLocationDefaultZoom(cluster.position, true)
            return true
        }

        /**
         * Marks the info window as hidden and allows map clicks again; it is called from the
         * delayed handler in onInfoWindowClose.
         */
        private fun resetInfoWindowState() {
            MapController.setInfoWindowShown(false)
            MapController.setInfoWindowShown(false)
            MapController.setClickEnabled(true)
        }

        private fun handleClearMapError(e: Throwable) {
        }

        private fun handleClearMapResponse(body: ResponseBody) {
        }
    }

    //endregion

    //region Fields

    private var map: GoogleMap? = null
    /**
     * Held weakly so the wrapper does not keep the context alive; the compass-mode code calls
     * get()!! and throws if the context has been collected.
     */
    private val mContext: WeakReference<Context>

    /**
     * Info window adapter used for shapes.
     */
    private var shapeInfoAdapter: BasemapMarkerInfoWindowAdapter? = null
    /**
     * Cleared to null whenever an info window closes.
     */
    private var mCurrentInfoMarker: Marker? = null


    /**
     * Maps for internal tracking of [IServerObject]'s.
     */
    private lateinit var hmMarkers: HashMap<Long, MarkerWrapper>
    /**
     * Keyed by local id, as isTrackOnMap shows for tracks; unlike the other maps, images are
     * stored as the model itself rather than in a wrapper.
     */
    private lateinit var hmMeasurements: HashMap<Long, MeasurementWrapper>
    private lateinit var hmTracks: HashMap<Long, TrackWrapper>
    private lateinit var hmImages: HashMap<Long, ImageModel>


    private lateinit var track: Track


    /**
     * True only while compass mode is on.
     */
    private var mShouldRotateMap: Boolean = false
    /**
     * Assigned only in setCompassMode, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCurrentLocationMarkerBitmap: Bitmap


    /**
     * Compared with the new value in setCompassMode to detect the switch from off to on.
     */
    private var mCompassMode: Boolean = false
    private var mListener: MapController.Listener? = null


//endregion

    override fun isTrackOnMap(track: Track): Boolean {
        // A track counts as shown when a wrapper is stored under its localId.
        return hmTracks[track.localId] != null
    }

    /**
     * Removes every marker that is not a tree stand; tree stands are handled by
     * removeAllHuntStands.
     */
    override fun removeAllMarkers() {
        var iterator =
            hmMarkers.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val marker = iterator.next()
            if (!marker.isTreeStand) removeMarker(marker.marker)
        }
    }

    /**
     * The mirror of removeAllMarkers: only tree-stand markers are removed.
     */
    override fun removeAllHuntStands() {
        var iterator =
            hmMarkers.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val marker = iterator.next()
            if (marker.isTreeStand) removeMarker(marker.marker)
        }
    }

    override fun removeAllImages() {
        val iterator =
            hmImages.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val image = iterator.next()
            removeMarker(image)
        }
    }

    /**
     * Each wrapper is removed through its measurement, so removeMeasurement does the map and shape
     * cleanup.
     */
    override fun removeAllShapes() {
        val iterator =
            hmMeasurements.values.toTypedArray().iterator() // iterate over a copy to
        // avoid a concurrent modification
        // exception
        while (iterator.hasNext()) {
            val shape = iterator.next()
            removeMeasurement(shape.measurement)
        }
    }

    override fun removeAllTracks() {
        val iterator =
            hmTracks.values.toTypedArray().iterator() // iterate over a copy to avoid a
        // concurrent modification exception
        while (iterator.hasNext()) {
            val track = iterator.next()
            (removeTrack(track.track))
        }
    }

    /**
     * Answers whether adding is unnecessary. It returns true when the model gives no list or has
     * no regular markers, or as soon as one regular marker's localId matches a displayed wrapper.
     * Example: model ids 3 and 5 with a wrapper for 5 gives true, so addAllMarkers loads nothing.
     */
    override fun areMarkersOnMap(): Boolean {
        val realmMarkers = basemapDataModel.allMarkers ?: return true
        val markers = realmMarkers.filter { !it.isHuntStand }

        //we know we can add markers - return as true when no markers exist
        if (markers.isEmpty()
        ) {
            return true
        }

        // Check whether any of the markers is displayed
        for (markerWrapper in hmMarkers.values) {
            for (marker in markers) {
                if (marker.localId == markerWrapper.marker.localId) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * The same check limited to hunt stands.
     */
    override fun areHuntStandsOnMap(): Boolean {
        val markers = basemapDataModel.allMarkers ?: return true
        val huntStands = markers.filter { it.isHuntStand }

        //we know we can add huntStands - return as true when no hunstands exist
        if (huntStands.isEmpty()
        ) {
            return true
        }

        // The scan runs while holding the hmMarkers monitor.
        synchronized(hmMarkers) {
            // Check whether any of the hunt stands is displayed
            for (huntStandWrapper in hmMarkers.values) {
                for (huntStand in huntStands) {
                    if (huntStand.localId == huntStandWrapper.marker.localId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * True when at least one image is shown or the image count is 0. Example: with 10 images in
     * the model and 1 on the map, the result is true, so addAllImages adds nothing.
     */
    override fun areImagesOnMap(): Boolean {

        //we know we can add images - return as true when no images exist
        return ((hmImages
            .isNotEmpty() ||
                basemapDataModel.getImageCount() ==
                0L) == true)
    }

    /**
     * Same rule for shapes: any shown measurement, or a measurement count of 0, gives true.
     */
    override fun areShapesOnMap(): Boolean {

        //we know we can add shapes - return as true when no shapes exist
        return (hmMeasurements
            .isNotEmpty() ||
                basemapDataModel.measurementCount ==
                0L)
    }

    /**
     * Same rule for tracks, using the track count.
     */
    override fun areTracksOnMap(): Boolean {

        //we know we can add tracks - return as true when no tracks exist
        return (hmTracks
            .isNotEmpty() ||
                basemapDataModel.getTrackCount() ==
                0L)
    }

    /**
     * Adds only the markers that are not hunt stands, and re-clusters once after the loop rather
     * than once per marker.
     */
    override fun addAllMarkers() {
        if (areMarkersOnMap()) {
            return
        }
        val markers = basemapDataModel.allMarkers
        if (markers != null) {
            for (markerModel in markers) {
                if (!markerModel.isHuntStand) {
                    addServerObject(markerModel as IServerObject)
                }
            }
        }

        cluster()
    }

    /**
     * Adds only hunt stands, after the same early-return check, then re-clusters once.
     */
    override fun addAllHuntStands() {
        if (areHuntStandsOnMap()) {
            return
        }

        val markers = basemapDataModel.allMarkers
        if (markers != null) {
            for (markerModel in markers) {
                if (markerModel.isHuntStand) {
                    addServerObject(markerModel as IServerObject)
                }
            }
        }

        cluster()
    }

    override fun addAllImages() {
        if (areImagesOnMap()) {
            return
        }
        // Unlike the other addAll methods, the photo list is used without a null check.
        for (imageModel in basemapDataModel.getAllPhotos()) {
            addServerObject(imageModel as IServerObject)
        }
        cluster()
    }

    override fun addAllShapes() {
        if (areShapesOnMap()) {
            return
        }
        val measurements = basemapDataModel.allMeasurements
        if (measurements != null) {
            for (measurement in measurements) {
                addServerObject(measurement as IServerObject)
            }
        }

        cluster()
    }

    override fun addAllTracks() {
        if (areTracksOnMap()) {
            return
        }
        val tracks = basemapDataModel.tracks
        if (tracks != null) {
            for (track in tracks) {
                this.addServerObject(track as IServerObject)
            }
        }

        cluster()
    }

    fun notifyCameraUpdateHybridTileProviders() {
    }

    override fun onLocalDeleteCache() {
    }

    override fun setMapState(mapState: BaseBottomSheetFragment.MapState) {
    }

    override fun isVectorCacheEnabled(): Boolean {
        return basemapDataModel.isVectorCacheEnabled()
    }

    /**
     * The check reads the previous mCompassMode before it is overwritten, so centering at zoom 18
     * happens only on the off-to-on switch.
     */
    override fun setCompassMode(set: Boolean) {
        if (set && !mCompassMode) { // compass mode just turned on
            centerOnLocation(18f)
        }
        mCompassMode = set
        // Rotate, scroll and tilt gestures are turned off, the plain green icon is loaded at
        // 100x100, and the dot is redrawn when a last known location exists.
        if (set) {  // lock the map gestures while in compass mode
            mShouldRotateMap = true
            val map = this.map
            map?.let {
                it.uiSettings.isRotateGesturesEnabled = false
                it.uiSettings.isScrollGesturesEnabled = false
                it.uiSettings.isTiltGesturesEnabled = false
            }
            mCurrentLocationMarkerBitmap = ImageUtils.drawableToBitmap(
                ContextCompat.getDrawable(mContext.get()!!, R.drawable.ic_green_location),
                100,
                100
            )
            if (BaseMapLocationService.lastKnownLocation != null) {
                updateGreenDot(BaseMapLocationService.lastKnownLocation)
            }
        }
        // Rotate and tilt follow the map-rotation setting, falling back to true when the context
        // is gone. Scroll is always turned back on, and the default rotation is applied.
        if (!set) { // restore the map gestures when leaving compass mode
            mShouldRotateMap = false
            if (map != null) {
                map!!.uiSettings.isRotateGesturesEnabled = mContext.get()?.let {
                    SettingsUtils.getMapRotation(
                        it
                    )
                } ?: true
                map!!.uiSettings.isScrollGesturesEnabled = true
                map!!.uiSettings.isTiltGesturesEnabled = mContext.get()?.let {
                    SettingsUtils.getMapRotation(
                        it
                    )
                } ?: true

                setDefaultRotation()
            }
            // Outside compass mode the dot uses the pointer icon, also drawn at 100x100.
            mCurrentLocationMarkerBitmap = ImageUtils.drawableToBitmap(
                ContextCompat.getDrawable(
                    mContext.get()!!,
                    R.drawable.ic_green_location_pointer
                ), 100, 100
            )
            if (BaseMapLocationService.lastKnownLocation != null) {
                updateGreenDot(BaseMapLocationService.lastKnownLocation)
            }
        }
    }

    /**
     * Registers this wrapper as the map click listener; does nothing while no map is attached.
     */
    override fun setMapClickListener() {
        if (!(map == null)) map!!.setOnMapClickListener(this)
    }


    /**
     * Each touch listener is bound to its button and to this wrapper. The same listener instances
     * go to both the buttons and the new adapter, so the two share their state.
     */
    private fun setInfoWindowListeners(
        editButton: Button, renameButton: Button,
        deleteButton: Button, context: Context,
        mapWrapperLayout: MapWrapperLayout?, infoWindow: ViewGroup
    ): BasemapMarkerInfoWindowAdapter {

        //region MarkerController button listeners
        val editListener = EditTouchListener(editButton, this)
        editButton.setOnTouchListener(editListener)

        val renameListener = RenameTouchListener(renameButton, this)
        renameButton.setOnTouchListener(renameListener)


        val deleteListener = DeleteTouchListener(deleteButton, this)
        deleteButton.setOnTouchListener(deleteListener)

        return BasemapMarkerInfoWindowAdapter(
            context,
            editListener,
            deleteListener,
            renameListener,
            mapWrapperLayout, infoWindow
        )
        //endregion
    }

    override fun zoomToImageOffset(imageModel: ImageModel) {
    }

    /**
     * Callbacks that the host implements to handle user actions on map objects.
     */
    interface IMapObjectsActionsListener {
        fun checkIfNoConnectionAndCacheAvailable()

        /**
         * Called with the Uri of an item to delete.
         */
        fun delete(uri: Uri)

        /**
         * This method is called when user clicked on any marker on map
         */
        fun onMarkerClick(clusterItem: BaseMapClusterItem)

        /**
         * This method is called when user confirmed delete of marker
         */
        fun onDeleteMarker(markerModel: BaseMapClusterItem)
        /**
         * Called when the user chooses to edit a marker.
         */
        fun onEditMarker(markerModel: BaseMapClusterItem)
        fun onAddMarker()

        fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor)

        // Methods for renaming shapes
        fun onRenameMeasurement(measurement: Measurement)

        // Methods for editing shapes
        fun onEditMeasurement(measurement: Measurement)
        /**
         * Sets the state of the center-on-location button.
         */
        fun setCenterOnLocationButton(state: Boolean)
        /**
         * Returns the previous gear drop, or null when there is none.
         */
        fun getPastGearDrop(): GearDropModel?

        fun getMarkerTypes(listener: BasemapAPI.Listener?)

        /**
         * Receives the name of a layer as a plain string.
         */
        fun setLayerName(layerName: String)
        /**
         * Receives an error string when marketing mode is closed.
         */
        fun closeMarketingMode(error: String)
    }
}
