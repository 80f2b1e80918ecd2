/*
 * Shows a title-less information dialog about the standard offline cache that closes when its one
 * button is tapped. The caller's system UI visibility flags go in through newInstance. onCreate
 * reads them, and onViewCreated writes them onto the root view, skipping the sentinel -1.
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
class MoreInfoStandardOfflineCacheDialog : DialogFragment(), View.OnClickListener {
    /**
     * Kept from onCreate until onViewCreated, since the view is built only after the arguments are
     * read.
     */
    private var mSystemVisibility = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)

        // With no arguments the sentinel is used. If the arguments lack the key, getInt returns 0,
        // and 0 is then written to the view.
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: NO_SYSTEM_VISIBILITY

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more_info_standard_offline_cache_dialog, container, false)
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
                // A null dialog, when the fragment is not shown as one, makes the tap do nothing.
                dialog?.dismiss()
            }
        }
    }

    companion object {
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        const val TAG = "MoreInfoStandardOfflineCacheDialog"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment [MoreInfoStandardOfflineCacheDialog].
         */
        fun newInstance(systemVisibility: Int): MoreInfoStandardOfflineCacheDialog {
            // Storing the flags in arguments keeps them when the fragment is recreated.
            return MoreInfoStandardOfflineCacheDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                }
            }
        }
    }
}
