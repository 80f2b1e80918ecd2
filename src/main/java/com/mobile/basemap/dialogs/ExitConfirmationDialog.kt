/*
 * Asks the user to confirm leaving the app. Yes clears the remote-config alert flag and hands the
 * exit to the host's Listener, and any button then dismisses the dialog.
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
import com.mobile.basemap.RemoteConfigHelper

class ExitConfirmationDialog : DialogFragment(), View.OnClickListener {

    private var mListener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? =
            layoutInflater.inflate(R.layout.exit_app_dialog, viewGroup, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement Listener, so after attach
        // mListener is set.
        mListener = context as Listener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnYes -> {
                RemoteConfigHelper.alertHasBeenDisplayed = false
                // onExit returns Unit, which is never null, so finish runs only when no listener
                // is set.
                mListener?.onExit() ?: activity?.finish()
            }
        }
        // Runs for both buttons, which is all No needs to do.
        dialog?.dismiss()
    }

    interface Listener {
        fun onExit()
    }

    companion object {

        const val TAG = "ExitConfirmationDialog"
        private const val ARG_MAPNAME = "arg_map_name"
        private const val ARG_MAP_BOUNDARY = "arg_map_boundary"

        fun newInstance(): ExitConfirmationDialog {
            return ExitConfirmationDialog()
        }
    }
}
