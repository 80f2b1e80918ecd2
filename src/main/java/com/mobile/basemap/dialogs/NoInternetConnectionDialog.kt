/*
 * Asks whether to go offline using a Yes/No dialog with no title. newInstance stores a system UI
 * visibility value, which is applied to the root view unless it equals NO_SYSTEM_VISIBILITY. The
 * hosting context must implement Listener. Yes notifies the listener before dismissing, while No
 * dismisses first and then notifies.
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

class NoInternetConnectionDialog : DialogFragment(), View.OnClickListener {
    private var mListener: Listener? = null
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // Without arguments the value falls back to -1, so nothing is applied; arguments lacking
        // the key give 0, which is applied.
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: NO_SYSTEM_VISIBILITY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_internet_connection_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) view.systemUiVisibility = mSystemVisibility
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is always the host context, never a target fragment; the cast throws if the
        // host does not implement Listener.
        mListener = this.context as Listener?
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnYes) {
            mListener?.onConfirmationGoOfflineFromDialog()
            dialog?.dismiss()
        } else {
            dialog?.dismiss()
            mListener?.onConfirmationNoThanksToGoOfflineFromDialog()
        }
    }

    interface Listener {
        fun onConfirmationGoOfflineFromDialog()
        fun onConfirmationNoThanksToGoOfflineFromDialog()
    }

    companion object {
        const val TAG = "NoInternetConnectionDialog"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        /**
         * Sentinel meaning leave the view's system UI visibility unchanged.
         */
        const val NO_SYSTEM_VISIBILITY = -1

        fun newInstance(systemVisibility: Int): NoInternetConnectionDialog {
            val dialog = NoInternetConnectionDialog()
            val bundle = Bundle()
            bundle.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            dialog.arguments = bundle
            return dialog
        }
    }
}
