/*
 * Presents a two-button prompt with a close icon. Its title, description, button labels and
 * optional system UI visibility arrive through the arguments Bundle. newInstance writes that
 * Bundle under literal string keys, and onCreate must read them with exactly the same spellings.
 * onViewCreated then binds click handling and text. The Listener is not taken from the host:
 * callers pass one through setListener, and since it lives only in a field, a recreated instance
 * has none and taps just dismiss.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class SetupYourJournalDialog : DialogFragment(), View.OnClickListener {
    private var mListener: Listener? = null
    private var mTitle: String? = null
    private var  mDescription:String? = null
    private var mYesButtonText: String? = null
    private var mNOButtonText: String? = null
    /**
     * NO_SYSTEM_VISIBILITY means the system UI flags are left alone.
     */
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // These keys must match the ones written in newInstance. A mismatch yields null strings,
        // and a getInt default of 0, which is then applied as flags.
        arguments?.run {
            mSystemVisibility = getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = getString("arg_title")
            mDescription = getString("arg_description")
            mNOButtonText = getString("arg_no_button_text")
            mYesButtonText = getString("arg_yes_button_text")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.setup_your_journal_dialog_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() returns the same view passed in, because onCreateView has already returned
        // it by this point.
        requireView().findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        // The close icon falls into the else branch of onClick, so it behaves like btnNo and
        // reports onConfirmationLater.
        requireView().findViewById<ImageView>(R.id.closeDialog).setOnClickListener(this)

        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }

        requireView().findViewById<Button>(R.id.btnYes).text = mYesButtonText
        requireView().findViewById<Button>(R.id.btnNo).text = mNOButtonText
        requireView().findViewById<TextView>(R.id.tvDescription).text = mDescription
        requireView().findViewById<TextView>(R.id.tvTitle).text = mTitle
    }

    /**
     * Yes notifies and then dismisses. Every other view dismisses first and then notifies.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnYes -> {
                mListener?.onConfirmationLetsGo()
                dialog?.dismiss()
            }
            else -> {
                dialog?.dismiss()
                mListener?.onConfirmationLater()
            }
        }
    }

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    interface Listener {
        fun onConfirmationLetsGo()
        fun onConfirmationLater()
    }

    companion object {
        const val TAG = "SetupYourJournalDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        /**
         * All text parameters are nullable. A null is stored as a null entry and ends up as empty
         * text on its view.
         */
        fun newInstance(
            systemVisibility:Int ,
            title:String? ,
            description: String? ,
            btnNoText:String? ,
            btnYesText: String?
        ) =
                SetupYourJournalDialog().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                        putString("arg_title" , title)
                        putString("arg_description" , description)
                        putString("arg_no_button_text" , btnNoText)
                        putString("arg_yes_button_text" , btnYesText)
                    }
                }
    }
}
