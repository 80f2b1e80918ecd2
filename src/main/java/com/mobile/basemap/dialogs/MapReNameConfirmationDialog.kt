/*
 * Lets the user rename an existing Track and sends the renamed Track to the target fragment. It
 * reuses the save dialog layout but always hides the discard button and shows the track-name
 * title. The Track comes from the arguments set by newInstance; saving writes the edited text into
 * it and calls onReNameConfirmed. Any click then closes the dialog.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mobile.basemap.R
import com.mobile.basemap.Track

class MapReNameConfirmationDialog : DialogFragment(), View.OnClickListener {

    /**
     * Null when no Track was passed; saving then sends no callback.
     */
    private var track: Track? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.save_map_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnSaveMap).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnDiscardMap).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCancel)
            .setOnClickListener(this)


        track = arguments?.getParcelable(ARG_MAP_BOUNDARY)

        // The prefill uses the Track's name when it is non-empty, otherwise the default name
        // argument, which newInstance never sets, so the field starts empty in that case.
        if (track != null){
            if ( track?.name != null &&  track?.name != "")
                requireView().findViewById<EditText>(R.id.etMapName).setText( track?.name)
            else
                requireView().findViewById<EditText>(R.id.etMapName).setText(arguments?.getString(ARG_MAPNAME))
        }else{
            requireView().findViewById<EditText>(R.id.etMapName).setText(arguments?.getString(ARG_MAPNAME))
        }
        // Renaming cannot discard, so this button is always hidden and onClick has no case for it.
        view.findViewById<View>(R.id.btnDiscardMap).setVisibility(View.GONE)
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.select_track_name)

        // Places the cursor at the end of the prefilled name.
        requireView().findViewById<EditText>(R.id.etMapName).setSelection(requireView().findViewById<EditText>(R.id.etMapName).text.length)
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSaveMap -> {
                saveMapAction()
            }

            R.id.ivCancel -> {
                dismiss()
            }
        }

        // Closes the dialog after save and cancel alike.
        dialog?.dismiss()
    }

    private fun saveMapAction() {
        // Only a target fragment gets the result, and it must implement Listener; without one, the
        // typed name is dropped.
        if (targetFragment != null) {
            track?.name = requireView().findViewById<EditText>(R.id.etMapName).text.toString()
            (targetFragment as Listener?)?.let {
                // The rename is written into the Track first, so the callback receives the updated
                // object.
                track?.let { track -> it.onReNameConfirmed(track) }
            }
        }
    }

    interface Listener {
        fun onReNameConfirmed(track: Track)
    }

    companion object {

        const val TAG: String = "MapNameConfirmationDialog"
        private const val ARG_MAPNAME: String = "arg_map_name"
        private const val ARG_MAP_BOUNDARY: String = "arg_map_boundary"

        fun newInstance(parcelable: Parcelable?): MapReNameConfirmationDialog {
            val dialog = MapReNameConfirmationDialog()
            val bundle = Bundle()
            bundle.putParcelable(ARG_MAP_BOUNDARY, parcelable)
            dialog.arguments = bundle
            return dialog
        }
    }
}
