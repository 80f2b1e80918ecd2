/*
 * Tells the user that location permission was denied and offers two choices, each reported to the
 * host through Listener before the dialog is dismissed. A caller can pass a system UI visibility
 * value through newInstance. It is stored in the arguments, read in onCreate and applied to the
 * root view in onViewCreated, so the dialog keeps the host's system bar flags.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class LocationPermissionDeniedDialog : DialogFragment(), View.OnClickListener {

    private var mListener: Listener? = null
    /**
     * NO_SYSTEM_VISIBILITY is the sentinel meaning that no visibility flags were supplied.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY

    companion object {
        const val TAG = "LocationPermissionDeniedDialog"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        const val NO_SYSTEM_VISIBILITY = -1

        fun newInstance(systemVisibility: Int): LocationPermissionDeniedDialog {
            val frag = LocationPermissionDeniedDialog()
            val bundle = Bundle()
            bundle.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            frag.arguments = bundle
            return frag
        }
    }

    interface Listener {
        fun onConfirmationIChangedMyMind()
        fun onConfirmationContinue()
    }

    //region Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // Arguments built by newInstance always contain the key; with no arguments at all, the
        // sentinel is kept and onViewCreated leaves the view's flags alone.
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: NO_SYSTEM_VISIBILITY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_location_permission_denied_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnIChangedMyMind).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {view.systemUiVisibility = mSystemVisibility}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is optional; when the host does not implement it, both buttons only dismiss
        // the dialog.
        if (context is Listener)
            mListener = context
    }

    //endregion

    //region Listener

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnIChangedMyMind -> {
                // In both branches the host callback runs first and the dialog is dismissed
                // afterwards.
                mListener?.onConfirmationIChangedMyMind()
                dialog?.dismiss()
            }
            R.id.btnContinue -> {
                mListener?.onConfirmationContinue()
                dialog?.dismiss()
            }
        }
    }

    //endregion

}
