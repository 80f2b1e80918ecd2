/*
 * Asks whether to keep or cancel a free trial, with every visible string and an optional system UI
 * visibility supplied through the arguments bundle. newInstance stores these values, and onCreate
 * copies them into fields. onViewCreated then applies them to the inflated layout. onClick reports
 * the chosen button to the host context, which onAttach requires to implement Listener.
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

class CancelFreeTrialDialog : DialogFragment(), View.OnClickListener {

    // region Listener
    interface Listener {
        fun onConfirmationKeepIt()
        fun onConfirmationCancelIt()
    }
    // endregion Listener

    // region Member Variables
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY
    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mKeepItButtonText: String? = null
    private var mCancelButtonText: String? = null
    private var mListener: Listener? = null
    // endregion Member Variables

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.basemap_dialog_white)
        arguments?.let {
            // newInstance always stores this key, so the -1 sentinel arrives intact; a missing key
            // would read as 0 and be applied as a real value.
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = it.getString(ARG_TITLE)
            mDescription = it.getString(ARG_DESCRIPTION)
            // The "no" text labels the keep-it button and the "yes" text labels the cancel button.
            mKeepItButtonText = it.getString(ARG_NO_BUTTON_TEXT)
            mCancelButtonText = it.getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cancel_free_trial_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnCancelIt).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnKeepIt).setOnClickListener(this)

        // -1 leaves the root view's system UI flags untouched; any other value replaces them.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }

        requireView().findViewById<Button>(R.id.btnCancelIt).text = mCancelButtonText
        requireView().findViewById<Button>(R.id.btnKeepIt).text = mKeepItButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // There is no fallback, so a host context that does not implement Listener makes attaching
        // throw ClassCastException.
        mListener = context as Listener
    }

    override fun onClick(v: View) {
        // Only the two buttons use this click listener, so the else branch means the cancel
        // button.
        when (v.id) {
            R.id.btnKeepIt -> {
                mListener?.onConfirmationKeepIt()
                dialog?.dismiss()
            }

            else -> {
                // Cancel asks for the dismissal before notifying, the reverse of keep-it's order.
                dialog?.dismiss()
                mListener?.onConfirmationCancelIt()
            }
        }
    }
    // endregion Lifecycle

    // region Companion Object
    companion object {
        const val TAG = "CancelFreeTrialDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"

        fun newInstance(systemVisibility: Int, title: String?, description: String?, btnNoText: String?, btnYesText: String?): CancelFreeTrialDialog {

            return CancelFreeTrialDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                    putString(ARG_TITLE, title)
                    putString(ARG_DESCRIPTION, description)
                    putString(ARG_NO_BUTTON_TEXT, btnNoText)
                    putString(ARG_YES_BUTTON_TEXT, btnYesText)
                }
            }
        }
    }
    // endRegion

}
