/*
 * Shows a title-less information dialog that closes when its one button is tapped. The caller
 * passes system UI visibility flags to newInstance. onCreate reads them into a field, and
 * onViewCreated puts them back on the inflated root view. The value -1 means the view's flags are
 * left alone.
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
class MoreInfoCustomOfflineCacheDialog : DialogFragment(), View.OnClickListener {
    /**
     * Holds the caller's flags from onCreate until onViewCreated, since the view doesn't exist yet
     * when they are read.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is built, for the no-title style and theme to
        // apply.
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)

        // The sentinel is used only when there are no arguments at all. A Bundle without the key
        // makes getInt return 0, which then gets applied.
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: NO_SYSTEM_VISIBILITY
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more_info_custom_offline_cache_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnIUnderstand).setOnClickListener(this)

        // Reset the system visibility
        if(mSystemVisibility != NO_SYSTEM_VISIBILITY){
            view.systemUiVisibility = mSystemVisibility
        }

    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btnIUnderstand -> {
                // dialog is null when the fragment is not shown as a dialog, and the tap then does
                // nothing.
                dialog?.dismiss()
            }
        }
    }

    companion object {
        const val TAG = "MoreInfoCustomOfflineCacheDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment [MoreInfoCustomOfflineCacheDialog].
         */
        fun newInstance(systemVisibility: Int): MoreInfoCustomOfflineCacheDialog {
            // Passing the flags as arguments keeps them across fragment recreation.
            return MoreInfoCustomOfflineCacheDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                }
            }
        }
    }
}
