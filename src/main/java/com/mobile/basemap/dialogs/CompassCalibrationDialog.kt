/*
 * Prompts the user to calibrate the compass now or later. The buttons and the optional system UI
 * visibility are wired in onCreateView on the freshly inflated view, because requireView would
 * throw before that method returns. The listener comes from setListener rather than from the
 * arguments. When none is set, either button only dismisses the dialog.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener

/**
 * A dialog that prompts user to calibrate compass
 *
 */
class CompassCalibrationDialog : DialogFragment() {

    // region Listener
    interface Listener {
        fun onCalibrateClicked()
        fun onLaterClicked()
    }
    // endregion Listener

    // region Member Variables
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY
    private var mListener: Listener? = null
    // endregion Member Variables

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.basemap_dialog_white)

        arguments?.let {
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_calibration_required, container, false)

        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }

        // Both handlers notify the listener first and only then call dismiss.
        view.findViewById<Button>(R.id.btnLater).setSafeOnClickListener {
            mListener?.onLaterClicked()
            dialog?.dismiss()
        }
        view.findViewById<Button>(R.id.btnCalibrate).setSafeOnClickListener {
            mListener?.onCalibrateClicked()
            dialog?.dismiss()
        }

        return view
    }
    // endregion Lifecycle

    // region Helper Methods
    fun setListener(listener: Listener?) {
        // Whoever shows the dialog must call this; the field is not restored when the fragment is
        // recreated.
        mListener = listener
    }
    // endregion Helper Methods

    // region Companion Object
    companion object {
        const val TAG = "CompassCalibrationDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        fun newInstance(systemVisibility: Int): CompassCalibrationDialog {

            return CompassCalibrationDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                }
            }
        }
    }
    // endregion Companion Object
}
