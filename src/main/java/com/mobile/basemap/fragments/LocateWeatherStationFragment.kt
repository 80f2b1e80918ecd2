/*
 * Centers the map on a weather station's coordinates and drops a search-result pin there, with a
 * Back button that pops the back stack. The coordinates travel through the fragment arguments:
 * newInstance stores them, onCreate reads them, and onCreateView uses them to move the camera
 * through MapController. The host activity must implement LocateWeatherStationListener. It is told
 * to set up on attach and to tear down on detach, after the pin has been removed.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.R
import com.mobile.basemap.map.MapController

/**
 * A simple [Fragment] subclass.
 *
 */
class LocateWeatherStationFragment : Fragment() {

    /**
     * These stay 0.0 when the fragment was created without arguments, so the camera would then
     * center on latitude 0, longitude 0.
     */
    private var mLatitude: Double = 0.0
    private var mLongitude: Double = 0.0
    private var locateWeatherStationListener: LocateWeatherStationListener? = null

    private lateinit var mBtnBack: Button

    interface LocateWeatherStationListener {
        fun setupLocateWeatherStationFragment()
        fun teardownLocateWeatherStationFragment()
    }

    companion object {
        const val TAG: String = "LocateWeatherStationFragment"
        private const val ARG_LAT = "arg_latitude"
        private const val ARG_LONG = "arg_longitude"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param latitude Latitude of the station.
         * @param longitude Longitude of the station.
         * @return A new instance of fragment LocateWeatherStationFragment.
         */
        @JvmStatic
        fun newInstance(latitude: Double, longitude: Double) =
            LocateWeatherStationFragment().apply {
                arguments = Bundle().apply {
                    putDouble(ARG_LAT, latitude)
                    putDouble(ARG_LONG, longitude)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getDouble returns 0.0 for a missing key, so a bundle lacking either coordinate
        // falls back to 0 in the same way as absent arguments.
        arguments?.let {
            mLatitude = it.getDouble(ARG_LAT)
            mLongitude = it.getDouble(ARG_LONG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_locate_weather_station, container, false)

        mBtnBack = view.findViewById(R.id.btnBack)
        mBtnBack.setOnClickListener {
            activity?.apply {
                supportFragmentManager.popBackStack()
            }

        }

        // Runs on every view creation, so a view recreated from the back stack re-centers the
        // camera and adds the marker again.
        zoomToStationAndPlacePin(mLatitude, mLongitude)



        return view
    }

    private fun zoomToStationAndPlacePin(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)

        MapController.centerCameraOnLocationDefaultZoom(latLng, true)
        MapController.addSearchResultMarker(latLng)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the host context implements
        // LocateWeatherStationListener, so the listener is never null after this line.
        locateWeatherStationListener = context as LocateWeatherStationListener
        locateWeatherStationListener?.setupLocateWeatherStationFragment()
    }


    override fun onDetach() {
        super.onDetach()
        // The marker is removed before teardown, so the host's cleanup runs with the pin already
        // gone.
        MapController.removeSearchResultsMarker()
        locateWeatherStationListener?.teardownLocateWeatherStationFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A restored instance closes itself at once instead of showing the station again.
        if (savedInstanceState != null) {

            //The fragment has been restored
            activity?.apply {
                supportFragmentManager.popBackStack()
            }

        }
    }

}
