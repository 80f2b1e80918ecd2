/*
 * Shows a confirmation dialog for deleting a cached map and reports the user's choice to a
 * Listener. newInstance packs the system UI flags and the remove-locally choice into the arguments
 * Bundle, and onCreate reads them back. onViewCreated wires both buttons to onClick and fills the
 * four texts from fixed string resources. The listener comes either from the target fragment in
 * onAttach or from setListener. On confirm, onClick passes mRemoveLocally straight through to the
 * listener.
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

class DeleteCachedMapConfirmationDialog : DialogFragment(), View.OnClickListener {

    private var mListener: Listener? = null
    private var mYesButtonText: String? = null
    private var mNOButtonText: String? = null
    private var mDescription: String? = null
    private var mTitle: String? = null
    /**
     * NO_SYSTEM_VISIBILITY (-1) means the view's system UI flags are left untouched.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY
    /**
     * Passed unchanged to onConfirmationDelete; it defaults to true when there are no arguments.
     */
    private var mRemoveLocally = true

    interface Listener {
        fun onConfirmationDelete(removeLocally: Boolean)
        fun onConfirmationCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: NO_SYSTEM_VISIBILITY
        mRemoveLocally = arguments?.getBoolean(ARG_REMOVE_LOCALLY) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.delete_white_confirmation_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        //Apply the requested system UI visibility flags
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) view.systemUiVisibility = mSystemVisibility

        // The four texts always come from the fixed delete_cached_map_* resources, and nothing in
        // the arguments overrides them.
        mYesButtonText = getString(R.string.delete_cached_map_btn_yes)
        mNOButtonText = getString(R.string.delete_cached_map_btn_no)
        mDescription = getString(R.string.delete_cached_map_description)
        mTitle = getString(R.string.delete_cached_map_title)

        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle


    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnYes) {
            // Yes calls the listener before dismissing. Any other clicked view, which here can
            // only be btnNo, dismisses first and then calls onConfirmationCancel.
            mListener?.onConfirmationDelete(mRemoveLocally)
            dialog?.dismiss()
        } else {
            dialog?.dismiss()
            mListener?.onConfirmationCancel()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (if (targetFragment != null) targetFragment else null)?.let {
            mListener = targetFragment as Listener?
        }

    }

    /**
     * Lets a caller that uses no target fragment supply the listener; a later onAttach with a
     * target fragment replaces it.
     */
    fun setListener(listener: Listener?) {
        mListener = listener
    }

    companion object {
        const val TAG = "deleteCachedMapConfirmationDialog"
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_REMOVE_LOCALLY = "arg_remove_locally"

        /**
         * delete cached Map  dialog instance
         * @param systemVisibility full screen visibility
         * @return [DeleteCachedMapConfirmationDialog] delete cached Map  dialog instance
         */
        fun newInstance(systemVisibility: Int, removeLocally: Boolean = true): DeleteCachedMapConfirmationDialog {
            // For example, newInstance(View.SYSTEM_UI_FLAG_FULLSCREEN, false) stores both values,
            // so onCreate restores them and the Yes button reports removeLocally = false.
            val dialog = DeleteCachedMapConfirmationDialog()
            val args = Bundle()
            args.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            args.putBoolean(ARG_REMOVE_LOCALLY, removeLocally)

            dialog.arguments = args

            return dialog
        }
    }
}
