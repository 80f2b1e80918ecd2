/*
 * Shows a no-title dialog where the user names or renames a map or track, then reports the choice
 * through the Listener callbacks. The factory methods put an optional object, a default name and
 * two flags into the arguments; onViewCreated reads them back, fills the name field and sets the
 * title and discard button. A click runs the save or discard path and then always closes the
 * dialog. Callbacks go to the target fragment when one is set, otherwise to mListener, which comes
 * from setListener or from the host context in onAttach.
 */
package com.mobile.basemap.dialogs

import android.content.Context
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
import com.mobile.basemap.fragments.TrackingFragment
import com.mobile.basemap.libs.interfaces.IMap

class MapNameConfirmationDialog : DialogFragment(), View.OnClickListener {

    /**
     * Receives callbacks when no target fragment is set; it is kept once assigned, so a listener
     * given through setListener before attach is not replaced by the host context.
     */
    private var mListener: Listener? = null
    /**
     * Only matters for a Track shown with a target fragment: when false, the discard button is
     * hidden.
     */
    private var mShowDiscard = false
    /**
     * The object being named; it is an IMap for the update and discard callbacks, and any other
     * type or null leads to onConfirmSaveMap with just the text.
     */
    private var parcelable: Parcelable? = null
    /**
     * Never read by this class; it is passed unchanged to onMapUpdateConfirmed.
     */
    private var mContinueToAddLog = false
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

        // Absent arguments leave parcelable null, which selects the plain-name path below.
        arguments?.getParcelable<Parcelable>(ARG_MAP_BOUNDARY).also {
            parcelable = it
        }

        mShowDiscard = arguments?.getBoolean(ARG_SHOW_DISCARD, false) ?: false
        mContinueToAddLog = arguments?.getBoolean(ARG_CONTINUE_TO_ADD_LOG, false) ?: false

        // The object's own name wins when it is non-empty; otherwise the default name argument is
        // shown. For example, a Track named "" with default "Field 1" shows "Field 1".
        if (parcelable != null){
            if ((parcelable as? IMap)?.name != null &&
                (parcelable as? IMap)?.name != ""
            )
                requireView().findViewById<EditText>(R.id.etMapName).setText((parcelable as? IMap)?.name)
            else
                requireView().findViewById<EditText>(R.id.etMapName).setText(arguments?.getString(ARG_MAPNAME))
        }else{
            requireView().findViewById<EditText>(R.id.etMapName).setText(arguments?.getString(ARG_MAPNAME))
        }

