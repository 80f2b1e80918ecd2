/*
 * Asks whether to discard changes and calls Listener.onDiscardChanges only when the user picks
 * Discard. newInstance takes no arguments, and nothing but setListener assigns the listener, so it
 * must be set before the user can click. STYLE_NORMAL keeps the dialog's title area, unlike the
 * STYLE_NO_TITLE used by the other dialogs.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class DiscardChangesDialog : DialogFragment(), View.OnClickListener {

    private var mListener: Listener? = null

    interface Listener {
        fun onDiscardChanges()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.basemap_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discard_changes_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnDiscard).setOnClickListener(this)
    }

    /**
     * Stored only in the field of this instance; it is not kept in any arguments Bundle.
     */
    fun setListener(listener: Listener?) {
        mListener = listener
    }


    override fun onClick(v: View) {
        // Cancel only dismisses, Discard notifies before dismissing, and any other view id does
        // nothing.
        when (v.id) {
            R.id.btnCancel ->
                dismiss()
            R.id.btnDiscard -> {
                mListener?.onDiscardChanges()
                dismiss()
            }
        }
    }

    companion object {

        /**
         * discard changes dialog instance.
         * @return [DiscardChangesDialog] The instance of the discard changes dialog.
         */
        fun newInstance() = DiscardChangesDialog()
    }
}
