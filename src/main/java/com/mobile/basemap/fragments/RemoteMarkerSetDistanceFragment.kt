/*
 * Takes a distance the user types, in yards or meters, and passes it on as remote marker data.
 * Every control's click goes through one onClick dispatcher. The yardsSelected flag, set by the
 * two unit labels, decides when Next is tapped whether the number is converted, so the stored
 * value is always in yards. The value is wrapped in a DeviceData and sent to the camera screen
 * when the host MainActivity has a compass and a camera, or else to its bottom navigation
 * controller for remote marker mode.
 */
package com.mobile.basemap.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.mobile.basemap.DeviceData
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.activities.BaseMapCameraActivity
import com.mobile.basemap.utils.DistanceUtil

class RemoteMarkerSetDistanceFragment : Fragment(), View.OnClickListener {
    /**
     * Starts as yards, so input counts as yards until the meters label is tapped.
     */
    private var yardsSelected: Boolean = true

    companion object {
        const val TAG = "RemoteMarkerSetDistanceFragment"
        @JvmStatic
        fun newInstance(): RemoteMarkerSetDistanceFragment {
            return RemoteMarkerSetDistanceFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_remote_marker_set_distance,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
    }

    /**
     * Runs from onViewCreated because requireView() throws before a view exists; this fragment
     * becomes the listener for every tappable control.
     */
    fun setupUi() {
        requireView().findViewById<TextView>(R.id.btnNext).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBackArrow).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvYards).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMeters).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.btnNext -> {
                if (requireView().findViewById<EditText>(R.id.etDistance).text != null) {
                    // An empty field makes Next do nothing, so the screen stays open.
                    if (requireView().findViewById<EditText>(R.id.etDistance).text.length > 0) {
                        val distanceInYards: Double
                        // Example: 100 typed with meters selected goes through metersToYards,
                        // while 100 with yards selected is used as 100 unchanged.
                        if (yardsSelected) {
                            distanceInYards = requireView().findViewById<EditText>(R.id.etDistance).text.toString().toDouble()
                        } else {
                            distanceInYards = DistanceUtil.metersToYards(requireView().findViewById<EditText>(R.id.etDistance).text.toString().toDouble())
                        }

                        // Only the distance is set; every other DeviceData field is null.
                        val deviceData: DeviceData = DeviceData(distanceInYards, null, null, null, null, null, null, null, null, null, null)
                        val mainActivity = activity as? MainActivity; mainActivity?.let {
                            // The fragment is popped first, so it is not left under the camera
                            // screen or marker mode.
                            it.fragmentManager?.popBackStack()
                            if (it.mHasCompassSensor && it.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                val cameraIntent = Intent(it.applicationContext, BaseMapCameraActivity::class.java)
                                cameraIntent.putExtra("extra_device_data",deviceData as Parcelable)
                                // Started from the activity rather than the fragment, so the
                                // result for request code 9302 is delivered to MainActivity.
                                it.startActivityForResult(cameraIntent,BaseMapCameraActivity.REQUEST_CODE)
                            } else {
                                it.bottomNavigationController.enterRemoteMarkerMode(deviceData)
                            }
                        }
                    }
                }
            }
            // Cancel reuses the back arrow handler, so both pop this fragment.
            R.id.btnCancel -> requireView().findViewById<ImageView>(R.id.ivBackArrow).performClick()
            R.id.ivBackArrow -> activity?.supportFragmentManager?.popBackStack()
            R.id.tvYards -> {
                yardsSelected = true
                context?.let {
                    // The selected unit turns green and the other gray; this is skipped when the
                    // fragment has no context.
                    requireView().findViewById<TextView>(R.id.tvYards).setTextColor(ContextCompat.getColor(it,R.color.basemapGreen))
                    requireView().findViewById<TextView>(R.id.tvMeters).setTextColor(ContextCompat.getColor(it,R.color.whitetail_gray))
                }
            }
            R.id.tvMeters -> {
                yardsSelected = false
                context?.let {
                    requireView().findViewById<TextView>(R.id.tvMeters).setTextColor(ContextCompat.getColor(it,R.color.basemapGreen))
                    requireView().findViewById<TextView>(R.id.tvYards).setTextColor(ContextCompat.getColor(it,R.color.whitetail_gray))
                }
            }
        }
    }
}
