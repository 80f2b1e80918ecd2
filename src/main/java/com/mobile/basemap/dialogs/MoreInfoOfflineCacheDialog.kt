/*
 * Shows a title-less dialog about offline map creation that closes on its OK button. newInstance
 * stores system UI visibility flags in the arguments. onCreate copies them into a field, and
 * onViewCreated applies them to the root view unless they equal -1.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

/**
 * A simple [DialogFragment] subclass.
 */
class MoreInfoOfflineCacheDialog : DialogFragment(), View.OnClickListener {
    /**
     * The field carries the flags from onCreate to onViewCreated, because no view exists yet when
     * they are read.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is created, or it is ignored.
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)

        // The elvis fallback covers only missing arguments. If the key is missing, getInt yields 0
        // instead of -1.
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: NO_SYSTEM_VISIBILITY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.offline_map_creation_info_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener(this)

        // Reset the system visibility
        if(mSystemVisibility != NO_SYSTEM_VISIBILITY){
            view.systemUiVisibility = mSystemVisibility
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btnOk ->{
                // Dismisses the underlying Dialog. This is a no-op while the fragment isn't shown
                // as one.
                dialog?.dismiss()
            }
        }
    }

    companion object {
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        const val TAG = "MoreInfoOfflineCacheDialog"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment [MoreInfoOfflineCacheDialog].
         */
        fun newInstance(systemVisibility: Int) =
            MoreInfoOfflineCacheDialog().apply {
                // Arguments survive recreation, so the flags are restored with the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                }
            }
    }
}
