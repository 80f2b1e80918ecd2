/*
 * Presents a titleless dialog about background location with Cancel and OK buttons. newInstance
 * stores a system UI visibility value in the arguments, onCreate reads it back, and onCreateView
 * applies it to the inflated root unless it equals the NO_SYSTEM_VISIBILITY marker. The caller
 * registers a Listener with setListener; only OK notifies it, while both buttons dismiss the
 * dialog.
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

class BackgroundLocationDialog : DialogFragment() {

    /**
     * Held only in this instance and not in the arguments, so a recreated dialog has no listener
     * until setListener is called again.
     */
    private var mListener: Listener? = null
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY

    interface Listener {
        fun onOkayPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.basemap_dialog_white)

        // Without arguments the field keeps NO_SYSTEM_VISIBILITY, and the root view's flags are
        // left unchanged.
        arguments?.let {
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_background_location_dialog, container, false)

        // Apply the system UI visibility passed in the arguments, if any.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            rootView.systemUiVisibility = mSystemVisibility
        }

        rootView.findViewById<Button>(R.id.btnCancel).setSafeOnClickListener { dialog?.dismiss() }
        rootView.findViewById<Button>(R.id.btnOk).setSafeOnClickListener {
            // The listener is notified before dismissing; with no listener set, OK just closes the
            // dialog like Cancel.
            mListener?.onOkayPressed()
            dialog?.dismiss()
        }

        return rootView
    }

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    companion object {
        const val TAG = "BackgroundLocationDialog"

        const val NO_SYSTEM_VISIBILITY = -1

        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        /**
         * Newly instantiated [BackgroundLocationDialog] with the [systemVisibility] passed to
         * the dialog's view's [android.view.View.setSystemUiVisibility] upon creation.
         *
         * Pass [NO_SYSTEM_VISIBILITY] to leave the system UI visibility unchanged.
         */
        fun newInstance(systemVisibility: Int): BackgroundLocationDialog {
            val fragment = BackgroundLocationDialog()
            val args = Bundle()
            args.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            fragment.arguments = args
            return fragment
        }
    }
}
