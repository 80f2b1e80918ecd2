/*
 * Asks the user to confirm stopping tracking. It shows a title, two button labels and optional
 * system UI visibility flags, all passed through the arguments Bundle from newInstance. onCreate
 * reads the Bundle, onViewCreated binds the views, and onClick forwards only the yes choice to the
 * Listener supplied through setListener. Declining simply dismisses the dialog without any
 * callback.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class StopTrackingConfirmationDialog : DialogFragment(), View.OnClickListener {
    private var mListener: Listener? = null
    private var mTitle: String? = null
    private var mYesButtonText: String? = null
    private var mNOButtonText: String? = null
    /**
     * This stays NO_SYSTEM_VISIBILITY when arguments are absent, so onViewCreated then leaves the
     * view's flags alone.
     */
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This uses R.style.basemap_dialog rather than a white variant, so its look comes from
        // that style alone.
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
        arguments?.run {
            mSystemVisibility = getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = getString(ARG_TITLE)
            mNOButtonText = getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stop_tracking_confirmation_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)

        // Only a value other than -1 is applied. A Bundle missing the key gives getInt's default
        // of 0, which clears the flags.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }

        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
    }

    /**
     * btnNo, or any other clicked view, ends up in else, which only dismisses. The yes callback
     * runs before dismiss, while the dialog is still attached.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnYes -> {
                mListener?.onConfirmationStopTrackAndSave()
                dialog?.dismiss()
            }
            else -> {
                dialog?.dismiss()
            }
        }
    }

    /**
     * This is plain field state that is not saved with the fragment. Callers must set it again on
     * a recreated instance, or taps will only dismiss.
     */
    fun setListener(listener: Listener?) {
        mListener = listener
    }

    interface Listener {
        fun onConfirmationStopTrackAndSave()
        fun onConfirmationContinueTracking()
    }

    companion object {
        const val TAG = "StopTrackingConfirmationDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"

        /**
         * Nullable labels are stored as null entries and shown as empty text.
         */
        fun newInstance(
            systemVisibility:Int ,
            title:String? ,
            btnNoText:String? ,
            btnYesText: String?
        ) =
                StopTrackingConfirmationDialog().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                        putString(ARG_TITLE , title)
                        putString(ARG_NO_BUTTON_TEXT , btnNoText)
                        putString(ARG_YES_BUTTON_TEXT , btnYesText)
                    }
                }
    }
}
