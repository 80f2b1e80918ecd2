/*
 * Shows a confirmation dialog whose title, description and Yes/No button labels come from
 * arguments written by newInstance and read back in onCreate. onCreateView inflates the layout,
 * and onViewCreated binds the texts, wires both buttons to this fragment as click listener and
 * applies the optional system UI visibility. The listener is resolved in onAttach from the target
 * fragment or, failing that, the host context. Only the Yes button reaches the listener; every
 * click dismisses the dialog.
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

class BaseMapConfirmationDialog : DialogFragment(), View.OnClickListener {
    /**
     * Resolved in onAttach, which runs before onCreate, so it is in place before any button can be
     * clicked.
     */
    private var mListener: Listener? = null

    /**
     * Stays NO_SYSTEM_VISIBILITY when there are no arguments; newInstance always stores a value,
     * so a caller that wants no change must pass that marker.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY
    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mNOButtonText: String? = null
    private var mYesButtonText: String? = null

    interface Listener {
        fun onConfirmationYes()
        fun onConfirmationNo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
        arguments?.let {
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = it.getString(ARG_TITLE)
            mDescription = it.getString(ARG_DESCRIPTION)
            mNOButtonText = it.getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = it.getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_basemap_confirmation,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }
        // Null texts read from the arguments are assigned as they are, which leaves the label
        // empty.
        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The target fragment takes precedence over the host; whichever is chosen must implement
        // Listener, because the cast throws otherwise, while a null target falls through to the
        // context.
        mListener = if (targetFragment != null) {
            targetFragment as Listener?
        } else {
            context as Listener?
        }
    }

    override fun onClick(v: View) {
        // Any view other than btnYes, which here means btnNo, only dismisses the dialog without
        // calling the listener.
        if (v.id == R.id.btnYes) {
            mListener?.onConfirmationYes()
            dialog?.dismiss()
        } else {
            dialog?.dismiss()
        }
    }

    companion object {
        const val TAG = "BaseMapConfirmationDialog"

        const val NO_SYSTEM_VISIBILITY = -1

        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"

        /**
         * Newly instantiated [BaseMapConfirmationDialog] with the [systemVisibility] passed to
         * the dialog's view's [android.view.View.setSystemUiVisibility] upon creation.
         *
         * Pass [NO_SYSTEM_VISIBILITY] to leave the system UI visibility unchanged.
         */
        fun newInstance(
            systemVisibility: Int,
            title: String?,
            description: String?,
            btnNoText: String?,
            btnYesText: String?
        ): BaseMapConfirmationDialog {
            val fragment = BaseMapConfirmationDialog()
            val args = Bundle()
            // Null strings are still stored, so onCreate reads them back as null.
            args.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_DESCRIPTION, description)
            args.putString(ARG_NO_BUTTON_TEXT, btnNoText)
            args.putString(ARG_YES_BUTTON_TEXT, btnYesText)
            fragment.arguments = args
            return fragment
        }
    }
}
