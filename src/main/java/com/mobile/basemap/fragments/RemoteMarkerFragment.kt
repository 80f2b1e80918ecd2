/*
 * Shows a target point that a remote device reports as a range and bearing from the user, and lets
 * the user place a map marker there. setupWithDeviceData projects that point from the current
 * location and draws a line between the two. Reposition mode lets the user drag the map so the
 * camera centre moves the point, after which the change is either committed or reverted. All map,
 * gesture and marker actions go through a Listener obtained from the host activity in onAttach, so
 * the host must exist before the view is created.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.BuildConfig
import com.mobile.basemap.DeviceData
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.common.ILocationChangeListener
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.gone
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.listeners.RemoteMarkerFragmentListener
import com.mobile.basemap.map.MapController
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.toLatLng
import com.mobile.basemap.ui.RangeFinderDetailsView
import com.mobile.basemap.utils.BaseMapLogUtil
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.ImageUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoteMarkerFragment : Fragment(), ILocationChangeListener {
    /**
     * Holds the range, azimuth and model from the remote device; it is set before the fragment is
     * shown or later through updateDeviceData.
     */
    private var deviceData: DeviceData? = null

    /**
     * The marker position in use: either computed from the device data or following the camera
     * centre while repositioning.
     */
    private var markerLocation: LatLng? = null
    /**
     * Always built as [marker, user], so the code that moves the marker replaces only the first
     * point and keeps the last.
     */
    private var mPolyline: Polyline? = null
    private var mListener: Listener? = null
    /**
     * The setter changes the view through requireView, so it may only be assigned once the view
     * exists; it also registers or unregisters this fragment for camera location updates.
     */
    private var mRepositionMode: Boolean = false
        set(value) {
            field = value
            if (field) {
                requireView().findViewById<ImageView>(R.id.crosshair)?.show()
                requireView().findViewById<TextView>(R.id.fragment_remote_marker_title)
                    ?.text = getString(R.string.remote_marker_reposition)
                requireView().findViewById<FlexboxLayout>(R.id.fragment_remote_marker_adjust_buttons)?.show()
                mListener?.enableMapGestures()
                mListener?.addMapLocationListener(this)
            } else {
                requireView().findViewById<ImageView>(R.id.crosshair)?.gone()
                requireView().findViewById<TextView>(R.id.fragment_remote_marker_title)
                    ?.text = getString(R.string.remote_marker_title)
                requireView().findViewById<FlexboxLayout>(R.id.fragment_remote_marker_adjust_buttons)?.gone()
                mListener?.disableMapGestures()
                mListener?.removeMapLocationListener(this)
            }
        }

    /**
     * The last committed marker position, which the adjust-cancel button restores.
     */
    private var mOriginalLocation: LatLng? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mListener is already set here because onAttach runs before onCreateView.
        mListener?.onFragmentCreated()
        return inflater.inflate(R.layout.fragment_remote_marker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.fragment_remote_marker_back_arrow)?.apply {
            setSafeOnClickListener {
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        requireView().findViewById<Button>(R.id.fragment_remote_marker_cancel_button)?.apply {
            setSafeOnClickListener {
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        requireView().findViewById<Button>(R.id.fragment_remote_marker_mark_button)?.apply {
            setSafeOnClickListener {
                // Nothing is placed unless both the device data and a computed marker location are
                // present.
                deviceData?.let { data ->
                    markerLocation?.let {
                        mListener?.onPlaceMarker(it, data)
                    }
                }
            }
        }

        requireView().findViewById<Button>(R.id.fragment_remote_marker_adjust_button)?.apply {
            setSafeOnClickListener {
                mRepositionMode = true
            }
        }

        requireView().findViewById<Button>(R.id.fragment_remote_marker_adjust_cancel_button)?.apply {
            setSafeOnClickListener {
                // Leaving reposition mode first stops location callbacks, so they cannot overwrite
                // the restored point.
                mRepositionMode = false
                if (mOriginalLocation == null) return@setSafeOnClickListener

                markerLocation = mOriginalLocation
                mListener?.setCurrentMarkerLocation(mOriginalLocation!!)

                MapController.centerCameraOnLocationDefaultZoom(
                    mOriginalLocation!!,
                    false,
                    20f
                )

                if (mPolyline == null) return@setSafeOnClickListener

                val originalPoints = mPolyline!!.points

                // set back to original

                mPolyline?.points = listOf(mOriginalLocation, originalPoints.last())
            }
        }

        requireView().findViewById<Button>(R.id.fragment_remote_marker_adjust_done_button)?.apply {
            setOnClickListener {
                mRepositionMode = false

                // Commits the adjusted position so a later cancel returns to it rather than to the
                // computed one.
                mOriginalLocation = markerLocation

                markerLocation?.let {
                    mListener?.setCurrentMarkerLocation(it)
                }
            }
        }

        // The marker icon is set up only for a device with a known model; when the listener is
        // missing or returns no type, a toast is shown instead.
        if (deviceData?.model != null) {
            mListener?.getRemoteMarkerType()?.also { markerType ->

                MapController.setActiveMarkerType(markerType)

                val activeMarkerType = MapController.getActiveMarkerType()

                // Falls back to 0 when the fragment has no context.
                val desiredHeight = context?.resources?.getDimension(R.dimen.map_marker_height)?.toInt() ?: 0
                val desiredWidth = context?.resources?.getDimension(R.dimen.map_marker_width)?.toInt() ?: 0

                activeMarkerType?.let { markerType ->
                    var imageFilePath = markerType.getImageFilePath(context)

                    // Image not cached yet: download it in the background and load the icon from its URL meanwhile
                    if (!FileUtil.localFileExists(imageFilePath) && context != null) {
                        // The download runs without waiting, so only later loads read the cached
                        // file; this load uses the remote URL.
                        val cacheDir = FileUtil.getMarkerTypeCache(requireContext())
                        GlobalScope.launch(Dispatchers.IO) {
                            ImageUtils.downloadImage(
                                cacheDir,
                                markerType.iconUrl,
                                markerType.getCachedFileName()
                            )
                        }
                        imageFilePath = markerType.iconUrl
                    }

                    Glide.with(this).load(imageFilePath)
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(desiredWidth, desiredHeight)
                        )
                        .into(requireView().findViewById<ImageView>(R.id.crosshairMarkerIcon))

                    // Log
                    if (BuildConfig.FLAVOR == "staging") {
                        val logParams = mapOf(
                            "active_marker_type_id" to markerType.remoteId,
                            "image_path" to imageFilePath,
                            "icon_url" to markerType.iconUrl,
                            "remote_device" to (deviceData?.model ?: "Unknown")
                        )
                        BaseMapLogUtil.logToFirebase(requireContext(), "Set Remote Marker Type!", logParams)
                    }
                }
            } ?: run {
                // deviceData is non-null here because the enclosing check on its model passed.
                BaseMapToast.makeText(
                    context,
                    "Marker Type for device ${deviceData!!.model} couldn't be found!",
                    Toast.LENGTH_LONG
                )
            }
        }

        setupWithDeviceData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement IFragmentListenerProvider, or this cast throws
        // ClassCastException; TAG is the key for the lookup.
        mListener = (context as IFragmentListenerProvider).getFragmentListener(
            TAG,
            RemoteMarkerFragmentListener::class.java
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        mListener?.onFragmentTeardown()
        // Removes the line from the map, since the map outlives this fragment.
        mPolyline?.remove()
        mPolyline = null
    }

    override fun onLocationChanged(latitude: Double, longitude: Double, altitude: Float?) {
        // Camera updates are ignored unless the user is repositioning.
        if (!mRepositionMode) return

        markerLocation = LatLng(latitude, longitude)

        markerLocation?.let {
            mListener?.setCurrentMarkerLocation(it)
        }

        if (mPolyline == null) return

        val originalPoints = mPolyline!!.points

        // Moves the marker end of the line to the camera centre and keeps the user end fixed.
        mPolyline?.points = listOf(markerLocation, originalPoints.last())
    }

    override fun onMapIdle(latitude: Double, longitude: Double) {
    }

    /**
     * Call this when fresh readings arrive; it recomputes the marker, except in reposition mode.
     */
    fun updateDeviceData(deviceData: DeviceData) {
        this.deviceData = deviceData
        setupWithDeviceData()
    }

    private fun setupWithDeviceData() {
        // Skipped while repositioning so new device readings do not overwrite the user's manual
        // adjustment.
        if (mRepositionMode) return
        deviceData?.let { deviceData ->
            deviceData.range?.toDouble() ?: return@setupWithDeviceData
            deviceData.azimuth?.toDouble() ?: return@setupWithDeviceData
            val mainActivityRef = activity as? MainActivity
            val declination = mainActivityRef?.mBearingProvider?.declination ?: 0.0

            // Following the user's location is turned off before the camera is moved to the
            // marker.
            MapController.lockOnMyLocation(false)
            MapController.getCurrentLocation()?.let {

                // Any earlier line is removed first so that repeated updates leave only one line
                // on the map.
                mPolyline?.remove()
                mPolyline = null

                var user = it.toLatLng()

                // computeOffset takes a distance in meters and a heading in degrees clockwise from
                // north; for example range 100 yd, azimuth 90 and declination 5 give a heading of
                // 85, a point about 91 m to the east and slightly north.
                markerLocation = SphericalUtil.computeOffset(
                    user,
                    DistanceUtil.yardsToMeters(deviceData.range!!.toDouble()),
                    deviceData.azimuth!!.toDouble() - declination
                )

                // The computed point becomes the restore target for adjust-cancel.
                mOriginalLocation = markerLocation

                markerLocation?.let {
                    mListener?.setCurrentMarkerLocation(it)
                }
                MapController.centerCameraOnLocationDefaultZoom(
                    markerLocation!!,
                    false,
                    20f
                )

                context?.let {
                    val options = PolylineOptions()
                        .zIndex(100f)
                        .color(ContextCompat.getColor(it, R.color.basemapGreenLight))
                        .width(10f)

                    MapController.map?.map?.let {
                        // The marker is added first and the user second, which gives the point
                        // order that the reposition code depends on.
                        options.add(markerLocation, user)
                        mPolyline = it.addPolyline(options)
                        MapController.cluster()
                    }
                }
            }

            // Runs even when no current location is known, so the readings are shown even when no
            // marker could be computed.
            requireView().findViewById<RangeFinderDetailsView>(R.id.fragment_remote_marker_details_view).show()
            requireView().findViewById<RangeFinderDetailsView>(R.id.fragment_remote_marker_details_view)
                .setupValues(deviceData)
        }
    }

    /**
     * Returns this so that newInstance can create the fragment and set its data in one expression.
     */
    fun setDeviceData(deviceData: DeviceData): RemoteMarkerFragment {
        this.deviceData = deviceData
        return this
    }

    /**
     * Host-side operations on the map and marker, carried out on behalf of this fragment.
     */
    interface Listener {
        // Map controls
        fun onFragmentCreated()
        fun onFragmentTeardown()
        fun onPlaceMarker(location: LatLng, deviceData: DeviceData)
        fun addMapLocationListener(fragment: RemoteMarkerFragment)
        fun removeMapLocationListener(fragment: RemoteMarkerFragment)
        fun enableMapGestures()
        fun disableMapGestures()
        fun setCurrentMarkerLocation(latLng: LatLng)

        // Active Marker Type control
        fun getRemoteMarkerType(): MarkerType?
    }

    companion object {
        /**
         * Also used as the key when the host supplies the listener.
         */
        const val TAG = "RemoteMarkerFragment"

        @JvmStatic
        fun newInstance(deviceData: DeviceData): RemoteMarkerFragment {
            return RemoteMarkerFragment().setDeviceData(deviceData)
        }
    }
}
