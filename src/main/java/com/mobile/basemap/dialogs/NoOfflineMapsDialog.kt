/*
 * Offers to create offline maps using a Yes/No dialog with no title, whose title, description and
 * button labels all come from arguments. newInstance packs these strings and a system UI
 * visibility value into the bundle, and onCreate copies them into fields. onViewCreated then wires
 * both buttons, applies the visibility unless it is NO_SYSTEM_VISIBILITY, and writes the four
 * texts into the layout. The hosting context must implement Listener. Yes notifies before
 * dismissing; No dismisses first and then notifies.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mobile.basemap.R

class NoOfflineMapsDialog : DialogFragment(), View.OnClickListener {
    private var mListener: Listener? = null
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY
    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mNOButtonText: String? = null
    private var mYesButtonText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // With no arguments every field keeps its default, so visibility stays -1 and the texts
        // stay null.
        arguments?.let {
            // getInt returns 0 when the key is missing, and 0 differs from the sentinel, so it
            // would be applied to the view.
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = it.getString(ARG_TITLE)
            mDescription = it.getString(ARG_DESCRIPTION)
            mNOButtonText = it.getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = it.getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_offline_maps_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)

        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }

        // The texts are always set, so a null argument blanks the label rather than keeping the
        // layout's text.
        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is the host context; the cast throws if the host does not implement
        // Listener.
        mListener = this.context as Listener?
    }

    /**
     * Any button other than btnYes is treated as cancel.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnYes) {
            mListener?.onConfirmationCreateNewOfflineMapsDialog()
            dialog?.dismiss()
        } else {
            dialog?.dismiss()
            mListener?.onConfirmationCancelOfflineMapsDialog()
        }
    }

    interface Listener {
        fun onConfirmationCreateNewOfflineMapsDialog()
        fun onConfirmationCancelOfflineMapsDialog()
    }

    companion object {
        const val TAG = "NoOfflineMapsDialog"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"
        const val NO_SYSTEM_VISIBILITY = -1

        /**
         * Every string may be null, which leaves that label empty; pass NO_SYSTEM_VISIBILITY to
         * keep the current system UI flags.
         */
        fun newInstance(systemVisibility: Int, title: String?, description: String?, btnNoText: String?, btnYesText: String?): NoOfflineMapsDialog {
            val dialog = NoOfflineMapsDialog()
            val bundle = Bundle()
            bundle.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            bundle.putString(ARG_TITLE, title)
            bundle.putString(ARG_DESCRIPTION, description)
            bundle.putString(ARG_NO_BUTTON_TEXT, btnNoText)
            bundle.putString(ARG_YES_BUTTON_TEXT, btnYesText)
            dialog.arguments = bundle
            return dialog
        }
    }
}
