/*
 * Asks the user to upgrade to Pro using a Yes/No dialog with no title, built by newInstance from a
 * system UI visibility value, an optional message and an optional label for the Yes button. The
 * message and label replace the layout's text only when they are non-null. Callbacks go to the
 * target fragment if one is set, otherwise to the host context. Both buttons notify the listener
 * first and then dismiss.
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

class ProSubscriptionRequiredDialog : DialogFragment(), View.OnClickListener {
    interface Listener {
        fun onConfirmationUpgradeToProFromDialog()
        fun onConfirmationCancelDoNotUpgradeToProFromDialog()
    }

    private var mListener: Listener? = null
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // Without arguments this falls back to -1, the sentinel, so the view's flags are left
        // alone.
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pro_subscription_required_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        // set text from arguments
        if (arguments != null) {
            val dialogTextMessage = arguments?.getString(ARG_DIALOG_MESSAGE)
            dialogTextMessage?.let {
                requireView().findViewById<TextView>(R.id.tvDescription).text = it
            }

            val rightButtonText = arguments?.getString(ARG_RIGHT_BUTTON_TEXT)
            rightButtonText?. let {
                requireView().findViewById<Button>(R.id.btnYes).text = it
            }
        }
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) view.systemUiVisibility = mSystemVisibility
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A target fragment takes precedence over the host; either cast throws if that object does
        // not implement Listener.
        mListener = if (targetFragment != null) targetFragment as Listener? else context as Listener
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnYes) {
            mListener?.onConfirmationUpgradeToProFromDialog()
            dialog?.dismiss()
        } else {
            mListener?.onConfirmationCancelDoNotUpgradeToProFromDialog()
            dialog?.dismiss()
        }
    }

    companion object {
        const val TAG = "ProSubscriptionRequiredDialog"
        const val ARG_RIGHT_BUTTON_TEXT = "arg_right_button_text"
        const val ARG_DIALOG_MESSAGE = "arg_dialog_message"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        const val NO_SYSTEM_VISIBILITY = -1

        fun newInstance(systemVisibility: Int, message: String?, rightButtonText: String?): ProSubscriptionRequiredDialog {
            val dialog = ProSubscriptionRequiredDialog()
            val bundle = Bundle()
            bundle.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            bundle.putString(ARG_DIALOG_MESSAGE, message)
            bundle.putString(ARG_RIGHT_BUTTON_TEXT, rightButtonText)
            dialog.arguments = bundle
            return dialog
        }
    }
}
