/*
 * Shows a code-of-conduct notice with a single acknowledgement button. The optional system UI
 * visibility comes through the arguments bundle and is applied to the root view once that view
 * exists. The listener is not part of the arguments, so the caller must supply it through
 * setListener after newInstance.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class CodeOfConductDialog : DialogFragment(), View.OnClickListener {

    // region Listener
    interface Listener {
        fun onConfirmationIUnderstand()
    }
    // endregion Listener

    // region Member Variables
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY
    private var mListener: Listener? = null
    // endregion Member Variables

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.basemap_dialog_white)
        arguments?.let {
            mSystemVisibility = it.getInt(ARG_SYSTEM_VISIBILITY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_code_of_conduct_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnIUnderstand).setOnClickListener(this)

        // -1 keeps the view's default system UI flags.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }
    }

    override fun onClick(v: View) {
        // Only the acknowledgement button is handled; with no listener set, clicking it just
        // dismisses the dialog.
        when (v.id) {
            R.id.btnIUnderstand -> {
                mListener?.onConfirmationIUnderstand()
                dialog?.dismiss()
            }
        }
    }
    // endregion Lifecycle

    // region Helper Methods
    fun setListener(listener: Listener?) {
        // The listener lives only in this field, so an instance recreated by the fragment manager
        // has none until this is called again.
        mListener = listener
    }
    // endregion Helper Methods

    // region Companion Object
    companion object {
        const val TAG = "CodeOfConductDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        fun newInstance(systemVisibility: Int): CodeOfConductDialog {

            return CodeOfConductDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                }
            }
        }
    }
    // endregion Companion Object
}
