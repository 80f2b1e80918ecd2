/*
 * Drives a GoogleMap and a ClusterManager: it moves the camera, handles marker clicks, removes or
 * hides tracks, draws a wind-direction arrow and switches the base map type. The centering methods
 * store their CameraUpdate in centerLocation, set isCameraIsAnimating, and animate for 500 ms with
 * this object as the CancelableCallback. Cluster item clicks are routed by item kind to
 * IMapObjectsActionsListener and to shared flags on MapController. Tracks are looked up in
 * hmTracks by local or remote id. The Context is held weakly, so methods that need it stop when it
 * has been collected, and lateinit fields throw if they are read before being assigned.
 */
package com.mobile.basemap.map

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.VendorObjectsLayer
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.shapes.BaseMapPolygon
import com.mobile.basemap.toPx
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.LogUtil
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * The Google MapWrapper extends the generic Map Wrapper.
 * It updates Map depending on user's interactions (e.g. marker clicks)
 */
class GoogleMapWrapper : IMapWrapper, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraMoveListener,
    GoogleMap.OnPolylineClickListener, GoogleMap.OnCameraIdleListener,
    ClusterManager.OnClusterItemClickListener<BaseMapClusterItem>, GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.CancelableCallback, DeleteConfirmationDialog.Listener {

    /**
     * Every item add and remove goes through this manager, and its renderer is used to find the
     * on-screen marker for a gear-drop item.
     */
    private lateinit var mClusterManager: ClusterManager<BaseMapClusterItem>
    /**
     * Most calls go through map?. so they do nothing while no map has been assigned.
     */
    private var map: GoogleMap? = null
    /**
     * Cleared when the user drags the map; on developer animations its value is passed to
     * setCenterOnLocationButton.
     */
    private var mLockOnMyLocation = false
    /**
     * At most one wind arrow exists, because addWindDirectionMarker removes the previous one
     * first.
     */
    private var mWindDirectionMarker: Marker? = null
    private var activeMarkerType: MarkerType? = null

    /**
     * Keyed by track id. hideTrack looks up vendor tracks by remoteId and others by localId, while
     * removeTrack tries localId first and then maps remoteId to a local key.
     */
    private lateinit var hmTracks: HashMap<Long, TrackWrapper>
    /**
     * Keyed by vendorId; onClusterItemClick uses it to find the Vendor for a clicked vendor
     * object.
     */
    private lateinit var hmVendorObjectsLayers: HashMap<Int, VendorObjectsLayer>

    /**
     * All callbacks use ?. so they are skipped while no listener is set.
     */
    var mMapObjectsActionListener: IMapObjectsActionsListener? = null

    /**
     * Holding the Context weakly lets it be collected; get() then returns null and
     * context-dependent methods return early, except zoomToMarker, which uses !! and throws.
     */
    private lateinit var mContext: WeakReference<Context>

    /**
     * Stored as [longitude, latitude]: centerOnLocation builds LatLng(it[1], it[0]).
     */
    private var mCurrentLocation: DoubleArray? = null

    /**
     * The most recent CameraUpdate issued by the centerOn methods and centerOnMarker.
     */
    private var centerLocation: CameraUpdate? = null
    /**
     * Set true before each centering animation; the setZoom callbacks reset it through
     * setCameraIsAnimating(false).
     */
    private var isCameraIsAnimating: Boolean = false
    /**
     * Set true only when an animated setZoom finishes rather than being cancelled.
     */
    private var shouldResumePosition = false

    interface IMapObjectsActionsListener {
        fun checkIfNoConnectionAndCacheAvailable()

        fun closeMarketingMode(error: String?)

        fun delete(uri: Uri)

        fun getMarkerTypes(listener: BasemapAPI.Listener)

        fun getPastGearDrop(): GearDropModel?

        fun onAddMarker()

        fun onDeleteMarker(markerModel: BaseMapClusterItem)

        fun onEditMarker(markerModel: BaseMapClusterItem)

        fun onEditMeasurement(measurement: Measurement)

        fun onMarkerClick(clusterItem: BaseMapClusterItem)

        fun onRenameMeasurement(measurement: Measurement)

        fun onVendorObjectClick(clusterItem: BaseMapClusterItem, vendor: Vendor?)

        fun setCenterOnLocationButton(state: Boolean)

        fun setLayerName(layerName: String?)
    }

    /**
     * Animates to the image position at the given zoom over 500 ms; a null imageModel does
     * nothing. Unlike centerOn, this does not set isCameraIsAnimating.
     */
    override fun zoomToImage(imageModel: ImageModel?, cancelableCallback: GoogleMap.CancelableCallback?, zoom: Int) {
        imageModel?.let {
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(imageModel.position, zoom.toFloat())
            map?.animateCamera(cameraUpdate, 500, cancelableCallback)
        }
    }

    /**
     * Moves the camera so the marker lands infoWindowOffset pixels below screen centre, leaving
     * room for its info window; the zoom stays the same. Example: a marker at screen (540, 900)
     * with an offset of 100 gives a new centre at (540, 800).
     */
    override fun zoomToMarker(marker: MarkerModel, cancelableCallback: GoogleMap.CancelableCallback) {
        if (map != null) {
            val projection: Projection = map!!.projection
            val infoWindowOffset = mContext.get()!!.resources.getDimension(R.dimen.info_window_offset).toInt()
            val markerPosition: Point = projection.toScreenLocation(marker.position)
            val newWindowLocation = Point(markerPosition.x, markerPosition.y - infoWindowOffset)
            val finalPosition: LatLng = projection.fromScreenLocation(newWindowLocation)
            val zoomUpdate = CameraUpdateFactory.newLatLng(finalPosition)
            map!!.animateCamera(zoomUpdate, 500, cancelableCallback)
        }
    }

    /**
     * Registers this object as the camera-move listener again.
     */
    override fun reinitCameraListener() {
        map?.setOnCameraMoveListener(this)
    }

    /**
     * Polygons are fitted to their bounds with padding from getLatLngBoundsPadding(context, 0.1f);
     * other shapes are centred on their bounds' centre at zoom 15. Nothing happens if
     * MapController is not initialized or the shape has no bounds.
     */
    override fun centerOn(item: Measurement?) {
        if (MapController.isInitialized.not()) return
        val latLngBounds = item?.shape?.latLngBounds ?: return
        val context = mContext.get()
        if (context != null) {
            isCameraIsAnimating = true
            if (item.shape is BaseMapPolygon) {
                val padding = MapController.getLatLngBoundsPadding(context, 0.1f)
                centerLocation = CameraUpdateFactory.newLatLngBounds(item.shape!!.latLngBounds, padding)
                centerLocation?.let {
                    map?.animateCamera(it, 500, this)
                }
            } else {
                centerLocation = CameraUpdateFactory.newLatLngZoom(item.shape!!.latLngBounds.center, 15f)
                centerLocation?.let {
                    map?.animateCamera(it, 500, this)
                }
            }
        }
    }

    /**
     * Fits the cached basemap's visible region exactly, with zero padding; a null basemap or
     * region returns early.
     */
    override fun centerOn(cachedBasemap: CachedBasemap?) {
        if (MapController.isInitialized.not()) return
        if (cachedBasemap?.visibleRegion == null) return
        val context = mContext.get()
        if (context != null) {
            isCameraIsAnimating = true
            centerLocation =
                CameraUpdateFactory.newLatLngBounds(cachedBasemap.visibleRegion.latLngBounds, 0 /*paddingInPixel*/)
            centerLocation?.let {
                map?.animateCamera(it, 500, this)
            }
        }
    }

    /**
     * Adds the item without re-clustering, whereas removeClusterItem calls cluster() afterwards.
     */
    fun addClusterItem(clusterItem: BaseMapClusterItem, shouldCluster: Boolean) {
        mClusterManager.addItem(clusterItem)
    }

    /**
     * Items without a position are left in place; otherwise the item is removed and clustering
     * runs again so the markers update.
     */
    private fun removeClusterItem(clusterItem: BaseMapClusterItem) {
        if (clusterItem.position != null) {
            mClusterManager.removeItem(clusterItem)
            cluster()
        }
    }

    override fun setActiveMarkerType(markerType: MarkerType?) {
        activeMarkerType = markerType
    }

    override fun getActiveMarkerType(): MarkerType? {
        return activeMarkerType
    }

    /**
     * Re-centres on the image while keeping the current zoom level.
     */
    override fun centerOnMarker(imageModel: ImageModel?) {
        if (MapController.isInitialized.not()) return
        if (imageModel != null) {
            isCameraIsAnimating = true
            centerLocation = CameraUpdateFactory.newLatLngZoom(
                imageModel.latLng,
                getCurrentZoomLevel()
            )
            centerLocation?.let {
                map?.animateCamera(it, 500, this)
            }
        }
    }

    /**
     * Esri overlays are removed before every map type change, including changes made through the
     * Layer overload.
     */
    override fun setGoogleMapType(mapType: Int) {
        removeEsriOverlays()
        map?.mapType = mapType
    }

    /**
     * Passes animated = false, so the camera jumps straight away and notifyOnCameraIdle runs in
     * the same call.
     */
    override fun setZoom(zoom: Float) {
        setZoom(zoom, false, 200)
    }

    /**
     * Keeps the current camera target and changes only the zoom. The animated path uses its own
     * callback instead of this object.
     */
    override fun setZoom(zoom: Float, animated: Boolean, animationTime: Int) {
        if (map != null) {
            val position = CameraPosition.Builder().target(map!!.cameraPosition.target)
                .zoom(zoom)
                .build()

            if (animated) {
                isCameraIsAnimating = true
                map!!.animateCamera(CameraUpdateFactory.newCameraPosition(position), animationTime,
                    object : GoogleMap.CancelableCallback {
                        override fun onFinish() {
                            setCameraIsAnimating(false)
                            shouldResumePosition = true
                        }

                        override fun onCancel() {
                            setCameraIsAnimating(false)
                        }
                    })
            } else {
                // moveCamera applies at once, so idle handling is triggered directly here.
                map!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))
                notifyOnCameraIdle()
            }
        }
    }

    override fun setMinZoomPreference(minZoom: Float) {
        map?.setMinZoomPreference(minZoom)
    }

    override fun setMaxZoomPreference(maxZoom: Float) {
        map?.setMaxZoomPreference(maxZoom)
    }

    /**
     * Does nothing until a location has been stored; the array is read as [longitude, latitude].
     */
    override fun centerOnLocation(zoom: Float) {
        if (MapController.isInitialized.not()) return
        mCurrentLocation?.let {
            centerCameraOnLocation(LatLng(it[1], it[0]), true, zoom)
        }
    }

    /**
     * Returning true consumes the click and false lets the map's default handling run. The clicked
     * item is recorded first, even when clicks are disabled. Checks run in order: vendor items,
     * gear drops, markers, then images.
     */
    override fun onClusterItemClick(clusterItem: BaseMapClusterItem): Boolean {
        MapController.clickedClusterItem = clusterItem
        if (!MapController.clickEnabled) {
            return true
        }
        // A vendor item with no vendorId, or whose vendor has no layer in hmVendorObjectsLayers,
        // is not consumed.
        if (clusterItem.isVendorItem == true) {
            if (clusterItem.vendorId == null) {
                return false
            }
            val layer: VendorObjectsLayer? = hmVendorObjectsLayers[clusterItem.vendorId!!]
            if (layer != null) {
                mMapObjectsActionListener?.onVendorObjectClick(clusterItem, layer.vendor)
                return true
            }
            return false
        }

        // Every gear drop is centred on. Only past drops get a custom info window, which shows
        // their distance.
        if (clusterItem is GearDropMarkerWrapper) {
            val wrapper = clusterItem
            centerOnLocation(wrapper.latLng, true)
            if (wrapper.isPastMarker) {
                map?.let {
                    it.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                        override fun getInfoWindow(marker: Marker): View {
                            @SuppressLint("InflateParams")
                            val markerInfoWindow: View =
                                View.inflate(mContext.get(), R.layout.geardrop_marker_info_window, null)
                            val distanceView = markerInfoWindow.findViewById<TextView>(R.id.tvMarkerDistance)
                            if (distanceView != null) {
                                // The distance is formatted as value, a space, then the current
                                // unit text, for example the metric measure of distanceMeters
                                // followed by the metric unit.
                                if (UomManager.getInstance().isImperial) {
                                    distanceView.text =
                                        String.format(
                                            "%s %s",
                                            DistanceUtil.calculateImperialMeasure(wrapper.distanceMeters),
                                            UomManager.getInstance().uomText
                                        )
                                } else {
                                    distanceView.text =
                                        String.format(
                                            "%s %s",
                                            DistanceUtil.calculateMetricMeasure(wrapper.distanceMeters),
                                            UomManager.getInstance().uomText
                                        )
                                }
                            }
                            return markerInfoWindow
                        }

                        // Returning null here is fine because getInfoWindow always supplies the
                        // full window.
                        override fun getInfoContents(marker: Marker): View? {
                            return null
                        }
                    })
                }
                // If the renderer is not a BasemapClusterRenderer or the item has no rendered
                // marker, no window is shown and clicks stay enabled. Otherwise clicks are turned
                // off while the window is open.
                val clusterMarker =
                    (mClusterManager.renderer as? BasemapClusterRenderer)?.getMarkerFromCluster(clusterItem)
                if (clusterMarker != null) {
                    MapController.clickEnabled = false
                    clusterMarker.showInfoWindow()
                }
            }
            return true
        }

        if (clusterItem is MarkerWrapper) {
            val marker = clusterItem
            centerOnLocation(marker.latLng, true)
            mMapObjectsActionListener?.onMarkerClick(marker)
            return true
        }

        MapController.clickedClusterItem = clusterItem

        // Images are centred through the overload that takes an ImageModel before the listener is
        // told about the click.
        if (clusterItem is ImageModel) {
            centerOnLocation(clusterItem)
            mMapObjectsActionListener?.onMarkerClick(clusterItem)
            return true
        }

        return false
    }

    /**
     * A user gesture releases the lock on the user's location and asks the listener to check
     * connectivity and cache. Developer animations update the button to match the lock, and other
     * reasons are ignored.
     */
    override fun onCameraMoveStarted(reason: Int) {
        when (reason) {
            GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                mMapObjectsActionListener?.setCenterOnLocationButton(false)
                mMapObjectsActionListener?.checkIfNoConnectionAndCacheAvailable()
                mLockOnMyLocation = false
            }

            GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> {
                mMapObjectsActionListener?.setCenterOnLocationButton(mLockOnMyLocation)
            }
        }
    }

    /**
     * Hides a track
     */
    fun hideTrack(track: TrackWrapper) {
        // Removes only the polyline. The wrapper stays in hmTracks and in the cluster manager.
        // isVendorItem!! throws if it is null.
        if (track.track != null) {
            val trackWrapper: TrackWrapper? = if (track.isVendorItem!!) {
                hmTracks[track.track.remoteId]
            } else {
                hmTracks[track.track.localId]
            }
            if (trackWrapper?.polyLine != null) {
                trackWrapper.polyLine!!.remove()
                trackWrapper.polyLine = null
            }
        }
    }

    /**
     * Removes track from Map
     */
    override fun removeTrack(track: Track?): TrackWrapper? {
        if (track == null) return null
        // The local id is tried first; vendor tracks stored under another key are found by mapping
        // their remoteId.
        var trackWrapper: TrackWrapper? = hmTracks.remove(track.localId)
        if (trackWrapper == null) {
            val id = remoteIdToLocalId(track.remoteId, hmTracks)
            trackWrapper = hmTracks.remove(id)
        }
        if (trackWrapper != null) {
            // The track's cluster item is removed as well as its polyline, and the removed wrapper
            // is returned to the caller.
            removeClusterItem(trackWrapper)
            if (trackWrapper.polyLine != null) {
                trackWrapper.polyLine?.remove()
                trackWrapper.polyLine = null
            }
        }
        return trackWrapper
    }

    override fun getScreenPointForLocation(lat: Double, lng: Double): Point? {
        val latLng = LatLng(lat, lng)
        return map?.projection?.toScreenLocation(latLng)
    }

    /**
     * Rotation is taken relative to the screen, so the camera bearing is subtracted to keep the
     * arrow on the world bearing. Example: a bearing of 90 with the camera at 30 gives a rotation
     * of 60. The 40 by 40 icon is centred on the location.
     */
    override fun addWindDirectionMarker(location: LatLng, bearing: Double) {
        removeWindDirectionMarker()
        val context = mContext.get()
        if (context != null) {
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_check_wind_arrow_marker) ?: return
            val iconBitmap =
                ImageUtils.drawableToBitmap(
                    drawable,
                    40.toPx(),
                    40.toPx()
                )
            mWindDirectionMarker = map?.addMarker(
                MarkerOptions()
                    .position(location)
                    .rotation(bearing.toFloat() - (map?.cameraPosition?.bearing ?: 0f))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap))
            )
        }
    }

    override fun removeWindDirectionMarker() {
        mWindDirectionMarker?.remove()
        mWindDirectionMarker = null
    }

    /**
     * Mapbox vector layers use the normal Google type and all other layers use satellite; the
     * no-labels style is then applied either way.
     */
    private fun setGoogleMapType(layer: Layer?) {
        val context = mContext.get()
        if (layer == null || context == null) {
            return
        }
        if (layer.isMapBoxVector) {
            setGoogleMapType(GoogleMap.MAP_TYPE_NORMAL)
        } else {
            setGoogleMapType(GoogleMap.MAP_TYPE_SATELLITE)
        }
        // Set style for google map
        try {
            val successMapStyle = map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.gms_no_labels_style))
            // setMapStyle returns false when the style fails to parse; null means no map is set
            // and is not logged.
            if (successMapStyle == false) {
                LogUtil.d("Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null for a null track or an empty location list. Bounds already stored on the track
     * are reused; otherwise they are built from [longitude, latitude] pairs and stored on the
     * track for later calls.
     */
    private fun getTrackBounds(track: Track?): LatLngBounds? {
        if (track == null || track.locations?.size == 0) {
            return null
        } else if (track.latLngBounds != null) return track.latLngBounds

        val builder = LatLngBounds.Builder()
        for (latlng in track.locations) {
            val location = LatLng(latlng[1], latlng[0])
            builder.include(location)
        }
        val result = builder.build()
        track.latLngBounds = result
        return result
    }
}
