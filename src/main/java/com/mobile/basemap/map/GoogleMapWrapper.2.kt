/*
 * Connects a Google map to the app's data model by keeping per-type maps of wrappers and feeding
 * those wrappers to a marker cluster manager. Server add, remove and update messages are routed by
 * concrete type into add and remove helpers. Most insertions are posted through a Handler, so they
 * run on a later turn of the looper rather than inside the caller. Clicking a measurement zooms to
 * its shape and then attaches an invisible marker that carries its info window. Rename, edit and
 * delete actions are passed on to IMapObjectsActionsListener. The lateinit maps, context, cluster
 * manager and activity must be set before any handler here runs.
 */
package com.mobile.basemap.map

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.util.Log
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.IServerObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.shapes.IShape
import com.mobile.basemap.utils.ImageUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Acts as listener for map load, clicks, camera movement, polyline clicks and cluster item clicks.
 * It is also the callback for animated camera moves and for the delete confirmation dialog.
 */
class GoogleMapWrapper : IMapWrapper, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnPolylineClickListener, GoogleMap.OnCameraIdleListener, ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>, GoogleMap.OnCameraMoveStartedListener, GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    /**
     * Tracks keyed by local id. Update messages with no positive local id find their entry through
     * remoteIdToLocalId.
     */
    private lateinit var hmTracks: HashMap<Long, TrackWrapper>
    private lateinit var hmMarkers: HashMap<Long, MarkerWrapper>
    private lateinit var hmMeasurements: HashMap<Long, MeasurementWrapper>
    private lateinit var hmGearDropMarkers: HashMap<Long, GearDropMarkerWrapper>
    /**
     * Vendor layers keyed by vendor id, used to resolve the Vendor when a vendor measurement is
     * clicked.
     */
    private lateinit var hmVendorObjectsLayers: HashMap<Int, VendorObjectsLayer>
    private var track: Track? = null

    /**
     * Set back to false by both onFinish and onCancel, so it is cleared whether an animation
     * completes or is interrupted.
     */
    private var isCameraIsAnimating = false

    private var mMode: MapController.Mode? = null
    private var map: GoogleMap? = null
    internal var mMapObjectsActionListener: IMapObjectsActionsListener? = null
    private var mCompassMode = false
    var mMarker: Marker? = null

    private var mCurrentInfoMarker: Marker? = null
    private var mCurrentPolyline: Polyline? = null
    private var mShapeBuildInProgress: IShape? = null

    private lateinit var mContext: WeakReference<Context>

    private lateinit var mClusterManager: ClusterManager<BaseMapClusterItem>

    internal lateinit var mActivity: Activity

    interface IMapObjectsActionsListener {
        fun onAddMarker()
        fun onMarkerClick(clusterItem: BaseMapClusterItem)
        fun onEditMarker(markerModel: BaseMapClusterItem)
        fun onDeleteMarker(markerModel: BaseMapClusterItem)
        fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor)
        fun onEditMeasurement(measurement: Measurement)
        fun onRenameMeasurement(measurement: Measurement)
        fun getMarkerTypes(listener: BasemapAPI.Listener)
        fun getPastGearDrop(): GearDropModel
        fun checkIfNoConnectionAndCacheAvailable()
        fun closeMarketingMode(error: String)
        fun delete(measurementUri: Uri)
        fun setCenterOnLocationButton(state: Boolean)
        fun setLayerName(layerName: String)
    }

    override fun setMeasurementName(measurement: Measurement) {
        // Renames only measurements already on the map. An unknown localId is silently ignored.
        val measurementWrapper = hmMeasurements[measurement.localId]

        if (measurementWrapper != null) {
            measurementWrapper.setName(measurement.name)
        }
    }

    override fun removeMeasurement(measurement: Measurement) {
        // Tries the local id first and falls back to the key resolved from the remote id, so a
        // measurement that cannot be found by localId can still be removed.
        var measurementWrapper: MeasurementWrapper? = hmMeasurements.remove(measurement.localId)

        if (measurementWrapper == null) {
            val id = remoteIdToLocalId(measurement.remoteId, hmMeasurements)
            measurementWrapper = hmMeasurements.remove(id)
        }

        if (measurementWrapper != null) {
            measurementWrapper.remove(this)
            removeClusterItem(measurementWrapper)
        }

        // When the incoming shape has zoom level 0.0, it inherits the zoom level of the wrapper it
        // replaces. During an update, which removes and then re-adds, this keeps the old zoom
        // level on the new copy.
        if (measurementWrapper != null && measurement.shape?.zoomLevel == 0.0) {
            measurement.shape?.zoomLevel = measurementWrapper.measurement.shape!!.zoomLevel
        }
    }


    override fun setCurrentShapeColor(color: String) {
        // Does nothing unless a shape is being built.
        if (mShapeBuildInProgress != null) {
            mShapeBuildInProgress!!.setColor(color)
        }
    }

    override val currentPolyline: Polyline?
        get() = mCurrentPolyline

    override fun addMeasurementToCluster(measurement: Measurement) {
        addMeasurement(measurement)
    }

    /**
     * Camera animation finished. In compass mode the bottom navigation is told about the move,
     * exactly as in onCancel.
     */
    override fun onFinish() {
        isCameraIsAnimating = false
        if (mCompassMode) {
            (mActivity as? MainActivity)?.bottomNavigationController?.onCameraMove()
        }
    }

    override fun onCancel() {
        isCameraIsAnimating = false
        if (mCompassMode) {
            (mActivity as? MainActivity)?.bottomNavigationController?.onCameraMove()
        }
    }

    override fun clearMap() {
        // An IllegalArgumentException from clearing the map is not rethrown. It is logged
        // remotely: the request runs on the io scheduler and its result is handled on the main
        // thread.
        try {
            map?.clear()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            basemapAPI.log("clearMap failed! userEmail: ${basemapDataModel.profile.email ?: ""} exception message: ${e.message ?: ""}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        onClearMapLogged(it)
                    }) {
                        onClearMapError(it)
                    }
        }
    }

    override fun onDelete() {
        // The marker's tag decides the action. Marker wrappers and images go to the listener's
        // onDeleteMarker, and a Measurement tag (set on the info-window marker) deletes the
        // measurement.
        val tag = mMarker?.tag
        if (tag is BaseMapClusterItem) {
            val item = tag

            if ((item is MarkerWrapper) || (item is ImageModel)) {
                mMapObjectsActionListener?.onDeleteMarker(item)
            }
        }

        val measurementTag = mMarker?.tag
        if (measurementTag is Measurement) {
            handleMeasureInfoWindowDeleteClick(measurementTag)
        }
    }

    private fun handleAddServerMessage(serverObject: IServerObject) {
        if (serverObject is MarkerModel) {
            val marker = MarkerWrapper(serverObject)
            // The duplicate check runs inside the posted block, so two adds posted for the same
            // localId insert and cluster only once.
            Handler().post {
                if (!hmMarkers.containsKey(serverObject.localId)) {
                    hmMarkers[serverObject.localId] = marker
                    addClusterItem(marker, true)
                    cluster()
                }
            }
        } else if (serverObject is GearDropMarkerModel) {
            val marker = GearDropMarkerWrapper(serverObject)
            Handler().post {
                if (!hmGearDropMarkers.containsKey(serverObject.localId)) {
                    hmGearDropMarkers[serverObject.localId] = marker
                    addClusterItem(marker, true)
                } else {
                    val gearDropMarker = hmGearDropMarkers[serverObject.localId]
                    // For an existing gear drop entry, the cluster item is removed only when the
                    // remote ids match and the incoming localId is 0.
                    if (gearDropMarker != null && serverObject.remoteId == gearDropMarker.remoteId && serverObject.localId == 0L) {
                        removeClusterItem(gearDropMarker)
                    }
                }
            }
        } else if (serverObject is ImageModel) {
            addMarker(serverObject)
            cluster()
        } else if (serverObject is Measurement) {
            // Measurements are not drawn while the map is in GEARDROP mode, both here and on
            // update.
            if (mMode != MapController.Mode.GEARDROP) {
                addMeasurement(serverObject)
                cluster()
            }
        } else if (serverObject is Track) {
            val track = TrackWrapper(serverObject)
            // Point locations are cleared before the track is wrapped onto the map. A track whose
            // position is (0.0, 0.0) or whose localId is already present is skipped and logged.
            track.track?.locations?.clear()
            if (track.track != null && track.position != LatLng(0.0, 0.0) && !hmTracks.containsKey(track.track!!.localId)) {
                Handler().post {
                    hmTracks[track.track!!.localId] = track
                    addClusterItem(track, true)
                    cluster()
                }
            } else {
                Log.e(GoogleMapWrapper::class.java.simpleName, "Skipping track render. Postion was null")
            }
        }
    }

    private fun handleRemoveServerMessage(serverObject: IServerObject) {
        // This check stands on its own, outside the following else-if chain.
        if (serverObject is MarkerModel) {
            removeMarker(serverObject)
        }

        if (serverObject is GearDropMarkerModel) {
            removeGearDropMarker(serverObject)
        } else if (serverObject is ImageModel) {
            removeMarker(serverObject)
        } else if (serverObject is Measurement) {
            removeMeasurement(serverObject)
        } else if (serverObject is Track) {
            removeTrack(serverObject)
        }
    }

    private fun handleUpdateServerMessage(serverObject: IServerObject) {
        // Updates are applied as a remove followed by a fresh add of the new model.
        if (serverObject is MarkerModel) {
            removeMarker(serverObject)
            addMarkerToMap(serverObject)
        } else if (serverObject is GearDropMarkerModel) {
            removeGearDropMarker(serverObject)
            addGearDropMarkerToMap(serverObject)
        } else if (serverObject is ImageModel) {
            removeMarker(serverObject)
            addMarker(serverObject)
        } else if (serverObject is Measurement) {
            if (mMode != MapController.Mode.GEARDROP) {
                removeMeasurement(serverObject)
                addMeasurement(serverObject)
            }
        } else if (serverObject is Track) {
            var key = serverObject.localId
            // A localId of 0 or less means the track is looked up by remoteId instead. For
            // example, localId 0 with remoteId 77 uses whatever local key remoteIdToLocalId maps
            // 77 to.
            if (key <= 0) {
                key = remoteIdToLocalId(serverObject.remoteId, hmTracks)
            }

            // The track is removed and re-added, with its locations cleared, only when the
            // resolved key is absent from hmTracks.
            if (!hmTracks.containsKey(key)) {
                val track = removeTrack(serverObject)
                if (track != null) {
                    track.track!!.locations.clear()
                    addTrack(track)
                    mClusterManager.addItem(track)
                }
            }
        }
    }

    private fun isValidMeasurement(measurementWrapper: MeasurementWrapper?): Boolean {
        if (measurementWrapper == null) return false
        // A wrapper counts as valid only when it is non-null and holds a measurement.
        return measurementWrapper.measurement != null
    }

    internal fun handleMeasureInfoWindowRenameClick(measurement: Measurement?) {
        measurement ?: return
        val shape = measurement.shape
        if (shape != null) {
            shape.hideInfoWindow()
            mMapObjectsActionListener?.onRenameMeasurement(measurement)
        }
    }

    internal fun handleMeasureInfoWindowEditClick(measurement: Measurement?) {
        measurement ?: return
        // Tracks can be renamed but not edited. The info window is hidden before the listener
        // opens the editor.
        if (measurement.isTrack) return
        val shape = measurement.shape
        if (shape != null) {
            shape.hideInfoWindow()
            mMapObjectsActionListener?.onEditMeasurement(measurement)
        }
    }

    private fun handleMeasureInfoWindowDeleteClick(measurement: Measurement?) {
        measurement ?: return

        val shape = measurement.shape
        if (shape != null) {
            shape.hideInfoWindow()
            // Builds the deletion URI by appending localId to the deleted-measurements content
            // URI, for example localId 42 gives that URI followed by /42. It is built before the
            // shape is removed, then handed to the listener last.
            val measurementUri = ContentUris.withAppendedId(BaseMapContract.Measurement.CONTENT_URI_DELETED, measurement.localId)
            shape.remove()
            MapController.removeMeasurement(measurement)
            mMapObjectsActionListener?.delete(measurementUri)
        }
    }

    private fun handleMeasurementClusterItemClick(measurementWrapper: MeasurementWrapper?) {
        // A global switch in MapController can disable all measurement clicks.
        if (!MapController.clickEnabled) return
        if (!isValidMeasurement(measurementWrapper)) return

        val measurement = measurementWrapper!!.measurement

        if (measurement.shape != null) {
            // Vendor items open vendor details only when their layer is registered in
            // hmVendorObjectsLayers. Otherwise the click does nothing.
            if (measurementWrapper.isVendorItem == true) {
                val vol = hmVendorObjectsLayers[measurementWrapper.vendorId]
                if (vol != null) {
                    mMapObjectsActionListener?.onVendorObjectClick(measurementWrapper, vol.vendor)
                }
            } else {
                handleMeasurementClick(measurementWrapper.measurement)
            }
        }
    }

    private fun handleMeasurementClick(measurement: Measurement?) {
        // Each guard returns quietly. A shape without bounds cannot be zoomed to or have an info
        // window placed on it.
        if (measurement == null) {
            return
        }

        if (measurement.shape == null) {
            return
        }

        if (measurement.shape!!.latLngBounds == null) {
            return
        }

        if (map == null) {
            return
        }

        val wrapper = this
        MapController.zoomTo(measurement.shape!!, object : GoogleMap.CancelableCallback {
            override fun onCancel() {}

            override fun onFinish() {

                val googleMap = getMap() ?: return

                val projection = googleMap.projection
                // The offset is applied in screen pixels, not degrees. For example, a center at
                // screen (540, 960) with a 40 px offset becomes (540, 1000), which is converted
                // back to a LatLng.
                val offset = mContext.get()!!.resources.getDimension(R.dimen.info_window_offset).toInt()

                val latLng = measurement.shape!!.latLngBounds.center
                val mapPoint = projection.toScreenLocation(latLng)

                // An invisible marker just below the shape center carries the shape's info window
                val finalLatLng = projection.fromScreenLocation(Point(mapPoint.x, mapPoint.y + offset))
                val drawable = mContext.get()?.resources?.getDrawable(R.drawable.ic_empty) as? GradientDrawable
                // A 1x1 bitmap from the empty drawable makes the marker invisible, so only its
                // title and info window are seen.
                val markerOptions = MarkerOptions().title(measurement.name).snippet("").position(finalLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(drawable, 1, 1)))

                val marker = googleMap.addMarker(markerOptions)
                if (marker != null) {
                    // The tag lets onDelete recognise this marker as belonging to a measurement.
                    marker.tag = measurement
                }
                measurement.shape!!.setInfoWindowMarker(marker)
                // Showing the info window is delayed by 150 ms. mCurrentInfoMarker is set and the
                // bottom navigation is notified only after the window is shown.
                Handler().postDelayed({
                    marker?.showInfoWindow()
                    mCurrentInfoMarker = marker
                    (wrapper.getActivity() as? MainActivity)?.bottomNavigationController?.onInfoWindowOpen()
                }, 150)

            }
        })
    }

    private fun addMeasurement(measurement: Measurement) {
        val measurementWrapper = MeasurementWrapper(measurement)
        // Invalid measurements are dropped before any map work. The duplicate check runs before
        // posting, and addMeasurementDeferred does the insertion on the next looper turn.
        if (!measurementWrapper.isValidMeasurement()) return

        if (!hmMeasurements.containsKey(measurement.localId)) {
            Handler().post {
                addMeasurementDeferred(measurementWrapper, this, measurement)
            }
        }
    }
}
