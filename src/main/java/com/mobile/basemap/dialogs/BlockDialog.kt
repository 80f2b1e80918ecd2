/*
 * Asks the user to confirm blocking, in a white-styled dialog with no title, built from
 * block_dialog_layout. newInstance stores the title, description, button labels and a system
 * visibility value in the fragment arguments. onCreate copies them into fields, and onViewCreated
 * binds them to the views and wires both buttons to onClick. The only listener source is the
 * target fragment read in onAttach. Without one, both buttons just dismiss the dialog.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.content.Context
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class BlockDialog : DialogFragment(), View.OnClickListener {
    /**
     * -1 means the root view's system UI flags are left unchanged.
     */
    private var mSystemVisibility:Int = NO_SYSTEM_VISIBILITY
    private var mTitle:String? = null
    private var mDescription:String? = null
    private var mNOButtonText:String? = null
    private var mYesButtonText:String? = null
    private var mListener:Listener? = null

    interface Listener {
        fun onConfirmationBlock()
        fun onConfirmationCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // Without arguments every field keeps its default, so the views get null text and the
        // flags are not touched.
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
        return inflater.inflate(R.layout.block_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        // Only -1 skips this assignment. A stored 0 still passes and sets the root view's flags to
        // 0.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }
        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
    }

    /**
     * The two branches run in opposite orders. Yes notifies the listener, then dismisses. Any
     * other button dismisses first, then calls onConfirmationCancel, so that handler runs after
     * dismiss() has been requested.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnYes) {
            if (mListener != null) {
                mListener!!.onConfirmationBlock()
            }
            val dialog:Dialog? = dialog
            if (dialog != null) {
                dialog.dismiss()
            }
        } else {
            val dialog:Dialog? = dialog
            if (dialog != null) {
                dialog.dismiss()
            }
            if (mListener != null) {
                mListener!!.onConfirmationCancel()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With no target fragment, mListener stays null and clicks only dismiss. A target that
        // does not implement Listener makes the cast throw ClassCastException.
        if (targetFragment != null) {
            mListener = targetFragment as Listener?
        }
    }

    companion object {
        const val TAG = "BlockDialog"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"
        const val NO_SYSTEM_VISIBILITY = -1
        /**
         * Passing NO_SYSTEM_VISIBILITY keeps the system UI flags unchanged. Null strings are
         * stored as they are and show up as empty text.
         */
        fun newInstance(systemVisibility:Int, title:String?, description:String?, btnNoText:String?, btnYesText:String?): BlockDialog {
            val fragment = BlockDialog()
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
