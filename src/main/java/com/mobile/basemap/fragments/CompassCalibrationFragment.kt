/*
 * Runs a compass calibration screen in which the orientation service's readings drive a
 * CustomCalibrationView. A Done button appears once that view reports enough progress, and both
 * the exit icon and Done pop the back stack. The optional Listener must be set through setListener
 * before the view is created. It is told when setup happens and when the fragment detaches, and
 * the orientation service is stopped at that same point.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.ui.CustomCalibrationView
import com.xenione.libs.calibrator.orientation.OrientationService
import com.xenione.libs.calibrator.orientation.filters.FIRFilter

/**
 * A simple [Fragment] subclass.
 * Use the [CompassCalibrationFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class CompassCalibrationFragment : Fragment() {
    private var mListener: Listener? = null
    private lateinit var root: View
    private var mOrientationService: OrientationService? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_compass_calibration, container, false)
        val ivExit = root.findViewById<ImageView>(R.id.ivCrossExit)

        ivExit.setSafeOnClickListener {
            close()
        }
        val btnDone = root.findViewById<Button>(R.id.btnDone)
        // Hidden until calibration passes the threshold below, and nothing in this fragment hides
        // it again once it is shown.
        btnDone.visibility = View.GONE
        btnDone.setSafeOnClickListener {
            close()
        }

        root.findViewById<CustomCalibrationView>(R.id.calibrator)
            .setOnCalibrationListener(object : CustomCalibrationView.CalibrationListener {
                override fun onCalibrationComplete(percentage: Int) {
                    // The test is strictly greater than 70, so a report of 70 keeps Done hidden
                    // and 71 reveals it.
                    if (percentage > 70) {
                        btnDone.visibility = View.VISIBLE
                    }
                }
            })
        context?.let { context ->
            mOrientationService?.stop()
            mOrientationService = OrientationService(context)
            // Each update looks the calibration view up again and passes only the first element of
            // the reading to it.
            mOrientationService!!.registerUpdateListener {
                root.findViewById<CustomCalibrationView>(R.id.calibrator)
                    .setOrientation(it[0])
            }
            mOrientationService!!.start(100)
            mOrientationService!!.setFilterX(FIRFilter())
        }
        (mListener)?.onSetupCalibrationFragment()
        return root
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    fun close() {
        // Does nothing if the fragment is no longer attached to an activity.
        activity?.supportFragmentManager?.popBackStack();
    }

    override fun onDetach() {
        super.onDetach()
        // Stops the updates started in onCreateView; the service is null when no context was
        // available, so nothing runs.
        mOrientationService?.stop()
        (mListener)?.onTearDownCalibrationFragment()


    }

    companion object {
        const val TAG = "CompassCalibrationFragment"
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment CompassCalibrationFragment.
         */
        fun newInstance() = CompassCalibrationFragment()

    }

    interface Listener {
        fun onSetupCalibrationFragment()
        fun onTearDownCalibrationFragment()
    }
}
