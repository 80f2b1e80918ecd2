/*
 * Shows an informational free-trial dialog that closes from an underlined "got it" link. A caller
 * passes system UI visibility flags through newInstance. The flags travel in the arguments bundle,
 * are read back in onCreate, and are applied to the root view once it exists. The sentinel -1
 * means the view's flags are left untouched.
 */
package com.mobile.basemap.dialogs

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R

class FreeTrialInProgressDialog : DialogFragment(), View.OnClickListener {

    private var mSystemVisibility = NO_SYSTEM_VISIBILITY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)
        // Null arguments give the sentinel. A bundle lacking the key makes getInt return 0 rather
        // than -1, and that 0 is then applied.
        mSystemVisibility = arguments?.getInt(ARG_SYSTEM_VISIBILITY) ?: NO_SYSTEM_VISIBILITY
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_free_trial_in_progress_dialog, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applied in onViewCreated because the root view does not exist when onCreate reads the
        // value.
        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) view.systemUiVisibility = mSystemVisibility
        requireView().findViewById<TextView>(R.id.tvGotIt).setOnClickListener(this)
        val content = SpannableString(getString(R.string.got_it))
        // Underlines the whole string, from index 0 to its length, with no span flags.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        requireView().findViewById<TextView>(R.id.tvGotIt).text = content
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvGotIt -> dialog?.dismiss()
        }
    }

    companion object {

        const val ARG_SYSTEM_VISIBILITY = "arg_system_visibility"

        const val TAG = "FreeTrialInProgressDialog"
        /**
         * Never a real flag combination here; it marks "apply nothing".
         */
        const val NO_SYSTEM_VISIBILITY = -1

        fun newInstance(systemVisibility: Int): FreeTrialInProgressDialog {
            val fragment = FreeTrialInProgressDialog()
            val args = Bundle()
            args.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            fragment.arguments = args
            return fragment
        }
    }
}
