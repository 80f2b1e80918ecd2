/*
 * Draws and manages basemap objects on a GoogleMap. These include a live red polyline for the
 * track being recorded, saved tracks and measurements fed to a cluster manager, unit and landowner
 * polygon outlines, and an elevation-profile marker. Recording starts with startNewTrack or
 * resumeTrack, which create mCurrentPolyline and lock the camera on the user. It ends with
 * stopTracking, which fits the camera to the drawn line and then removes it. Saved tracks and
 * measurements are cached in hash maps keyed by id. Server object changes are not applied here
 * directly; they are posted as messages to mServerObjectHandler.
 */
package com.mobile.basemap.map

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.CancelableCallback
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback
import com.google.android.gms.maps.GoogleMap.OnPolylineClickListener
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CustomCap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener
import com.mobile.basemap.IServerObject
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.LayerFeature
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

/**
 * One object serves as the map's load, click, camera, polyline-click, cluster-item-click and
 * animation callback, and as the delete dialog's listener. The context is held weakly, so methods
 * fetch it each time and skip their work once it is gone.
 */
class GoogleMapWrapper
/**
 * Defines Wrapper for GoogleMaps.
 *
 * @param mContext
 */
(gmap: GoogleMap?, mContext: WeakReference<Context>) : IMapWrapper, OnMapLoadedCallback, OnMapClickListener, OnCameraMoveListener, OnPolylineClickListener,
    OnCameraIdleListener, OnClusterItemClickListener<BaseMapClusterItem>, OnCameraMoveStartedListener, CancelableCallback, DeleteConfirmationDialog.Listener {

    // Receives the TrackWrapper and MeasurementWrapper items from addTracks and addMeasurements.
    private val mClusterManager: ClusterManager<BaseMapClusterItem>
    // Last known position stored as [longitude, latitude]; index 1 is read as latitude whenever a
    // LatLng is built from it.
    private var mCurrentLocation: DoubleArray? = null
    var unitPolygons: MutableList<Polygon>
    // Track wrappers keyed by remoteId for vendor items and by localId otherwise, so addTrack can
    // reuse a polyline already drawn for that id.
    private var hmTracks: HashMap<Long, TrackWrapper> = HashMap()
    // Measurement wrappers keyed by localId; a later measurement with the same id replaces the
    // earlier entry.
    private var hmMeasurements: HashMap<Long, MeasurementWrapper> = HashMap()
    private val mContext: WeakReference<Context>
    private var map: GoogleMap? = null
    private var mListener: MapController.Listener? = null
    // Message codes for mServerObjectHandler that tell it whether to add, remove or update the
    // server object carried in the message.
    private var ADD_TO_MAP: Int
    private val REMOVE_FROM_MAP: Int
    private val UPDATE_IN_MAP: Int
    // Set to true before each animateCamera call that passes this object as the animation
    // callback.
    private var isCameraIsAnimating = false
    private var mCompassMode = false
    // The line of the track being recorded; isTracking reports true exactly while this is
    // non-null.
    private var mCurrentPolyline: Polyline? = null
    // Only one elevation-profile marker exists at a time; setElevationProfileLocation removes the
    // old one before adding the next.
    private var mElevationProfileMarker: Marker? = null
    private var mIvCompass: View? = null
    private var mLockOnMyLocation = false
    private var testing = false
    private var track: Track? = null
    private val disposables: CompositeDisposable
    private var mCurrentZoom = 0f
    internal var mMapObjectsActionListener: IMapObjectsActionsListener? = null
    private var mCurrentLocationMarkerBitmap: Bitmap? = null
    // Bitmap used for both the start and the end caps of every track line.
    private val mStartCapDrawable: Bitmap
    private val mServerObjectHandler: Handler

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

    override fun startNewTrack(track: Track) {
        this.track = track

        val context: Context? = mContext.get()

        if (context != null) {
            mCurrentPolyline = if (map != null) map!!.addPolyline(
                PolylineOptions().width(8f).zIndex(501F).clickable(true).startCap(
                    CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
                ).color(ContextCompat.getColor(context, R.color.Red))
            ) else null
            mCurrentPolyline?.tag = track

            if (mCurrentLocation != null) {
                mCurrentPolyline?.points?.add(LatLng(mCurrentLocation!![1], mCurrentLocation!![0]))
                centerOnLocation(16.0f)
            }
            mLockOnMyLocation = true
            mMapObjectsActionListener?.setCenterOnLocationButton(true)
        }
    }
    // Fits the camera to the finished line and then removes it, which ends tracking. The fitted
    // area is the full screen width by half its height, with padding from getLatLngBoundsPadding
    // at 0.2. For example, a 1080 by 2340 display gives a 1080 by 1170 px area. Testing mode jumps
    // the camera at once, compass mode leaves the camera where it is, and otherwise the camera
    // animates over 200 ms.
    override fun stopTracking() {
        val context: Context? = mContext.get()

        if (context != null) {
            mCurrentPolyline?.apply {
                endCap = CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
                val builder = LatLngBounds.Builder()
                for (latLng: LatLng? in this.points) builder.include(latLng)
                // build() throws when no point was included, so an empty line skips the camera
                // step and is only removed.
                if (this.points.size > 0) {
                    val bounds = builder.build()
                    val width = context.resources.displayMetrics.widthPixels
                    val height = context.resources.displayMetrics.heightPixels / 2
                    val padding: Int = MapController.getLatLngBoundsPadding(context, 0.2f)
                    if (testing) {
                        map?.moveCamera(newLatLngBounds(bounds, width, height, padding))
                    } else if (!mCompassMode) {
                        isCameraIsAnimating = true
                        map?.animateCamera(newLatLngBounds(bounds, width, height, padding), 200, this@GoogleMapWrapper)
                    }
                }
                remove()
                mCurrentPolyline = null
            }
        }

    }
    override fun setTesting(testing: Boolean) {
        this.testing = testing
    }

    override fun setLockOnMyLocation(lockOnMyLocation: Boolean) {
        mLockOnMyLocation = lockOnMyLocation
        mMapObjectsActionListener?.setCenterOnLocationButton(lockOnMyLocation)
    }

    // Returns true as soon as one listed vertex of any polygon from getPolygons lies inside the
    // visible bounds. Only vertices are tested, so a polygon that covers the whole view with all
    // its vertices off screen gives false. With no map, or no polygons, the result is false.
    override fun isCacheInVisibleRegion(): Boolean {
        if (map == null) {
            return false
        }
        val polygons: List<Polygon> = getPolygons()
        val latLngBounds: LatLngBounds = map!!.projection.visibleRegion.latLngBounds
        for (i in polygons.indices) {
            for (j in 0 until polygons[i].points.size - 1) {
                if (latLngBounds.contains(polygons[i].points[j])) {
                    return true
                }
            }
        }
        return false
    }

    override fun setCurrentZoom(zoom: Float) {
        mCurrentZoom = zoom
    }

    // location is [longitude, latitude]. The marker reuses the current-location bitmap, centered
    // on the point by the 0.5, 0.5 anchor.
    override fun setElevationProfileLocation(location: DoubleArray) {
        mElevationProfileMarker?.remove()
        mElevationProfileMarker = map?.addMarker(
            MarkerOptions().position(LatLng(location[1], location[0])).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(mCurrentLocationMarkerBitmap))
        )
    }

    fun isTracking(): Boolean {
        return mCurrentPolyline != null
    }

    // Draws a saved track once and returns its polyline. When hmTracks already holds a wrapper
    // with a polyline for the same id, that polyline is returned unchanged. A null map, wrapper,
    // context or track gives null.
    override fun addTrack(trackWrapper: TrackWrapper?, forceRedraw: Boolean): Polyline? {
        if (map == null || trackWrapper == null) {
            return null
        }
        val context: Context? = mContext.get()
        val track: Track? = trackWrapper.track


        if (context == null || track == null) {
            return null
        }
        // Vendor tracks are keyed by remoteId and all others by localId, the same rule addTracks
        // uses.
        val id: Long = if (trackWrapper.isVendorItem()) track.remoteId else track.localId
        val wrapper = hmTracks[id]
        var polyline = wrapper?.polyLine

        if (polyline != null) {
            return polyline
        }

        // A track with no locations is passed to basemapDataModel.loadTrack before its locations
        // are read again.
        if (track.locations.size == 0) {
            basemapDataModel.loadTrack(track)
        }
        val points = track.locations

        // With no points nothing is drawn or cached, and the result is null.
        if (points.size > 0) {
            val lineOptions = PolylineOptions().width(4f).clickable(true).zIndex(501F).startCap(
                CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
            ).endCap(CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f))
                .color(ContextCompat.getColor(context, R.color.Red))
            // Each [longitude, latitude] pair is swapped into LatLng(latitude, longitude); for
            // example, [-105.2, 40.0] becomes LatLng(40.0, -105.2).
            for (ds: DoubleArray in points) {
                val loc = LatLng(ds[1], ds[0])
                lineOptions.add(loc)
            }
            polyline = map?.addPolyline(lineOptions)
            polyline?.tag = trackWrapper
            getTrackBounds(track)
            // The wrapper becomes both the polyline's tag and, with polyLine set, the hmTracks
            // entry that later calls return early on.
            trackWrapper.polyLine = polyline
            hmTracks[id] = trackWrapper
        }
        return polyline
    }

    // Reattaches recording to an existing track. When reloadGeometry is true,
    // TrackingController.commit(null) runs before basemapDataModel loads the track again with the
    // same flag.
    override fun resumeTrack(track: Track, reloadGeometry: Boolean) {
        this.track = track
        val context: Context? = mContext.get()

        if (context != null) {
            if (map != null) {
                if (reloadGeometry) {
                    TrackingController.commit(null)
                }
                basemapDataModel.loadTrack(track, reloadGeometry)


                // Without a live line, a new one is built as in startNewTrack, and the last stored
                // location becomes mCurrentLocation before centering at zoom 16.
                if (mCurrentPolyline == null) {
                    mCurrentPolyline = if (map != null) map?.addPolyline(
                        PolylineOptions().width(8f).zIndex(501F).clickable(true).startCap(
                            CustomCap(BitmapDescriptorFactory.fromBitmap(mStartCapDrawable), 10f)
                        ).color(ContextCompat.getColor(context, R.color.Red))
                    ) else null
                    mCurrentPolyline?.tag = track

                    if (track.locations.size > 0) {
                        mCurrentLocation = track.locations[track.locations.size - 1]
                        for (ds: DoubleArray in track.locations) {
                            mCurrentPolyline?.points?.add(LatLng(ds[1], ds[0]))
                        }
                        if (mCurrentLocation != null) {
                            mCurrentPolyline?.points?.add(LatLng(mCurrentLocation!![1], mCurrentLocation!![0]))
                            centerOnLocation(16.0f)
                        }
                    }
                } else {

                    // With a live line, its points are replaced by the full location list in one
                    // assignment. An empty track leaves the line and mCurrentLocation unchanged.
                    val list = java.util.ArrayList<LatLng>()

                    if (track.locations.isNotEmpty()) {

                        for (ds: DoubleArray in track.locations) {
                            list.add(LatLng(ds[1], ds[0]))
                        }

                        mCurrentPolyline?.points = list
                        mCurrentLocation = track.locations[track.locations.size - 1]
                        if (mCurrentLocation != null) {
                            centerOnLocation(16.0f)
                        }
                    }
                }
            }
        }
    }

    // Wraps each track for the cluster manager and records it in hmTracks without drawing a
    // polyline. A later addTrack with the same id finds no polyline, draws one and replaces the
    // entry.
    override fun addTracks(tracks: List<Track>) {
        for (track: Track in tracks) {
            val trackWrapper = TrackWrapper(track)
            mClusterManager.addItem(trackWrapper)
            val id: Long = if (trackWrapper.isVendorItem()) track.remoteId else track.localId
            hmTracks[id] = trackWrapper
        }
    }

    // Measurements without a shape are neither clustered nor recorded.
    override fun addMeasurements(measurements: List<Measurement>) {
        for (measurement: Measurement in measurements) {
            if (measurement.shape != null) {
                val measurementWrapper = MeasurementWrapper(measurement)
                mClusterManager.addItem(measurementWrapper)
                val id: Long = measurement.localId
                hmMeasurements[id] = measurementWrapper
            }
        }
    }

    // Add and update ignore null objects. All three server-object methods only queue a message, so
    // the map changes later, when mServerObjectHandler processes the messages in the order they
    // were posted.
    override fun addServerObject(dirtyServerObject: IServerObject?) {
        if (dirtyServerObject == null) {
            return
        }
        val msg = mServerObjectHandler.obtainMessage(ADD_TO_MAP, dirtyServerObject)
        msg.sendToTarget()
    }

    override fun removeServerObject(dirtyServerObject: IServerObject) {
        val msg = mServerObjectHandler.obtainMessage(REMOVE_FROM_MAP, dirtyServerObject)
        msg.sendToTarget()
    }

    override fun updateServerObject(dirtyServerObject: IServerObject?) {
        if (dirtyServerObject == null) {
            return
        }
        val msg = mServerObjectHandler.obtainMessage(UPDATE_IN_MAP, dirtyServerObject)
        msg.sendToTarget()
    }

    // Fits the camera to track.latLngBounds over 500 ms when getTrackBounds returns non-null.
    // Otherwise it centers on track.position at zoom 17, using the same half-height screen area
    // and 0.2 padding as stopTracking.
    override fun zoomToTrack(track: Track?) {
        map ?: return
        val context: Context? = mContext.get()
        context ?: return
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels / 2
        isCameraIsAnimating = true
        if (getTrackBounds(track) != null) {
            val padding: Int = MapController.getLatLngBoundsPadding(context, 0.2f)
            map?.animateCamera(newLatLngBounds(track!!.latLngBounds, width, height, padding), 500, this@GoogleMapWrapper)
        } else {
            if (track != null && track.position != null) {
                map?.animateCamera(newLatLngZoom(track.position, 17f), 500, this@GoogleMapWrapper)
            }
        }
    }

    // Replaces the unit outlines with the rings of a nested coordinates array laid out as
    // [polygon][ring][point], each point being [longitude, latitude]. Every ring becomes its own
    // orange outline 6 px wide, so inner rings are drawn as separate outlines.
    override fun addPolygons(layerFeature: LayerFeature): LatLngBounds? {
        var buildBounds = false
        val polylineOptions: ArrayList<PolygonOptions> = ArrayList()
        removeUnitPolygons()
        val builder = LatLngBounds.Builder()
        val context: Context? = mContext.get()

        if (context != null && layerFeature.geometry != null) {
            val coordinates: Array<Array<Array<Array<Any>?>?>?> = layerFeature.geometry?.coordinates as Array<Array<Array<Array<Any>?>?>?>
            for (k in coordinates.indices) {
                for (l in coordinates[k]!!.indices) {
                    val options = PolygonOptions()
                        .strokeColor(ContextCompat.getColor(context, R.color.basemapOrange)).strokeWidth(6f)
                    for (m in coordinates[k]!![l]!!.indices) {
                        val latitude = coordinates[k]!![l]!![m]!![1].toString().toDouble()
                        val longitude = coordinates[k]!![l]!![m]!![0].toString().toDouble()
                        val position = LatLng(latitude, longitude)
                        options.add(position)
                        builder.include(position)
                        buildBounds = true
                    }
                    polylineOptions.add(options)
                }
            }
        }
        // Polygons are added on a later pass of the calling thread's looper, while the bounds are
        // returned at once, so a caller can move the camera before the outlines appear. Handler()
        // needs the calling thread to have a looper.
        val handler = Handler()
        handler.post {
            if (map != null) {
                for (options in polylineOptions) {
                    val polygon = map!!.addPolygon(options)
                    unitPolygons.add(polygon)
                }
            }
        }
        // Null when there was no context, no geometry or no points.
        return if (buildBounds) {
            builder.build()
        } else {
            null
        }
    }

    // Clears the unit polygons, then draws one red outline above other shapes at z-index 10000 and
    // returns its bounds. points must not be empty, because LatLngBounds.Builder.build throws when
    // nothing was included. Without a context nothing is cleared and null is returned.
    override fun addLandownerPolygon(points: ArrayList<LatLng>): LatLngBounds? {
        val context: Context? = mContext.get()

        if (context != null) {
            val options: PolygonOptions = PolygonOptions().strokeColor(ContextCompat.getColor(context, R.color.Red)).strokeWidth(6f).zIndex(10000F)
            removeUnitPolygons()
            val builder: LatLngBounds.Builder = LatLngBounds.Builder()
            options.addAll(points)
            for (latLng: LatLng in points) builder.include(latLng)
            val handler = Handler()
            handler.post {
                // A local copy keeps the null check and the use on the same value when the posted
                // block runs.
                val map = map
                if (map != null) {
                    val polygon = map.addPolygon(options)
                    unitPolygons.add(polygon)
                }
            }
            return builder.build()
        }

        return null
    }
    // Removes layers and polygons first, while map is still set. It then drops the listeners and
    // the map, so later calls that check map do nothing. clear() disposes the subscriptions but
    // leaves the container reusable.
    override fun onDestory() {
        removeLayers()
        removePolygons()
        mListener = null
        mMapObjectsActionListener = null
        mIvCompass = null
        map = null
        disposables.clear()
    }
}
