/*
 * Shows a track's weather details as a list and lets the host react to weather actions and to the
 * screen closing. The view is inflated once and kept in mView, so arguments are read only on the
 * first onCreateView. Every later onCreateView rebuilds the adapter from the stored track. The
 * host must implement TrackWeatherInfoListener; it is passed into the adapter and told the track
 * again on detach.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.adapters.WeatherAdapter
import com.mobile.basemap.adapters.WeatherTrackAdapter

class TrackWeatherInfoFragment : Fragment(), View.OnClickListener {

    private var mListener: TrackWeatherInfoListener? = null
    private var mView: View? = null
    private var mTrack: Track? = null
    private var myContent: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_track_weather, container, false)
            val rvTrackWeatherInfo = mView?.findViewById<RecyclerView>(R.id.rvTrackWeatherInfo)
            rvTrackWeatherInfo?.layoutManager = LinearLayoutManager(context)
            mTrack = arguments?.getParcelable(ARG_TRACK_OBJECT)
            myContent = arguments?.getBoolean(ARG_MY_CONTENT, false) ?: false
        }
        // Runs on every onCreateView, so the adapter is rebuilt even when the view is reused.
        mTrack?.let { setWeather(it) }
        mView?.findViewById<ImageView>(R.id.ivCloseTrackWeather)?.setOnClickListener { activity?.supportFragmentManager?.popBackStack() }
        return mView
    }

    /**
     * Replaces the list adapter. Does nothing when no view exists yet or the fragment has no
     * context.
     */
    fun setWeather(track: Track){
        val rvTrackWeatherInfo = mView?.findViewById<RecyclerView>(R.id.rvTrackWeatherInfo)
        rvTrackWeatherInfo?.adapter = context?.let { WeatherTrackAdapter(track, it, myContent, mListener) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // TrackWeatherInfoListener.
        mListener = context as TrackWeatherInfoListener
    }

    override fun onDetach() {
        super.onDetach()
        // Hands the track back to the host on every detach, including when the close button pops
        // this screen.
        mListener?.onTeardownWeatherInfoFragment(mTrack)
    }

    override fun onClick(v: View) {}

    interface TrackWeatherInfoListener: WeatherAdapter.WeatherInfoListener{
        fun onTeardownWeatherInfoFragment(mTrack: Track?)
    }

    companion object {
        const val TAG = "TrackWeatherInfoFragment"
        const val ARG_TRACK_OBJECT = "arg_track_object"
        const val ARG_MY_CONTENT = "arg_my_content"
        fun newInstance(track: Track?, myContent: Boolean) =
            TrackWeatherInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_TRACK_OBJECT, track)
                    putBoolean(ARG_MY_CONTENT, myContent)
                }
            }
    }
}
