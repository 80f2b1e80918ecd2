/*
 * Shows a yes/no confirmation dialog. Its title, description, button labels and optional system UI
 * visibility flags come from the arguments Bundle that newInstance builds. onCreate copies those
 * arguments into fields, onCreateView pushes them into the inflated layout, and onClick reports
 * the choice to the Listener that onAttach takes from the host context. Because the values travel
 * through arguments rather than constructor parameters, the same code reads them back when the
 * framework recreates the fragment.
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
import kotlin.jvm.JvmStatic

class SavedContentDialog : DialogFragment(), View.OnClickListener {
    private var mListener: Listener? = null
    private var mTitle: String? = null
    private var  mDescription:String? = null
    private var mYesButtonText: String? = null
    private var mNOButtonText: String? = null
    /**
     * The sentinel -1 means the view's system UI visibility is left untouched. The field keeps -1
     * when arguments are null, but a Bundle that lacks the key makes getInt return 0, and that 0
     * is then applied.
     */
    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY
    private val nameOfObject: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // arguments is null only when the dialog was built without newInstance. The fields then
        // keep their defaults and the views receive null text.
        arguments?.run {
            mSystemVisibility = getInt(ARG_SYSTEM_VISIBILITY)
            mTitle = getString(ARG_TITLE)
            mDescription = getString(ARG_DESCRIPTION)
            mNOButtonText = getString(ARG_NO_BUTTON_TEXT)
            mYesButtonText = getString(ARG_YES_BUTTON_TEXT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.saved_content_dialog, container, false)
        view.findViewById<Button>(R.id.btnYes).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnNo).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.delete_alert_msg , nameOfObject)
        // Flags are applied to the dialog's root view only for values other than
        // NO_SYSTEM_VISIBILITY. For example, 0 clears all flags while -1 skips the assignment.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }
        view.findViewById<Button>(R.id.btnYes).text = mYesButtonText
        view.findViewById<Button>(R.id.btnNo).text = mNOButtonText
        view.findViewById<TextView>(R.id.tvDescription).text = mDescription
        // This runs after the formatted message was set on tvTitle above, so the text left showing
        // in tvTitle is mTitle.
        view.findViewById<TextView>(R.id.tvTitle).text = mTitle

        return view
    }

    /**
     * Any view other than btnYes counts as cancel. The yes path notifies before dismissing, while
     * the cancel path dismisses first. With no listener, both paths only dismiss.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnYes -> {
                mListener?.onConfirmationTurnOff()
                dialog?.dismiss()
            }
            else -> {
                dialog?.dismiss()
                mListener?.onConfirmationCancelTurnOff()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener, or this cast throws ClassCastException during
        // attachment.
        mListener = context as Listener
    }

    interface Listener {
        fun onConfirmationTurnOff()
        fun onConfirmationCancelTurnOff()
    }

    companion object {
        const val TAG = "SavedContentDialog"
        const val NO_SYSTEM_VISIBILITY = -1
        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"
        private const val ARG_NO_BUTTON_TEXT = "arg_no_button_text"
        private const val ARG_YES_BUTTON_TEXT = "arg_yes_button_text"

        @JvmStatic
        fun newInstance(systemVisibility:Int , title:String , description:String ,
                        btnNoText:String , btnYesText:String) =
                SavedContentDialog().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
                        putString(ARG_TITLE , title)
                        putString(ARG_DESCRIPTION , description)
                        putString(ARG_NO_BUTTON_TEXT , btnNoText)
                        putString(ARG_YES_BUTTON_TEXT , btnYesText)
                    }
                }
    }
}
