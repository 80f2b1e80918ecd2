/*
 * Shows a delete confirmation whose title, description and button labels are all chosen by the
 * caller. newInstance stores the system UI flags and the four texts in the arguments Bundle, and
 * onCreate copies them into fields. onViewCreated then wires both buttons to onClick and pushes
 * the stored texts onto the views. The listener is always taken from the target fragment in
 * onAttach, and onClick reports confirm or cancel to it.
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

class DeleteContentConfirmationDialog : DialogFragment(), View.OnClickListener {

    private var mListener: Listener? = null
    private var mYesButtonText: String? = null
    private var mNOButtonText: String? = null
    private var mDescription: String? = null
    private var mTitle: String? = null
    /**
     * Overwritten in onCreate with whatever the arguments hold; NO_SYSTEM_VISIBILITY (-1) skips
     * applying any flags.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY

    interface Listener {
        fun onConfirmationDelete()
        fun onConfirmationCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // Without arguments every field keeps its initial value, so the flags stay at -1 and the
        // texts stay null.
        arguments?.let {
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = it.getString(ARG_TITLE)
            mDescription = it.getString(ARG_DESCRIPTION)
            mNOButtonText = it.getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = it.getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delete_content_confirmation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)

        //Apply the requested system UI visibility flags
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) view.systemUiVisibility = mSystemVisibility

        // The texts are applied here because onCreate runs before onCreateView, when no views
        // exist yet to receive them.
        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle

    }

    override fun onClick(v: View) {
        // Confirm notifies the listener before dismissing, while cancel dismisses first and
        // notifies afterwards.
        if (v.id == R.id.btnYes) {
            mListener?.onConfirmationDelete()
            dialog?.dismiss()
        } else {
            dialog?.dismiss()
            mListener?.onConfirmationCancel()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This always overwrites mListener. A null target fragment leaves it null, and a target
        // that is not a Listener makes the cast throw.
        mListener = targetFragment as Listener?
    }

    companion object {
        const val TAG = "DeleteContentConfirmationDialog"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        /**
         * These text keys are private, so newInstance is the only way to fill them.
         */
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        const val NO_SYSTEM_VISIBILITY = -1

        /**
         * delete content dialog instance.
         * @param systemVisibility full screen visibility.
         * @param title The dialog title.
         * @param description The dialog description.
         * @param btnNoText The no button title.
         * @param btnYesText The yes button title.
         * @return [DeleteContentConfirmationDialog] The instance of the delete content dialog.
         */
        fun newInstance(systemVisibility: Int, title: String?, description: String?, btnNoText: String?, btnYesText: String?): DeleteContentConfirmationDialog {
            // For example, newInstance(-1, "Delete?", "Remove this item", "No", "Yes") leaves the
            // system UI flags alone and shows those four strings.
            val dialog = DeleteContentConfirmationDialog()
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
