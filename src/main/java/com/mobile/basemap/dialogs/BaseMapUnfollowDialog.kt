/*
 * Shows a two-button unfollow confirmation whose title, description and button labels are fixed
 * when it is created. newInstance packs these values into the fragment arguments, onCreate copies
 * them into fields, and onViewCreated puts them on the views inflated from
 * dialog_basemap_confirmation. onAttach picks who receives the callback: a listener passed to
 * setListener first, otherwise the target fragment, otherwise the host context. Clicking btnYes
 * notifies the listener and then dismisses the dialog.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class BaseMapUnfollowDialog : DialogFragment(), View.OnClickListener {
    /**
     * Stays -1 (NO_SYSTEM_VISIBILITY) unless the arguments give another value. -1 means the view's
     * system UI flags are left as they are.
     */
    private var mSystemVisibility:Int = NO_SYSTEM_VISIBILITY
    private var mTitle:String? = null
    private var mDescription:String? = null
    private var mNOButtonText:String? = null
    private var mYesButtonText:String? = null
    private var mListener:Listener? = null

    interface Listener {
        fun onConfirmationUnfollow()
        fun onConfirmationDoNotUnfollow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
        // If the fragment was made without arguments, for example built directly rather than
        // through newInstance, every field keeps its default.
        val args = arguments
        if (args != null) {
            mSystemVisibility = args.getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = args.getString(ARG_TITLE)
            mDescription = args.getString(ARG_DESCRIPTION)
            mNOButtonText = args.getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = args.getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_basemap_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        // For example, newInstance(NO_SYSTEM_VISIBILITY, ...) stores -1, so this branch is
        // skipped. Any other value, even 0, overwrites the root view's flags.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }
        // A null label or string from the arguments makes that view show no text.
        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener set explicitly takes precedence over the target fragment or host
        if (mListener != null) {
            return
        }
        // The target fragment must implement Listener, or this cast throws ClassCastException
        // during attach. A host context that does not implement Listener just leaves no listener.
        mListener = if (targetFragment != null) {
            targetFragment as Listener?
        } else {
            if (context is Listener) {
                context
            } else {
                null
            }
        }
    }

    /**
     * Any click other than btnYes notifies the do-not-unfollow callback and dismisses the dialog.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnYes) {
            if (mListener != null) {
                mListener!!.onConfirmationUnfollow()
            }
            val dialog:Dialog? = dialog
            if (dialog != null) {
                dialog.dismiss()
            }
        } else {
            if (mListener != null) {
                mListener!!.onConfirmationDoNotUnfollow()
            }
            val dialog:Dialog? = dialog
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Call this before the dialog is attached. onAttach then keeps this listener and does not look
     * one up.
     */
    fun setListener(listener:Listener) {
        mListener = listener
    }

    companion object {
        const val TAG = "BaseMapUnfollowDialog"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"
        const val NO_SYSTEM_VISIBILITY = -1
        /**
         * Every value is stored, nulls and -1 included, so arguments built here always contain the
         * system visibility key.
         */
        fun newInstance(systemVisibility:Int, title:String?, description:String?, btnNoText:String?, btnYesText:String?): BaseMapUnfollowDialog {
            val fragment = BaseMapUnfollowDialog()
            val args = Bundle()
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
