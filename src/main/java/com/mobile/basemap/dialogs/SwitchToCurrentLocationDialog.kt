/*
 * Shows a two-button confirmation dialog whose title, description and button labels all arrive
 * through the arguments bundle built by newInstance. onCreate copies those arguments into fields,
 * onCreateView inflates the layout, binds the views and writes the stored text into them, and
 * onClick reports the user's choice to a Listener. That listener is assigned either from the
 * target fragment in onAttach or by setListener, and whichever assignment runs last is the one
 * used. Arguments must be read in onCreate before onCreateView runs, because the view code reads
 * the lateinit text fields directly.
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

class SwitchToCurrentLocationDialog : DialogFragment(),
    View.OnClickListener {

    /**
     * Null until onAttach or setListener assigns it. While it is null, button clicks still dismiss
     * the dialog but notify nobody.
     */
    private var mListener: Listener? = null

    /**
     * Holds the flags applied to the root view's systemUiVisibility. NO_SYSTEM_VISIBILITY (-1)
     * means the view's own flags are left untouched.
     */
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY


    private lateinit var mBtnYes: Button

    private lateinit var mTvTitle: TextView

    private lateinit var mTvDescription: TextView

    private lateinit var mBtnNo: Button

    /**
     * Each of the four text fields is set only when its argument is present, and onCreateView
     * reads all four of them. The dialog therefore has to be created through newInstance, which
     * always supplies every one.
     */
    private lateinit var mTitle: String

    private lateinit var mDescription: String
    private lateinit var mNoButtonText: String
    private lateinit var mYesButtonText: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)

        arguments?.apply {
            // getInt returns 0 when the key is absent, so a bundle without this key yields 0
            // rather than NO_SYSTEM_VISIBILITY.
            mSystemVisibility = getInt(ARG_SYSTEM_VISIBILITY)
        }
        arguments?.apply {
            getString(ARG_TITLE)?.let {
                mTitle =it
            }
        }
        arguments?.apply {
            getString(ARG_DESCRIPTION)?.let {
                mDescription =it
            }
        }
        arguments?.apply {
            getString(ARG_NO_BUTTON_TEXT)?.let {
                mNoButtonText =it
            }
        }
        arguments?.apply {
            getString(ARG_YES_BUTTON_TEXT)?.let {
                mYesButtonText =it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_switch_to_current_location_dialog,
            container,
            false
        )
        mBtnYes = view.findViewById(R.id.btnYes)
        mTvTitle = view.findViewById(R.id.tvTitle)
        mTvDescription = view.findViewById(R.id.tvDescription)
        mBtnNo = view.findViewById(R.id.btnNo)

        mBtnYes.setOnClickListener(this)
        mBtnNo.setOnClickListener(this)

        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }

        mBtnYes.text = mYesButtonText
        mBtnNo.text = mNoButtonText
        mTvDescription.text = mDescription
        mTvTitle.text = mTitle
        return view
    }

    override fun onClick(v: View) {
        // Yes notifies the listener first and then dismisses. Any other clicked view, which here
        // can only be btnNo, dismisses first and then notifies.
        when (v.id) {
            R.id.btnYes -> {
                mListener?.onConfirmationYesSwitchToCurrentLocation()
                dialog?.dismiss()
            }
            else -> {
                dialog?.dismiss()
                mListener?.onConfirmationCancelSwitchToCurrentLocation()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a target fragment is consulted here. When none is set, the listener stays as
        // setListener left it.
        targetFragment?.let {
            mListener = it as Listener?
        }
    }

    fun setListener(listener: Listener) {
        this.mListener = listener
    }

    interface Listener {
        fun onConfirmationYesSwitchToCurrentLocation()
        fun onConfirmationCancelSwitchToCurrentLocation()
    }

    companion object {

        const val TAG: String = "SwitchToCurrentLocationDialog"

        const val ARG_SYSTEM_VISIBILITY: String = "arg_system_visibility"
        private const val ARG_TITLE: String = "arg_title"
        private const val ARG_DESCRIPTION: String = "arg_description"
        private const val ARG_NO_BUTTON_TEXT: String = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT: String = "arg_yes_button_text"

        /**
         * Sentinel passed to newInstance to keep the root view's system UI flags unchanged.
         */
        const val NO_SYSTEM_VISIBILITY: Int = -1

        /**
         * Packs every value into the arguments bundle, so the dialog can be rebuilt from its
         * arguments alone. The listener is not part of the bundle and has to be assigned
         * separately.
         */
        fun newInstance(
            systemVisibility: Int,
            title: String,
            description: String,
            btnNoText: String,
            btnYesText: String

        ): SwitchToCurrentLocationDialog {
            val dialog =
                SwitchToCurrentLocationDialog()
            val args = Bundle()
            args.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_DESCRIPTION, description)
            args.putString(ARG_NO_BUTTON_TEXT, btnNoText)
            args.putString(ARG_YES_BUTTON_TEXT, btnYesText)
            dialog.arguments = args
            return dialog
        }
    }
}