        // The discard button stays visible only for a Track, and then only when there is no target
        // fragment or show-discard was requested; every other object hides it.
        if (parcelable is Track) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.select_track_name)
            if (targetFragment != null && !mShowDiscard) {
                view.findViewById<View>(R.id.btnDiscardMap).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.select_a_name)
            view.findViewById<View>(R.id.btnDiscardMap).visibility = View.GONE
        }

        // Puts the cursor after the prefilled text so typing appends to it.
        requireView().findViewById<EditText>(R.id.etMapName).setSelection(requireView().findViewById<EditText>(R.id.etMapName).text.length)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (mListener == null) {
            // Requires the host context to implement Listener when none was set beforehand,
            // otherwise this cast throws.
            mListener = context as Listener
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSaveMap -> {
                saveMapAction()
            }

            R.id.btnDiscardMap -> {
                discardMapAction()
            }

            R.id.ivCancel -> {
                dismiss()
            }
        }

        // Runs after every branch, so any click closes the dialog, even when the chosen action
        // sent no callback.
        dialog?.dismiss()
    }

    private fun saveMapAction() {
        // With a target fragment, only an IMap is handled, and the fragment must implement
        // Listener; for other objects nothing is reported.
        if (targetFragment != null) {
            if (parcelable is IMap) {
                (parcelable as IMap).name =
                    requireView().findViewById<EditText>(R.id.etMapName).getText().toString()
                val listener = (targetFragment as Listener?)
                if (listener != null) {
                    listener.onMapUpdateConfirmed(
                        parcelable as IMap,
                        mContinueToAddLog
                    )
                }
            }
        } else {
            // Without a target fragment, a missing or non-IMap object means a new name only, so
            // only the text is reported.
            if (parcelable !is IMap) {
                if (mListener != null)
                    mListener?.onConfirmSaveMap(
                        requireView().findViewById<EditText>(R.id.etMapName).getText().toString()
                    )
            } else {
                (parcelable as IMap).name =
                    requireView().findViewById<EditText>(R.id.etMapName).getText().toString()
                if (mListener != null)
                    mListener?.onMapUpdateConfirmed(
                        parcelable as IMap,
                        mContinueToAddLog
                    )
            }
        }
    }

    private fun discardMapAction() {
        // Discard is only visible for a Track, so in practice this branch reports a Track to
        // mListener.
        if (targetFragment == null) {
            if (parcelable is IMap) {
                if (mListener != null)
                    mListener?.onDiscardSaveMap(parcelable as IMap)
            }
        } else {
            // With a target fragment, discard is reported only when it is a TrackingFragment and
            // the object is a Track.
            if (parcelable is Track && targetFragment is TrackingFragment) {
                if (targetFragment != null)
                    (targetFragment as Listener?)?.onDiscardSaveMap(parcelable as Track)
            }
        }
    }

    /**
     * Call before the dialog attaches to keep onAttach from replacing this listener with the host
     * context.
     */
    fun setListener(listener: Listener?) {
        mListener = listener
    }

    // region callback
    interface Listener {
        fun onConfirmSaveMap(name: String)
        /**
         * continueToAddLog carries the flag given to newInstance.
         */
        fun onMapUpdateConfirmed(mapBoundary: IMap, continueToAddLog: Boolean)
        fun onDiscardSaveMap(mapBoundary: IMap)
    }
    // endregion

    companion object {

        const val TAG: String = "MapNameConfirmationDialog"
        private const val ARG_MAPNAME: String = "arg_map_name"
        private const val ARG_MAP_BOUNDARY: String = "arg_map_boundary"
        private const val ARG_SHOW_DISCARD: String = "arg_show_discard"
        private const val ARG_CONTINUE_TO_ADD_LOG: String = "arg_continue_to_add_log"

        /**
         * Starts with no object, so saving reports only the typed name through onConfirmSaveMap.
         */
        fun newInstance(defaultMapName: String?): MapNameConfirmationDialog {
            val dialog = MapNameConfirmationDialog()
            val bundle = Bundle()
            bundle.putString(ARG_MAPNAME, defaultMapName)
            dialog.arguments = bundle
            return dialog
        }

        fun newInstance(parcelable: Parcelable?): MapNameConfirmationDialog {
            val dialog = MapNameConfirmationDialog()
            val bundle = Bundle()
            bundle.putParcelable(ARG_MAP_BOUNDARY, parcelable)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * The only factory that sets the two flags; the other factories leave both false.
         */
        fun newInstance(
            parcelable: Parcelable?,
            showDiscard: Boolean,
            mContinueToAddLog: Boolean
        ): MapNameConfirmationDialog {
            val dialog = MapNameConfirmationDialog()
            val bundle = Bundle()
            bundle.putParcelable(ARG_MAP_BOUNDARY, parcelable)
            bundle.putBoolean(ARG_SHOW_DISCARD, showDiscard)
            bundle.putBoolean(ARG_CONTINUE_TO_ADD_LOG, mContinueToAddLog)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Supplies a fallback name shown when the object has no non-empty name.
         */
        fun newInstance(parcelable: Parcelable?, defaultName: String?): MapNameConfirmationDialog {
            val dialog = MapNameConfirmationDialog()
            val bundle = Bundle()
            bundle.putParcelable(ARG_MAP_BOUNDARY, parcelable)
            bundle.putString(ARG_MAPNAME, defaultName)

            dialog.arguments = bundle
            return dialog
        }
    }
}
