/*
 * Shows map objects on a Google map and keeps local bookkeeping of them. Markers, gear drops and
 * images are wrapped and added to a cluster manager. Hash maps keyed by id mirror the cluster
 * manager so duplicate adds are skipped and removals can find the wrapper. Removal looks up the
 * local id first and then falls back to a scan by remote id. A go-to polyline is drawn between the
 * current location and a chosen target. The zoom methods animate the camera to the bounds of a
 * shape, a track or an image, unless compass mode is on.
 */
package com.mobile.basemap.map

import android.content.Context
import android.graphics.Point
import android.location.Location
import android.net.Uri
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.shapes.IShape
import com.mobile.basemap.utils.TimeUtil
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * One instance serves as the map's click, camera and polyline listener and as the delete-dialog
 * listener. The context is held weakly, so methods that need resources return early once it has
 * been collected.
 */
class GoogleMapWrapper(private val mContext: WeakReference<Context>) : IMapWrapper,
        DeleteConfirmationDialog.Listener, GoogleMap.OnMapClickListener,
        ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>,
        GoogleMap.CancelableCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnPolylineClickListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener {

    /**
     * Every call on the map uses a safe call, so methods run before the map is set do nothing to
     * the map.
     */
    private var map: GoogleMap? = null
    var mMapObjectsActionListener: IMapObjectsActionsListener? = null
    private var mGoToPolyLine: Polyline? = null
    /**
     * A non-null value means a go-to is in progress; goToInProgress and stopGoTo rely on this.
     */
    private var goToMarker: IBasemapObject? = null
    /**
     * updateGoToLine draws nothing while this is null.
     */
    private var mCurrentLocation: DoubleArray? = null
    /**
     * Receives every wrapper and image that the hash maps below record; the maps are how presence
     * is checked, since the cluster manager is never queried here.
     */
    private val mClusterManager: ClusterManager<BaseMapClusterItem>
    /**
     * New markers from addMarker always get this type, while share markers get it only when they
     * have no type of their own.
     */
    private var activeMarkerType: MarkerType? = null
    /**
     * Holds the wrapper taken off the map by removeEditingMarker until addEditingMarker puts it
     * back or clearEditMarker drops it.
     */
    private var editingMarker: MarkerWrapper? = null
    /**
     * When true, both zoomTo overloads report finish at once without moving the camera.
     */
    private var mCompassMode = false
    private var mShapeBuildInProgress: IShape? = null
    private var shouldResumePosition = false

    /**
     * Keyed by local id.
     */
    private var hmMarkers: HashMap<Long, MarkerWrapper> = HashMap<Long, MarkerWrapper>()
    private var hmGearDropMarkers: HashMap<Long, GearDropMarkerWrapper> = HashMap<Long, GearDropMarkerWrapper>()
    /**
     * Keyed by remote id, unlike the other gear-drop map; see removePastGearDropMarker.
     */
    private var hmPastGearDropMarkers: HashMap<Long, GearDropMarkerWrapper> = HashMap<Long, GearDropMarkerWrapper>()
    /**
     * Keys are the ids returned by basemapDataModel.addImage, not necessarily the image's own
     * localId.
     */
    private var hmImages: HashMap<Long, ImageModel> = HashMap<Long, ImageModel>()

    interface IMapObjectsActionsListener {
        fun checkIfNoConnectionAndCacheAvailable()

        fun closeMarketingMode(error: String?)

        fun delete(uri: Uri?)

        fun getMarkerTypes(listener: BasemapAPI.Listener?)

        fun getPastGearDrop(): GearDropModel?

        fun onAddMarker()

        fun onDeleteMarker(markerModel: BaseMapClusterItem?)

        fun onEditMarker(markerModel: BaseMapClusterItem?)

        fun onEditMeasurement(measurement: Measurement?)

        fun onMarkerClick(clusterItem: BaseMapClusterItem?)

        fun onRenameMeasurement(measurement: Measurement?)

        fun onVendorObjectClick(clusterItem: BaseMapClusterItem?, vendor: Vendor?)

        fun setCenterOnLocationButton(state: Boolean)

        fun setLayerName(layerName: String?)
    }

    /**
     * Only replaces an existing wrapper. If no wrapper is stored under the model's local id,
     * nothing is added. The old item is removed from the cluster manager before the new one is
     * added, so it never shows twice.
     */
    override fun updateMarkerOnMap(updateMarker: MarkerModel) {
        val oldMarker = hmMarkers.get(updateMarker.getLocalId())
        oldMarker?.let {
            val newMarker = MarkerWrapper(updateMarker)
            mClusterManager.removeItem(oldMarker)
            mClusterManager.addItem(newMarker)

            hmMarkers.put(updateMarker.getLocalId(), newMarker)
        }
    }

    /**
     * The marker goes straight onto the map and is kept in neither the hash maps nor the cluster
     * manager. The camera then centres on it at zoom 16.
     */
    override fun addDefaultMarker(lat: Double, lng: Double){
        val locationLatLng = LatLng(lat, lng)
        val markerOptions: MarkerOptions = MarkerOptions()
                .position(locationLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.basemap_default_marker))
        map?.addMarker(markerOptions)
        centerCameraOnLocation(locationLatLng, true, 16f)
    }

    /**
     * Records the target even when the context is gone, in which case it returns null. The line is
     * created only when none exists, so a second call during a go-to only swaps the target and
     * returns null. The heading comes from SphericalUtil.computeHeading in degrees clockwise from
     * north, so a target due east of the current location gives 90.
     */
    override fun startGoTo(goToMarker: IBasemapObject): Double?{
        this.goToMarker = goToMarker
        val context = mContext.get() ?: return null

        var initialHeading: Double? = null

        if (mGoToPolyLine == null) {
            // A z-index of 501 draws the line above map objects with a lower z-index.
            mGoToPolyLine = map?.addPolyline(PolylineOptions()
                    .width(8f)
                    .zIndex(501f)
                    .color(ContextCompat.getColor(context, R.color.basemapGreen)))
            // Tags the line with its target so a polyline click can be traced back to it.
            mGoToPolyLine?.tag = goToMarker
            getCurrentLocation()?.let {
                val goToLatLng = LatLng(goToMarker.latitude, goToMarker.longitude)
                val currentLocationLatLng = LatLng(it.latitude, it.longitude)
                updateGoToLine(goToLatLng, currentLocationLatLng)

                val builder = LatLngBounds.Builder()
                builder.include(goToLatLng)
                builder.include(currentLocationLatLng)
                initialHeading = SphericalUtil.computeHeading(currentLocationLatLng, LatLng(goToMarker.getLocation().latitude, goToMarker.getLocation().longitude))
            }
        }
        return initialHeading
    }

    /**
     * Clears both the target and the line, so the next startGoTo builds a fresh polyline.
     */
    override fun stopGoTo(){
        goToMarker = null

        mGoToPolyLine?.remove()
        mGoToPolyLine = null
    }

    override fun goToInProgress() = goToMarker != null

    fun shouldResumePosition() = shouldResumePosition

    private fun updateGoToLine(goToMarker: IBasemapObject, currentLocation: Location){
        updateGoToLine(LatLng(goToMarker.latitude, goToMarker.longitude), LatLng(currentLocation.latitude, currentLocation.longitude))
    }

    private fun updateGoToLine(firstPoint: LatLng, secondPoint: LatLng){
        val points = ArrayList<LatLng>()
        points.add(firstPoint)
        points.add(secondPoint)
        updateGoToLine(points)
    }

    /**
     * Replaces all points at once; the line always has exactly the points passed in, here the two
     * ends.
     */
    private fun updateGoToLine(points: ArrayList<LatLng>){
        val context = mContext.get()
        if (context == null || mCurrentLocation == null) return

        mGoToPolyLine?.points?.clear()
        mGoToPolyLine?.points = points
    }

    /**
     * Skipped when a wrapper already exists for this local id. Unlike addMarker, the model is not
     * written to basemapDataModel and cluster() is not called.
     */
    override fun addEditedMarker(markerModel: MarkerModel) {
        if (hmMarkers.get(markerModel.localId) != null) {
            return
        }

        val newMarker = MarkerWrapper(markerModel)
        newMarker.shouldCluster = false
        mClusterManager.addItem(newMarker)

        hmMarkers.set(newMarker.marker.localId, newMarker)
    }

    /**
     * Returns the wrapper removed by removeEditingMarker to the cluster manager and the map. It
     * then clears the field, so a second call does nothing.
     */
    override fun addEditingMarker() {
        editingMarker?.let {
            if (editingMarker?.marker != null){
                mClusterManager.addItem(it)
                hmMarkers.put(editingMarker!!.marker.localId, it)
                editingMarker = null
            }
        }
    }

    override fun clearEditMarker() {
        editingMarker = null
    }

    /**
     * The marker is placed at the camera target, the centre of the view. Both timestamps come from
     * one millisecond reading, so they are equal. The model is stored before the wrapper is keyed,
     * and the key is the localId read after basemapDataModel.addMarker. The duplicate check at the
     * top uses the id from before that call.
     */
    override fun addMarker(marker: MarkerModel, notifyChange: Boolean) {
        if (hmMarkers.get(marker.localId) != null) {
            return
        }

        activeMarkerType?.let {
            marker.setMarkerType(it)
        }

        map?.let {map ->
            marker.setLatitude(map.cameraPosition.target.latitude)
            marker.setLongitude(map.cameraPosition.target.longitude)
            val timestamp = System.currentTimeMillis()
            marker.createDate = TimeUtil.currentTimeUtc(timestamp)
            marker.updated = TimeUtil.currentTimeUtc(timestamp)
            basemapDataModel.addMarker(marker, notifyChange)
            val newMarker = MarkerWrapper(marker)
            newMarker.shouldCluster = false
            addClusterItem(newMarker, true)

            hmMarkers.set(marker.localId, newMarker)

            mMapObjectsActionListener?.onAddMarker()

            cluster()
        }
    }

    /**
     * When a wrapper already exists, the method always returns. If the remote ids match and the
     * incoming local id is 0, the wrapper's cluster item is removed first, but its map entry
     * stays. New gear drops are placed at the camera target and tagged with the profile's user id.
     */
    override fun addGearDropMarker(marker: GearDropMarkerModel, notifyChange: Boolean) {
        val existingMarker: GearDropMarkerWrapper? = hmGearDropMarkers.get(marker.localId)

        existingMarker?.let {
            if (marker.remoteId == it.remoteId && marker.localId == 0L) {
                removeClusterItem(it)
            }

            return
        }

        map?.let { map ->
            marker.setLatitude(map.cameraPosition.target.latitude)
            marker.longitude = map.cameraPosition.target.longitude
            val timestamp = System.currentTimeMillis()
            marker.createDate = TimeUtil.currentTimeUtc(timestamp)
            marker.updated = TimeUtil.currentTimeUtc(timestamp)
            marker.userId = basemapDataModel.profile.id
            basemapDataModel.addGearDropMarker(marker, notifyChange)
            val newMarker = GearDropMarkerWrapper(marker)
            newMarker.shouldCluster = false
            addClusterItem(newMarker, true)
            hmGearDropMarkers.set(marker.localId, newMarker)

            cluster()
        }
    }

    /**
     * Keeps the marker's own position rather than the camera target, and does not re-run
     * cluster(); otherwise the steps match addMarker.
     */
    override fun addShareMarker(marker: MarkerModel, notifyChange: Boolean) {
        if (hmMarkers.get(marker.localId) != null) {
            return
        }

        if (marker.markerType == null) {
            activeMarkerType?.let {
                marker.setMarkerType(it)
            }
        }

        val timestamp = System.currentTimeMillis()
        marker.createDate = TimeUtil.currentTimeUtc(timestamp)
        marker.updated = TimeUtil.currentTimeUtc(timestamp)
        basemapDataModel.addMarker(marker, notifyChange)
        val newMarker = MarkerWrapper(marker)
        newMarker.shouldCluster = false
        addClusterItem(newMarker, true)

        hmMarkers.set(newMarker.marker.localId, newMarker)

        mMapObjectsActionListener?.onAddMarker()
    }

    /**
     * The duplicate check uses image.localId, but the entry is stored under the id returned by
     * addImage.
     */
    override fun addSharePhoto(image: ImageModel, notifyChange: Boolean) {
        if (hmImages.get(image.localId) != null) {
            return
        }
        val newId = basemapDataModel.addImage(image)
        hmImages.set(newId, image)
        mClusterManager.addItem(image)
    }

    /**
     * Shows an existing model without storing it in basemapDataModel or touching its fields.
     */
    override fun addMarkerToMap(marker: MarkerModel) {
        if (hmMarkers.get(marker.localId) != null) {
            return
        }
        val newMarker = MarkerWrapper(marker)
        newMarker.shouldCluster = false
        addClusterItem(newMarker, true)
        hmMarkers.put(marker.localId, newMarker)
    }

    /**
     * Follows the same duplicate rule as addGearDropMarker, but does not reposition or store the
     * model.
     */
    private fun addGearDropMarkerToMap(marker: GearDropMarkerModel) {
        val existingMarker = hmGearDropMarkers.get(marker.localId)
        existingMarker?.let {
            if (marker.remoteId == it.remoteId && marker.localId == 0L) {
                removeClusterItem(existingMarker)
            }
            return
        }
        val newMarker = GearDropMarkerWrapper(marker)
        newMarker.shouldCluster = false
        addClusterItem(newMarker, true)
        hmGearDropMarkers.set(marker.localId, newMarker)
    }

    /**
     * If the local id finds nothing, a remote-id scan is tried. A scan miss yields -1, which
     * removes nothing unless an entry is keyed -1. cluster() runs whether or not anything was
     * removed.
     */
    override fun removeMarker(image: ImageModel?) {
        image?.let {
            var deletedMarker = hmImages.remove(it.localId)
            if (deletedMarker == null) {
                val localId = remoteIdToLocalId(it.remoteId, hmImages)
                deletedMarker = hmImages.remove(localId)
            }
            deletedMarker?.let {
                removeClusterItem(it)
            }

            cluster()
        }
    }

    override fun removeMarker(marker: MarkerModel?) {
        marker?.let {
            var deletedMarker = hmMarkers.remove(it.localId)
            if (deletedMarker == null) {
                val localId = remoteIdToLocalId(it.remoteId, hmMarkers)
                deletedMarker = hmMarkers.remove(localId)
            }
            deletedMarker?.let {
                removeClusterItem(it)
            }
            // Copies the type from the removed wrapper onto a caller's model that lacks one, so
            // the caller can still read it after deletion.
            if (it.markerType == null) {
                if (deletedMarker != null) {
                    it.markerTypeId = deletedMarker.marker.markerTypeId
                    it.markerType = deletedMarker.marker.markerType
                }
            }

            cluster()
        }
    }

    override fun removeGearDropMarker(marker: GearDropMarkerModel?) {
        marker?.let {
            var deletedMarker = hmGearDropMarkers.remove(it.localId)
            if (deletedMarker == null) {
                val localId = remoteIdToLocalId(it.remoteId, hmGearDropMarkers)
                deletedMarker = hmGearDropMarkers.remove(localId)
            }
            deletedMarker?.let {
                removeClusterItem(it)
            }
        }
    }

    /**
     * Looks up only the local id, with no fallback to the remote id.
     */
    override fun removeGearDropMarker(markerId: Long) {
        val deletedMarker = hmGearDropMarkers.remove(markerId)
        deletedMarker?.let {
            removeClusterItem(it)
        }
    }

    /**
     * The past gear drops are looked up by remote id, the key they are stored under.
     */
    private fun removePastGearDropMarker(marker: GearDropMarkerModel?) {
        marker?.let {
            val deletedMarker = hmPastGearDropMarkers.remove(it.remoteId)
            deletedMarker?.let {
                removeClusterItem(it)
            }
        }
    }

    // Returns the local id of the item with the given remote id, or -1 if none matches.
    private fun remoteIdToLocalId(remoteId: Long, hashMap: HashMap<Long, *>): Long {
        // A linear scan returning the first match in HashMap iteration order, which is undefined
        // when remote ids repeat. The cast throws ClassCastException if a value is not a
        // BaseMapClusterItem.
        for ((_, value) in hashMap.entries) {
            val currentMarker = value as BaseMapClusterItem
            if (currentMarker.remoteId == remoteId) {
                return currentMarker.localId
            }
        }
        return -1L
    }

    /**
     * Overwrites any earlier editing marker. The field becomes null when no wrapper was stored
     * under that local id.
     */
    override fun removeEditingMarker(marker: MarkerModel?) {
        marker?.let {
            editingMarker = hmMarkers.remove(it.localId)
            editingMarker?.let { clusterItem ->
                removeClusterItem(clusterItem)
            }
        }
    }

    /**
     * Keeps the shape as the one being built and gives it the map, which may still be null.
     */
    override fun startShapeBuild(shape: IShape) {
        mShapeBuildInProgress = shape
        shape.setMap(map)
    }

    /**
     * If MapController is not initialized, the callback gets onCancel. When the bounds are null or
     * the context is gone, the callback is never called. In compass mode it gets onFinish without
     * a camera move. Otherwise the camera animates for 500 ms to the bounds, with padding from
     * getLatLngBoundsPadding at 0.2f.
     */
    override fun zoomTo(shape: IShape, cancelableCallback: GoogleMap.CancelableCallback?) {
        when {
            !MapController.isInitialized() -> {
                cancelableCallback?.onCancel()
                return
            }
            shape.latLngBounds == null -> return
            else -> if (mCompassMode) {
                cancelableCallback?.onFinish()
            } else {
                mContext.get()?.let {
                    val latLngBoundsToPadding = MapController.getLatLngBoundsPadding(it, 0.2f)
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(shape.latLngBounds, latLngBoundsToPadding)
                    map?.animateCamera(cameraUpdate, 500, cancelableCallback)
                }
            }
        }
    }

    /**
     * Unlike the shape overload, an uninitialized controller returns without calling the callback.
     * The compass check sits inside the context check, so a collected context also skips onFinish.
     */
    override fun zoomTo(track: Track, cancelableCallback: GoogleMap.CancelableCallback) {
        when {
            !MapController.isInitialized() -> return
            track.latLngBounds == null -> return
            else -> mContext.get()?.let {
                if (mCompassMode) {
                    cancelableCallback.onFinish()
                } else {
                    val latLngBoundsToPadding = MapController.getLatLngBoundsPadding(it, 0.2f)
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(track.latLngBounds, latLngBoundsToPadding)
                    map?.animateCamera(cameraUpdate, 500, cancelableCallback)
                }
            }
        }
    }

    /**
     * Shifts the camera target up the screen by the info-window offset, using the current
     * projection. For example, a marker at screen y 800 with a 100 px offset gives a target at y
     * 700. After the animation the marker sits 100 px below the centre. The context is
     * dereferenced with !!, so this throws if the context has been collected.
     */
    override fun zoomToImage(imageModel: ImageModel?, callback: GoogleMap.CancelableCallback?) {
        map?.let { map ->
            val projection = map.projection
            val offset = mContext.get()!!.resources.getDimension(R.dimen.info_window_image_offset).toInt()
            getZoomToLocation(imageModel?.position)?.let { markerLatLng ->
                val markerPoint = projection.toScreenLocation(markerLatLng)
                val markerPointWithOffset = Point(markerPoint.x, markerPoint.y - offset)
                val cameraTarget = projection.fromScreenLocation(markerPointWithOffset)
                val cameraUpdate = CameraUpdateFactory.newLatLng(cameraTarget)
                this.map!!.animateCamera(cameraUpdate, 500, callback)
            }
        }
    }

}
