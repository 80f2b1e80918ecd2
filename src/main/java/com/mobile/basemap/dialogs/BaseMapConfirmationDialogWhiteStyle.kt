/*
 * Shows a titled yes/no confirmation dialog whose texts and optional system UI visibility flags
 * arrive through the arguments bundle built by newInstance. onCreate copies those arguments into
 * fields, and onViewCreated pushes them into the inflated layout. onAttach picks exactly one
 * receiver for the answer: the target fragment if one is set, otherwise the host context. onClick
 * then reports Yes or No to that receiver and dismisses the dialog.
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

/**
 * A confirmation dialog for use within an Activity or a Fragment,
 * receives all its data and properties through the <code>newInstance()</code> method, and sends results through the <code>Listener</code> interface.
 */
class BaseMapConfirmationDialogWhiteStyle : DialogFragment(), View.OnClickListener {


    /**
     * Starts at NO_SYSTEM_VISIBILITY, so the view's visibility is left untouched if no arguments
     * bundle was set.
     */
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY
    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mNOButtonText: String? = null
    private var mYesButtonText: String? = null

    /**
     * Implemented by a target fragment. When a target fragment is set, it receives the answer
     * instead of the host.
     */
    interface Listener {
        fun onConfirmationYes()
        fun onConfirmationNo()
    }

    /**
     * Implemented by the hosting Activity or context. It is used only when no target fragment is
     * set.
     */
    interface ActivityListener {
        fun onConfirmationYes()
        fun onConfirmationNo()
    }

    companion object {

        /**
         * Static TAG data member, to tag any dialog of this type
         * */
        const val TAG = "BaseMapConfirmationDialogWhiteStyle"

        /**
         * Identity data member for the mSystemVisibility argument;
         * <br>
         * DO NOT use the same values set in View.xSystemVisibility
         * */
        const val NO_SYSTEM_VISIBILITY= -1

        /**
         * use to access the system visibility argument safely.
         * */
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"

        /**
         * Creates the dialog with the given arguments.
         * */
        fun newInstance(systemVisibility: Int, title: String?, description: String?, btnNoText: String?, btnYesText: String?) : BaseMapConfirmationDialogWhiteStyle {

            // Everything is passed through the arguments bundle rather than the constructor, so
            // the values are still there when the system recreates the fragment.
            val fragment = BaseMapConfirmationDialogWhiteStyle()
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

    /**
     * onAttach sets only one of these two fields. The other stays null.
     */
    private var mListener: Listener? = null
    private var mActivityListener: ActivityListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it is called here in
        // onCreate rather than later.
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        arguments?.run {
            mSystemVisibility = getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = getString(ARG_TITLE)
            mDescription = getString(ARG_DESCRIPTION)
            mNOButtonText = getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_base_map_confirmation_dialog_white_style, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        getView()!!.findViewById<Button>(R.id.btnNo).setOnClickListener(this)

        // Passing NO_SYSTEM_VISIBILITY (-1) skips this step. Any other value, including 0,
        // replaces the view's current flags.
        if(mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }

        // Null strings from the arguments leave these views blank.
        getView()!!.findViewById<Button>(R.id.btnYes).text = mYesButtonText
        getView()!!.findViewById<Button>(R.id.btnNo).text = mNOButtonText
        getView()!!.findViewById<TextView>(R.id.tvDescription).text = mDescription
        getView()!!.findViewById<TextView>(R.id.tvTitle).text = mTitle

    }

    /**
     * Any id other than btnYes is treated as No. The target-fragment listener wins over the
     * activity listener, and if neither is set the dialog is only dismissed.
     */
    override fun onClick(v: View) {
        if(v.id == com.instabug.all.R.id.btnYes) {

            mListener?.let {
                mListener?.onConfirmationYes()
                dialog?.dismiss()

            } ?: run {
                mActivityListener?.onConfirmationYes()
                dialog?.dismiss()
            }

        }else {

            // On the No path the dialog is dismissed before the listener is called. On the Yes
            // path the listener is called first.
            dialog?.dismiss()
            mListener?.let {
                mListener?.onConfirmationNo()

            } ?: run {
                mActivityListener?.onConfirmationNo()
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These casts throw ClassCastException when the target fragment or the host context does
        // not implement the matching interface.
        if (targetFragment != null) {
            mListener = targetFragment as Listener
        } else {
            mActivityListener = context as ActivityListener
        }
    }
}
