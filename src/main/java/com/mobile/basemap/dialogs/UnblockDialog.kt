/*
 * Confirmation dialog for unblocking, configured entirely through arguments from newInstance,
 * which answers through a Listener taken from the target fragment. onCreate copies the arguments
 * into nullable fields. onViewCreated binds both buttons to this class and writes the stored
 * strings into the inflated layout. onClick maps the yes button to onConfirmationUnblock and every
 * other view to onConfirmationCancel. Because the fields are nullable, a missing argument leaves
 * the matching view with empty text instead of failing.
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

class UnblockDialog : DialogFragment(), View.OnClickListener {


    private val nameOfObject: String = ""

    /**
     * Stays null when there is no target fragment or when it does not implement Listener, since
     * onAttach uses a safe cast. Clicks then only dismiss the dialog.
     */
    private var mListener: Listener? = null

    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY

    private var mTitle: String? = null

    private var mDescription: String? = null
    private var mNOButtonText: String? = null
    private var mYesButtonText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)

        arguments?.apply {
            // All values are read in one pass. Absent keys give 0 for the int and null for the
            // strings.
            mSystemVisibility = getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = getString(ARG_TITLE)
            mDescription = getString(ARG_DESCRIPTION)
            mNOButtonText = getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.block_dialog_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnYes)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.delete_alert_msg, nameOfObject)

        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }
        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        // This later assignment replaces the formatted message set earlier, so the visible title
        // is always the title argument.
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
    }

    override fun onClick(v: View) {
        // Yes notifies before dismissing. Every other view, including btnNo, dismisses before
        // notifying the cancel callback.
        when (v.id) {
            R.id.btnYes -> {
                mListener?.onConfirmationUnblock()
                dialog?.dismiss()
            }
            else -> {
                dialog?.dismiss()
                mListener?.onConfirmationCancel()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        targetFragment?.let {
            mListener = it as? Listener
        }
    }


    interface Listener {
        fun onConfirmationUnblock()
        fun onConfirmationCancel()
    }

    companion object {

        const val TAG: String = "UnblockDialog"

        const val ARG_SYSTEM_VISIBILITY: String = "arg_system_visibility"

        const val NO_SYSTEM_VISIBILITY: Int = -1

        private const val ARG_TITLE: String = "arg_title"

        private const val ARG_DESCRIPTION: String = "arg_description"
        private const val ARG_NO_BUTTON_TEXT: String = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT: String = "arg_yes_button_text"


        /**
         * All text parameters are nullable and stored as given. A null value ends up as empty text
         * on the matching view.
         */
        fun newInstance(
            systemVisibility: Int,
            title: String?,
            description: String?,
            btnNoText: String?,
            btnYesText: String?,
        ): UnblockDialog {
            val dialog =
                UnblockDialog()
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
